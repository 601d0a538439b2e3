package com.brivitra.patientengagement.careteam.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.images.IProviderImageDataSource;
import com.google.gson.annotations.SerializedName;

/**
 * What every care team provider carries: its ID, name and photo, and the organizations it belongs
 * to (the first is its own). Decoded by Gson and passed between screens as a Parcelable.
 */
public abstract class BaseParcelableProvider implements Parcelable, IProviderImageDataSource {
    @SerializedName("ProviderID")
    private String _providerID;
    @SerializedName("Name")
    private String _name;
    @SerializedName("PhotoURL")
    private String _photoURL;
    @SerializedName("HasPhotoOnBlob")
    private boolean _hasPhotoOnBlob;
    @SerializedName("Organizations")
    private OrganizationInfo[] _organizations;
    @SerializedName("URL")
    private String _url;

    protected BaseParcelableProvider(BaseParcelableProvider other) {
        _providerID = other._providerID;
        _name = other._name;
        _photoURL = other._photoURL;
        _hasPhotoOnBlob = other._hasPhotoOnBlob;
        _organizations = other._organizations;
        _url = other._url;
    }

    protected BaseParcelableProvider(Parcel in) {
        _providerID = in.readString();
        _name = in.readString();
        _photoURL = in.readString();
        _hasPhotoOnBlob = in.readByte() != 0;
        _organizations = in.createTypedArray(OrganizationInfo.CREATOR);
        _url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_providerID);
        dest.writeString(_name);
        dest.writeString(_photoURL);
        dest.writeByte((byte) (_hasPhotoOnBlob ? 1 : 0));
        dest.writeTypedArray(_organizations, flags);
        dest.writeString(_url);
    }

    @Override
    public String getProviderID() {
        return _providerID;
    }

    /** The provider's own page, which the details open instead of the portal's, or null. */
    public String getUrl() {
        return _url;
    }

    public void setProviderId(String providerID) {
        _providerID = providerID;
    }

    public String getName() {
        return _name;
    }

    @Override
    public String getImageURL() {
        return _photoURL;
    }

    @Override
    public boolean hasImageOnBlob() {
        return _hasPhotoOnBlob;
    }

    @Override
    public boolean isProviderIdEncrypted() {
        return false;
    }

    /** The provider's own organization, the first one; null when the server sent none. */
    @Nullable
    @Override
    public OrganizationInfo getOrganization() {
        return _organizations != null && _organizations.length > 0 ? _organizations[0] : null;
    }

    public void setOrganizations(OrganizationInfo[] organizations) {
        _organizations = organizations;
    }
}
