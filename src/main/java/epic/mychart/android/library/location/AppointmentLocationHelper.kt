package epic.mychart.android.library.location

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.utilities.ToastUtil
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import epic.mychart.android.library.R
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.general.AccessResult
import epic.mychart.android.library.location.fragments.ArrivalOnboardingFragment
import epic.mychart.android.library.location.fragments.LocationArrivalFragment
import epic.mychart.android.library.utilities.LocationUtil

/**
 * Opens the appointment arrival component and sets the arrival setting on or off.
 */
object AppointmentLocationHelper {

    /**
     * Creates an Intent for launching the location arrival component.
     *
     * @param context The context to use when creating the intent.
     * @param userContext The [UserContext] for the user we want to show the component.
     * @return An Intent for launching the component with the correct user context passed in,
     * or null when there is no user context or the feature is not accessible.
     */
    @JvmStatic
    fun createLocationIntent(context: Context, userContext: UserContext?): Intent? {
        if (userContext == null) return null

        val accessResult = AppointmentLocationManager.getAccessResult(context)

        // Only these three access results get an Intent; every other result gives null. A disabled
        // feature setting or a missing app permission still opens the component.
        if (accessResult == AccessResult.ACCESS_ALLOWED
            || accessResult == AccessResult.FEATURE_SETTING_DISABLED
            || accessResult == AccessResult.MISSING_APP_PERMISSION
        ) {
            // Onboarding is shown until the arrival prompt has been shown once. After that the
            // arrival screen opens directly.
            val fragment = if (LocationUtil.wasArrivalPromptShown()) {
                LocationArrivalFragment.newInstance(userContext)
            } else {
                ArrivalOnboardingFragment.newInstance(userContext)
            }
            return ComponentActivity.createIntent(context, fragment)
        }

        return null
    }

    /**
     * Subscribes to location updates and announces the enabled setting, or clears the
     * check-in callback and shows a reminder when arrival was declined.
     */
    @JvmStatic
    fun setArrivalEnabled(activity: AppCompatActivity?, enabled: Boolean) {
        // With no activity, nothing happens: no subscription, no broadcast and no toast.
        if (activity == null) {
            return
        }
        if (enabled) {
            // The location subscription is made before the enabled broadcast goes out.
            LocationFetcher.getInstance(activity).subscribe(activity, AppointmentLocationManager.getLocationCallback(activity))
            BroadcastManager.sendLocalBroadcast(
                activity,
                "epic.mychart.android.library.broadcast.AppointmentOnboarding#ACTION_APPOINTMENT_ARRIVAL_SETTING_ENABLED"
            )
        } else {
            // Declining never subscribes to location updates. It only drops any stored check-in
            // callback and shows the reminder.
            AppointmentLocationManager.setCheckInCallback(activity, null)
            ToastUtil.makeText(
                activity,
                R.string.wp_appointment_arrival_decline_reminder,
                Toast.LENGTH_LONG
            ).show()
        }
    }
}
