/*
 * Holds the reason a patient gave for an e-visit and carries it between Android components as a
 * Parcelable, writing and reading that one string.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An e-visit (a visit answered online) an appointment stands for: why the patient asked for it.
 */
public class EVisit implements Parcelable {

    private final String reasonForVisit;

    public EVisit(String reasonForVisit) {
        this.reasonForVisit = reasonForVisit;
    }

    protected EVisit(Parcel in) {
        // Must read exactly what writeToParcel writes, in the same order: here a single string,
        // which may be null.
        reasonForVisit = in.readString();
    }

    public String getReasonForVisit() {
        return reasonForVisit;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(reasonForVisit);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EVisit> CREATOR = new Creator<EVisit>() {
        @Override
        public EVisit createFromParcel(Parcel in) {
            return new EVisit(in);
        }

        @Override
        public EVisit[] newArray(int size) {
            return new EVisit[size];
        }
    };
}
