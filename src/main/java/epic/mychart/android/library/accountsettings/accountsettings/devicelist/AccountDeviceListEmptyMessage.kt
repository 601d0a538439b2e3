/*
 * Adds one item to a lazy list that shows a centered, full-width body-text message loaded from
 * string resources.
 */
package epic.mychart.android.library.accountsettings.accountsettings.devicelist

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp

import epic.mychart.android.library.R

/**
 * AccountDeviceListEmptyMessage
 *
 * Content for rendering a message to the user when the account has no devices.
 *
 */

internal object AccountDeviceListEmptyMessage {
    /**
     * Declared as an extension on LazyListScope, so it can only be called inside a lazy list's
     * content block, where each call adds exactly one item.
     */
    fun LazyListScope.Content() {
        item {
            // The message is read through the composition's current context, so it follows the
            // active locale and configuration.
            val noAccountMessage = LocalContext.current.getString(R.string.wp_account_settings_no_devices)
            // Padding is applied before fillMaxWidth, so the 8 dp inset lies inside the full row
            // width.
            MyChartText(
                    text = noAccountMessage,
                    modifier = Modifier
                            .padding(8.dp)
                            .fillMaxWidth(),
                    fontRamp = FontRamp.Body,
                    align = TextAlign.Center,
            )
        }
    }
}
