package p.haeg.mediation;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads an ad's markup out of an XML ad response: the first CDATA section or element text that
 * loads mraid.js.
 */
public class XmlMarkupParser {
    public static final Pattern TEXT = Pattern.compile("<!\\[CDATA\\[(.*?)]]>|>([^<]+)<", Pattern.DOTALL);

    public static String extractMarkup(String xml) {
        Matcher matcher = TEXT.matcher(xml);
        while (matcher.find()) {
            String text = matcher.group(1) != null ? matcher.group(1) : matcher.group(2)
                    .replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
            if (text.contains("mraid.js")) {
                return text.trim();
            }
        }
        return null;
    }
}
