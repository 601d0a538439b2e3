package epic.mychart.android.library.utilities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import com.brivitra.patientengagement.core.permissions.PermissionGroup
import epic.mychart.android.library.R
import com.brivitra.patientengagement.core.permissions.PermissionUtil as CorePermissionUtil

/**
 * Asks the user for runtime permissions from the library's screens, which launch the request
 * themselves ([PermissionListener]), and tells the caller how it went. A permission the user
 * refused for good can be turned on in the app's system settings.
 */
object PermissionUtil {

    /**
     * When to explain a refused permission: never, only when the user refused it for good, or
     * always.
     */
    enum class DeniedPermissionBehaviorEnum {
        NEVER_SHOW_ERROR,
        SHOW_IF_NEVER_ASK_AGAIN,
        ALWAYS_SHOW_ERROR
    }

    /**
     * Told how a permission request ended.
     */
    interface PermissionResultListener {
        fun onPermissionGranted() {}
        fun onPermissionDenied() {}
        fun onPermissionPermanentlyDenied() {
            onPermissionDeniedPermanently()
            onPermissionBlocked()
        }
        fun onPermissionRequestCancelled() = onPermissionDismissed()
        fun onPermissionBlocked() {}
        fun onPermissionDismissed() {}

        /** The name some callers give [onPermissionPermanentlyDenied]. */
        fun onPermissionDeniedPermanently() {}

        /** The permissions are granted but the service they are for (Bluetooth, location) is off. */
        fun onServiceDisabled() {}
    }

    /**
     * The system's answer to a launched request, by permission.
     */
    fun interface PermissionRequest2 {
        fun onPermissionsResult(results: Map<String, Boolean>)
    }

    /**
     * Told how a request of [requestPermissionGroup] ended; retry means the user wants to be asked again.
     */
    interface PermissionRequestCallback {
        fun onGranted()
        fun onDenied()
        fun onCancel()
        fun onRetry()
    }

    /**
     * A screen that launches permission requests and hands their results back.
     */
    interface PermissionListener {
        fun getRequiredContext(): Context
        fun getComponentActivity(): ComponentActivity
        fun registerPermissionLauncher(
            contract: ActivityResultContracts.RequestMultiplePermissions,
            activityResultCallback: ActivityResultCallback<Map<String, Boolean>>
        ): ActivityResultLauncher<Array<String>>

        fun requestPermissions(permissions: Array<String>, requestPermissionListener: PermissionRequest2)
        fun getPermissionListener(): PermissionRequest2?
    }

    /**
     * Registers the screen's permission launcher; results go to the screen's current request.
     * Call while the screen is being created.
     */
    @JvmStatic
    fun createPermissionLauncher(listener: PermissionListener): ActivityResultLauncher<Array<String>> =
        listener.registerPermissionLauncher(ActivityResultContracts.RequestMultiplePermissions()) { results ->
            listener.getPermissionListener()?.onPermissionsResult(results)
        }

    /**
     * True when every permission of the group is granted.
     */
    @JvmStatic
    fun checkPermissionGroup(context: Context, group: PermissionGroup): Boolean = CorePermissionUtil.checkPermission(context, group)

