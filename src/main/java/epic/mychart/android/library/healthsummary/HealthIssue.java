/*
 * Parses one problem-list entry from XML, keeping its id and name and handing Status and
 * Organizations elements to HealthSummaryItem's shared reader.
 */
package epic.mychart.android.library.healthsummary;

import epic.mychart.android.library.utilities.XmlParserUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A health issue on the patient's problem list.
 */
public class HealthIssue extends HealthSummaryItem {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public void parseFromXml(XmlPullParser parser, String endTagName) throws IOException, XmlPullParserException {
        int eventType = parser.next();
        // Runs from the event after the entry's start tag until
        // XmlParserUtils.shouldContinueParsing, given endTagName, reports the end. Only start tags
        // are acted on, and unknown ones fall through to parseSharedElement, which ignores
        // anything but Status and Organizations.
        while (XmlParserUtils.shouldContinueParsing(parser, eventType, endTagName)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = XmlParserUtils.getTagName(parser);
                if ("id".equalsIgnoreCase(tag)) {
                    id = parser.nextText();
                } else if ("name".equalsIgnoreCase(tag)) {
                    name = parser.nextText();
                } else {
                    parseSharedElement(parser, tag);
                }
            }
            eventType = parser.next();
        }
    }
}
