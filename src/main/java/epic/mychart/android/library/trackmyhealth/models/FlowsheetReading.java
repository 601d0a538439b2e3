/*
 * Holds one reading as parsed from the readings XML: row identity, value type and raw value text,
 * the instants, line and range state, plus any strict metadata pairs whose keys match a
 * StrictMetadataKey name. The metadata flag and fake row are not read from XML; callers set them.
 * getValueString with arguments reformats numeric values for display or storage using the given
 * precision. getOriginalInstant falls back to the instant when no original instant was given.
 */
package epic.mychart.android.library.trackmyhealth.models;

import epic.mychart.android.library.custominterfaces.IXmlParsable;
import epic.mychart.android.library.trackmyhealth.enums.FlowsheetRowValueType;
import epic.mychart.android.library.trackmyhealth.enums.MetadataValues;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.NumberFormatUtil;
import epic.mychart.android.library.utilities.XmlParserUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * One value recorded in a flowsheet row, at the instant it was taken. The line tells the stored
 * readings of one row and instant apart; an edit names the reading by its original instant and
 * line. The range state is the server's verdict on the value (0 normal, above 0 high, below 0 low).
 * A metadata reading carries a choice recorded with another reading (see {@link FlowsheetFakeMetadataRow}).
 */
public class FlowsheetReading implements IXmlParsable, Serializable {
    private String rowId;
    private int rowCode;
    /**
     * Defaults to numeric, so a reading without a ValueType element is formatted as a number.
     */
    private FlowsheetRowValueType valueType = FlowsheetRowValueType.NUMERIC;
    private String valueString;
    private Date instant;
    private Date originalInstant;
    /**
     * Stays 0 when the XML has no Line element.
     */
    private int line;
    private int rangeState;
    private boolean metadata;
    private FlowsheetFakeMetadataRow fakeRow;
    /**
     * Final and initially empty; parseMetadata adds to it. getMetadata hands out this same map, so
     * changes callers make to it show up here.
     */
    private final HashMap<MetadataValues.StrictMetadataKey, String> strictMetadata = new HashMap<>();

    public String getRowId() {
        return rowId;
    }

    public void setRowId(String rowId) {
        this.rowId = rowId;
    }

    public int getRowCode() {
        return rowCode;
    }

    public boolean isCustomList() {
        return valueType == FlowsheetRowValueType.CUSTOM_LIST;
    }

    public void setValueType(FlowsheetRowValueType valueType) {
        this.valueType = valueType;
    }

    public String getValueString() {
        return valueString;
    }

    /**
     * The value: a number with the row's decimals (as shown, or as stored), else the text; a
     * metadata reading's value is its choice.
     */
    public String getValueString(boolean formatted, int precision) {
        // Only numeric readings with a value are reformatted. Custom-list and string values, and a
        // null value, come back as stored, and text that does not parse as a double is returned
        // unchanged rather than failing.
        if (valueType == FlowsheetRowValueType.NUMERIC && valueString != null) {
            try {
                double value = Double.parseDouble(valueString);
                return formatted ? NumberFormatUtil.formatValue(value, precision) : NumberFormatUtil.formatValueForStorage(value, precision);
            } catch (NumberFormatException e) {
                return valueString;
            }
        }
        return valueString;
    }

    public Date getInstant() {
        return instant;
    }

    public void setInstant(Date instant) {
        this.instant = instant;
    }

    public Date getOriginalInstant() {
        // Falls back to instant when no OriginalInstantTaken was parsed or set, so the reading is
        // then named by its current instant.
        return originalInstant != null ? originalInstant : instant;
    }

    public void setOriginalInstant(Date originalInstant) {
        this.originalInstant = originalInstant;
    }

    public int getLine() {
        return line;
    }

    public int getRangeState() {
        return rangeState;
    }

    public Map<MetadataValues.StrictMetadataKey, String> getMetadata() {
        return strictMetadata;
    }

    public void setMetadata(boolean metadata) {
        this.metadata = metadata;
    }

    public boolean isMetadata() {
        return metadata;
    }

    /** The row a metadata reading shows its choice in; its value is the choice. */
    public void setFakeRow(FlowsheetFakeMetadataRow fakeRow) {
        this.fakeRow = fakeRow;
    }

    public FlowsheetFakeMetadataRow getFakeRow() {
        return fakeRow;
    }

    @Override
    public void parseXml(XmlPullParser parser, String endTagName) throws IOException, XmlPullParserException {
        int eventType = parser.next();
        while (XmlParserUtils.shouldContinueParsing(parser, eventType, endTagName)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = XmlParserUtils.getTagName(parser);
                if ("RowID".equalsIgnoreCase(tag)) {
                    rowId = parser.nextText();
                } else if ("RowCode".equalsIgnoreCase(tag)) {
                    // Integer.parseInt throws NumberFormatException on empty or non-numeric text,
                    // and that unchecked exception escapes parseXml; the same holds for Line and
                    // RangeState.
                    rowCode = Integer.parseInt(parser.nextText().trim());
                } else if ("ValueType".equalsIgnoreCase(tag)) {
                    valueType = FlowsheetRowValueType.fromServer(parser.nextText());
                } else if ("Value".equalsIgnoreCase(tag)) {
                    valueString = parser.nextText();
                } else if ("InstantTaken".equalsIgnoreCase(tag)) {
                    instant = DateUtil.parseDateString(parser.nextText());
                } else if ("OriginalInstantTaken".equalsIgnoreCase(tag)) {
                    originalInstant = DateUtil.parseDateString(parser.nextText());
                } else if ("Line".equalsIgnoreCase(tag)) {
                    line = Integer.parseInt(parser.nextText().trim());
                } else if ("RangeState".equalsIgnoreCase(tag)) {
                    rangeState = Integer.parseInt(parser.nextText().trim());
                } else if ("StrictMetadata".equalsIgnoreCase(tag)) {
                    // parseMetadata consumes everything up to the StrictMetadata end tag, so the
                    // outer loop resumes after that element.
                    parseMetadata(parser);
                }
            }
            eventType = parser.next();
        }
    }

    /** Reads Key/Value pairs up to the end of the StrictMetadata element; unknown keys are skipped. */
    private void parseMetadata(XmlPullParser parser) throws IOException, XmlPullParserException {
        // key is kept across pairs, so a Value with no Key of its own reuses the previous key. A
        // Value is stored only after some Key has been seen. Keys are matched by exact,
        // case-sensitive enum name: a key that matches no constant is dropped, and a repeated key
        // overwrites the earlier value.
        String key = null;
        int eventType = parser.next();
        while (XmlParserUtils.shouldContinueParsing(parser, eventType, "StrictMetadata")) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = XmlParserUtils.getTagName(parser);
                if ("Key".equalsIgnoreCase(tag)) {
                    key = parser.nextText();
                } else if ("Value".equalsIgnoreCase(tag) && key != null) {
                    String value = parser.nextText();
                    for (MetadataValues.StrictMetadataKey metadataKey : MetadataValues.StrictMetadataKey.values()) {
                        if (metadataKey.name().equals(key)) {
                            strictMetadata.put(metadataKey, value);
                        }
                    }
                }
            }
            eventType = parser.next();
        }
    }
}
