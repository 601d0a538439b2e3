/*
 * Holds one option of a custom-list row. It is filled either by the two-argument constructor or by
 * parseXml, which reads the Value and DisplayText children of the option element. Because toString
 * returns the display text, converting an option to a string shows its label rather than its
 * stored value.
 */
package epic.mychart.android.library.trackmyhealth.models;

import epic.mychart.android.library.custominterfaces.IXmlParsable;
import epic.mychart.android.library.utilities.XmlParserUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.Serializable;

/**
 * One choice of a custom list row: the value saved and the text shown for it.
 */
public class CustomListOption implements IXmlParsable, Serializable {
    private String value;
    private String displayText;

    /**
     * Leaves both fields null until parseXml or a caller fills them.
     */
    public CustomListOption() {
    }

    public CustomListOption(String value, String displayText) {
        this.value = value;
        this.displayText = displayText;
    }

    public String getValue() {
        return value;
    }

    public String getDisplayText() {
        return displayText;
    }

    @Override
    public String toString() {
        return displayText;
    }

    @Override
    public void parseXml(XmlPullParser parser, String endTagName) throws IOException, XmlPullParserException {
        // Reads events until shouldContinueParsing stops at endTagName. Start tags other than
        // Value and DisplayText are stepped past one event at a time, and a missing child leaves
        // its field null.
        int eventType = parser.next();
        while (XmlParserUtils.shouldContinueParsing(parser, eventType, endTagName)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = XmlParserUtils.getTagName(parser);
                if ("Value".equalsIgnoreCase(tag)) {
                    value = parser.nextText();
                } else if ("DisplayText".equalsIgnoreCase(tag)) {
                    displayText = parser.nextText();
                }
            }
            eventType = parser.next();
        }
    }
}
