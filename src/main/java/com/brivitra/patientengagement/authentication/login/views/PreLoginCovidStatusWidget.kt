/*
 * Shows a ribbon for pre-login COVID status by placing a classic Android view, built by the
 * infection control API, inside Compose. The view is built from the current context, view model
 * store owner, lifecycle owner, phonebook entry, theme and model, and is drawn below a thin grey
 * divider.
 */
package com.brivitra.patientengagement.authentication.login.views

import android.view.View
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.core.component.util.getInfectionControlApi
import com.brivitra.patientengagement.core.model.LiveModel
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry
import com.brivitra.patientengagement.core.session.IPETheme

/**
 * Widget to show Pre login Covid status ribbon.
 *
 * @param model Live model.
 * @param phonebookEntry Phonebook Entry.
 * @param theme IPETheme.
 * @param modifier Modifier.
 */
@Composable
fun PreLoginCovidStatusWidget(model: LiveModel?, phonebookEntry: IPEPhonebookEntry, theme: IPETheme,
                              modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val viewModelStoreOwner = LocalViewModelStoreOwner.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Nothing is added to the composition when the infection control API provides no widget view.
    val view = remember { getInfectionControlApi()?.makePreloginCovidStatusWidget(context, viewModelStoreOwner, lifecycleOwner, phonebookEntry, theme, model) } ?: return
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The divider is only added when a view exists, because the early return above skips the
        // whole Column.
        HorizontalDivider(thickness = 2.dp, color = colorResource(id = R.color.wp_VeryLightGrey))
        // factory hands back the remembered view, not a new one, so the same view instance stays
        // attached across recompositions.
        AndroidView(factory = { view },
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
        )
    }

}
