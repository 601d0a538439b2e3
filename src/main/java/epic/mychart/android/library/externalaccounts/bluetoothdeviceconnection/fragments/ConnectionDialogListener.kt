/*
 * Answers the already-linked alert for the selected device. Override resumes linking through the
 * view model; leave-as-is disconnects the device and clears the selection.
 */
package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.fragments

import android.content.DialogInterface

import epic.mychart.android.library.dialogs.AlertDialogHelper
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.supportclasses.BluetoothDeviceManager

class ConnectionDialogListener(
    private val schedulerFragment : BluetoothDeviceConnectionFragment
) : AlertDialogHelper.AlertDialogListener {
    override fun onDismiss(dialog: DialogInterface) { /* No-op */
    }

    override fun onNegativeButtonClick(dialog: DialogInterface, which: Int) {
        // Disconnects before clearing the selection, because the selected device is needed to know
        // what to disconnect.
        schedulerFragment.viewModel.selectedDevice?.let { BluetoothDeviceManager.disconnect(it) }
        schedulerFragment.viewModel.resetSelection()
    }

    override fun onPositiveButtonClick(dialog: DialogInterface, which: Int) {
        schedulerFragment.viewModel.setLinkInProgress()
    }

}
