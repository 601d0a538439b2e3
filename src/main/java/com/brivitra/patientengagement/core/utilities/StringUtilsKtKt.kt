package com.brivitra.patientengagement.core.utilities

/**
 * Removes the given query param from this URL string.
 */
fun String.removeQueryParamFromUrl(param: String): String =
    WebUtil.removeQueryParamFromUrl(this, param)
