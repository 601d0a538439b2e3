/*
 * A parcelable holding three categories of a provider role, filled from XML, from the two-argument
 * constructor or from a parcel. parseXml reads child elements up to the given end tag and lets a
 * Category parse each known one. writeToParcel and the parcel constructor must keep the same field
 * order.
 */
package epic.mychart.android.library.clinical;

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
 * A provider's role in the patient's care: the specialty it is in, the role's own name (when it
 * has one) and its kind (value 1 is the primary care provider).
 */
public class RoleInfo implements IParcelable {

    private Category specialty;
    private Category roleName;
    private Category roleCategory;

    public RoleInfo() {
        super();
    }

    /**
     * roleName stays null when this constructor is used.
     */
    public RoleInfo(Category specialty, Category roleCategory) {
        this.specialty = specialty;
        this.roleCategory = roleCategory;
    }

    public RoleInfo(Parcel in) {
        // Reads specialty, roleName and roleCategory in the order writeToParcel writes them;
        // changing one order without the other mixes the fields up.
        specialty = in.readParcelable(Category.class.getClassLoader());
        roleName = in.readParcelable(Category.class.getClassLoader());
        roleCategory = in.readParcelable(Category.class.getClassLoader());
    }

    public Category getSpecialty() {
        return specialty;
    }

    public Category getRoleName() {
        return roleName;
    }

    public Category getRoleCategory() {
        return roleCategory;
    }

    @Override
    public void parseXml(XmlPullParser xpp, String endTagName) throws IOException, XmlPullParserException {
        // Starts at the event after the opening tag, so the element parseXml was called for is not
        // taken as one of its own children.
        int eventType = xpp.next();
        while (XmlParserUtils.shouldContinueParsing(xpp, eventType, endTagName)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = XmlParserUtils.getTagName(xpp);
                Category category = new Category();
                // Tag names are lowercased first, so Specialty and SPECIALTY both match. Other
                // tags are passed over, and a repeated tag replaces the earlier category.
                switch (StringUtil.toLowerCase(tag)) {
                    case "specialty":
                        // The category is given the tag as its end tag, the same way this method
                        // itself is called.
                        category.parseXml(xpp, tag);
                        specialty = category;
                        break;
                    case "rolename":
                        category.parseXml(xpp, tag);
                        roleName = category;
                        break;
                    case "rolecategory":
                        category.parseXml(xpp, tag);
                        roleCategory = category;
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
        out.writeParcelable(specialty, flags);
        out.writeParcelable(roleName, flags);
        out.writeParcelable(roleCategory, flags);
    }

    public static final Parcelable.Creator<RoleInfo> CREATOR = new Parcelable.Creator<RoleInfo>() {
        @Override
        public RoleInfo createFromParcel(Parcel in) {
            return new RoleInfo(in);
        }

        @Override
        public RoleInfo[] newArray(int size) {
            return new RoleInfo[size];
        }
    };
}
