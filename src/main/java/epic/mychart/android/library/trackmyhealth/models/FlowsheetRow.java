/*
 * Describes one flowsheet row as parsed from XML: identity and row code, labels, value type and
 * precision, the optional limit and alert bounds, and the options for custom-list rows. Row-code
 * checks pick out the blood pressure and insulin rows that Flowsheet pairs up. Subclasses use the
 * protected constructor and the protected option list to build rows in code rather than from XML.
 */
package epic.mychart.android.library.trackmyhealth.models;

import epic.mychart.android.library.custominterfaces.IXmlParsable;
import epic.mychart.android.library.trackmyhealth.enums.FlowsheetRowValueType;
import epic.mychart.android.library.utilities.XmlParserUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A row of a flowsheet: one kind of reading the patient records (weight, systolic pressure, ...).
 * The row code names the kind across flowsheets (32007 systolic and 32008 diastolic pressure, 32012
 * blood glucose, 32064 basal and 32065 bolus insulin, 32069 VO2 max). Values outside the limits are
 * refused; values outside the alert bounds are saved after a warning. An absent bound reads 0.
 */
public class FlowsheetRow implements IXmlParsable, Serializable {
    private String rowId;
    private int rowCode;
    private String name;
    private String unit;
    private String group;
    private String instructions;
    private String info;
    /**
     * Defaults to numeric when the XML has no ValueType element.
     */
    private FlowsheetRowValueType valueType = FlowsheetRowValueType.NUMERIC;
    private int precision;
    /**
     * Boxed so an absent bound can be told apart from a bound of 0; check the matching has method
     * before trusting a getter's 0.
     */
    private Double minLimit;
    private Double maxLimit;
    private Double minAlert;
    private Double maxAlert;
    /**
     * Protected so subclasses can fill the options directly; parseXml replaces the whole list.
     */
    protected ArrayList<CustomListOption> customListOptions = new ArrayList<>();

    public FlowsheetRow() {
    }

    /**
     * Leaves rowCode 0, precision 0 and all four bounds absent.
     */
    protected FlowsheetRow(String rowId, String name, FlowsheetRowValueType valueType) {
        this.rowId = rowId;
        this.name = name;
        this.valueType = valueType;
    }

    public String getRowId() {
        return rowId;
    }

    public String getId() {
        return rowId;
    }

    public int getRowCode() {
        return rowCode;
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

    public String getInstructions() {
        return instructions;
    }

    public String getInfo() {
        return info;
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

    public List<CustomListOption> getCustomListOptions() {
        return customListOptions;
    }

    /**
     * Only rowCode is compared, so a row built with the protected constructor (code 0) matches
     * none of these four checks.
     */
    public boolean isSystolic() {
        return rowCode == 32007;
    }

    public boolean isDiastolic() {
        return rowCode == 32008;
    }

    public boolean isBolusInsulin() {
        return rowCode == 32065;
    }

    public boolean isBasalInsulin() {
        return rowCode == 32064;
    }

    public boolean hasMinLimit() {
        return minLimit != null;
    }

    /**
     * Example: with no MinLimit element, hasMinLimit is false and this returns 0.0; with the text
     * " 20 " it returns 20.0 after trimming.
     */
    public double getMinLimit() {
        return minLimit == null ? 0 : minLimit;
    }

    public boolean hasMaxLimit() {
        return maxLimit != null;
    }

    public double getMaxLimit() {
        return maxLimit == null ? 0 : maxLimit;
    }

    public boolean hasMinAlert() {
        return minAlert != null;
    }

    public double getMinAlert() {
        return minAlert == null ? 0 : minAlert;
    }

    public boolean hasMaxAlert() {
        return maxAlert != null;
    }

    public double getMaxAlert() {
        return maxAlert == null ? 0 : maxAlert;
    }

    @Override
    public void parseXml(XmlPullParser parser, String endTagName) throws IOException, XmlPullParserException {
        // Numeric children are trimmed before parsing, and empty or non-numeric text throws
        // NumberFormatException out of parseXml. Double.valueOf also accepts forms such as 1e3.
        int eventType = parser.next();
        while (XmlParserUtils.shouldContinueParsing(parser, eventType, endTagName)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = XmlParserUtils.getTagName(parser);
                if ("RowID".equalsIgnoreCase(tag)) {
                    rowId = parser.nextText();
                } else if ("RowCode".equalsIgnoreCase(tag)) {
                    rowCode = Integer.parseInt(parser.nextText().trim());
                } else if ("Name".equalsIgnoreCase(tag)) {
                    name = parser.nextText();
                } else if ("Unit".equalsIgnoreCase(tag)) {
                    unit = parser.nextText();
                } else if ("Group".equalsIgnoreCase(tag)) {
                    group = parser.nextText();
                } else if ("Instructions".equalsIgnoreCase(tag)) {
                    instructions = parser.nextText();
                } else if ("Info".equalsIgnoreCase(tag)) {
                    info = parser.nextText();
                } else if ("ValueType".equalsIgnoreCase(tag)) {
                    valueType = FlowsheetRowValueType.fromServer(parser.nextText());
                } else if ("Precision".equalsIgnoreCase(tag)) {
                    precision = Integer.parseInt(parser.nextText().trim());
                } else if ("MinLimit".equalsIgnoreCase(tag)) {
                    minLimit = Double.valueOf(parser.nextText().trim());
                } else if ("MaxLimit".equalsIgnoreCase(tag)) {
                    maxLimit = Double.valueOf(parser.nextText().trim());
                } else if ("MinAlert".equalsIgnoreCase(tag)) {
                    minAlert = Double.valueOf(parser.nextText().trim());
                } else if ("MaxAlert".equalsIgnoreCase(tag)) {
                    maxAlert = Double.valueOf(parser.nextText().trim());
                } else if ("CustomListOptions".equalsIgnoreCase(tag)) {
                    // parseList reads through the CustomListOptions end tag, collecting
                    // CustomListOption elements.
                    customListOptions = XmlParserUtils.parseList(parser, "CustomListOption", "CustomListOptions", CustomListOption.class).getItems();
                }
            }
            eventType = parser.next();
        }
    }
}
