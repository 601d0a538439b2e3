package com.brivitra.patientengagement.careteam.models;

import android.content.Context;
import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * A provider on the treatment team of one encounter: its role there, whether it is caring for the
 * patient now, and when it last saw the patient.
 */
public abstract class EncounterSpecificProviderBase extends BaseParcelableProvider {
    @SerializedName("Role")
    private final String _role;
    @SerializedName("IsCurrentProvider")
    private final boolean _currentProvider;
    @SerializedName("RecencyDate")
    private final Date _recencyDate;
    @SerializedName("LastVisitDate")
    private final Date _lastVisitDate;

    EncounterSpecificProviderBase(Parcel in) {
        super(in);
        _role = in.readString();
        _currentProvider = in.readByte() != 0;
        _recencyDate = readDate(in);
        _lastVisitDate = readDate(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(_role);
        dest.writeByte((byte) (_currentProvider ? 1 : 0));
        dest.writeLong(_recencyDate != null ? _recencyDate.getTime() : Long.MIN_VALUE);
        dest.writeLong(_lastVisitDate != null ? _lastVisitDate.getTime() : Long.MIN_VALUE);
    }

    private static Date readDate(Parcel in) {
        long time = in.readLong();
        return time == Long.MIN_VALUE ? null : new Date(time);
    }

    /** The provider's role on the team; empty when the server gave none. */
    public String getRole(Context context) {
        return _role != null ? _role : "";
    }

    public String getRoleLabel(Context context) {
        return getRole(context);
    }

    /** The colour behind the provider's initial: the same for a provider every time it shows. */
    public int getIconColorIndex(Context context) {
        String key = getProviderID() != null ? getProviderID() : String.valueOf(getName());
        return Math.abs(key.hashCode() % 1000);
    }

    public boolean isCurrentProvider() {
        return _currentProvider;
    }

    /** When the provider last took part in the patient's care in this encounter. */
    public Date getRecencyDate() {
        return _recencyDate;
    }

    public Date getLastVisitDate() {
        return _lastVisitDate;
    }
}
