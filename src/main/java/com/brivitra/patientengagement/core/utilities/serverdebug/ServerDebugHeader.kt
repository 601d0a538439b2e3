package com.brivitra.patientengagement.core.utilities.serverdebug

/**
 * A header that asks the server to trace this device's requests for debugging.
 */
data class ServerDebugHeader(val name: String, val value: String)
