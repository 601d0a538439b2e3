package com.brivitra.patientengagement.core.compose

import android.content.res.Configuration.UI_MODE_NIGHT_YES

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.brivitra.patientengagement.core.session.theme.styles.ICardStyle
import com.brivitra.patientengagement.core.ui.MyChartCardView

/**
 * A drop-in replacement for the original [MyChartCardView] view.
 *
 * **Parameters:**
 *
 * [modifier]          A [Modifier] to apply to this layout node.
 *
 * [interactable]      Should this card have the interactable style or not?
 *
 */
@Composable
fun MyChartCard(
    modifier: Modifier = Modifier,
    interactable: Boolean = false,
    content: @Composable () -> Unit,
) {

    // Both the view and this composable read the style from MyChartCardView, so the interactable
    // flag picks the same colours, radius and elevation in each.
    val theme = MyChartCardView.getCardStyle(interactable)

    // The shadow uses the same rounded shape as the card so that its outline follows the corners.
    // The caller's modifier runs before the shadow, so any padding it adds moves the shadow inward
    // with the card.
    Card(
        modifier =
            modifier
                .shadow(
                    elevation = theme.shadowElevation,
                    shape = RoundedCornerShape(theme.cornerRadius),
                    ambientColor = theme.shadowColor,
                    spotColor = theme.shadowColor,
                ),
        shape = RoundedCornerShape(theme.cornerRadius),
        backgroundColor = theme.fillColor,
        border = theme.border,
        elevation = theme.shadowElevation,
        content = { content() }
    )
}


/**
 * Preview of a normal and an interactable [MyChartCard].
 */
@Preview("MyChartCardView Comparison", showBackground = true)
@Preview("MyChartCardView Comparison (Dark)", showBackground = true, uiMode = UI_MODE_NIGHT_YES)
@Composable
private fun PreviewMyChartCardView() {

    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {

        // The two cards differ only in the interactable flag, so the preview shows the two styles
        // side by side in light and dark mode.
        MyChartCard(interactable = false) {
            MyChartText(
                text = "Normal Card",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp)
            )
        }

        MyChartCard(interactable = true) {
            MyChartText(
                text = "Interactable Card",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp)
            )
        }

    }
}


/**
 * Extension property used in styling composables.
 *
 * Retrieves the card's corner radius.
 */
private val ICardStyle.cornerRadius: Dp
    get() { return this.cornerRadius().dp }


/**
 * Extension property used in styling composables.
 *
 * Retrieves the card's background fill colour.
 */
private val ICardStyle.fillColor: Color
    get() { return Color(this.fillColor()) }


/**
 * Extension property used in styling composables.
 *
 * Calculates the card's border stroke, or null when no border colour is set.
 */
private val ICardStyle.border: BorderStroke?
    get() {
        // A null border colour gives no border at all, and then borderWidth is never used. The
        // width is treated as dp.
        return this.borderColor()
            ?.let { colorInt ->
                BorderStroke(
                    width = this.borderWidth().dp,
                    color = Color(colorInt),
                )
            }
    }


/**
 * Extension property used in styling composables.
 *
 * Retrieves the card's shadow colour, defaulting to black.
 */
private val ICardStyle.shadowColor: Color
    get() {
        // Without a dropShadow colour, both the ambient and the spot shadow fall back to black.
        return this.dropShadow()
            ?.let { Color(it) }
            ?: Color.Black
    }


/**
 * Extension property used in styling composables.
 *
 * Retrieves the card's shadow elevation.
 */
private val ICardStyle.shadowElevation: Dp
    get() { return this.elevation().dp }
