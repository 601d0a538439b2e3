/*
 * Builds the organization card header for the login screen in Compose: an optional info banner
 * stacked above a header image. The main composable decides whether the banner appears and always
 * draws the image. The three previews call the same two child composables directly with fixed
 * sample data. They cover a bitmap-backed image, a null image source, and a banner with the
 * warning icon set.
 */
package com.brivitra.patientengagement.authentication.login.views

import android.graphics.drawable.BitmapDrawable
import androidx.appcompat.content.res.AppCompatResources
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.login.models.OrganizationCardViewModel.BannerInfoModel
import com.brivitra.patientengagement.core.compose.PreviewTheme
import com.brivitra.patientengagement.core.images.IImageDataSource
import com.brivitra.patientengagement.core.images.LocalImageDataSource
import com.brivitra.patientengagement.core.session.IPETheme

/**
 * Renders the banner only when a model exists and hideBanner is false, so a null model and a true
 * hideBanner give the same result, an image-only header. The image always follows, even when
 * source is null.
 */
@Composable
fun OrganizationCardHeader(model: BannerInfoModel?,
                           source: IImageDataSource?,
                           myChartBrandName: String,
                           hideBanner: Boolean,
                           theme: IPETheme) {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // Both conditions must hold. For example, a non-null model with hideBanner true still
        // skips the banner.
        if (model != null && !hideBanner) {
            OrganizationInfoBanner(model, theme)
        }
        // The image is centred horizontally within the start-aligned Column, filling the space it
        // is given and inset by 16dp on each side.
        OrganizationLoginHeaderImage(source, myChartBrandName, Modifier
                .fillMaxSize()
                .align(Alignment.CenterHorizontally)
                .padding(16.dp))
    }
}

/**
 * Skips the hideBanner check and sizes the image to a fixed 120dp height to approximate the real
 * layout.
 */
@Preview
@Composable
fun PreviewInfoHeader() {
    val model = BannerInfoModel("This is a test banner", showWarningIcon = false)
    val theme = PreviewTheme
    // The cast throws if the resource does not resolve to a BitmapDrawable.
    val bitmap = AppCompatResources.getDrawable(LocalContext.current, R.drawable.mychart_header) as BitmapDrawable
    val source = LocalImageDataSource(bitmap)

    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        OrganizationInfoBanner(model, theme)
        OrganizationLoginHeaderImage(source, "MyChart", Modifier
                .height(120.dp)
                .fillMaxWidth()
                .padding(16.dp))
    }
}

/**
 * Passes a null image source to preview how the header looks without an image.
 */
@Preview
@Composable
fun PreviewNoImageHeader() {
    val model = BannerInfoModel("This is a test banner", showWarningIcon = false)
    val theme = PreviewTheme

    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        OrganizationInfoBanner(model, theme)
        OrganizationLoginHeaderImage(null, "MyChart", Modifier
                .height(120.dp)
                .fillMaxWidth()
                .padding(16.dp))
    }
}

/**
 * Same as the image preview except showWarningIcon is true.
 */
@Preview
@Composable
fun PreviewWarningHeader() {
    val model = BannerInfoModel("This is a test banner", showWarningIcon = true)
    val theme = PreviewTheme
    val bitmap = AppCompatResources.getDrawable(LocalContext.current, R.drawable.mychart_header) as BitmapDrawable
    val source = LocalImageDataSource(bitmap)

    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        OrganizationInfoBanner(model, theme)
        OrganizationLoginHeaderImage(source, "MyChart", Modifier
                .height(120.dp)
                .fillMaxWidth()
                .padding(16.dp))
    }
}
