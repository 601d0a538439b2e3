package epic.mychart.android.library.sharedmodel;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.XmlParserUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A department of the organization where a provider works: its id, name and specialty.
 */
public class Department implements IParcelable {

    private String id;
    private String name;
    private String displayName;
    private String locationName;
    private String address;
    private Category specialty;

    public Department() {
        super();
    }

    public Department(Parcel in) {
        id = in.readString();
        name = in.readString();
        displayName = in.readString();
        locationName = in.readString();
        address = in.readString();
        specialty = in.readParcelable(Category.class.getClassLoader());
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The name shown to patients, when the server gives one apart from the name.
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * The name of the place the department is in, or null.
     */
    public String getLocationName() {
        return locationName;
    }

    /**
     * The department's street address as one text, or null.
     */
    public String getAddress() {
        return address;
    }

    public Category getSpecialty() {
        return specialty;
    }

    @Override
    public void parseXml(XmlPullParser xpp, String endTagName) throws IOException, XmlPullParserException {
        int eventType = xpp.next();
        while (XmlParserUtils.shouldContinueParsing(xpp, eventType, endTagName)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = XmlParserUtils.getTagName(xpp);
                switch (StringUtil.toLowerCase(tag)) {
                    case "id":
                        id = xpp.nextText();
                        break;
                    case "name":
                        name = xpp.nextText();
                        break;
                    case "displayname":
                        displayName = xpp.nextText();
                        break;
                    case "locationname":
                        locationName = xpp.nextText();
                        break;
                    case "address":
                        address = xpp.nextText();
                        break;
                    case "specialty":
                        specialty = new Category();
                        specialty.parseXml(xpp, tag);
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
        out.writeString(displayName);
        out.writeString(locationName);
        out.writeString(address);
        out.writeParcelable(specialty, flags);
    }

    public static final Parcelable.Creator<Department> CREATOR = new Parcelable.Creator<Department>() {
        @Override
        public Department createFromParcel(Parcel in) {
            return new Department(in);
        }

        @Override
        public Department[] newArray(int size) {
            return new Department[size];
        }
    };
}
