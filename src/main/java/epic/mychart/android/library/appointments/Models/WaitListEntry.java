/*
 * Holds a wait list entry's id and status string. parseXml fills them from XML, and the Parcel
 * constructor rebuilds them in the order writeToParcel writes them: id first, then status.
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
 * The appointment's entry on the wait list for an earlier slot: its id and the offer's status.
 */
public class WaitListEntry implements IParcelable {

    private String id;
    private String status;

    public WaitListEntry() {
        super();
    }

    /**
     * Reads id and then status, matching the order in writeToParcel.
     */
    public WaitListEntry(Parcel in) {
        id = in.readString();
        status = in.readString();
    }

    @Override
    public void parseXml(XmlPullParser xpp, String endTagName) throws IOException, XmlPullParserException {
        int eventType = xpp.next();
        // Reads until the end tag named by endTagName; if a tag repeats, the last value replaces
        // the earlier one.
        while (XmlParserUtils.shouldContinueParsing(xpp, eventType, endTagName)) {
            if (eventType == XmlPullParser.START_TAG) {
                // Lowercasing the tag name lets Id, ID and id all match the same case.
                switch (StringUtil.toLowerCase(XmlParserUtils.getTagName(xpp))) {
                    case "id":
                        id = xpp.nextText();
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

    public String getId() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Both strings are written, even when null, so the two sides of the parcel stay aligned.
        out.writeString(id);
        out.writeString(status);
    }

    public static final Parcelable.Creator<WaitListEntry> CREATOR = new Parcelable.Creator<WaitListEntry>() {
        @Override
        public WaitListEntry createFromParcel(Parcel in) {
            return new WaitListEntry(in);
        }

        @Override
        public WaitListEntry[] newArray(int size) {
            return new WaitListEntry[size];
        }
    };
}
