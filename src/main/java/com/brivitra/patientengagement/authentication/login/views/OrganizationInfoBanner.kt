/*
 * Renders a BannerInfoModel as one full-width row. A single flag, showWarningIcon, chooses both
 * the background color and whether a leading symbol appears, so the two always agree. The text
 * uses the Body font in either case.
 */
package com.brivitra.patientengagement.authentication.login.views

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.authentication.login.models.OrganizationCardViewModel.BannerInfoModel
import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp

/**
 * The organization's notice across the top of its login card; a warning gets the warning colors
 * and a sign before its text.
 */
@Composable
fun OrganizationInfoBanner(model: BannerInfoModel, theme: IPETheme) {
    val context = LocalContext.current
    // A false flag selects the informational background. The theme returns a raw value for this
    // Context, which the Row wraps in Color.
    val background = theme.getBrandedColor(
        context,
        if (model.showWarningIcon) IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR else IPETheme.BrandedColor.INFORMATIONAL_BACKGROUND_COLOR
    )
    Row(
        modifier = Modifier.fillMaxWidth().background(Color(background)).padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The symbol carries 8dp of end padding to separate it from the text. Without it, the text
        // starts right at the row's 16dp inset.
        if (model.showWarningIcon) {
            MyChartText(text = "⚠", fontRamp = FontRamp.Body, modifier = Modifier.padding(end = 8.dp))
        }
        MyChartText(text = model.text, fontRamp = FontRamp.Body)
    }
}
