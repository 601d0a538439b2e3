package epic.mychart.android.library.externalaccounts.googlefit

import com.google.android.gms.common.api.Scope

/** The Google Fit read scopes the rows ask for when signing in to Google. */
enum class GoogleFitScope(private val scopeUri: String) {
    ACTIVITY("https://www.googleapis.com/auth/fitness.activity.read"),
    BODY("https://www.googleapis.com/auth/fitness.body.read"),
    BLOOD_PRESSURE("https://www.googleapis.com/auth/fitness.blood_pressure.read"),
    BLOOD_GLUCOSE("https://www.googleapis.com/auth/fitness.blood_glucose.read");

    fun getScope(): Scope = Scope(scopeUri)
}
