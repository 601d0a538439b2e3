package com.brivitra.patientengagement.core.mychartcentral

import com.brivitra.patientengagement.core.session.IPEPhonebookEntry

/**
 * Information that needs to be set on the login object for MyChartCentral.
 */
class MyChartCentralLoginInfo @JvmOverloads constructor(
        /**
         * The central username.
         */
        var centralUsername: String? = null,
        /**
         * The state of the user's Passkey.
         */
        var passkeyState: PasskeyState = PasskeyState.NONE,
        /**
         * The member phone book entry, if any.
         */
        var memberPhonebookEntry: IPEPhonebookEntry? = null,
        /**
         * Whether this MyChartCentralLoginInfo was constructed based on state which indicates that
         * MyChartCentral is involved.
         */
        val isMyChartCentral: Boolean = false
) {
    /**
     * The possible states of the Passkey.
     */
    enum class PasskeyState {
        /**
         * NONE is the constructor default. isMyChartCentral is fixed at construction, while the
         * other fields stay mutable.
         */
        NONE, EXISTS, USED
    }
}
