/*
 * Holds one organization's description, which it gets in three ways. Gson fills the fields from
 * the server's JSON keys, the constructors set them directly, or the Parcel constructor rebuilds
 * them after writeToParcel. The Parcel form writes every field in one fixed order, storing
 * booleans as 1 or 0 and a missing refresh date as -1. Through ICacheableImageDataSource it also
 * serves as an image source for its logo.
 */
package com.brivitra.patientengagement.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.images.ICacheableImageDataSource;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * An organization as the server describes it in feature data: its ID, name and logo, and how it is
 * linked to the signed-in one.
 */
public class PEOrganizationInfo implements IOrganizationInfo, ICacheableImageDataSource, Parcelable {

    /**
     * How a linked organization's data reaches this one.
     */
    public enum OrganizationLinkType {
        /**
         * These numbers are the values held in the OrganizationLinkType field; compare
         * getOrganizationLinkType() with getValue().
         */
        Unknown(0),
        CareEverywhere(1),
        Dxr(2);

        private final int _value;

        OrganizationLinkType(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }
    }

    @SerializedName("OrganizationID")
    private String _organizationID;
    @SerializedName("OrganizationName")
    private String _organizationName;
    @SerializedName("LogoUrl")
    private String _logoUrl;
    @SerializedName("LinkStatus")
    private int _linkStatus;
    @SerializedName("IsExternal")
    private boolean _isExternal;
    @SerializedName("IsPayviderPayer")
    private boolean _isPayviderPayer;
    /**
     * Only Gson or a Parcel sets this field and the link type below it; the constructors leave
     * them null and 0.
     */
    @SerializedName("LastRefreshDate")
    private Date _lastRefreshDate;
    @SerializedName("OrganizationLinkType")
    private int _organizationLinkType;

    /**
     * The signed-in organization: no ID, name or logo, and not external.
     */
    public PEOrganizationInfo() {
        this("", "", "", 0, false);
    }

    public PEOrganizationInfo(String organizationID, String organizationName, String logoUrl, int linkStatus, boolean isExternal) {
        _organizationID = organizationID;
        _organizationName = organizationName;
        _logoUrl = logoUrl;
        _linkStatus = linkStatus;
        _isExternal = isExternal;
    }

    /**
     * Works the same as the five-argument form, which leaves the payer flag false, but also sets
     * that flag.
     */
    public PEOrganizationInfo(String organizationID, String organizationName, String logoUrl, int linkStatus, boolean isExternal, boolean isPayviderPayer) {
        this(organizationID, organizationName, logoUrl, linkStatus, isExternal);
        _isPayviderPayer = isPayviderPayer;
    }

    /**
     * Reads the fields in exactly the order that writeToParcel writes them. Any change to one side
     * must be made to the other, or each later field is misread.
     */
    protected PEOrganizationInfo(Parcel in) {
        _organizationID = in.readString();
        _organizationName = in.readString();
        _logoUrl = in.readString();
        _linkStatus = in.readInt();
        _isExternal = in.readInt() != 0;
        _isPayviderPayer = in.readInt() != 0;
        long refresh = in.readLong();
        // -1 is the marker that writeToParcel uses for a missing refresh date, and it is read back
        // as null.
        _lastRefreshDate = refresh >= 0 ? new Date(refresh) : null;
        _organizationLinkType = in.readInt();
    }

    @Override
    public String getOrganizationID() {
        return _organizationID;
    }

    @Override
    public String getOrganizationName() {
        return _organizationName;
    }

    @Override
    public String getLogoUrl() {
        return _logoUrl;
    }

    /**
     * As an image source, the organization's image is its logo.
     */
    public String getImageURL() {
        return _logoUrl;
    }

    @Override
    public boolean isExternal() {
        return _isExternal;
    }

    public int getLinkStatus() {
        return _linkStatus;
    }

    public boolean getIsPayviderPayer() {
        return _isPayviderPayer;
    }

    public void setIsPayviderPayer(boolean isPayviderPayer) {
        _isPayviderPayer = isPayviderPayer;
    }

    public Date getLastRefreshDate() {
        return _lastRefreshDate;
    }

    public int getOrganizationLinkType() {
        return _organizationLinkType;
    }

    /**
     * @return the payer's name when the organization is a payer, else null
     */
    public String getPayerName() {
        return null;
    }

    /**
     * @return the payer's logo when the organization is a payer, else null
     */
    public byte[] getPayerLogoData() {
        return null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_organizationID);
        dest.writeString(_organizationName);
        dest.writeString(_logoUrl);
        dest.writeInt(_linkStatus);
        dest.writeInt(_isExternal ? 1 : 0);
        dest.writeInt(_isPayviderPayer ? 1 : 0);
        dest.writeLong(_lastRefreshDate != null ? _lastRefreshDate.getTime() : -1);
        dest.writeInt(_organizationLinkType);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Android's Parcelable contract needs this static CREATOR to rebuild objects from a Parcel and
     * to make typed arrays.
     */
    public static final Creator<PEOrganizationInfo> CREATOR = new Creator<PEOrganizationInfo>() {
        @Override
        public PEOrganizationInfo createFromParcel(Parcel in) {
            return new PEOrganizationInfo(in);
        }

        @Override
        public PEOrganizationInfo[] newArray(int size) {
            return new PEOrganizationInfo[size];
        }
    };
}
