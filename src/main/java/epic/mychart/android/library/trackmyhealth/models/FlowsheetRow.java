package epic.mychart.android.library.trackmyhealth.models;

import epic.mychart.android.library.custominterfaces.IXmlParsable;
import epic.mychart.android.library.trackmyhealth.enums.FlowsheetRowValueType;
import epic.mychart.android.library.utilities.XmlParserUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.Serializable;

/**
 * A row of a flowsheet: one kind of reading the patient records (weight, systolic pressure, ...).
 */
public class FlowsheetRow implements IXmlParsable, Serializable {
    private String rowId;
    private String name;
    private String unit;
    private String group;
    private FlowsheetRowValueType valueType = FlowsheetRowValueType.NUMERIC;
    private int precision;

    public String getRowId() {
        return rowId;
    }

    public String getId() {
        return rowId;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return name;
    }

    public String getUnit() {
        return unit;
    }

    public String getGroup() {
        return group;
    }

    public int getPrecision() {
        return precision;
    }

    public boolean isNumeric() {
        return valueType == FlowsheetRowValueType.NUMERIC;
    }

    public boolean isStringType() {
        return valueType == FlowsheetRowValueType.STRING;
    }

    public boolean isCustomList() {
        return valueType == FlowsheetRowValueType.CUSTOM_LIST;
    }

    @Override
    public void parseXml(XmlPullParser parser, String endTagName) throws IOException, XmlPullParserException {
        int eventType = parser.next();
        while (XmlParserUtils.shouldContinueParsing(parser, eventType, endTagName)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = XmlParserUtils.getTagName(parser);
                if ("RowID".equalsIgnoreCase(tag)) {
                    rowId = parser.nextText();
                } else if ("Name".equalsIgnoreCase(tag)) {
                    name = parser.nextText();
                } else if ("Unit".equalsIgnoreCase(tag)) {
                    unit = parser.nextText();
                } else if ("Group".equalsIgnoreCase(tag)) {
                    group = parser.nextText();
                } else if ("ValueType".equalsIgnoreCase(tag)) {
                    valueType = FlowsheetRowValueType.fromServer(parser.nextText());
                } else if ("Precision".equalsIgnoreCase(tag)) {
                    precision = Integer.parseInt(parser.nextText().trim());
                }
            }
            eventType = parser.next();
        }
    }
}
