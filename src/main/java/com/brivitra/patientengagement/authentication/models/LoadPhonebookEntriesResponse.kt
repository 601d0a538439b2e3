package com.brivitra.patientengagement.authentication.models

import com.brivitra.patientengagement.core.session.IPEPhonebookEntry

/**
 * The organizations the host application loaded for the login screen, and where they came from.
 */
class LoadPhonebookEntriesResponse(
    val phonebookEntries: List<IPEPhonebookEntry>,
    val retrievedFromCache: Boolean,
    val cacheSourceChanged: Boolean = false
)
