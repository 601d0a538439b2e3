/*
 * Holds one department as parsed from the server's XML and passes it between components as a
 * Parcelable. parseXml fills the fields from child elements matched without regard to case,
 * leaving each absent element at its default. The Parcel constructor and writeToParcel read and
 * write the same fields in the same order, so a department round-trips unchanged. Specialty is a
 * nested Category, parsed and parcelled by its own code.
 */
package epic.mychart.android.library.sharedmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.XmlParserUtils;

import java.io.IOException;
import java.util.TimeZone;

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
    private String city;
    private String state;
    private double latitude;
    private double longitude;
    /**
     * Kept as the raw id text; getTimeZone turns it into a TimeZone on each call.
     */
    private String timeZoneId;
    /**
     * This default of 100 applies when the MaxCount element is absent.
     */
    private int maxCount = 100;
    private boolean isDisabled;
    private boolean isRestricted;
    private boolean isLimited;
    private String beaconUuid;
    private String beaconMajor;
    private String beaconMinor;

    public Department() {
        // Fields keep their defaults until parseXml fills them: null texts, zero coordinates,
        // maxCount 100 and false flags.
        super();
    }

    public Department(Parcel in) {
        // Reads must mirror writeToParcel field by field. Any added or reordered field has to
        // change both methods, or later values are read from the wrong place.
        id = in.readString();
        name = in.readString();
        displayName = in.readString();
        locationName = in.readString();
        address = in.readString();
        // Category's class loader lets the nested parcelable be rebuilt; a specialty written as
        // null comes back null.
        specialty = in.readParcelable(Category.class.getClassLoader());
        city = in.readString();
        state = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        timeZoneId = in.readString();
        maxCount = in.readInt();
        // The array length, 3, must match the array writeToParcel wrote, or readBooleanArray
        // throws.
        boolean[] flags = new boolean[3];
        in.readBooleanArray(flags);
        isDisabled = flags[0];
        isRestricted = flags[1];
        isLimited = flags[2];
        beaconUuid = in.readString();
        beaconMajor = in.readString();
        beaconMinor = in.readString();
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

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    /**
     * The department's coordinates; (0, 0) when the server gives none.
     */
    public LatLng getLatLng() {
        // Builds a new LatLng on each call from the stored doubles.
        return new LatLng(latitude, longitude);
    }

    /**
     * The department's time zone, or null when the server gives none.
     */
    public TimeZone getTimeZone() {
        // Java maps an id it does not recognize to GMT rather than to null.
        return StringUtil.isNullOrEmpty(timeZoneId) ? null : TimeZone.getTimeZone(timeZoneId);
    }

    /**
     * How many appointments may be listed for the department.
     */
    public int getMaxCount() {
        return maxCount;
    }

    public boolean isDisabled() {
        return isDisabled;
    }

    /**
     * A restricted department's address is not shown to patients.
     */
    public boolean isRestricted() {
        return isRestricted;
    }

    /**
     * A limited department's coordinates are not shown to patients.
     */
    public boolean isLimited() {
        return isLimited;
    }

    /**
     * The arrival beacon installed at the department (its iBeacon uuid, major and minor), or null
     * when it has none.
     */
    public String getBeaconUuid() {
        return beaconUuid;
    }

    public String getBeaconMajor() {
        return beaconMajor;
    }

    public String getBeaconMinor() {
        return beaconMinor;
    }

    @Override
    public void parseXml(XmlPullParser xpp, String endTagName) throws IOException, XmlPullParserException {
        // Moves past the department's own start tag, then reads children until the caller's end
        // tag.
        int eventType = xpp.next();
        while (XmlParserUtils.shouldContinueParsing(xpp, eventType, endTagName)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = XmlParserUtils.getTagName(xpp);
                // Lower-casing the tag makes matching case-insensitive, so Name and NAME both fill
                // name.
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
                    case "city":
                        city = xpp.nextText();
                        break;
                    case "state":
                        state = xpp.nextText();
                        break;
                    case "latitude":
                        // Text that is not a number, an empty element included, throws
                        // NumberFormatException and stops parsing.
                        latitude = Double.parseDouble(xpp.nextText());
                        break;
                    case "longitude":
                        longitude = Double.parseDouble(xpp.nextText());
                        break;
                    case "timezone":
                        timeZoneId = xpp.nextText();
                        break;
                    case "maxcount":
                        // Likewise, a count that is not an integer throws NumberFormatException.
                        maxCount = Integer.parseInt(xpp.nextText());
                        break;
                    case "isdisabled":
                        // Only "true", in any letter case, gives true; any other text, empty
                        // included, gives false.
                        isDisabled = Boolean.parseBoolean(xpp.nextText());
                        break;
                    case "isrestricted":
                        isRestricted = Boolean.parseBoolean(xpp.nextText());
                        break;
                    case "islimited":
                        isLimited = Boolean.parseBoolean(xpp.nextText());
                        break;
                    case "beaconuuid":
                        beaconUuid = xpp.nextText();
                        break;
                    case "beaconmajor":
                        beaconMajor = xpp.nextText();
                        break;
                    case "beaconminor":
                        beaconMinor = xpp.nextText();
                        break;
                    case "specialty":
                        // A fresh Category reads its own children up to the Specialty end tag,
                        // leaving the parser there for the next step of this loop.
                        specialty = new Category();
                        specialty.parseXml(xpp, tag);
                        break;
                    // Elements not listed here are ignored.
                    default:
                        break;
                }
            }
            eventType = xpp.next();
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(name);
        out.writeString(displayName);
        out.writeString(locationName);
        out.writeString(address);
        // writeParcelable records the class name so the reading side can rebuild the Category.
        out.writeParcelable(specialty, flags);
        out.writeString(city);
        out.writeString(state);
        out.writeDouble(latitude);
        out.writeDouble(longitude);
        out.writeString(timeZoneId);
        out.writeInt(maxCount);
        // The three flags go as one boolean array, in the order disabled, restricted, limited,
        // which the Parcel constructor unpacks by index.
        out.writeBooleanArray(new boolean[]{isDisabled, isRestricted, isLimited});
        out.writeString(beaconUuid);
        out.writeString(beaconMajor);
        out.writeString(beaconMinor);
    }

    /**
     * Android rebuilds parcelled departments through this creator, using the Parcel constructor.
     */
    public static final Parcelable.Creator<Department> CREATOR = new Parcelable.Creator<Department>() {
        @Override
        public Department createFromParcel(Parcel in) {
            return new Department(in);
        }

        @Override
        public Department[] newArray(int size) {
            // Returns an array of nulls of the given size for the framework to fill.
            return new Department[size];
        }
    };
}
