package com.brivitra.patientengagement.onboarding.repository

import android.net.Uri
import com.brivitra.patientengagement.core.component.javaSerializableStorage
import com.brivitra.patientengagement.core.component.util.applicationApi
import com.brivitra.patientengagement.core.component.util.refApi
import java.time.ZonedDateTime

/**
 * The privacy policy: where it is read, when the user last accepted it, when it was last updated,
 * and the acceptance an app store submitted build keeps until the policy is accepted again. The
 * instants are kept in persistent storage.
 */
internal object PrivacyPolicyDocumentRepository {

    /** When the user last accepted the privacy policy; null before the first acceptance. */
    var lastConsentInstant: ZonedDateTime? by javaSerializableStorage("PrivacyPolicyDocumentRepository#lastConsentInstant")

    /** When the policy was last updated, as set for this device (the debug preferences set it). */
    var lastUpdateInstantOverride: ZonedDateTime? by javaSerializableStorage("PrivacyPolicyDocumentRepository#lastUpdateInstantOverride")

    /** The acceptance a submitted build stored; cleared once the policy is accepted again. */
    var submittedTimestamp: ZonedDateTime? by javaSerializableStorage("PrivacyPolicyDocumentRepository#submittedTimestamp")

    /** The policy's last update: the device's override, else the one the library knows. */
    val updatedTimestamp: ZonedDateTime?
        get() = lastUpdateInstantOverride ?: refApi?.lastPrivacyPolicyUpdateInstantEpicSubmitted

    /** The last update fetched so far; null while none is known. */
    val previousTimestamp: ZonedDateTime?
        get() = updatedTimestamp

    /** The address of the privacy policy; null when the app names none. */
    fun getUri(): Uri? = applicationApi?.privacyPolicyURL?.let { Uri.parse(it) }

    /** Records an acceptance. */
    fun saveTimestamp(instant: ZonedDateTime) {
        lastConsentInstant = instant
    }

    /** The last acceptance; null if the user never accepted. */
    suspend fun fetchTimestamp(): ZonedDateTime? = lastConsentInstant

    /** Forgets the submitted build's stored acceptance if it is the one given. */
    fun removeTimestamp(instant: ZonedDateTime) {
        if (submittedTimestamp == instant) {
            submittedTimestamp = null
        }
    }
}
