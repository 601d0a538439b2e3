package com.brivitra.patientengagement.core.mychartweb.cache

/**
 * A web resource (script, style sheet, bundle) loaded for a WebView: its response info and its body.
 */
data class WebResource(val config: WebResourceConfig, val bodyString: String)
