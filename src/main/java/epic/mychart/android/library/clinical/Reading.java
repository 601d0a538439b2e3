/*
 * Holds one reading of a goal. parseXml fills the value, numeric value, title, date and compliance
 * class from child tags, and writeToParcel and Reading(Parcel) carry the same five fields in the
 * same order. The date crosses the Parcel as epoch milliseconds, with -1 for a missing date, and
 * the compliance class crosses as its constant name.
 */
package epic.mychart.android.library.clinical;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.XmlParserUtils;

import java.io.IOException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Reading implements IParcelable {

    private String valueTitle;
    private String value;
    private String numericValue;
    /**
     * Null when no dateiso tag was parsed; writeToParcel turns that into -1.
     */
    private Date date;

    /**
     * Enum value representing the Compliance Class of the Reading
     */
    public enum ComplianceClassEnum {

        COMPLIANT, NONCOMPLIANT, UNKNOWN;

        /**
         * Returns the ComplianceClassEnum parsed from the given compliance class string.
         *
         * @param complianceClassString The string representing the compliance class.
         * @return The ComplianceClassEnum parsed from the given compliance class string.
         */
        public static ComplianceClassEnum getEnum(String complianceClassString) {
            // Null input maps to UNKNOWN before lowercasing; other text is matched
            // case-insensitively, so Compliant gives COMPLIANT and any other word, such as
            // partial, gives UNKNOWN.
            if (complianceClassString == null) {
                return ComplianceClassEnum.UNKNOWN;
            }
            switch (StringUtil.toLowerCase(complianceClassString)) {
                case "compliant":
                    return COMPLIANT;
                case "noncompliant":
                    return NONCOMPLIANT;
                default:
                    return ComplianceClassEnum.UNKNOWN;
            }
        }
    }

    /**
     * Null until a complianceclass tag is parsed, so getComplianceClass can return null on a
     * freshly parsed Reading; a Reading rebuilt from a Parcel always has a value.
     */
    private ComplianceClassEnum complianceClass;

    /**
     *
     * @return The date of the Reading
     */
    public Date getDate() {
        return date;
    }

    public String getValue() {
        return value;
    }

    public String getValueTitle() {
        return valueTitle;
    }

    /**
     * Returns the Compliance Class of the Reading.
     *
     * @return The Compliance Class of the Reading.
     */
    public ComplianceClassEnum getComplianceClass() {
        return complianceClass;
    }

    public Reading() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Loops until XmlParserUtils.shouldContinueParsing stops at endTagName; only start tags with
     * known lowercased names set a field, and nextText consumes each tag's text.
     */
    @Override
    public void parseXml(XmlPullParser xpp, String endTagName) throws IOException, XmlPullParserException {
        int eventType = xpp.next();
        while (XmlParserUtils.shouldContinueParsing(xpp, eventType, endTagName)) {
            if (eventType == XmlPullParser.START_TAG) {
                switch (StringUtil.toLowerCase(XmlParserUtils.getTagName(xpp))) {
                    case "value":
                        this.value = xpp.nextText();
                        break;
                    case "numericvalue":
                        this.numericValue = xpp.nextText();
                        break;
                    case "valuetitle":
                        this.valueTitle = xpp.nextText();
                        break;
                    case "dateiso":
                        // The text is parsed with DateUtil's SERVER_DATE format, and the result is
                        // stored as returned.
                        this.date = DateUtil.parseDate(xpp.nextText(), DateUtil.DateFormatType.SERVER_DATE);
                        break;
                    case "complianceclass":
                        this.complianceClass = ComplianceClassEnum.getEnum(xpp.nextText());
                        break;
                }
            }
            eventType = xpp.next();
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(value);
        out.writeString(numericValue);
        out.writeString(valueTitle);
        // -1 marks a missing date for the reader, which builds a Date only from non-negative
        // values.
        out.writeLong(date == null ? -1 : date.getTime());
        // Written by constant name for ComplianceClassEnum.valueOf in Reading(Parcel).
        // Parsing only sets complianceClass when a complianceclass tag is present, so a null
        // complianceClass is written as UNKNOWN.
        out.writeString((complianceClass == null ? ComplianceClassEnum.UNKNOWN : complianceClass).toString());
    }

    public static final Parcelable.Creator<Reading> CREATOR
            = new Parcelable.Creator<Reading>() {
        @Override
        public Reading createFromParcel(Parcel in) {
            return new Reading(in);
        }

        @Override
        public Reading[] newArray(int size) {
            return new Reading[size];
        }
    };

    /**
     * Reads in the exact order writeToParcel wrote: value, numericValue, valueTitle, time,
     * compliance name.
     */
    public Reading(Parcel in) {
        value = in.readString();
        numericValue = in.readString();
        valueTitle = in.readString();
        long timeInMilliseconds = in.readLong();
        // A value of -1 leaves date null, matching a Reading whose date was never parsed.
        if (timeInMilliseconds >= 0) {
            date = new Date(timeInMilliseconds);
        }
        // valueOf needs an exact constant name; writeToParcel guarantees one of COMPLIANT,
        // NONCOMPLIANT or UNKNOWN.
        complianceClass = ComplianceClassEnum.valueOf(in.readString());
    }
}
