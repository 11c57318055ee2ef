<html><body><h1>${summary}</h1>
<#list reportAreas as a><h2>${a.title}</h2>${a.areaContent}</#list>
<img src="${img}"/>
<#list 1..90 as i><p>Filler ${i}</p></#list>
</body></html>
