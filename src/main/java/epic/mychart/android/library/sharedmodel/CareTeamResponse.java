/*
 * Reads the care team answer from a pull parser. The Providers element is copied back out as XML
 * text for later parsing, StatusMessages entries are collected as strings, and other elements are
 * passed over.
 */
package epic.mychart.android.library.sharedmodel;

import epic.mychart.android.library.custominterfaces.IXmlParsable;
import epic.mychart.android.library.utilities.XmlParserUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The answer of the care team service (ClinicalInfo/GetProviders): the Providers element as XML
 * text, to be read into providers, and the status messages sent with it.
 */
public class CareTeamResponse implements IXmlParsable {
    /**
     * Stays empty when the answer has no Providers element.
     */
    private String providersXml = "";
    private final List<String> statusMessages = new ArrayList<>();

    public String getProvidersXml() {
        return providersXml;
    }

    public List<String> getStatusMessages() {
        return statusMessages;
    }

    @Override
    public void parseXml(XmlPullParser parser, String endTagName) throws IOException, XmlPullParserException {
        // Steps past the current tag, then loops until the end tag named by the caller.
        int event = parser.next();
        while (XmlParserUtils.shouldContinueParsing(parser, event, endTagName)) {
            if (event == XmlPullParser.START_TAG) {
                String name = XmlParserUtils.getTagName(parser);
                if (name.equalsIgnoreCase("Providers")) {
                    // copyElement leaves the parser on the Providers end tag, so the next call to
                    // next moves past the whole element.
                    providersXml = copyElement(parser, name);
                } else if (name.equalsIgnoreCase("StatusMessages")) {
                    XmlParserUtils.parseStringList(parser, event, statusMessages, name);
                }
            }
            event = parser.next();
        }
    }

    /**
     * The element the parser is on, as XML text; the parser is left on its end tag.
     */
    private static String copyElement(XmlPullParser parser, String name) throws IOException, XmlPullParserException {
        StringBuilder xml = new StringBuilder();
        // Counts open elements of any name, nested ones included, so only the end tag matching the
        // first start tag ends the copy. For <Providers><P>x</P></Providers>, the depth goes 1, 2,
        // 1, 0.
        int depth = 0;
        // Starts from the current event, which must be the element's start tag.
        for (int event = parser.getEventType(); ; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                depth++;
                xml.append('<').append(XmlParserUtils.getTagName(parser));
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    xml.append(' ').append(parser.getAttributeName(i)).append("=\"")
                            .append(XmlParserUtils.escapeXml(parser.getAttributeValue(i), true)).append('"');
                }
                xml.append('>');
            } else if (event == XmlPullParser.TEXT) {
                xml.append(XmlParserUtils.escapeXml(parser.getText(), false));
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
                xml.append(XmlParserUtils.endElement(XmlParserUtils.getTagName(parser)));
                if (depth == 0) {
                    return xml.toString();
                }
            } else if (event == XmlPullParser.END_DOCUMENT) {
                // Input that ends before the element closes is rejected instead of returning
                // partial XML.
                throw new XmlPullParserException("No end of " + name);
            }
        }
    }
}
