/*
 * Maps MIME type strings to a fixed set of document types, with UNKNOWN for anything else. It also
 * resolves the MIME type of content URIs.
 */
package com.brivitra.patientengagement.core.web

import android.content.Context
import android.net.Uri
import com.brivitra.patientengagement.core.extensions.uri.isContentUri

enum class MimeType(val rawValue: String) {
    PDF("application/pdf"),
    DOCX("application/vnd.openxmlformats-officedocument.wordprocessingml.document"),
    XLSX("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"),
    PPTX("application/vnd.openxmlformats-officedocument.presentationml.presentation"),
    UNKNOWN("");

    companion object {
        /**
         * Matching is exact and case-sensitive, so "application/PDF" gives UNKNOWN.
         */
        fun fromString(rawValue: String?): MimeType {
            if(rawValue == null) { return UNKNOWN }
            return values().firstOrNull { it.rawValue == rawValue } ?: UNKNOWN
        }

        fun getMimeTypeStringFromContentUri(context: Context, uri: Uri): String? {
            // Only content uris can have their mimetype resolved through the content resolver
            return if (isContentUri(uri)) {
                // The resolver can still return null when the provider reports no type.
                context.contentResolver.getType(uri)
            } else {
                null
            }
        }
    }
}
