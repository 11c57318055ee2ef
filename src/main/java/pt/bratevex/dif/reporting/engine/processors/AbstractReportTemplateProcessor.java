package pt.bratevex.dif.reporting.engine.processors;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import pt.bratevex.utils.common.StringUtils;

public abstract class AbstractReportTemplateProcessor {
    
    public static String truncateContent(String content, int length) {
        String result = "";

        if (content != null && content.contains("<")) {
            StringBuffer text = new StringBuffer();
            // Mark line breaks so they survive the text replacement below
            content = content.replaceAll("<br>", "#mybr#<br>");
            Document doc = Jsoup.parse(content);
            boolean exceded = false;
            for (Element node : doc.body().getAllElements()) {
                String nodeText = node.ownText();
                if (StringUtils.isNotBlank(nodeText) && !nodeText.equals("#mybr#")) {
                    if (!exceded) {
                        int totalLen = nodeText.length() + text.length();
                        if (totalLen > length) {
                            exceded = true;
                            int size = length - text.length();
                            if (nodeText.contains("#mybr#<br>") && nodeText.length() > size) {
                                size = nodeText.indexOf("#mybr#<br>");
                            }
                            nodeText = nodeText.substring(0, size);
                            if (size <= length) {
                                nodeText += "...";
                            }
                        }
                        text.append(nodeText);
                    } else {
                        nodeText = "";
                    }
                    node.text(nodeText);
                }
            }
            result = doc.outerHtml();
            result = result.replaceAll("#mybr#", "<br>");
        } else {
            if (content != null) {
                if (content.length() > length) {
                    result = content.substring(0, length) + "...";
                } else {
                    result = content;
                }
            }
        }
        return result;
    }

}
