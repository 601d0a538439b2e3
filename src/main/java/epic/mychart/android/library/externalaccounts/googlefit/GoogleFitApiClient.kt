/*
 * Calls Google's OAuth token endpoint and the Google Fit dataset API over HttpURLConnection and
 * keeps no state between calls. Both requestAccessToken overloads build a form and go through
 * requestToken; fetchDataPoints builds a dataset URL instead. Every request opens through open,
 * optionally bound to a given Network, and ends in read. read turns 400, 401 and 403 into
 * GoogleAuthException and any other code of 300 or more into IOException.
 */
package epic.mychart.android.library.externalaccounts.googlefit

import android.net.Network
import android.net.Uri
import com.google.android.gms.auth.GoogleAuthException
import epic.mychart.android.library.externalaccounts.shared.supportclasses.DataTypeLabels
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Date
import java.util.concurrent.TimeUnit

/** Talks to Google's OAuth token service and the Google Fit REST API. */
object GoogleFitApiClient {
    private const val TOKEN_URL = "https://oauth2.googleapis.com/token"
    /**
     * The URL ends in a slash, so the encoded data source id is appended directly as the next path
     * segment.
     */
    private const val FITNESS_URL = "https://www.googleapis.com/fitness/v1/users/me/dataSources/"

    /** Trades the sign-in's server auth code for an access token and a refresh token. */
    @JvmStatic
    @Throws(IOException::class, JSONException::class, GoogleAuthException::class)
    fun requestAccessToken(clientId: String, clientSecret: String, authCode: String): GoogleFitAccessToken =
        requestToken(mapOf("grant_type" to "authorization_code", "client_id" to clientId,
            "client_secret" to clientSecret, "code" to authCode), null)

    /** Gets a new access token with the link's refresh token. */
    @JvmStatic
    @Throws(IOException::class, JSONException::class, GoogleAuthException::class)
    fun requestAccessToken(clientId: String?, clientSecret: String?, refreshToken: String?, network: Network?): GoogleFitAccessToken =
        requestToken(mapOf("grant_type" to "refresh_token", "client_id" to clientId.orEmpty(),
            "client_secret" to clientSecret.orEmpty(), "refresh_token" to refreshToken.orEmpty()), network)

    /** The data points of one row between the two times, as the API's JSON. */
    @JvmStatic
    @Throws(IOException::class, GoogleAuthException::class)
    fun fetchDataPoints(accessToken: String, startTime: Date, endTime: Date, flowsheetType: Int, dataSourceId: String?, network: Network?): String {
        val source = if (dataSourceId.isNullOrBlank())
            "derived:${DataTypeLabels.getDataTypeName(flowsheetType)}:com.google.android.gms:merged" else dataSourceId
        // The dataset id is the start and end times in nanoseconds joined by a hyphen. For
        // example, 1,000 ms to 2,000 ms gives "1000000000-2000000000".
        val range = "${TimeUnit.MILLISECONDS.toNanos(startTime.time)}-${TimeUnit.MILLISECONDS.toNanos(endTime.time)}"
        // Uri.encode escapes the colons in ids such as "derived:…:merged", which keeps the whole
        // id within one path segment.
        val connection = open(FITNESS_URL + Uri.encode(source) + "/datasets/" + range, network)
        // No method is set here, so the request uses HttpURLConnection's default GET.
        connection.setRequestProperty("Authorization", "Bearer $accessToken")
        return read(connection)
    }

    /**
     * Posts the form to the token endpoint and parses the JSON reply into a GoogleFitAccessToken.
     */
    private fun requestToken(form: Map<String, String>, network: Network?): GoogleFitAccessToken {
        val connection = open(TOKEN_URL, network)
        connection.requestMethod = "POST"
        // doOutput must be set before outputStream is used, or no request body can be sent.
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        // Only the values are encoded; the keys are fixed ASCII names. The result looks like
        // "grant_type=refresh_token&client_id=…".
        val body = form.entries.joinToString("&") { "${it.key}=${Uri.encode(it.value)}" }
        // use closes the stream after writing, which completes the body before read asks for the
        // response code.
        connection.outputStream.use { it.write(body.toByteArray()) }
        // read throws first on an error status, so JSON parsing only sees success bodies. A
        // non-JSON body throws JSONException.
        val json = JSONObject(read(connection))
        // A missing access_token throws JSONException, and a missing expires_in gives 0. Without a
        // refresh_token in the reply, optString gives "". The refresh grant then keeps the token
        // it sent, while the auth code grant gets null because its form has no such key.
        return GoogleFitAccessToken(json.getString("access_token"), json.optLong("expires_in"),
            json.optString("refresh_token").ifEmpty { form["refresh_token"] })
    }

    /**
     * With a Network, the connection goes through that network; otherwise the default route is
     * used. The cast relies on the URLs being HTTP(S).
     */
    private fun open(url: String, network: Network?): HttpURLConnection =
        (network?.openConnection(URL(url)) ?: URL(url).openConnection()) as HttpURLConnection

    /** The answer's body; an answer that refuses the token throws GoogleAuthException. */
    private fun read(connection: HttpURLConnection): String {
        // The finally block disconnects on every path, including the throws below.
        try {
            // Reading responseCode sends the request and waits for the status line.
            val code = connection.responseCode
            if (code == 400 || code == 401 || code == 403) {
                // The message is the error body if there is one, else "HTTP 401" and so on.
                throw GoogleAuthException(connection.errorStream?.bufferedReader()?.use { it.readText() } ?: "HTTP $code")
            }
            // Any other status of 300 or more, redirects included, becomes an IOException such as
            // "HTTP 500".
            if (code >= 300) throw IOException("HTTP $code")
            // Only bodies with a status below 300 are read, and the whole body is returned as a
            // single string.
            return connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            connection.disconnect()
        }
    }
}
