package epic.mychart.android.library.externalaccounts.googlefit

/**
 * An OAuth access token for the Google Fit API, with its lifetime in seconds; the sign-in screen
 * reads them as accessToken and expiry.
 */
class GoogleFitAccessToken(val token: String, val expirationTime: Long, val refreshToken: String? = null) {
    val accessToken: String get() = token

    val expiry: Long get() = expirationTime
}
