/*
 * Defines the account-settings row for appointment arrival, whose toggle mirrors whether arrival
 * location monitoring is active on the device. Turning the toggle on launches a location intent
 * from AppointmentLocationHelper, and turning it off launches DisableAppointmentArrivalFragment.
 * When either screen returns, the toggle is read again from LocationUtil, so it shows the device's
 * actual state rather than the one the user asked for. A disable that returns RESULT_OK also sends
 * a device setting of false to the server, and the callback refreshes AccountColorUtils whether
 * that call succeeds or errors.
 */
package epic.mychart.android.library.accountsettings.accountsettings.settings

import android.app.Activity
import android.content.Context
import androidx.activity.result.ActivityResult
import epic.mychart.android.library.R
import epic.mychart.android.library.accountsettings.AccountSettingsApi
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsFragment
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsManager
import epic.mychart.android.library.accountsettings.accountsettings.appointmentarrival.DisableAppointmentArrivalFragment
import epic.mychart.android.library.customobjects.ErrorInfo
import epic.mychart.android.library.general.AccessResult
import epic.mychart.android.library.general.MyChartSession
import epic.mychart.android.library.location.AppointmentLocationHelper
import epic.mychart.android.library.location.AppointmentLocationManager
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.utilities.AccountColorUtils
import epic.mychart.android.library.utilities.DeviceAuthManager
import epic.mychart.android.library.utilities.LocationUtil

/**
 * The subtitle mentions Bluetooth only when the current server reports Bluetooth arrival as
 * enabled; a null current server counts as not enabled, so the plain description is used.
 */
class AppointmentArrivalSetting(viewModel: AccountSettingsManager, context: Context) :
    StatefulSettingItem(
        viewModel,
        context,
        context.getString(R.string.wp_account_settings_appointment_arrival_title),
        context.getString(
            if (WebServer.currentServer?.isBluetoothArrivalEnabled() == true) {
                R.string.wp_account_settings_appointment_arrival_description_with_bluetooth
            } else {
                R.string.wp_account_settings_appointment_arrival_description
            }
        )
    ) {

    // Runs after the base constructors, so the toggle starts at the live monitoring state and the
    // row is shown as not busy.
    init {
        toggleState.value = buildNotificationsGroup(context)
        isBusy.value = false
    }

    override fun performAction(fragment: AccountSettingsFragment, isChecked: Boolean) {
        when (isChecked) {
            true -> {
                val userContext = MyChartSession.getCurrentUserContext()
                // createLocationIntent can return null; in that case nothing is launched and the
                // toggle keeps its current value.
                AppointmentLocationHelper.createLocationIntent(
                    fragment.requireContext(),
                    userContext
                )?.let {
                    fragment.launchForResult(it) { result ->
                        onLocationSettingsResult(fragment, result)
                    }
                }
            }
            false -> {
                val intent = DisableAppointmentArrivalFragment.createIntent(fragment.requireContext())
                // The callback receives the disable screen's ActivityResult once that screen
                // returns.
                fragment.launchForResult(intent) { result ->
                    onSettingsResult(fragment, result)
                }
            }
        }
    }

    private fun onLocationSettingsResult(fragment: AccountSettingsFragment, result: ActivityResult) {
        // The result code is not checked here; the toggle and monitoring are refreshed whatever
        // the location screen returned.
        toggleState.value = buildNotificationsGroup(fragment.requireContext())
        AppointmentLocationManager.refreshMonitoring(fragment.requireContext())
    }

    private fun onSettingsResult(fragment: AccountSettingsFragment, result: ActivityResult) {
        toggleState.value = buildNotificationsGroup(fragment.requireContext())
        // Only RESULT_OK triggers the server update; any other code just resyncs the toggle with
        // the device.
        if (result.resultCode == Activity.RESULT_OK) {
            updateServerSetting(fragment.requireContext())
        }
    }


    /**
     * Whether appointment arrival monitoring is active.
     */
    override fun buildNotificationsGroup(context: Context): Boolean {
        return LocationUtil.isArrivalMonitoringActive(context)
    }

    // Sends false for the device returned by DeviceAuthManager.getDevice, with a callback bound to
    // the given context.
    private fun updateServerSetting(context: Context) {
        val deviceId = DeviceAuthManager.getDevice()
        AccountSettingsApi.updateDeviceSetting(
            deviceId,
            false,
            LocationPermissionCallback(context)
        )
    }

    // The result feeds the base class's availability state, so a user whose feature setting is off
    // or who lacks app permission still gets true; every other access result gives false.
    override fun buildAccessGroup(context: Context): Boolean {
        //Determine the access result of the user attempting Appointment Arrival.
        val accessResult = AppointmentLocationManager.getAccessResult(context)

        //Return true if it is ACCESS_ALLOWED, FEATURE_SETTING_DISABLED or MISSING_APP_PERMISSION, false otherwise.
        return (accessResult == AccessResult.ACCESS_ALLOWED
                || accessResult == AccessResult.FEATURE_SETTING_DISABLED
                || accessResult == AccessResult.MISSING_APP_PERMISSION)
    }

    /** Class that handles the account settings API callbacks. */
    private class LocationPermissionCallback(val context: Context) : AccountSettingsApi.AccountSettingsCallback {
        /**
         * A denied response triggers no refresh, unlike success and error.
         */
        override fun onDenied() {
        }

        override fun onSuccess() {
            AccountColorUtils.refresh(context)
        }

        override fun onError(info: ErrorInfo) {
            AccountColorUtils.refresh(context)
        }
    }
}
