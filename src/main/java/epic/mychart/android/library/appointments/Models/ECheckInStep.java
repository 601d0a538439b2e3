/*
 * Holds one eCheck-in step's name and status, both kept as the raw strings from the server; the
 * status is not mapped to an enum here. parseXml fills the fields from the step's XML element, and
 * the Parcel constructor rebuilds them in the order writeToParcel writes.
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
 * One step of an appointment's eCheck-in (insurance, medications, questionnaires...): its name and status.
 */
public class ECheckInStep implements IParcelable {

    private String name;
    private String status;

    public ECheckInStep() {
        super();
    }

    /**
     * Reads name before status, in the same order writeToParcel writes them.
     */
    public ECheckInStep(Parcel in) {
        name = in.readString();
        status = in.readString();
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public void parseXml(XmlPullParser xpp, String endTagName) throws IOException, XmlPullParserException {
        int eventType = xpp.next();
        // Reads until the end tag named by endTagName; when a tag repeats, the last value wins.
        while (XmlParserUtils.shouldContinueParsing(xpp, eventType, endTagName)) {
            if (eventType == XmlPullParser.START_TAG) {
                // The lowercase match lets Name, NAME and name all fill the same field.
                switch (StringUtil.toLowerCase(XmlParserUtils.getTagName(xpp))) {
                    case "name":
                        name = xpp.nextText();
                        break;
                    case "status":
                        status = xpp.nextText();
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
        // Either field may be null, which Parcel.writeString allows.
        out.writeString(name);
        out.writeString(status);
    }

    public static final Parcelable.Creator<ECheckInStep> CREATOR = new Parcelable.Creator<ECheckInStep>() {
        @Override
        public ECheckInStep createFromParcel(Parcel in) {
            return new ECheckInStep(in);
        }

        @Override
        public ECheckInStep[] newArray(int size) {
            return new ECheckInStep[size];
        }
    };
}
