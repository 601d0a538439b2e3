/*
 * Carries the wait-time text shown for a step; Gson fills it from JSON, and it travels between
 * Android components through a Parcel. writeToParcel writes the fields in a fixed order, and the
 * Parcel constructor reads them back in that same order, with delayMessageSeen stored as an int
 * between delayMessage and stepExplanation.
 */
package com.brivitra.patientengagement.workflowstep.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class WaitTimeData() : Parcelable {

    @SerializedName("WaitTimeRange")
    var waitTimeRange: String = ""
    private set

    @SerializedName("WaitTimeLabelText")
    var waitTimeLabelText: String = ""
    private set

    @SerializedName("LastUpdateTime")
    var lastUpdateTime: String = ""
    private set

    @SerializedName("DelayMessage")
    var delayMessage: String = ""
    private set

    @SerializedName("DelayMessageSeen")
    var delayMessageSeen: Boolean? = false
    private set

    /**
     * The JSON key StepLearnMoreExplanation feeds a property with a different name, so renaming
     * the property does not change which key it reads.
     */
    @SerializedName("StepLearnMoreExplanation")
    var stepExplanation: String = ""
    private set

    /**
     * Any change to the field order here must match writeToParcel, or each later value would be
     * read from the wrong slot.
     */
    constructor(parcel: Parcel) : this() {
        waitTimeRange = parcel.readString()
        waitTimeLabelText = parcel.readString()
        lastUpdateTime = parcel.readString()
        delayMessage = parcel.readString()
        // A null delayMessageSeen was written as 0, so it returns as false.
        delayMessageSeen = parcel.readInt() == 1
        stepExplanation = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(waitTimeRange)
        parcel.writeString(waitTimeLabelText)
        parcel.writeString(lastUpdateTime)
        parcel.writeString(delayMessage)
        parcel.writeInt(if (delayMessageSeen == true) 1 else 0)
        parcel.writeString(stepExplanation)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<WaitTimeData> {
        override fun createFromParcel(parcel: Parcel): WaitTimeData {
            return WaitTimeData(parcel)
        }

        override fun newArray(size: Int): Array<WaitTimeData?> {
            return arrayOfNulls(size)
        }
    }
}
