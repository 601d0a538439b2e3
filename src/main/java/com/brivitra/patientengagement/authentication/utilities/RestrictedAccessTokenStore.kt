/*
 * Stores one restricted-access token per token type as three string entries (token, username, org
 * ID) in a single private preferences file. saveToken writes all three in one commit and can use
 * the caller's context. getToken, deleteToken and hasToken rely only on the app context from
 * applicationApi. hasToken builds on getToken, so a type whose token string is absent reads as
 * having no token, whatever username or org ID entries exist.
 */
package com.brivitra.patientengagement.authentication.utilities

import android.content.Context
import android.content.SharedPreferences
import com.brivitra.patientengagement.authentication.models.RestrictedAccessToken
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI.RestrictedAccessTokenType
import com.brivitra.patientengagement.core.component.util.applicationApi

/**
 * Keeps the restricted-access tokens on the device, one per token type, in the app's preferences.
 */
internal object RestrictedAccessTokenStore {
    private const val PREFERENCES = "RestrictedAccessTokenStore"
    private const val TOKEN = "Token"
    private const val USERNAME = "Username"
    private const val ORG_ID = "OrgId"

    /**
     * Prefers the caller's context, reduced to its application context, then falls back to the app
     * context from applicationApi; null when neither is available.
     */
    private fun preferences(context: Context? = null): SharedPreferences? =
        (context?.applicationContext ?: applicationApi?.appContext)?.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    /**
     * A type whose value is 2 gets the keys "2#Token", "2#Username" and "2#OrgId", so types never
     * share an entry.
     */
    private fun key(type: RestrictedAccessTokenType, field: String) = "${type.value}#$field"

    @JvmStatic
    fun saveToken(context: Context?, type: RestrictedAccessTokenType, token: String?, username: String?, orgId: String?) {
        // Unlike the reads and the delete, saving with no context at all is an error rather than a
        // silent no-op.
        val preferences = preferences(context) ?: throw IllegalStateException("No context to store the token in")
        // commit writes synchronously, so a getToken right afterwards sees the new values;
        // putString with null removes that entry, so saving a null token makes getToken return
        // null.
        preferences.edit()
            .putString(key(type, TOKEN), token)
            .putString(key(type, USERNAME), username)
            .putString(key(type, ORG_ID), orgId)
            .commit()
    }

    @JvmStatic
    fun getToken(type: RestrictedAccessTokenType?): RestrictedAccessToken? {
        type ?: return null
        val preferences = preferences() ?: return null
        // Only the token string decides whether anything is stored; username and org ID may still
        // be null in the result.
        val token = preferences.getString(key(type, TOKEN), null) ?: return null
        return RestrictedAccessToken(token, preferences.getString(key(type, USERNAME), null), preferences.getString(key(type, ORG_ID), null), type)
    }

    @JvmStatic
    fun deleteToken(type: RestrictedAccessTokenType?) {
        type ?: return
        preferences()?.edit()
            ?.remove(key(type, TOKEN))
            ?.remove(key(type, USERNAME))
            ?.remove(key(type, ORG_ID))
            ?.commit()
    }

    /**
     * Whether a usable token of the type is stored; with a username, only one for that user counts.
     */
    @JvmStatic
    fun hasToken(type: RestrictedAccessTokenType?, rememberedUsername: String?): Boolean {
        val token = getToken(type) ?: return false
        if (!token.hasValues()) {
            return false
        }
        // A null remembered username accepts any stored token; otherwise case is ignored, so
        // "JSmith" matches "jsmith", while a stored null username never matches.
        return rememberedUsername == null || token.username.equals(rememberedUsername, ignoreCase = true)
    }
}
