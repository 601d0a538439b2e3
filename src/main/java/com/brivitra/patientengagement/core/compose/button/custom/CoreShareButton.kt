/*
 * Draws a pill-shaped share button by passing a share icon and a link-styled label to
 * CoreViewButton as its row content, with a no-op preview at the end.
 */
package com.brivitra.patientengagement.core.compose.button.custom

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Share
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.compose.CorePreview
import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.PEThemeProvider
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp

/**
 * Core Share button is a custom compose view with a label inside a pill with a leading share icon.
 *
 * @param onClick The callback called when the button is clicked.
 */
@Composable
fun CoreShareButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The icon's tint comes from this theme's link color.
    val theme = PEThemeProvider.currentTheme
    // A 50 percent corner radius keeps the ends fully rounded at any button height.
    CoreViewButton(
        onClick = onClick,
        shape = RoundedCornerShape(50),
        modifier = modifier
    ) {
        // The icon has no content description because the text label after it names the action;
        // its 4.dp end padding keeps it apart from that label.
        Icon(
            imageVector = Icons.Rounded.Share,
            contentDescription = null,
            modifier = Modifier.padding(end = 4.dp),
            tint = theme.getBrandedColor(IPETheme.BrandedColor.LINK_COLOR),
        )
        MyChartText(
            text = stringResource(R.string.wp_file_view_share),
            fontRamp = FontRamp.Link
        )
    }
}

/**
 * Shows the button with an empty click handler.
 */
@CorePreview
@Composable
private fun ShareButtonPreview() {
    CoreShareButton(
        onClick = { },
    )
}
