/*
 * Fixes the conversation web manager to DETAILS mode, not external, and tracks whether a
 * conversation or a legacy message is shown. The type is written to the args Bundle at
 * construction and read back in setArgs. It overrides the parent's isExternal rule, so only
 * CONVERSATION launches the H2G context locally.
 */
package com.brivitra.patientengagement.messaging

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import com.brivitra.patientengagement.core.compat.getParcelableCompat

/**
 * Manages the loading of message details.
 */
class OutpatientConversationDetailsWebFragmentManager(messageType: MessageType? = null):
        OutpatientConversationWebViewFragmentManager(MessagingMode.DETAILS, false) {

    private var messageType: MessageType? = messageType

    init {
        // A null type is written too; setArgs then reads null and keeps the current value.
        args.putParcelable(messageTypeKey, this.messageType)
    }

    override fun setArgs(args: Bundle?) {
        super.setArgs(args)
        val messageType = args?.getParcelableCompat<MessageType>(messageTypeKey, MessageType::class.java)
        // A Bundle without the key, or with a null type, leaves the current type unchanged.
        if (messageType != null) {
            this.messageType = messageType
        }
    }

    override fun launchesH2GContextLocally(): Boolean {
        // A null or LEGACY_MESSAGE type gives false.
        return this.messageType == MessageType.CONVERSATION
    }

    enum class MessageType(val code: Int): Parcelable {
        CONVERSATION(0),
        LEGACY_MESSAGE(1);

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(code)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR: Parcelable.Creator<MessageType> {
            override fun createFromParcel(source: Parcel): MessageType {
                val code = source.readInt()
                // Codes must stay unique; a code with no matching entry throws
                // NoSuchElementException.
                return MessageType.entries.first { it.code == code }
            }

            override fun newArray(size: Int): Array<MessageType?> {
                return arrayOfNulls(size)
            }
        }
    }

    companion object {
        private val messageTypeKey = "KEY_MESSAGE_TYPE"
    }
}
