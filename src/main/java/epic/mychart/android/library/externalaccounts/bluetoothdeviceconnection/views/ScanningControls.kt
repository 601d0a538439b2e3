package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.views

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.viewmodels.BluetoothDeviceConnectionViewModel

/**
 * The devices the scan finds, to choose from, in a box of fixed height (the step's body scrolls).
 */
@Composable
fun ScanningControls(viewModel: BluetoothDeviceConnectionViewModel) {
    Box(modifier = Modifier.fillMaxWidth().height(240.dp)) {
        BluetoothDeviceListView(viewModel)
    }
}
