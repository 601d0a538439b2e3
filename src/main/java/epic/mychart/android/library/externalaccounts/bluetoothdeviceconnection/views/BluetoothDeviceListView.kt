/*
 * Shows the Bluetooth devices found by a scan, held by the view model, as a selectable list on a
 * light grey background, with a themed spinner in their place while there are no scan results. The
 * selection is kept in two places: a local Compose state that decides which row is marked, and the
 * view model through selectDevice. Each row's callback updates both.
 */
package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.views

import android.bluetooth.BluetoothDevice
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp

import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.PEThemeProvider

import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.viewmodels.BluetoothDeviceConnectionViewModel

@Composable
fun BluetoothDeviceListView(viewModel: BluetoothDeviceConnectionViewModel) {
    // The view model seeds this only on first composition, and remember keeps it across
    // recompositions. Later changes to viewModel.selectedDevice made elsewhere do not reach it;
    // only taps in this list change it.
    var selectedDevice by remember { mutableStateOf(viewModel.selectedDevice) }
    val scanResults = viewModel.scanResults.toList()
    // Remembered so the scroll position survives recompositions.
    val listState = rememberLazyListState()

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .background(colorResource(id = R.color.wp_ExtremelyLightGrey)),
        contentAlignment = Alignment.Center
    ) {
        // if there's no results, show a spinner that will cycle until there's results to be displayed in the list
        if (scanResults.isEmpty()) {
            CircularProgressIndicator(
                modifier = Modifier.width(36.dp),
                color = Color(
                    PEThemeProvider.getCurrentTheme().getBrandedColor(
                        LocalContext.current,
                        IPETheme.BrandedColor.TINT_COLOR
                )))
        } else {
            LazyColumn(
                state = listState,
                modifier = Modifier
                    .fillMaxSize()
                    .padding(8.dp)
            ) {
                // Each row gets its own callback, which stores this row's result.device in the
                // local state and passes it to the view model. The local write makes the list
                // recompose with the new row marked.
                items(scanResults) { result ->
                    val onDeviceSelected: (BluetoothDevice) -> Unit = { device ->
                        selectedDevice = result.device
                        viewModel.selectDevice(result.device)
                    }

                    BluetoothDeviceListItemView(result,
                                                selectedDevice,
                                                onDeviceSelected)
                }
            }
        }
    }
}
