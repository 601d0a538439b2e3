/*
 * Holds one in-progress encounter as read from the server by its SerializedName keys and carries
 * it between screens as an Android parcel. The Parcel constructor and writeToParcel mirror each
 * other field by field, so both must change together and keep the same order. Dates travel as
 * epoch milliseconds, with Long.MIN_VALUE standing for null. The two lists travel as typed lists
 * rebuilt with EncounterReason's and Feature's creators, and the list getters hide a null list
 * behind an empty one.
 */
package com.brivitra.patientengagement.mychartnow.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;

/**
 * A hospital stay or emergency visit in progress: its identifiers, its kind (the now context),
 * where and since when the patient is there, the problems it is for and the features offered.
 */
public class NowEncounter implements IPEEncounter, Parcelable {

    @SerializedName("Identifier")
    private String _identifier;

    @SerializedName("UniversalIdentifier")
    private String _universalIdentifier;

    @SerializedName("NowContext")
    private String _nowContext;

    @SerializedName("Department")
    private String _department;

    @SerializedName("AdmissionDate")
    private Date _admissionDate;

    @SerializedName("ExpectedDischargeDate")
    private Date _expectedDischargeDate;

    @SerializedName("Problems")
    private ArrayList<EncounterReason> _problems;

    @SerializedName("Features")
    private ArrayList<Feature> _features;

    /**
     * Reads in exactly the order writeToParcel writes; a mismatch shifts every later field.
     */
    protected NowEncounter(Parcel in) {
        _identifier = in.readString();
        _universalIdentifier = in.readString();
        _nowContext = in.readString();
        _department = in.readString();
        long admission = in.readLong();
        // Long.MIN_VALUE is the marker writeToParcel puts for a missing date, so it comes back as
        // null instead of as a date far in the past.
        _admissionDate = admission == Long.MIN_VALUE ? null : new Date(admission);
        long discharge = in.readLong();
        _expectedDischargeDate = discharge == Long.MIN_VALUE ? null : new Date(discharge);
        // A list written as null comes back null here, which the list getters handle.
        _problems = in.createTypedArrayList(EncounterReason.CREATOR);
        _features = in.createTypedArrayList(Feature.CREATOR);
    }

    @Override
    public String getIdentifier() {
        return _identifier;
    }

    @Override
    public String getUniversalIdentifier() {
        return _universalIdentifier;
    }

    /** The kind of encounter, as the server names it. */
    public String getNowContext() {
        return _nowContext;
    }

    @Nullable
    public NowContextID getContextID() {
        // Parsed from the stored string on each call rather than kept, so it always matches
        // getNowContext.
        return NowContextID.getValueFromString(_nowContext);
    }

    /** Where the encounter is (the department). */
    public String getDepartment() {
        return _department;
    }

    @Nullable
    public Date getAdmissionDate() {
        return _admissionDate;
    }

    @Nullable
    public Date getExpectedDischargeDate() {
        return _expectedDischargeDate;
    }

    public ArrayList<EncounterReason> getProblems() {
        // Returns the stored list itself when there is one, so a caller's changes alter this
        // encounter; a missing list gives a new empty list on each call, and changes to it are not
        // kept.
        return _problems != null ? _problems : new ArrayList<>();
    }

    public ArrayList<Feature> getFeatures() {
        return _features != null ? _features : new ArrayList<>();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_identifier);
        dest.writeString(_universalIdentifier);
        dest.writeString(_nowContext);
        dest.writeString(_department);
        // Same marker as in the constructor: a null date becomes Long.MIN_VALUE.
        dest.writeLong(_admissionDate != null ? _admissionDate.getTime() : Long.MIN_VALUE);
        dest.writeLong(_expectedDischargeDate != null ? _expectedDischargeDate.getTime() : Long.MIN_VALUE);
        dest.writeTypedList(_problems);
        dest.writeTypedList(_features);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NowEncounter> CREATOR = new Creator<NowEncounter>() {
        @Override
        public NowEncounter createFromParcel(Parcel in) {
            return new NowEncounter(in);
        }

        @Override
        public NowEncounter[] newArray(int size) {
            return new NowEncounter[size];
        }
    };
}
