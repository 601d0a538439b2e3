/*
 * Holds one organization's ID, name, logo address, external flag and link status. A constructor
 * can fill it, including a copy from a PEOrganizationInfo; so can parseXml, reading child tags, or
 * the CREATOR, rebuilding what writeToParcel wrote. The null-checking constructors and setter keep
 * name and ID non-null. Identity for equals and hashCode is only the ID together with the external
 * flag, so objects differing only in name, logo or link status count as the same organization.
 */
package epic.mychart.android.library.sharedmodel;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.model.IOrganizationInfo;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.Objects;

import epic.mychart.android.library.custominterfaces.IXmlParsable;
import epic.mychart.android.library.utilities.XmlParserUtils;

/**
 * The organization a record or page belongs to: the signed-in user's own, or another (external)
 * one whose data reaches it.
 */
public class OrganizationInfo implements IOrganizationInfo, IXmlParsable, Parcelable {
    private String organizationID = "";
    private String organizationName = "";
    private String logoUrl = "";
    private boolean isExternal;
    /**
     * Zero unless set from a PEOrganizationInfo, a parsed LinkStatus tag or a parcel.
     */
    private int linkStatus;

    public OrganizationInfo() {
    }

    public OrganizationInfo(boolean isExternal) {
        this.isExternal = isExternal;
    }

    /**
     * A null ID or name is stored as "", so a null string read back from a parcel also becomes "".
     */
    public OrganizationInfo(String organizationID, @Nullable String organizationName, boolean isExternal) {
        this.organizationID = organizationID != null ? organizationID : "";
        this.organizationName = organizationName != null ? organizationName : "";
        this.isExternal = isExternal;
    }

    /**
     * A null source leaves every field at its default: empty strings, not external, link status
     * zero.
     */
    public OrganizationInfo(@Nullable PEOrganizationInfo organization) {
        if (organization != null) {
            organizationID = organization.getOrganizationID();
            organizationName = organization.getOrganizationName();
            logoUrl = organization.getLogoUrl();
            isExternal = organization.isExternal();
            linkStatus = organization.getLinkStatus();
        }
    }

    @Override
    public String getOrganizationID() {
        return organizationID;
    }

    @Override
    public String getOrganizationName() {
        return organizationName;
    }

    @Override
    public String getLogoUrl() {
        return logoUrl;
    }

    public void setOrganizationName(@Nullable String organizationName) {
        this.organizationName = organizationName != null ? organizationName : "";
    }

    public String getImageURL() {
        return logoUrl;
    }

    @Override
    public boolean isExternal() {
        return isExternal;
    }

    /**
     * How the user's record here is linked to the organization (the server's code).
     */
    public int getLinkStatus() {
        return linkStatus;
    }

    @Override
    public void parseXml(XmlPullParser parser, String endTagName) throws IOException, XmlPullParserException {
        // Reads from the event after the current one. nextText leaves the parser on the matched
        // tag's end tag, and the next call to next moves past it. Tag names match ignoring case
        // and other tags are skipped. A field whose tag is absent keeps its value.
        int event = parser.next();
        while (XmlParserUtils.shouldContinueParsing(parser, event, endTagName)) {
            if (event == XmlPullParser.START_TAG) {
                String name = XmlParserUtils.getTagName(parser);
                if (name.equalsIgnoreCase("OrganizationID")) {
                    organizationID = parser.nextText();
                } else if (name.equalsIgnoreCase("OrganizationName")) {
                    organizationName = parser.nextText();
                } else if (name.equalsIgnoreCase("LogoUrl")) {
                    logoUrl = parser.nextText();
                } else if (name.equalsIgnoreCase("IsExternal")) {
                    // Only "true", in any case, gives true; "1" or "yes" gives false.
                    isExternal = Boolean.parseBoolean(parser.nextText());
                } else if (name.equalsIgnoreCase("LinkStatus")) {
                    try {
                        // Whitespace is trimmed, so " 2 " gives 2; text such as "n/a" or an empty
                        // tag falls to zero.
                        linkStatus = Integer.parseInt(parser.nextText().trim());
                    } catch (NumberFormatException e) {
                        linkStatus = 0;
                    }
                }
            }
            event = parser.next();
        }
    }

    @Override
    public boolean equals(Object other) {
        // Example: ID "A" external and ID "A" internal are unequal, while two internal "A" objects
        // with different names are equal.
        return other instanceof OrganizationInfo && Objects.equals(((OrganizationInfo) other).organizationID, organizationID)
                && ((OrganizationInfo) other).isExternal == isExternal;
    }

    @Override
    public int hashCode() {
        return Objects.hash(organizationID, isExternal);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // These writes must stay in the order createFromParcel reads them; the flag goes as 1 or
        // 0.
        dest.writeString(organizationID);
        dest.writeString(organizationName);
        dest.writeString(logoUrl);
        dest.writeInt(isExternal ? 1 : 0);
        dest.writeInt(linkStatus);
    }

    public static final Creator<OrganizationInfo> CREATOR = new Creator<OrganizationInfo>() {
        @Override
        public OrganizationInfo createFromParcel(Parcel source) {
            // Arguments are evaluated left to right, so the ID is read before the name; the false
            // passed here is overwritten below.
            OrganizationInfo info = new OrganizationInfo(source.readString(), source.readString(), false);
            info.logoUrl = source.readString();
            info.isExternal = source.readInt() == 1;
            info.linkStatus = source.readInt();
            return info;
        }

        @Override
        public OrganizationInfo[] newArray(int size) {
            return new OrganizationInfo[size];
        }
    };
}
