/*
 * Shows an organization's header image on the login screen by embedding an ImageLoaderImageView
 * through AndroidView. Once that view's loading listener fires, it draws the brand name as text
 * over the image area. Two previews render it with a bundled bitmap and with no source.
 */
package com.brivitra.patientengagement.authentication.login.views

import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import androidx.appcompat.content.res.AppCompatResources
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.images.IImageDataSource
import com.brivitra.patientengagement.core.images.LocalImageDataSource
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView

@Composable
internal fun OrganizationLoginHeaderImage(
    source: IImageDataSource?,
    myChartBrandName: String,
    modifier: Modifier
) {
    // Remembered across recompositions and only ever set to true, so once the fallback text
    // appears it stays for the life of this composition.
    var showBackupText by remember { mutableStateOf(false) }

    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // The factory runs once when the view is created, so source and brand name are read at
        // that point; recompositions do not call setImage again.
        AndroidView(
            modifier = Modifier
                .fillMaxHeight()
                .height(120.dp)
                .align(Alignment.Center),
            factory = { context ->
                ImageLoaderImageView(context).apply {
                    // Any call of the listener flips the state, which recomposes the Box and adds
                    // the text; the listener's arguments are ignored.
                    setLoadingListener {
                        showBackupText = true
                    }
                    setImage(source, null, null, null, null, false)
                    scaleType = ImageView.ScaleType.FIT_CENTER
                    // The brand name is the image's accessibility label, which is why the fallback
                    // text clears its own semantics.
                    contentDescription = myChartBrandName
                }
            }
        )
        if (showBackupText) {
            MyChartText(
                myChartBrandName,
                Modifier
                    .align(Alignment.Center)
                    .clearAndSetSemantics {  } // Don't show twice in Talkback
            )
        }
    }
}

@Preview
@Composable
fun PreviewHeaderImage() {
    val context = LocalContext.current
    // The cast requires the resource to be a BitmapDrawable; any other drawable type throws
    // ClassCastException.
    val logo = AppCompatResources.getDrawable(context, R.drawable.mychart_header)
    OrganizationLoginHeaderImage(
        LocalImageDataSource(logo as BitmapDrawable),
        "MyChart",
        Modifier.height(120.dp).fillMaxWidth().padding(16.dp)
    )
}

@Preview
@Composable
fun PreviewNoImage() {
    // Passes a null source to show the layout with no image to load.
    OrganizationLoginHeaderImage(
        null,
        "MyChart",
        Modifier.height(120.dp).fillMaxWidth().padding(16.dp)
    )
}
