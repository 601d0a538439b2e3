/*
 * Wraps the current encounter for a patient and passes it between screens as a parcel; with no
 * encounter it holds null, and getContextID then answers null.
 */
package com.brivitra.patientengagement.mychartnow.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

/**
 * What MyChartNow shows for a patient: the encounter in progress (none once it ended).
 */
public class NowInfo implements Parcelable {

    @SerializedName("Encounter")
    private NowEncounter _encounter;

    protected NowInfo(Parcel in) {
        // NowEncounter's class loader lets the nested parcelable be found; a null written by
        // writeToParcel reads back as null.
        _encounter = in.readParcelable(NowEncounter.class.getClassLoader());
    }

    @Nullable
    public NowEncounter getEncounter() {
        return _encounter;
    }

    /** The kind of the encounter; null without one. */
    @Nullable
    public NowContextID getContextID() {
        return _encounter != null ? _encounter.getContextID() : null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(_encounter, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NowInfo> CREATOR = new Creator<NowInfo>() {
        @Override
        public NowInfo createFromParcel(Parcel in) {
            return new NowInfo(in);
        }

        @Override
        public NowInfo[] newArray(int size) {
            return new NowInfo[size];
        }
    };
}
