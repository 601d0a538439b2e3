package com.brivitra.patientengagement.mychartnow.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A problem the patient is in the hospital for: its name ({@link #getName()}) and whether it is the
 * principal one ({@link #isPrincipal()}).
 */
public class EncounterReason implements Parcelable {

    @SerializedName("Name")
    private String _name;

    @SerializedName("IsPrincipal")
    private boolean _isPrincipal;

    protected EncounterReason(Parcel in) {
        _name = in.readString();
        _isPrincipal = in.readByte() != 0;
    }

    /** The problem's name. */
    public String getName() {
        return _name;
    }

    /** Whether this is the principal problem. */
    public boolean isPrincipal() {
        return _isPrincipal;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_name);
        dest.writeByte((byte) (_isPrincipal ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EncounterReason> CREATOR = new Creator<EncounterReason>() {
        @Override
        public EncounterReason createFromParcel(Parcel in) {
            return new EncounterReason(in);
        }

        @Override
        public EncounterReason[] newArray(int size) {
            return new EncounterReason[size];
        }
    };
}
