/*
 * Parses one GetReadings reply into its readings list, a more-data flag and the date where the
 * next page ends. hasMore stays false and nextDate stays null when the reply omits them.
 */
package epic.mychart.android.library.trackmyhealth.models;

import epic.mychart.android.library.custominterfaces.IXmlParsable;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.XmlParserUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One page of a flowsheet's readings: when the server has more, the next page ends at nextDate.
 */
public class GetReadingsResponse implements IXmlParsable {
    /**
     * Starts empty so a reply without a Readings element still gives an empty list rather than
     * null.
     */
    private List<FlowsheetReading> readings = new ArrayList<>();
    private boolean hasMore;
    private Date nextDate;

    public List<FlowsheetReading> getReadings() {
        return readings;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public Date getNextDate() {
        return nextDate;
    }

    @Override
    public void parseXml(XmlPullParser parser, String endTagName) throws IOException, XmlPullParserException {
        int eventType = parser.next();
        while (XmlParserUtils.shouldContinueParsing(parser, eventType, endTagName)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = XmlParserUtils.getTagName(parser);
                if ("Readings".equalsIgnoreCase(tag)) {
                    // parseList reads through the Readings end tag, so the outer loop carries on
                    // with the sibling elements.
                    readings = XmlParserUtils.parseList(parser, "FlowsheetReading", "Readings", FlowsheetReading.class).getItems();
                } else if ("HasMore".equalsIgnoreCase(tag)) {
                    // Boolean.parseBoolean turns anything other than the text true, in any case,
                    // into false.
                    hasMore = Boolean.parseBoolean(parser.nextText().trim());
                } else if ("NextDate".equalsIgnoreCase(tag)) {
                    nextDate = DateUtil.parseDateString(parser.nextText());
                }
            }
            eventType = parser.next();
        }
    }
}
