package com.brivitra.patientengagement.education.enums;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

/**
 * A patient's response to an education point. The server and the education page know each status
 * by its code, "0" to "4".
 */
public enum EducationStatusEnum {
    @SerializedName("0") Unread,
    @SerializedName("1") Read,
    @SerializedName("2") Done,
    @SerializedName("3") Hidden,
    @SerializedName("4") Question;

    /** The code of the status; no status counts as Unread. */
    public static String getStatusCode(@Nullable EducationStatusEnum status) {
        return String.valueOf(status == null ? Unread.ordinal() : status.ordinal());
    }
}
