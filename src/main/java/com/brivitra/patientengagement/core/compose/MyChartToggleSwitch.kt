/*
 * Draws a 48 by 28 dp pill switch that only reflects the isSwitchOn flag it is given; nothing here
 * handles clicks, so the caller owns the state. Knob position and pill color animate toward
 * targets chosen from that flag, and when on, a white checkmark fills the side the knob has left.
 */
package com.brivitra.patientengagement.core.compose

import android.content.Context
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.session.IPETheme

/**
 * Shows the on state above the off state, 16 dp apart, so both can be compared side by side.
 */
@Composable
private fun MyChartToggleSwitchPreview() {
    val context = LocalContext.current
    val theme = PreviewTheme
    Column(
        modifier = Modifier.padding(8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        MyChartToggleSwitch(context = context, isSwitchOn = true, theme)
        Spacer(modifier = Modifier.size(16.dp))
        MyChartToggleSwitch(context = context, isSwitchOn = false, theme)
    }
}

/**
 * An offset of 24 when on puts the 20 dp knob at 24 to 44 dp, which leaves the same 4 dp right
 * margin that an offset of 4 leaves on the left of the 48 dp pill.
 */
@Composable
fun MyChartToggleSwitch(
    context: Context, isSwitchOn: Boolean, theme: IPETheme
) {
    // Animated offset for the toggle knob
    val offsetX by animateFloatAsState(
        targetValue = if (isSwitchOn) 24f else 4f,
        label = "dotOffset"
    )
    // Fades from gray to the theme's positive semantic color when turned on, and back to gray when
    // turned off.
    val containerColor by animateColorAsState(
        targetValue =
        if (isSwitchOn) Color(theme.getBrandedColor(context, IPETheme.BrandedColor.POSITIVE_SEMANTIC_COLOR))
        else Color.Gray,
        label = "backgroundColor"
    )

    // Group: Background Pill + Circular Knob
    Box(
        modifier = Modifier
            .size(width = 48.dp, height = 28.dp)
            .background(containerColor, RoundedCornerShape(16.dp)) // biến màu tại đây
    ) {
        // The row spans the full pill, so vertical centering puts the 20 dp knob 4 dp from top and
        // bottom, and the animated offset slides the whole row sideways.
        Row(
            modifier = Modifier
                .offset(x = offsetX.dp)
                .size(width = 48.dp, height = 28.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Spacer(
                modifier = Modifier
                    .clip(CircleShape)
                    .background(Color.White, CircleShape)
                    .size(20.dp)
            )
        }
        // The checkmark sits at 4 to 24 dp, where the knob sits when off, so it never overlaps the
        // knob in its on position.
        if (isSwitchOn) {
            Row(
                modifier = Modifier
                    .offset(x = 4.dp)
                    .size(width = 48.dp, height = 28.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // It is decorative, so it has no content description, and it is tinted white to
                // match the knob.
                Image(
                    painter = painterResource(id = R.drawable.wp_checkmark),
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    colorFilter = ColorFilter.tint(Color.White)
                )
            }
        }
    }
}
