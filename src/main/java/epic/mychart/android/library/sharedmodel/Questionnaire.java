/*
 * Holds a questionnaire's id and name. parseXml fills them from an element's child tags, or the
 * CREATOR fills them from a Parcel through the Parcel constructor. writeToParcel and the Parcel
 * constructor must keep the same order: id, then name.
 */
package epic.mychart.android.library.sharedmodel;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.XmlParserUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A questionnaire the patient is asked to fill in for an appointment: its id and name.
 */
public class Questionnaire implements IParcelable {

    /**
     * Both stay null until parsed or read from a parcel; the no-argument constructor sets neither.
     */
    private String id;
    private String name;

    public Questionnaire() {
        super();
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    public Questionnaire(Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public void parseXml(XmlPullParser xpp, String endTagName) throws IOException, XmlPullParserException {
        int eventType = xpp.next();
        while (XmlParserUtils.shouldContinueParsing(xpp, eventType, endTagName)) {
            if (eventType == XmlPullParser.START_TAG) {
                // Tag names are lowercased first, so "ID" and "Name" match, and other tags are
                // skipped. nextText leaves the parser on the end tag, which the following next
                // steps past.
                switch (StringUtil.toLowerCase(XmlParserUtils.getTagName(xpp))) {
                    case "id":
                        id = xpp.nextText();
                        break;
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
        out.writeString(id);
        out.writeString(name);
    }

    public static final Parcelable.Creator<Questionnaire> CREATOR = new Parcelable.Creator<Questionnaire>() {
        @Override
        public Questionnaire createFromParcel(Parcel in) {
            return new Questionnaire(in);
        }

        @Override
        public Questionnaire[] newArray(int size) {
            return new Questionnaire[size];
        }
    };
}
