/*
 * Holds an arrival location's name and time zone id. They are filled by parseXml from the server's
 * XML, or from a Parcel when the object is passed between screens. writeToParcel and the Parcel
 * constructor must keep the same field order: name first, then time zone id.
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
 * Where the patient arrives for an appointment: the arrival location's name and its time zone.
 */
public class AppointmentLocation implements IParcelable {

    private String name;
    private String timeZoneId;

    public AppointmentLocation() {
        super();
    }

    /**
     * Reads the fields in the order writeToParcel writes them; either one may come back null.
     */
    public AppointmentLocation(Parcel in) {
        name = in.readString();
        timeZoneId = in.readString();
    }

    public String getName() {
        return name;
    }

    public String getTimeZoneId() {
        return timeZoneId;
    }

    @Override
    public void parseXml(XmlPullParser xpp, String endTagName) throws IOException, XmlPullParserException {
        int eventType = xpp.next();
        // Reads events until the helper reports the end tag named by endTagName, so parsing stops
        // at this element's close.
        while (XmlParserUtils.shouldContinueParsing(xpp, eventType, endTagName)) {
            if (eventType == XmlPullParser.START_TAG) {
                // Tag names are lowercased first, so matching ignores case; tags not listed here
                // are skipped.
                switch (StringUtil.toLowerCase(XmlParserUtils.getTagName(xpp))) {
                    case "name":
                        name = xpp.nextText();
                        break;
                    // Both timezoneid and timezone fill the same field; if both appear, the later
                    // one in the XML wins.
                    case "timezoneid":
                    case "timezone":
                        timeZoneId = xpp.nextText();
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
        out.writeString(name);
        out.writeString(timeZoneId);
    }

    public static final Parcelable.Creator<AppointmentLocation> CREATOR = new Parcelable.Creator<AppointmentLocation>() {
        @Override
        public AppointmentLocation createFromParcel(Parcel in) {
            return new AppointmentLocation(in);
        }

        @Override
        public AppointmentLocation[] newArray(int size) {
            return new AppointmentLocation[size];
        }
    };
}
