/*
 * Holds self-registration link data that Gson reads from the URL, Title and InProgress keys, and
 * lets it travel through a Parcel between Android components. The Parcel constructor and
 * writeToParcel must handle the same fields in the same order: url, title, then inProgress as an
 * int.
 */
package com.brivitra.patientengagement.workflowstep.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

internal class SelfRegistration() : Parcelable {

    @SerializedName("URL")
    var url: String = ""
        private set

    @SerializedName("Title")
    var title: String = ""
        private set

    @SerializedName("InProgress")
    var inProgress: Boolean? = false
        private set

    constructor(parcel: Parcel) : this() {
        url = parcel.readString()
        title = parcel.readString()
        // A null inProgress was written as 0 and so comes back as false; the round trip never
        // restores null.
        inProgress = parcel.readInt() == 1
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeString(title)
        parcel.writeInt(if (inProgress == true) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SelfRegistration> {
        override fun createFromParcel(parcel: Parcel): SelfRegistration {
            return SelfRegistration(parcel)
        }

        override fun newArray(size: Int): Array<SelfRegistration?> {
            return arrayOfNulls(size)
        }
    }
}
