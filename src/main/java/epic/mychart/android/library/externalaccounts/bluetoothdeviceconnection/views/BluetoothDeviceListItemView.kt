/*
 * Draws one row of the scan results: a radio button and the result's name. Tapping the row or the
 * radio button reports the result's device through onDeviceSelected. The row keeps no selection
 * state of its own. It shows as checked only when the caller passes back that device as
 * selectedDevice and recomposes.
 */
package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.views

import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanResult
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.RadioButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.brivitra.patientengagement.core.compose.MyChartText

import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.extensions.getScanResultName

/**
 * One device found by the scan, by its advertised name; tapping the row selects the device.
 */
@Composable
fun BluetoothDeviceListItemView(result: ScanResult, selectedDevice: BluetoothDevice?, onDeviceSelected: (BluetoothDevice) -> Unit) {
    // Because clickable comes before padding in the modifier chain, the 8 dp vertical padding is
    // inside the tap area.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onDeviceSelected(result.device) }
            .padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The button is checked when result.device equals selectedDevice by BluetoothDevice
        // equality. Its own onClick repeats the row's action, so tapping the button itself also
        // selects the device.
        RadioButton(selected = result.device == selectedDevice, onClick = { onDeviceSelected(result.device) })
        MyChartText(text = result.getScanResultName())
    }
}
