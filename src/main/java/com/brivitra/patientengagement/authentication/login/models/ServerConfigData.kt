package com.brivitra.patientengagement.authentication.login.models

import com.brivitra.patientengagement.authentication.enums.TermsStatus
import com.google.gson.annotations.SerializedName

/**
 * The server settings an authenticate service reports.
 */
class ServerConfigData {
    /** A read-only server can't be logged in to. */
    @SerializedName("ReadOnlyServer")
    var readOnlyServer: Boolean = false

    /** How long a session ticket stays valid, in milliseconds. */
    @SerializedName("TicketTimeout")
    var ticketTimeout: Double = 0.0

    @SerializedName("ShowTerms")
    var showTerms: TermsStatus = TermsStatus.DoNotShow
}
