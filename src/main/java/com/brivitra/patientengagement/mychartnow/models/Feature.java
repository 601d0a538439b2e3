package com.brivitra.patientengagement.mychartnow.models;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.SerializedName;

/**
 * A feature MyChartNow offers for the encounter: its kind, the name and picture the organization
 * gave it, whether it is available now, and its badge (the number of new things in it).
 */
public class Feature implements Parcelable, IImageDataSource {

    @SerializedName("Type")
    private MyChartNowFeatureType _type;

    @SerializedName("DisplayName")
    private String _displayName;

    @SerializedName("ImageURL")
    private String _imageUrl;

    @SerializedName("IsAvailable")
    private boolean _isAvailable = true;

    @SerializedName("BadgeCount")
    private int _badgeCount;

    @SerializedName("LaunchData")
    private String _launchData;

    private boolean _isLoaded;

    /** For Gson, which then keeps the defaults above. */
    private Feature() {
    }

    protected Feature(Parcel in) {
        String type = in.readString();
        _type = type != null ? MyChartNowFeatureType.valueOf(type) : null;
        _displayName = in.readString();
        _imageUrl = in.readString();
        _isAvailable = in.readByte() != 0;
        _badgeCount = in.readInt();
        _launchData = in.readString();
        _isLoaded = in.readByte() != 0;
    }

    public MyChartNowFeatureType getType() {
        return _type;
    }

    /**
     * The organization's name for the feature, else the feature's default name.
     */
    public String getDisplayName(@Nullable Context context, @Nullable PatientContext patientContext) {
        if (!StringUtils.isNullOrWhiteSpace(_displayName) || context == null) {
            return _displayName;
        }
        return _type.getDefaultName(context, patientContext);
    }

    @Nullable
    @Override
    public String getImageURL() {
        return _imageUrl;
    }

    public Drawable getIconDrawable(Context context) {
        return ContextCompat.getDrawable(context, _type.getIcon()).mutate();
    }

    public boolean isAvailable() {
        return _isAvailable;
    }

    /**
     * The number of new things in the feature for the encounter.
     */
    public int getBadgeCount(@Nullable EncounterContext encounterContext) {
        return _badgeCount;
    }

    /**
     * Whether the badge is known (it is unknown until the feature's service answered once).
     */
    public boolean isLoaded() {
        return _isLoaded;
    }

    /**
     * Takes the badge from the feature's service: the number of new things, as text.
     */
    public void updateBadge(@Nullable String badge) {
        _isLoaded = true;
        try {
            _badgeCount = badge == null ? 0 : Integer.parseInt(badge.trim());
        } catch (NumberFormatException e) {
            _badgeCount = 0;
        }
    }

    /**
     * What opens a custom feature (its identifier).
     */
    public String getLaunchData() {
        return _launchData;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_type != null ? _type.name() : null);
        dest.writeString(_displayName);
        dest.writeString(_imageUrl);
        dest.writeByte((byte) (_isAvailable ? 1 : 0));
        dest.writeInt(_badgeCount);
        dest.writeString(_launchData);
        dest.writeByte((byte) (_isLoaded ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Feature> CREATOR = new Creator<Feature>() {
        @Override
        public Feature createFromParcel(Parcel in) {
            return new Feature(in);
        }

        @Override
        public Feature[] newArray(int size) {
            return new Feature[size];
        }
    };
}
