/*
 * Shortens report content to a character limit. HTML content is parsed with jsoup, and its
 * elements' own text is counted in document order. The element where the limit is crossed is cut
 * and gets "...", and the own text of every later element is emptied, so the markup stays intact.
 * Content without "<" is cut as plain text, and null gives an empty string.
 */
package pt.bratevex.dif.reporting.engine.processors;

import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.TextNode;

import pt.bratevex.utils.common.StringUtils;

public abstract class AbstractReportTemplateProcessor {
    
    public static String truncateContent(String content, int length) {
        String result = "";

        if (content != null && content.contains("<")) {
            StringBuffer text = new StringBuffer();
            // Mark line breaks; each mark counts toward the length and is dropped again below
            content = content.replaceAll("<br>", "#mybr#<br>");
            Document doc = Jsoup.parse(content);
            boolean exceeded = false;
            // getAllElements includes body itself and lists elements in document order, so the
            // count follows reading order.
            for (Element node : doc.body().getAllElements()) {
                String nodeText = node.ownText();
                if (StringUtils.isNotBlank(nodeText) && !nodeText.equals("#mybr#")) {
                    if (!exceeded) {
                        // With length 10, 6 characters counted so far and own text "abcdefgh", the
                        // total is 14, so size is 4 and "abcd..." is kept.
                        int totalLen = nodeText.length() + text.length();
                        if (totalLen > length) {
                            exceeded = true;
                            int size = length - text.length();
                            // Text holding the marker directly followed by a br tag and longer
                            // than the room left is cut before the marker instead.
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
                        // After the limit has been crossed, later elements keep their tags but
                        // lose all their own text.
                        nodeText = "";
                    }
                    if (!nodeText.equals(node.ownText())) {
                        // The own text nodes take the new text in turn, so child elements keep their place
                        List<TextNode> ownTextNodes = node.textNodes();
                        for (int i = 0; i < ownTextNodes.size(); i++) {
                            // Each own text node except the last takes at most its old length, and
                            // the last takes the rest; with nodes "ab" and "cd" and new text
                            // "abc", they become "ab" and "c".
                            int take = i < ownTextNodes.size() - 1
                                    ? Math.min(ownTextNodes.get(i).text().length(), nodeText.length()) : nodeText.length();
                            ownTextNodes.get(i).text(nodeText.substring(0, take));
                            nodeText = nodeText.substring(take);
                        }
                    }
                }
            }
            result = doc.outerHtml();
            // The line-break marks are removed only after serializing, so they count toward the
            // limit but never show in the result.
            result = result.replaceAll("#mybr#", "");
        } else {
            if (content != null) {
                if (content.length() > length) {
                    // With length 5, "abcdefg" becomes "abcde...".
                    result = content.substring(0, length) + "...";
                } else {
                    result = content;
                }
            }
        }
        return result;
    }

}
