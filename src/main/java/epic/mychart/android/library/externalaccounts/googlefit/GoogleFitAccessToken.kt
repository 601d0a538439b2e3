package epic.mychart.android.library.externalaccounts.googlefit

/** An OAuth access token for the Google Fit API, with its lifetime in seconds. */
class GoogleFitAccessToken(val token: String, val expirationTime: Long, val refreshToken: String? = null)
