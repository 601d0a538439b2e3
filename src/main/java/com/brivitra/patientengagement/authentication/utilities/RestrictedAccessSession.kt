package com.brivitra.patientengagement.authentication.utilities

import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse
import com.brivitra.patientengagement.authentication.models.RestrictedAccessOrganization
import com.brivitra.patientengagement.authentication.models.RestrictedAccessPatient
import com.brivitra.patientengagement.authentication.models.RestrictedAccessPatientContext
import com.brivitra.patientengagement.authentication.models.RestrictedAccessUser
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.utilities.GsonUtil
import com.brivitra.patientengagement.core.utilities.StringUtils

/**
 * A singleton representing the session's state, encompassing user and patient details.
 * It serves as a central provider for various session elements throughout the system.
 */
internal object RestrictedAccessSession {

    /**
     * Retrieves the current `RestrictedAccessPatientContext` for the session.
     *
     * @return The `RestrictedAccessPatientContext`.
     */
    var patientContext: RestrictedAccessPatientContext? = null
        private set

    /**
     * Retrieves the current `RestrictedAccessUser`.
     *
     * @return The `RestrictedAccessUser`.
     */
    var user: RestrictedAccessUser? = null
        private set

    /**
     * Retrieves the current `RestrictedAccessPatient`.
     *
     * @return The `RestrictedAccessPatient`.
     */
    var patient: RestrictedAccessPatient? = null
        private set

    /**
     * Retrieves the current `RestrictedAccessOrganization`.
     *
     * @return The `RestrictedAccessOrganization`.
     */
    var organization: RestrictedAccessOrganization? = null
        private set

    /**
     * Retrieves the current theme.
     *
     * @return The `IPETheme`.
     */
    var theme: IPETheme? = null

    /**
     * Retrieves the singleton instance.
     *
     * @return The `RestrictedAccessSession` instance.
     */
    @JvmStatic
    fun getInstance(): RestrictedAccessSession {
        // Java callers can reach the object through this static accessor.
        return this
    }

    /**
     * Initializes session details, such as user and patient information, based on the given authentication response.
     *
     * @param authResponse The authentication response containing user and patient details.
     */
    fun initialize(
        authResponse: AuthenticateResponse, orgPhonebookEntry: IPEPhonebookEntry
    ): RestrictedAccessPatientContext? {
        // Both account arguments take the same accountId from the user data.
        patientContext = RestrictedAccessPatientContext(
            orgPhonebookEntry.orgId,
            authResponse.userData.accountId,
            authResponse.userData.accountId
        )

        // The user data is copied by converting it to JSON and back, so only fields whose JSON
        // names match RestrictedAccessUser are filled. The ticket timeout comes from the server
        // data and is applied only when parsing yields a user.
        user = GsonUtil.getGson(RestrictedAccessUser::class.java)
            .run { fromJson(toJson(authResponse.userData), RestrictedAccessUser::class.java) }.also {
                it?.ticketTimeout = authResponse.serverData.ticketTimeout
            }

        patient =
            GsonUtil.getGson(RestrictedAccessPatient::class.java).run {
                fromJson(
                    toJson(authResponse.userData), RestrictedAccessPatient::class.java
                )
            }?.apply {
                // If unwrapping the home URL gives null, the phonebook entry's URL is used
                // instead.
                homeUrl = StringUtils.unwrap(homeUrl) ?: orgPhonebookEntry.url
            }

        organization = RestrictedAccessOrganization(authResponse.userData, orgPhonebookEntry)


        // This is the context assigned above, so it is never null here.
        return patientContext
    }

    /**
     * Clears all session data, resetting user, patient, and organization information.
     */
    fun clear() {
        // Theme is reset here as well, even though initialize never sets it.
        patientContext = null
        patient = null
        user = null
        organization = null
        theme = null
    }

}
