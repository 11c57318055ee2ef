<html>
<head><title>Orders of ${businessKey}</title></head>
<body>
<h1>Orders of ${businessKey}</h1>
<#list reportAreas as area>
<div class="area">
<h2>${area.title}</h2>
${area.areaContent}
</div>
</#list>
</body>
</html>
