/*
 * Routes a permission group's result: a grant runs the next step of the chain, and a denial closes
 * the component.
 */
package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.fragments

import com.brivitra.patientengagement.core.permissions.PermissionGroup

import epic.mychart.android.library.utilities.PermissionUtil

class PermissionResultListener(
    private val onPermissionsGranted: () -> Unit,
    private val fragment: BluetoothDeviceConnectionFragment,
    private val group: PermissionGroup,
    private val rationaleTitle: Int,
    private val rationaleMessage: Int
) : PermissionUtil.PermissionRequestCallback {
    override fun onDenied() {
        fragment.componentHost?.closeComponentFragment(fragment.id)
    }

    override fun onCancel() { /* Do nothing */
    }

    override fun onGranted() {
        onPermissionsGranted()
    }

    override fun onRetry() {
        // Retry repeats the same request with the same rationale and the same grant action.
        fragment.showPermissionRationale(group, rationaleTitle, rationaleMessage, onPermissionsGranted)
    }

}
