package com.brivitra.patientengagement.onboarding.repository

import android.net.Uri
import com.brivitra.patientengagement.core.component.javaSerializableStorage
import com.brivitra.patientengagement.core.component.util.applicationApi
import com.brivitra.patientengagement.onboarding.R
import java.time.ZonedDateTime

/**
 * The end user license agreement: where it is read, when the user last accepted it and when it was
 * last updated. Both instants are kept in persistent storage.
 */
internal object EulaAcceptanceStore {

    /** When the user last accepted the EULA; null before the first acceptance. */
    var lastConsentInstant: ZonedDateTime? by javaSerializableStorage("EulaAcceptanceStore#lastConsentInstant")

    /** When the EULA was last updated, as set for this device (the debug preferences set it). */
    var lastUpdateInstantOverride: ZonedDateTime? by javaSerializableStorage("EulaAcceptanceStore#lastUpdateInstantOverride")

    /** The address of the EULA document; null without an application context. */
    fun getUri(): Uri? = applicationApi?.appContext?.let { Uri.parse(it.getString(R.string.wp_onboarding_eula_url)) }

    /** Records an acceptance. */
    fun saveTimestamp(instant: ZonedDateTime) {
        lastConsentInstant = instant
    }

    /** The last acceptance; null if the user never accepted. */
    suspend fun fetchTimestamp(): ZonedDateTime? = lastConsentInstant

    /** The EULA's last update; null while it is not known. */
    fun getLatestTimestamp(): ZonedDateTime? = lastUpdateInstantOverride
}
