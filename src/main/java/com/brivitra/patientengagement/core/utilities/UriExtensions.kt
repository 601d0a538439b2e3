package com.brivitra.patientengagement.core.utilities

import android.net.Uri

/**
 * @return the value of the query parameter whose name matches the key ignoring case, or null
 */
fun Uri.getQueryParameterIgnoreCase(key: String): String? {
    if (isOpaque) return null
    val name = queryParameterNames.firstOrNull { it.equals(key, ignoreCase = true) } ?: return null
    return getQueryParameter(name)
}
