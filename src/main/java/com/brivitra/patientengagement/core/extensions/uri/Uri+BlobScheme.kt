@file:JvmName("Uri_BlobSchemeKt")

package com.brivitra.patientengagement.core.extensions.uri

import android.content.ContentResolver
import android.net.Uri

private const val BLOB_SCHEME = "blob"

/**
 * @return true for a "blob:" URI, which names data a web page holds in memory
 */
fun Uri.isBlobUri(): Boolean = BLOB_SCHEME.equals(scheme, ignoreCase = true)

/**
 * @return the page origin a blob URI belongs to ("blob:https://host/id" gives "https://host"), or
 * null when the URI is not a blob URI or names no origin
 */
fun Uri.getBlobOriginUri(): Uri? {
    if (!isBlobUri()) return null
    val inner = Uri.parse(schemeSpecificPart ?: return null)
    val scheme = inner.scheme ?: return null
    val authority = inner.authority ?: return null
    return Uri.Builder().scheme(scheme).encodedAuthority(authority).build()
}

/**
 * @return true for a "content:" URI, which a content provider serves
 */
fun isContentUri(uri: Uri?): Boolean = ContentResolver.SCHEME_CONTENT.equals(uri?.scheme, ignoreCase = true)
