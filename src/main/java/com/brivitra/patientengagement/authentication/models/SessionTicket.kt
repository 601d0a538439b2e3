/*
 * Holds a ticket in two forms, plain and encrypted or not, along with its encryption method, and
 * can be passed as a Parcelable. Only the plain value and the method code are written to the
 * parcel. Reading calls the main constructor, which works out the stored value again.
 */
package com.brivitra.patientengagement.authentication.models

import android.os.Parcel
import android.os.Parcelable
import com.brivitra.patientengagement.core.utilities.EncryptionUtil
import com.brivitra.patientengagement.core.utilities.StringUtils

/**
 * This class contains the encrypted and unencrypted values of a ticket
 * along with the ticket's encryption method.
 */
class SessionTicket : Parcelable {
    var unencryptedValue: String? = null
        private set
    var value: String? = null
        private set
    val encryptionMethod: TicketEncryptionMethod

    constructor(unencryptedValue: String?, encryptionMethod: TicketEncryptionMethod?) {
        // A null method defaults to NO_ENCRYPTION.
        this.encryptionMethod = encryptionMethod ?: TicketEncryptionMethod.NO_ENCRYPTION
        // A null or blank ticket leaves both values null. updateTicket itself does no such check.
        if (!StringUtils.isNullOrWhiteSpace(unencryptedValue)) updateTicket(unencryptedValue)
    }

    /**
     * Reads the string first and then the int, which must match the order writeToParcel writes
     * them.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        TicketEncryptionMethod.getEnum(parcel.readInt())
    ) {
    }

    /**
     * Any method other than NO_ENCRYPTION scrambles the value with AES. Otherwise value equals the
     * plain ticket.
     */
    fun updateTicket(ticket: String?) {
        unencryptedValue = ticket
        if (encryptionMethod != TicketEncryptionMethod.NO_ENCRYPTION) {
            value = EncryptionUtil.scrambleAES(ticket)
        } else {
            value = ticket
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(unencryptedValue)
        parcel.writeInt(encryptionMethod.value)
    }

    companion object CREATOR: Parcelable.Creator<SessionTicket> {
        override fun createFromParcel(parcel: Parcel): SessionTicket? {
            return SessionTicket(parcel)
        }

        override fun newArray(size: Int): Array<SessionTicket?> {
            return arrayOfNulls(size)
        }
    }
}
