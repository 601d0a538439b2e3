/*
 * Builds the text and the yes/no decisions for an appointment arrival permission screen from
 * string resources and the running Android version. Each function takes a Context or a status and
 * reads resources or permission checks through it. Nothing is stored between calls, so the
 * functions can be called in any order. The text functions pick resource variants by SDK level
 * (below Q, Q and above, S and above) or by a LocationUtil.LocationPermissionStatus, and fill
 * format arguments such as the app name or the shared "always" label. The Boolean functions
 * combine that status, an isDeniedInPrecise flag and live permission checks so a caller can choose
 * which prompt or step comes next.
 */
package epic.mychart.android.library.location.fragments

import android.content.Context
import android.os.Build
import android.text.TextUtils
import com.brivitra.patientengagement.core.permissions.PermissionGroup
import com.brivitra.patientengagement.core.permissions.PermissionUtil
import epic.mychart.android.library.R
import epic.mychart.android.library.utilities.LocationUtil

object ArrivalPermissionStrings {
    fun getBluetoothName(context: Context): String {
        return context.getString(R.string.wp_bluetooth_name)
    }

    fun getEnableButtonText(context: Context): String {
        return context.getString(R.string.wp_appointment_arrival_enable_button)
    }

    fun getLocationTitle(context: Context): String {
        return context.getString(R.string.wp_appointment_arrival_permissions_activity_location_title_android)
    }

