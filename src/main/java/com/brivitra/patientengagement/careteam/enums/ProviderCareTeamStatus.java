package com.brivitra.patientengagement.careteam.enums;

import com.google.gson.annotations.SerializedName;

/**
 * Whether the patient has hidden a provider from the care team; the server and the parcel carry
 * it by its value.
 */
public enum ProviderCareTeamStatus {
    @SerializedName("0") NoStatus(0),
    @SerializedName("1") Hidden(1);

    private final int value;

    ProviderCareTeamStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** An unknown value reads as NoStatus. */
    public static ProviderCareTeamStatus fromValue(int value) {
        for (ProviderCareTeamStatus status : values()) {
            if (status.value == value) {
                return status;
            }
        }
        return NoStatus;
    }
}