    /**
     * The app's page of the system settings, where refused permissions can be turned on.
     */
    @JvmStatic
    fun getAppSettingsIntent(context: Context): Intent =
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))

    /**
     * Asks for the group's permissions (unless granted) from the screen. A refusal is explained
     * with the title and message as the behavior says, offering the app's settings.
     */
    @JvmStatic
    fun requestPermission(
        listener: PermissionListener,
        group: PermissionGroup,
        behavior: DeniedPermissionBehaviorEnum,
        errorTitle: Int,
        errorMessage: Int,
        resultListener: PermissionResultListener
    ) {
        val context = listener.getRequiredContext()
        if (CorePermissionUtil.checkPermission(context, group)) {
            resultListener.onPermissionGranted()
            return
        }
        request(listener, group.permissions, behavior, errorTitle, errorMessage, resultListener)
    }

    /** Asks from the screen without an explanation on refusal; no screen counts as dismissed. */
    @JvmStatic
    fun requestPermission(listener: PermissionListener?, group: PermissionGroup, resultListener: PermissionResultListener) {
        if (listener == null) {
            resultListener.onPermissionDismissed()
            return
        }
        requestPermission(listener, group, DeniedPermissionBehaviorEnum.NEVER_SHOW_ERROR, 0, 0, resultListener)
    }

    /**
     * As [requestPermission], and once granted, a Bluetooth or location group whose service is off
     * reports [PermissionResultListener.onServiceDisabled] instead.
     *
     * @param background kept for the callers' form
     */
    @JvmStatic
    fun requestPermission(
        listener: PermissionListener,
        group: PermissionGroup,
        behavior: DeniedPermissionBehaviorEnum,
        errorTitle: Int,
        errorMessage: Int,
        background: Boolean,
        resultListener: PermissionResultListener
    ) {
        requestPermission(listener, group, behavior, errorTitle, errorMessage, object : PermissionResultListener by resultListener {
            override fun onPermissionGranted() {
                val context = listener.getRequiredContext()
                val serviceOn = when (group) {
                    PermissionGroup.BLUETOOTH_BEACONS, PermissionGroup.BLUETOOTH_ALL -> LocationUtil.isBluetoothEnabled(context)
                    PermissionGroup.LOCATION, PermissionGroup.APPROXIMATE_LOCATION, PermissionGroup.BACKGROUND_LOCATION,
                    PermissionGroup.APPOINTMENT_ARRIVAL_LOCATION -> com.brivitra.patientengagement.core.utilities.LocationUtil.isLocationEnabled(context)
                    else -> true
                }
                if (serviceOn) resultListener.onPermissionGranted() else resultListener.onServiceDisabled()
            }
        })
    }

    /**
     * Asks for the group's permissions (unless granted), after a rationale when one is given
     * (cancelling it cancels the request). A refusal is explained as the behavior says, with the
     * error's positive button asking again when retry is allowed (else opening the app's settings)
     * and its negative button denying.
     */
    @JvmStatic
    fun requestPermissionGroup(
        listener: PermissionListener,
        group: PermissionGroup,
        rationaleTitle: Int,
        rationaleMessage: Int,
        behavior: DeniedPermissionBehaviorEnum,
        errorTitle: Int,
        errorMessage: Int,
        errorPositiveButton: Int,
        errorNegativeButton: Int,
        allowRetry: Boolean,
        callback: PermissionRequestCallback
    ) {
        if (CorePermissionUtil.checkPermission(listener.getRequiredContext(), group)) {
            callback.onGranted()
            return
        }
        val ask = {
            listener.requestPermissions(group.permissions) { results ->
                val activity = listener.getComponentActivity()
                val refusedForGood = results.filterValues { !it }.keys.any { !ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }
                when {
                    results.isEmpty() -> callback.onCancel()
                    results.values.all { it } -> callback.onGranted()
                    behavior == DeniedPermissionBehaviorEnum.NEVER_SHOW_ERROR ||
                        (behavior == DeniedPermissionBehaviorEnum.SHOW_IF_NEVER_ASK_AGAIN && !refusedForGood) -> callback.onDenied()
                    else -> {
                        val builder = AlertDialog.Builder(activity)
                            .setMessage(errorMessage)
                            .setCancelable(false)
                            .setPositiveButton(errorPositiveButton) { _, _ ->
                                if (allowRetry) callback.onRetry() else activity.startActivity(getAppSettingsIntent(activity))
                            }
                            .setNegativeButton(errorNegativeButton) { _, _ -> callback.onDenied() }
                        if (errorTitle != 0) {
                            builder.setTitle(errorTitle)
                        }
                        builder.show()
                    }
                }
            }
        }
        if (rationaleMessage == 0) {
            ask()
            return
        }
        val builder = AlertDialog.Builder(listener.getComponentActivity())
            .setMessage(rationaleMessage)
            .setPositiveButton(R.string.wp_generic_ok) { _, _ -> ask() }
            .setNegativeButton(R.string.wp_generic_cancel) { _, _ -> callback.onCancel() }
            .setOnCancelListener { callback.onCancel() }
        if (rationaleTitle != 0) {
            builder.setTitle(rationaleTitle)
        }
        builder.show()
    }

    /**
     * Asks for the permissions a web page wants (camera, microphone, ...).
     */
    @JvmStatic
    fun requestWebkitPermissions(listener: PermissionListener, webkitResources: Array<String>, resultListener: PermissionResultListener) {
        val permissions = CorePermissionUtil.convertWebkitPermissionsToManifestPermissionsList(webkitResources).toTypedArray()
        if (CorePermissionUtil.checkPermission(listener.getRequiredContext(), permissions)) {
            resultListener.onPermissionGranted()
            return
        }
        request(listener, permissions, DeniedPermissionBehaviorEnum.NEVER_SHOW_ERROR, 0, 0, resultListener)
    }

    private fun request(
        listener: PermissionListener,
        permissions: Array<String>,
        behavior: DeniedPermissionBehaviorEnum,
        errorTitle: Int,
        errorMessage: Int,
        resultListener: PermissionResultListener
    ) {
        listener.requestPermissions(permissions) { results ->
            val activity = listener.getComponentActivity()
            when {
                results.isEmpty() -> resultListener.onPermissionRequestCancelled()
                results.values.all { it } -> resultListener.onPermissionGranted()
                else -> {
                    val refusedForGood = results.filterValues { !it }.keys.any { !ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }
                    if (refusedForGood) resultListener.onPermissionPermanentlyDenied() else resultListener.onPermissionDenied()
                    val showError = behavior == DeniedPermissionBehaviorEnum.ALWAYS_SHOW_ERROR ||
                        (behavior == DeniedPermissionBehaviorEnum.SHOW_IF_NEVER_ASK_AGAIN && refusedForGood)
                    if (showError && errorMessage != 0) {
                        showSettingsDialog(activity, errorTitle, errorMessage)
                    }
                }
            }
        }
    }

    private fun showSettingsDialog(activity: Activity, title: Int, message: Int) {
        val builder = AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(R.string.wp_permissions_open_settings) { _, _ -> activity.startActivity(getAppSettingsIntent(activity)) }
            .setNegativeButton(R.string.wp_generic_cancel, null)
        if (title != 0) {
            builder.setTitle(title)
        }
        builder.show()
    }
}