    fun getLocationConfirmation(context: Context): String {
        // On Q (API 29) and later, the confirmation names the "always" option by passing the
        // shared label as a format argument. Older releases use a text that takes no argument.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return context.getString(
                R.string.wp_appointment_arrival_permissions_activity_location_confirmation_android_always,
                context.getString(R.string.wp_permissions_location_Android_always)
            )
        }
        return context.getString(R.string.wp_appointment_arrival_permissions_activity_location_confirmation_android)
    }

    /**
     * Unlike getLocationConfirmation, this has no SDK split and always uses the "always" variant
     * with the shared label.
     */
    fun getLocationErrorText(context: Context): String {
        return context.getString(
            R.string.wp_appointment_arrival_permissions_activity_location_error_android_always,
            context.getString(R.string.wp_permissions_location_Android_always)
        )
    }

    fun getLocationLearnMoreText(context: Context): String {
        val appName = context.getString(R.string.app_name)
        val always = context.getString(R.string.wp_permissions_location_Android_always)

        // Example: on API 31 the precise paragraph is chosen, on API 29 or 30 the "always"
        // paragraph, and on API 28 the plain one.
        val learnMoreP1ResId =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) R.string.wp_appointment_arrival_permissions_activity_location_learnmore_android_p1_precise
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) R.string.wp_appointment_arrival_permissions_activity_location_learnmore_android_p1_always
            else R.string.wp_appointment_arrival_permissions_activity_location_learnmore_android_p1

        // The Q-and-later formats take (always, appName) in that order, while the oldest variant
        // takes only appName, so the arguments must match the resource chosen above. The two
        // paragraphs are joined by a blank line.
        return TextUtils.join(
            "\n\n", arrayOf(
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) context.getString(learnMoreP1ResId, always, appName)
                else context.getString(learnMoreP1ResId, appName),
                context.getString(
                    R.string.wp_appointment_arrival_permissions_activity_location_learnmore_p2,
                    appName
                )
            )
        )
    }

    fun getLocationWarningText(context: Context, status: LocationUtil.LocationPermissionStatus): String {
        val whileUsingText = context.getString(R.string.wp_permissions_location_Android_while_using)
        // From S onward, one warning is returned whatever the status. Below S, a missing
        // background permission gets the "while using" variant, and any other status gets the
        // denied warning.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            context.getString(R.string.wp_appointment_arrival_permissions_activity_location_warning_android_all)
        } else if (status == LocationUtil.LocationPermissionStatus.MISSING_BACKGROUND_LOCATION_PERMISSION) {
            context.getString(R.string.wp_appointment_arrival_permissions_activity_location_warning_android, whileUsingText)
        } else {
            context.getString(R.string.wp_appointment_arrival_permissions_activity_location_permission_denied_warning_android)
        }
    }

    /**
     * Because && binds tighter than ||, this reads as S-or-later AND (all prerequisites met OR
     * (not denied in precise AND the LOCATION group check passes)). Example: on API 31 with status
     * MISSING_BACKGROUND_LOCATION_PERMISSION, isDeniedInPrecise false and location granted, the
     * result is true. Below S it is always false.
     */
    fun isLocationPermissionMet(context: Context, isDeniedInPrecise: Boolean, status: LocationUtil.LocationPermissionStatus): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                (status == LocationUtil.LocationPermissionStatus.ALL_PREREQUISITE_MET ||
                !isDeniedInPrecise && PermissionUtil.checkPermission(context, PermissionGroup.LOCATION))
    }

    fun getInstructions(context: Context): String {
        return context.getString(R.string.wp_appointment_arrival_permissions_activity_instructions)
    }

    fun getDeclineButtonText(context: Context): String {
        return context.getString(R.string.wp_appointment_arrival_decline_button)
    }

    /**
     * On S and later this is the near opposite of isLocationPermissionMet when isDeniedInPrecise
     * is false: the two never both return true. When isDeniedInPrecise is true, both return false.
     */
    fun needsLocationPermissionRequest(context: Context, isDeniedInPrecise: Boolean, status: LocationUtil.LocationPermissionStatus): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && status != LocationUtil.LocationPermissionStatus.ALL_PREREQUISITE_MET &&
                !isDeniedInPrecise && !PermissionUtil.checkPermission(context, PermissionGroup.LOCATION)
    }

    fun getPreciseLocationInstructions(context: Context): String {
        return context.getString(
            R.string.wp_appointment_arrival_permissions_activity_location_instructions_android_precise,
            context.getString(R.string.wp_permissions_location_Android_always)
        )
    }

    fun getLearnMoreButtonText(context: Context): String {
        return context.getString(R.string.wp_appointment_arrival_permissions_activity_learnmore_button)
    }

    /**
     * This gate starts at R (API 30), one level below the S gates used elsewhere. It is false once
     * a precise denial is recorded, when all prerequisites are met, or when the location service
     * is the missing item.
     */
    fun isBackgroundPromptNeeded(isDeniedInPrecise: Boolean, status: LocationUtil.LocationPermissionStatus): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !isDeniedInPrecise &&
                status != LocationUtil.LocationPermissionStatus.ALL_PREREQUISITE_MET &&
                status != LocationUtil.LocationPermissionStatus.MISSING_LOCATION_SERVICE
    }

    /**
     * Same shape as needsLocationPermissionRequest, but it tests the BACKGROUND_LOCATION group
     * instead of LOCATION.
     */
    fun needsBackgroundLocationPermission(context: Context, isDeniedInPrecise: Boolean, status: LocationUtil.LocationPermissionStatus): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && status != LocationUtil.LocationPermissionStatus.ALL_PREREQUISITE_MET &&
                !isDeniedInPrecise && !PermissionUtil.checkPermission(context, PermissionGroup.BACKGROUND_LOCATION)
    }

    /**
     * Counterpart of isBackgroundPromptNeeded for the denied case. On S and later, with a status
     * that is neither ALL_PREREQUISITE_MET nor MISSING_LOCATION_SERVICE, exactly one of the two
     * returns true, depending on isDeniedInPrecise.
     */
    fun isPermissionPromptRequired(isDeniedInPrecise: Boolean, status: LocationUtil.LocationPermissionStatus): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && isDeniedInPrecise &&
                status != LocationUtil.LocationPermissionStatus.ALL_PREREQUISITE_MET &&
                status != LocationUtil.LocationPermissionStatus.MISSING_LOCATION_SERVICE
    }

    fun getBluetoothButtonText(context: Context): String {
        // When Bluetooth is already on, the "_permissions" variant is returned, which is the same
        // text as the final fallback. The plain variant is used only when Bluetooth is off and
        // either check passes. One check comes from the imported PermissionUtil and the other from
        // the library's own utilities PermissionUtil, both for BLUETOOTH_BEACONS.
        return if (LocationUtil.isBluetoothEnabled(context)) {
            context.getString(R.string.wp_appointment_arrival_permissions_activity_turn_on_bluetooth_button_android_permissions)
        } else if (PermissionUtil.checkPermission(context, PermissionGroup.BLUETOOTH_BEACONS) ||
            epic.mychart.android.library.utilities.PermissionUtil.checkPermissionGroup(context, PermissionGroup.BLUETOOTH_BEACONS)
        ) {
            context.getString(R.string.wp_appointment_arrival_permissions_activity_turn_on_bluetooth_button_android)
        } else {
            context.getString(R.string.wp_appointment_arrival_permissions_activity_turn_on_bluetooth_button_android_permissions)
        }
    }

    fun getBluetoothConfirmation(context: Context): String {
        return context.getString(R.string.wp_appointment_arrival_permissions_activity_bluetooth_confirmation_android)
    }

    fun getBluetoothAccessibilityName(context: Context): String {
        return context.getString(R.string.wp_bluetooth_name_accessibility)
    }

    fun getBluetoothLearnMoreText(context: Context): String {
        val appName = context.getString(R.string.app_name)
        // Three paragraphs joined by blank lines; the first and third are formatted with the app
        // name, and the middle one takes no argument.
        return TextUtils.join(
            "\n\n", arrayOf(
                context.getString(
                    R.string.wp_appointment_arrival_permissions_activity_bluetooth_learnmore_p1,
                    appName
                ),
                context.getString(R.string.wp_appointment_arrival_permissions_activity_bluetooth_learnmore_p2),
                context.getString(
                    R.string.wp_appointment_arrival_permissions_activity_bluetooth_learnmore_p3,
                    appName
                )
            )
        )
    }

    fun getExactAlarmTitle(context: Context): String {
        return context.getString(R.string.wp_appointment_arrival_permissions_activity_exact_alarm_title)
    }

    fun getExactAlarmConfirmation(context: Context): String {
        return context.getString(R.string.wp_appointment_arrival_permissions_activity_exact_alarm_confirmation_android)
    }

    fun getExactAlarmButtonText(context: Context): String {
        return context.getString(R.string.wp_appointment_arrival_permissions_activity_turn_on_exact_alarm_button_android)
    }

    fun getStatusButtonText(context: Context, status: LocationUtil.LocationPermissionStatus): String {
        val alwaysText = context.getString(R.string.wp_permissions_location_Android_always)
        // MISSING_MULTIPLE_LOCATION_PERMISSIONS and MISSING_BACKGROUND_LOCATION_PERMISSION yield
        // the same text: the single "all" button on S and later, or otherwise the "always" button
        // with alwaysText. The precise and location-service cases use fixed texts on every SDK
        // level. The else branch covers ALL_PREREQUISITE_MET and any other status.
        return when (status) {
            LocationUtil.LocationPermissionStatus.MISSING_MULTIPLE_LOCATION_PERMISSIONS -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    context.getString(R.string.wp_appointment_arrival_permissions_activity_turn_on_location_all_button_android)
                } else {
                    context.getString(
                        R.string.wp_appointment_arrival_permissions_activity_turn_on_location_button_android_always,
                        alwaysText
                    )
                }
            }

            LocationUtil.LocationPermissionStatus.MISSING_BACKGROUND_LOCATION_PERMISSION -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    context.getString(R.string.wp_appointment_arrival_permissions_activity_turn_on_location_all_button_android)
                } else {
                    context.getString(
                        R.string.wp_appointment_arrival_permissions_activity_turn_on_location_button_android_always,
                        alwaysText
                    )
                }
            }

            LocationUtil.LocationPermissionStatus.MISSING_PRECISE_LOCATION_PERMISSION -> {
                context.getString(R.string.wp_appointment_arrival_permissions_activity_turn_on_location_precise_button_android)
            }

            LocationUtil.LocationPermissionStatus.MISSING_LOCATION_SERVICE -> {
                context.getString(R.string.wp_appointment_arrival_permissions_activity_turn_on_location_service_button_android)
            }

            else -> {
                context.getString(R.string.wp_appointment_arrival_permissions_activity_turn_on_location_button_android)
            }
        }
    }

    fun getExactAlarmLearnMoreText(context: Context): String {
        val appName = context.getString(R.string.app_name)
        // Two paragraphs joined by a blank line; only the first takes the app name.
        return TextUtils.join(
            "\n\n", arrayOf(
                context.getString(
                    R.string.wp_appointment_arrival_permissions_activity_exact_alarm_learnmore_p1,
                    appName
                ),
                context.getString(R.string.wp_appointment_arrival_permissions_activity_exact_alarm_learnmore_p2)
            )
        )
    }

    /**
     * ALL_PREREQUISITE_MET returns true on any SDK level, unlike isLocationPermissionMet, which
     * requires S. Example: on API 29 the result is true for ALL_PREREQUISITE_MET and false for
     * every other status, because the second operand needs S.
     */
    fun isBackgroundLocationAllowed(context: Context, isDeniedInPrecise: Boolean, status: LocationUtil.LocationPermissionStatus): Boolean {
        return status == LocationUtil.LocationPermissionStatus.ALL_PREREQUISITE_MET ||
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !isDeniedInPrecise &&
                PermissionUtil.checkPermission(context, PermissionGroup.BACKGROUND_LOCATION)
    }

    /**
     * Any status other than ALL_PREREQUISITE_MET counts as unmet, including
     * MISSING_LOCATION_SERVICE.
     */
    fun isPrerequisiteUnmet(status: LocationUtil.LocationPermissionStatus): Boolean {
        return status != LocationUtil.LocationPermissionStatus.ALL_PREREQUISITE_MET
    }

    fun getPreciseLocationConfirmation(context: Context): String {
        return context.getString(R.string.wp_appointment_arrival_permissions_activity_location_confirmation_android_precise)
    }

    fun getPreciseLocationConfirmationError(context: Context): String {
        return context.getString(R.string.wp_appointment_arrival_permissions_activity_location_confirmation_error_android_precise)
    }

    // Appends a description of the still missing permissions; unknown flags add nothing.
    fun getEnableButtonAccessibilityText(context: Context, missingPermissionsFlag: Int): String {
        // This starts from the same resource as getEnableButtonText, so the spoken label begins
        // with the visible one. The missing-items description is appended directly, with no
        // separator added here, and a value outside 0 to 6 leaves only the button text.
        val stringBuilder = StringBuilder(context.getString(R.string.wp_appointment_arrival_enable_button))
        // As the resource names show, each value from 0 to 6 selects one combination of missing
        // items. 0 means location, Bluetooth and alarm are all missing, and 6 means only Bluetooth
        // is missing.
        when (missingPermissionsFlag) {
            6 -> stringBuilder.append(context.getString(R.string.wp_appointment_arrival_accessibility_enable_button_bluetooth_missing))
            5 -> stringBuilder.append(context.getString(R.string.wp_appointment_arrival_accessibility_enable_button_location_missing))
            4 -> stringBuilder.append(context.getString(R.string.wp_appointment_arrival_accessibility_enable_button_location_bluetooth_missing))
            3 -> stringBuilder.append(context.getString(R.string.wp_appointment_arrival_accessibility_enable_button_alarm_missing))
            2 -> stringBuilder.append(context.getString(R.string.wp_appointment_arrival_accessibility_enable_button_alarm_bluetooth_missing))
            1 -> stringBuilder.append(context.getString(R.string.wp_appointment_arrival_accessibility_enable_button_location_alarm_missing))
            0 -> stringBuilder.append(context.getString(R.string.wp_appointment_arrival_accessibility_enable_button_location_bluetooth_alarm_missing))
            else -> {}
        }
        return stringBuilder.toString()
    }
}
