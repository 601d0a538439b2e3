/*
 * Holds one allergy read from the health summary XML. parseFromXml walks the events inside the
 * entry and fills the id, name and reactions. Any other element goes to HealthSummaryItem's shared
 * reader, which handles Status and Organizations.
 */
package epic.mychart.android.library.healthsummary;

import epic.mychart.android.library.utilities.XmlParserUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An allergy of the patient, with its reactions.
 */
public class Allergy extends HealthSummaryItem {
    private String id;
    private String name;
    /**
     * Final and created empty, so an allergy with no Reactions element returns an empty list
     * rather than null; the parser adds into this same list.
     */
    private final List<String> reactions = new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<String> getReactions() {
        return reactions;
    }

    @Override
    public void parseFromXml(XmlPullParser parser, String endTagName) throws IOException, XmlPullParserException {
        int eventType = parser.next();
        while (XmlParserUtils.shouldContinueParsing(parser, eventType, endTagName)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = XmlParserUtils.getTagName(parser);
                // Tag names are matched ignoring case. nextText leaves the parser on the element's
                // end tag, so the next() at the bottom of the loop moves past it.
                if ("id".equalsIgnoreCase(tag)) {
                    id = parser.nextText();
                } else if ("name".equalsIgnoreCase(tag)) {
                    name = parser.nextText();
                } else if ("reactions".equalsIgnoreCase(tag)) {
                    XmlParserUtils.parseStringList(parser, eventType, reactions, "Reactions");
                } else {
                    parseSharedElement(parser, tag);
                }
            }
            eventType = parser.next();
        }
    }
}
