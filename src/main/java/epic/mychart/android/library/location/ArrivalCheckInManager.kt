/*
 * Runs the check-in web workflow for an appointment arrival, carrying a CheckInData in its args
 * bundle and turning web states and page-load query flags into callback results, monitoring
 * changes and broadcasts. onCreateView marks the workflow active and no longer pending.
 * onWebViewStateChanged maps the reported state to a WPAPIAppointmentArrivalStatus and refreshes
 * listeners. shouldOverrideAllowedPageLoad intercepts snooze and cancel URLs and finishes the
 * activity. The check-in callback held by AppointmentLocationManager is the shared state that
 * these paths report to.
 */
package epic.mychart.android.library.location

import android.net.Uri
import android.os.Bundle
import com.brivitra.patientengagement.core.compat.getParcelableCompat
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import epic.mychart.android.library.api.enums.WPAPIAppointmentArrivalStatus
import epic.mychart.android.library.location.models.CheckInData
import epic.mychart.android.library.utilities.PreferenceStore

/**
 * The FragmentManager handling events for the check-in web workflow.
 */
class ArrivalCheckInManager() : MyChartWebViewFragmentManager() {

    /**
     * Stores the data under CHECKIN_DATA_KEY so later events can read it back from args with
     * getParcelableCompat.
     */
    constructor(checkInData: CheckInData) : this() {
        val extras = Bundle()
        extras.putParcelable(CHECKIN_DATA_KEY, checkInData)
        this.args = extras
    }

    /**
     * Flags are updated before the base view is built, so anything reading them during creation
     * already sees the workflow as active.
     */
    override fun onCreateView(fragment: MyChartWebViewFragment) {
        AppointmentLocationManager.setCheckInPending(false)
        AppointmentLocationManager.setCheckInWorkflowActive(true)
        super.onCreateView(fragment)
    }

    override fun onWebViewStateChanged(fragment: MyChartWebViewFragment, state: String?) {
        // Read before the early return, so it may be null; only the error branch needs it.
        val checkInData = args.getParcelableCompat(CHECKIN_DATA_KEY, CheckInData::class.java)
        // These two states do nothing: no callback, no broadcasts and no call to super.
        if (state.equals("SelfArrivalNotArrived") || state.isNullOrEmpty()) {
            return
        }
        // Any state other than signed in or checked in counts as an error, for example an
        // unrecognized "SelfArrivalFoo".
        val result = when (state) {
            "SelfArrivalSignedIn" -> WPAPIAppointmentArrivalStatus.SIGNED_IN
            "SelfArrivalCheckedIn" -> WPAPIAppointmentArrivalStatus.CHECKED_IN
            else -> {
                // On error, monitoring for this appointment stops and its id is added to the
                // stored blacklist set.
                if (checkInData != null) {
                    AppointmentArrivalMonitoringManager.stopMonitoring(
                        fragment.context,
                        checkInData.appointmentId
                    )
                    // A missing set becomes empty; a duplicate id leaves the set unchanged.
                    val arrivalBlackList = PreferenceStore.getStringSet(WP_ARRIVAL_BLACKLIST).orEmpty().toMutableSet()
                    arrivalBlackList.add(checkInData.appointmentId)
                    PreferenceStore.setStringSet(WP_ARRIVAL_BLACKLIST, arrivalBlackList)
                }
                WPAPIAppointmentArrivalStatus.ERROR
            }
        }
        val checkInCallback = AppointmentLocationManager.getCheckInCallback()
        checkInCallback?.didFinishCheckInWorkflow(result)

        // Without a context, both broadcasts are skipped, but the callback has already been told.
        fragment.context?.let { context ->
            // Refresh the future appointments
            BroadcastManager.sendLocalBroadcast(
                context,
                "epic.mychart.android.library.broadcast.AppointmentListFragment#ACTION_REFRESH_FUTURE_APPOINTMENTS"
            )
            // Announce the changed arrival status
            BroadcastManager.sendLocalBroadcast(
                context,
                "epic.mychart.android.library.broadcast.AppointmentLocationManager#ACTION_APPOINTMENT_ARRIVAL_STATUS_CHANGED"
            )
        }
        super.onWebViewStateChanged(fragment, state)
    }

    override fun onWorkflowCompleteAndClose(fragment: MyChartWebViewFragment) {
        AppointmentLocationManager.onWorkflowComplete(fragment.context)
        super.onWorkflowCompleteAndClose(fragment)
    }

    override fun shouldOverrideAllowedPageLoad(fragment: MyChartWebViewFragment, uri: Uri?, isStartup: Boolean): Boolean {
        // A null uri yields null flags, which fail the == true checks below and fall through to
        // super.
        val workflowCancelled = uri?.getBooleanQueryParameter("workflowCancelled", false)
        val snoozed = uri?.getBooleanQueryParameter("snoozed", false)
        val snoozeCancelled = uri?.getBooleanQueryParameter("snoozeCancelled", false)
        val checkInData = args.getParcelableCompat(CHECKIN_DATA_KEY, CheckInData::class.java)

        // Checked in order: snoozed wins over snoozeCancelled, which wins over workflowCancelled.
        when {
            snoozed == true -> {
                checkInData?.let { data ->
                    AppointmentArrivalMonitoringManager.snoozeMonitoring(fragment.context, data.trackerId)
                }
                fragment.activity?.finish()
                // Returning true stops the base class from handling this load.
                return true
            }
            snoozeCancelled == true -> {
                val callback = AppointmentLocationManager.getCheckInCallback()
                callback?.didCancelCheckInWorkflow()
                if (checkInData != null) {
                    // Only this branch cancels arrival for the appointment; a plain
                    // workflowCancelled only notifies the callback.
                    AppointmentLocationManager.cancelArrivalFor(fragment.context, checkInData.appointmentId)
                }
                fragment.activity?.finish()
                return true
            }
            workflowCancelled == true -> {
                val callback = AppointmentLocationManager.getCheckInCallback()
                callback?.didCancelCheckInWorkflow()
                fragment.activity?.finish()
                return true
            }
        }

        return super.shouldOverrideAllowedPageLoad(fragment, uri, isStartup)
    }

    override fun allowPopupInterruption(): Boolean {
        return false
    }

    companion object {
        private const val CHECKIN_DATA_KEY = "AppointmentArrivalBundleCheckinData"
        private const val WP_ARRIVAL_BLACKLIST = "wp_arrival_blacklist"
    }
}
