package epic.mychart.android.library.trackmyhealth.models;

import epic.mychart.android.library.custominterfaces.IXmlParsable;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.XmlParserUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;

/**
 * One value recorded in a flowsheet row, at the instant it was taken. The line tells the stored
 * readings of one row and instant apart; an edit names the reading by its original instant and line.
 */
public class FlowsheetReading implements IXmlParsable, Serializable {
    private String rowId;
    private String valueString;
    private Date instant;
    private Date originalInstant;
    private int line;

    public String getRowId() {
        return rowId;
    }

    public String getValueString() {
        return valueString;
    }

    public Date getInstant() {
        return instant;
    }

    public Date getOriginalInstant() {
        return originalInstant != null ? originalInstant : instant;
    }

    public int getLine() {
        return line;
    }

    @Override
    public void parseXml(XmlPullParser parser, String endTagName) throws IOException, XmlPullParserException {
        int eventType = parser.next();
        while (XmlParserUtils.shouldContinueParsing(parser, eventType, endTagName)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = XmlParserUtils.getTagName(parser);
                if ("RowID".equalsIgnoreCase(tag)) {
                    rowId = parser.nextText();
                } else if ("Value".equalsIgnoreCase(tag)) {
                    valueString = parser.nextText();
                } else if ("InstantTaken".equalsIgnoreCase(tag)) {
                    instant = DateUtil.parseDateString(parser.nextText());
                } else if ("OriginalInstantTaken".equalsIgnoreCase(tag)) {
                    originalInstant = DateUtil.parseDateString(parser.nextText());
                } else if ("Line".equalsIgnoreCase(tag)) {
                    line = Integer.parseInt(parser.nextText().trim());
                }
            }
            eventType = parser.next();
        }
    }
}
