/*
 * Classifies a WebView request by plain substring tests on its full URL, so a query or path
 * containing ".js", ".css" or "/bundles" also matches, and one URL can match several kinds.
 */
package com.brivitra.patientengagement.core.mychartweb.cache

import android.webkit.WebResourceRequest

enum class WebCachableResource {
	Javascript {
		override fun matchesRequest(request: WebResourceRequest): Boolean {
			return request.url.toString().contains(".js")
		}
	},
	CSS {
		override fun matchesRequest(request: WebResourceRequest): Boolean {
			return request.url.toString().contains(".css")
		}
	},
	Bundle {
		override fun matchesRequest(request: WebResourceRequest): Boolean {
			return request.url.toString().contains("/bundles")
		}
	};

	abstract fun matchesRequest(request: WebResourceRequest): Boolean
}
