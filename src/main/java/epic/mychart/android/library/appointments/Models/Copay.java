/*
 * Holds an appointment's copay as two strings, the amount due and the amount paid, kept exactly as
 * the server sent them with no number parsing. The object is filled by parseXml, or rebuilt from a
 * Parcel in the same field order that writeToParcel uses.
 */
package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.XmlParserUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The copay due for an appointment: the amount due and what was paid.
 */
public class Copay implements IParcelable {

    private String amountDue;
    private String amountPaid;

    public Copay() {
        super();
    }

    /**
     * The order must match writeToParcel: amount due, then amount paid.
     */
    public Copay(Parcel in) {
        amountDue = in.readString();
        amountPaid = in.readString();
    }

    public String getAmountDue() {
        return amountDue;
    }

    public String getAmountPaid() {
        return amountPaid;
    }

    @Override
    public void parseXml(XmlPullParser xpp, String endTagName) throws IOException, XmlPullParserException {
        int eventType = xpp.next();
        // Stops at the end tag named by endTagName; elements that are not matched are stepped over
        // one event at a time.
        while (XmlParserUtils.shouldContinueParsing(xpp, eventType, endTagName)) {
            if (eventType == XmlPullParser.START_TAG) {
                // Matching ignores case because tag names are lowercased first, so AmountDue and
                // amountdue both match.
                switch (StringUtil.toLowerCase(XmlParserUtils.getTagName(xpp))) {
                    case "amountdue":
                        amountDue = xpp.nextText();
                        break;
                    case "amountpaid":
                        amountPaid = xpp.nextText();
                        break;
                    default:
                        break;
                }
            }
            eventType = xpp.next();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Null amounts are written as null and read back as null.
        out.writeString(amountDue);
        out.writeString(amountPaid);
    }

    public static final Parcelable.Creator<Copay> CREATOR = new Parcelable.Creator<Copay>() {
        @Override
        public Copay createFromParcel(Parcel in) {
            return new Copay(in);
        }

        @Override
        public Copay[] newArray(int size) {
            return new Copay[size];
        }
    };
}
