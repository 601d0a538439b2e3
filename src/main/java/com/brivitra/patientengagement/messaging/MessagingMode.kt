/*
 * Lists the messaging screens, each with a path string, and parcels a mode as that path, restoring
 * it by matching the path against the entries.
 */
package com.brivitra.patientengagement.messaging

import android.os.Parcel
import android.os.Parcelable

/**
 * The mode to view messages in
 */
enum class MessagingMode(val path: String): Parcelable {
    LIST("commcenter"),
    DETAILS("conversation"),
    COMPOSE("askquestion"),
    MEDICAL_ADVICE("medicaladvice"),
    CUSTOMER_SERVICE("customerservice"),
    BILLING_CUSTOMER_SERVICE("billingcustsvc"),
    EDUCATION_QUESTION("educationquestion"),
    PRESCRIPTION("prescriptionmessage");

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(path)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR: Parcelable.Creator<MessagingMode> {
        override fun createFromParcel(source: Parcel): MessagingMode {
            val path: String = source.readString() ?: ""
            // Returns the first entry whose path matches, so paths must stay unique for a round
            // trip; a path that matches no entry throws NoSuchElementException.
            return MessagingMode.values().first { it.path == path }
        }

        override fun newArray(size: Int): Array<MessagingMode?> {
            return arrayOfNulls(size)
        }
    }
}
