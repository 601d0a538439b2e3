/*
 * Holds the name of one procedure in a surgical case. The name is read from XML by parseXml, or
 * carried through a Parcel with a single string, and the list in SurgicalCase uses the CREATOR
 * below to rebuild each item.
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
 * One procedure of a surgical case: its name.
 */
public class SurgicalProcedure implements IParcelable {

    private String name;

    public SurgicalProcedure() {
        super();
    }

    /**
     * Reads the single string that writeToParcel writes; a null name comes back as null.
     */
    public SurgicalProcedure(Parcel in) {
        name = in.readString();
    }

    public String getName() {
        return name;
    }

    @Override
    public void parseXml(XmlPullParser xpp, String endTagName) throws IOException, XmlPullParserException {
        int eventType = xpp.next();
        while (XmlParserUtils.shouldContinueParsing(xpp, eventType, endTagName)) {
            // Only the name tag, in any letter case, is read; other children are stepped past
            // until endTagName closes the element.
            if (eventType == XmlPullParser.START_TAG) {
                switch (StringUtil.toLowerCase(XmlParserUtils.getTagName(xpp))) {
                    case "name":
                        name = xpp.nextText();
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
        // This single field is the whole parcel layout, so it must stay in step with the Parcel
        // constructor.
        out.writeString(name);
    }

    public static final Parcelable.Creator<SurgicalProcedure> CREATOR = new Parcelable.Creator<SurgicalProcedure>() {
        @Override
        public SurgicalProcedure createFromParcel(Parcel in) {
            return new SurgicalProcedure(in);
        }

        @Override
        public SurgicalProcedure[] newArray(int size) {
            return new SurgicalProcedure[size];
        }
    };
}
