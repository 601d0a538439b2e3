/*
 * Shows a PdfViewerFragment inside Compose by inflating a fragment-container binding, loading
 * pdfUri into that fragment and storing it in remembered state. A launched effect watches the
 * orientation and asks the stored fragment to refresh.
 */
package com.brivitra.patientengagement.core.file.pdf

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.viewinterop.AndroidViewBinding
import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.databinding.WpPdfFragmentContainerViewBinding
import com.brivitra.patientengagement.pdfviewer.PdfViewerFragment

@Composable
fun PDFView(pdfUri: Uri) {
    val configuration = LocalConfiguration.current
    // Stays null until the binding's update block runs, so an orientation change before then
    // refreshes nothing.
    val fragment = remember { mutableStateOf<PdfViewerFragment?>(null) }

    // Refresh the viewer whenever the orientation changes
    LaunchedEffect(configuration) {
        snapshotFlow {
            configuration.orientation
        }.collect {
            fragment.value?.refreshView()
        }
    }

    AndroidViewBinding(
        factory = WpPdfFragmentContainerViewBinding::inflate,
        modifier = Modifier.background(color = Color.White)
    ) {
        (
            fragmentContainerView.getFragment<Fragment>() as PdfViewerFragment
            ).apply {
            disableSnackbar()
            // This update block runs after inflation and can run again on recomposition, each time
            // reloading pdfUri.
            reloadPdfFile(pdfUri)
            fragment.value = this
        }
    }
}
