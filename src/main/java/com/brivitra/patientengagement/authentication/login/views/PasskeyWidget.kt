/*
 * A Compose card that shows the signed-in username as a tappable edit row above a full-width
 * passkey login button, all framed by a red border that can animate. It measures itself and uses
 * the results: the label's pixel height and the hidden text's height go into remembered state, and
 * the next composition uses them for the border's top offset and the pencil icon's height. Both
 * start at zero, so the first frame draws with those defaults and then recomposes. Taps only call
 * the two callbacks. The caller owns isVerifying and isShimmering and must change them for the
 * button and border to change.
 */
package com.brivitra.patientengagement.authentication.login.views

import android.content.Context
import androidx.appcompat.content.res.AppCompatResources
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.login.models.LoginMode
import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.compose.MyChartTextSegment
import com.brivitra.patientengagement.core.compose.MyChartTextSegmentAttribute
import com.brivitra.patientengagement.core.compose.button.CoreButton
import com.brivitra.patientengagement.core.compose.modifiers.shimmeringBorder
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone

// Shows the Epic ID username with an edit button and, instead of a "this isn't me" button,
// a red button saying "Log in with passkey".
@Composable
fun PasskeyWidget(
    onEditSelected: (context: Context) -> Unit,
    onPasskeyLoginSelected: () -> Unit,
    username: String,
    isVerifying: Boolean,
    isShimmering: Boolean,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val density = LocalDensity.current
    // Starts at 0.dp, so the pencil image is 12.dp tall until the hidden text is measured. If it
    // then measures 20.dp, the image becomes 32.dp, and with 6.dp of vertical padding on each side
    // the drawable gets 20.dp, the same as the text line.
    var pencilIconSize: Dp by remember { mutableStateOf(0.dp) }
    var epicIdLabelSize: Int by remember { mutableIntStateOf(0) } // Used to put padding on the top of the shimmering border.

    // The row below clears its children's semantics, so this string is all a screen reader
    // announces for it: the username, then the edit text, joined by a comma.
    val contentDescriptionString = username + ", " +
            context.getString(R.string.wp_login_edit_epic_id)

    // The hidden sizing text and the visible username text share this one segment list, so they
    // are measured with the same style and text and their heights agree.
    val segment = listOf(
        MyChartTextSegment(
            username,
            FontRamp.Body,
            listOf(MyChartTextSegmentAttribute.BOLD)
        )
    )

    // Order matters: the outer padding sits outside the shimmering border and the inner padding
    // inside it. Until the label is measured, epicIdLabelSize is 0, so topOffset is 0. After that, a
    // 40px label gives (40 * 1.1 / 2).toInt() = 22. The width 4F + 2 * 1F is 6F.
    Column(
        modifier = modifier
            .padding(horizontal = 12.dp)
            .padding(top = 16.dp)
            .shimmeringBorder(
                colorResource(R.color.wp_EpicRed),
                4F + 2 * 1F,
                topOffset = (epicIdLabelSize * 1.1 / 2).toInt(),
                animate = isShimmering
            )
            .padding(horizontal = 16.dp)
            .padding(bottom = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // On every layout this writes the label's height in pixels to epicIdLabelSize, which
        // recomposes the Column with a new topOffset. The white background is drawn behind the
        // label's own content.
        EpicIDLabel(
            "",
            LoginMode.EpicID,
            Modifier
                .padding(vertical = 4.dp)
                .align(Alignment.Start)
                .onGloballyPositioned { epicIdLabelSize = it.size.height }
                .background(Color.White)
        )
        // The Box stacks the zero-width hidden text and the visible row from the same top-start
        // corner. The hidden text adds height but no width.
        Box(contentAlignment = Alignment.TopStart) {
            // This is an invisible label used to spoof the edit button. It has a clear and set semantics on it, along
            // with a fixed width and a single line, so its height gives the size of the pencil icon.
            MyChartText(
                segment,
                modifier = Modifier
                    .padding(12.dp)
                    .alpha(0f)
                    .onGloballyPositioned { pencilIconSize = with(density) { it.size.height.toDp() } }
                    .width(0.dp)
                    .focusable(false)
                    .clearAndSetSemantics { },
                maxLines = 1
            )
            // The whole row is one click target that passes the composition's context to
            // onEditSelected. Clearing and setting semantics makes a screen reader treat it as a
            // single button.
            Row(
                modifier = Modifier.fillMaxWidth()
                    .clickable { onEditSelected(context) }
                    .clearAndSetSemantics {
                        // The semantics are set on the row because the text and image inside it
                        // clear or omit their own.
                        this.role = Role.Button
                        this.contentDescription = contentDescriptionString
                    },
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                // With fill = false the username takes only the width it needs, up to the space
                // left over. That keeps the pencil next to the name rather than pushed to the far
                // edge.
                MyChartText(
                    segment,
                    modifier = Modifier
                        .padding(start = 12.dp, top = 12.dp, end = 6.dp, bottom = 12.dp)
                        .focusable(false)
                        .clearAndSetSemantics { }
                        .weight(1f, false),
                )
                Image(
                    painter = painterResource(R.drawable.wp_pencil),
                    contentDescription = null,
                    modifier = Modifier
                        .height(pencilIconSize + 12.dp) // to match the text size and margins
                        .padding(vertical = 6.dp)
                )
            }
        }

        // getDrawable can return null. The safe call on the next line then skips the tint, and
        // CoreButton gets a null icon.
        val icon = AppCompatResources.getDrawable(context, R.drawable.personwithheartkey)
        // Tinted white to match textColor on the red button.
        icon?.setTint(Color.White.toArgb())

        // While verifying, both the label and the enabled flag below change together, so taps do
        // nothing until the caller sets isVerifying back to false.
        val buttonText = if (isVerifying) {
            stringResource(R.string.wp_login_verifying_passkey)
        } else {
            stringResource(R.string.wp_login_log_in_with_passkey)
        }

        // ButtonTone.CUSTOM is used with an explicit toneColor, the same red resource as the
        // border.
        CoreButton(
            { onPasskeyLoginSelected() },
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp)
                .padding(horizontal = 4.dp),
            enabled = !isVerifying,
            text = buttonText,
            toneColor = colorResource(R.color.wp_EpicRed),
            textColor = Color.White,
            priority = ButtonPriority.PRIMARY,
            tone = ButtonTone.CUSTOM,
            icon = icon
        )
    }
}
