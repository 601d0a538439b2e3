/*
 * Checks whether Health Connect already grants background reading. If it does, the callback gets
 * the granted set at once. If not, a feature-use audit event is logged and the launcher requests
 * only that one permission.
 */
package epic.mychart.android.library.externalaccounts.healthconnect

import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.health.connect.client.HealthConnectClient
import com.brivitra.patientengagement.core.utilities.AuditUtil

private val backgroundAccessPermission = "android.permission.health.READ_HEALTH_DATA_IN_BACKGROUND"

/**
* Check / request the Health Connect background access permission.
*/
suspend fun BackgroundAccessPermissionCheck(healthConnectClient: HealthConnectClient, callback: ActivityResultCallback<Set<String>>, launcher: ActivityResultLauncher<Set<String>>) {
    val granted = healthConnectClient.permissionController.getGrantedPermissions()
    if (granted.contains(backgroundAccessPermission)) {
        // Passes the whole granted set, not just the background permission, so the callback sees
        // every permission already held.
        callback.onActivityResult(granted)
    } else {
        AuditUtil.logFeatureUse(AuditUtil.FeatureTrackingMetric.HEALTH_CONNECT_BACKGROUND_ACCESS_PERMISSION_REQUESTED)
        launcher.launch(setOf(backgroundAccessPermission))
    }
}
