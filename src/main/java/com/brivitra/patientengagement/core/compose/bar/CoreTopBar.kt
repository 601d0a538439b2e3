/*
 * Draws a branded top app bar that can expand from one row to two as expandedAmount moves from 0f
 * to 1f. The public entry points pick a mode and forward to one shared builder, which resolves the
 * theme, tints the status bar and stacks a spacer sized to the top gesture inset above the bar.
 * The first row holds a centre area and the caller's actions; the centre shows the org logo when
 * mostly expanded, otherwise a title with the person's photo. While expansion is above zero, a
 * second row with the title and photo fades in and slides down under a custom measure policy.
 */
package com.brivitra.patientengagement.core.compose.bar

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemGestures
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.core.graphics.Insets
import androidx.core.view.WindowInsetsCompat

import com.brivitra.patientengagement.core.component.util.applicationApi
import com.brivitra.patientengagement.core.component.util.refApi
import com.brivitra.patientengagement.core.compose.MyChartActivityTitleText
import com.brivitra.patientengagement.core.compose.image.EpicOrgBarLogo
import com.brivitra.patientengagement.core.compose.image.PersonPhoto
import com.brivitra.patientengagement.core.session.IPEPerson
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.PEThemeProvider
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils.addEdgeToEdgePadding

/**
 * App bar, collapsed when expandedAmount==0f.
 *
 * @param person pass in a person to always use instead of pulling from page-level PatientContext
 */
@Composable
fun CoreTopBar(
    modifier: Modifier = Modifier,
    title: String? = null,
    expandedAmount: Float = 1f,
    actions: @Composable RowScope.() -> Unit,
    person: IPEPerson? = null,
    theme: IPETheme? = null,
    compat: WindowInsetsCompat? = null,
) =
    BaseCoreTopBar(
        modifier,
        title,
        canExpand = true,
        expandedAmount,
        actions,
        person,
        theme,
        compat
    )

/**
 * Single-row variant. Passing canExpand = false and expandedAmount = 0f means the second row is
 * never composed and the first row always shows the title with photo instead of the logo.
 */
@Composable
fun CompactCoreTopBar(
    modifier: Modifier = Modifier,
    title: String? = null,
    actions: @Composable RowScope.() -> Unit,
    person: IPEPerson? = null,
    theme: IPETheme? = null,
    compat: WindowInsetsCompat? = null,
) = BaseCoreTopBar(
    modifier,
    title,
    canExpand = false,
    expandedAmount = 0f,
    actions,
    person,
    theme,
    compat
)

/**
 * Shared builder for both public bars; the caller's modifier is applied to both the inset spacer
 * and the bar box.
 */
@Composable
private fun BaseCoreTopBar(
    modifier: Modifier,
    title: String?,
    canExpand: Boolean,
    expandedAmount: Float,
    actions: @Composable (RowScope.() -> Unit),
    person: IPEPerson?,
    theme: IPETheme?,
    compat: WindowInsetsCompat? = null,
) {
    // An explicit theme wins; otherwise the provider's current theme is used for every color
    // below.
    val currentTheme = theme ?: PEThemeProvider.currentTheme
    // A null refApi counts as not hiding, so expansion stays allowed.
    val shouldHideToolbar =
        refApi?.shouldHideToolBar() ?: false
    // Hiding only turns off expansion here; the first row is still drawn.
    val canExpand = canExpand && !shouldHideToolbar
    // The same status bar tint is passed to the system bars and fills the inset spacer, so the two
    // match.
    val statusBarColor = currentTheme.getBrandedColor(IPETheme.BrandedColor.STATUS_BAR_TINT_COLOR)
    SystemBarsUtils.ApplyColorToSystemBars(
        statusBarColor
    )
    // Top gesture inset: taken from the provided insets when present, otherwise from the window
    val insetsPadding = if (SystemBarsUtils.isEdgeToEdgeEnabled()) {
        // Insets from compat are raw pixels and are turned into dp with the current density; with
        // the preview's Insets.of(150, 150, 150, 150) at density 2 this gives 75.dp.
        with(LocalDensity.current) {
            val systemGesturesInsets = compat?.getInsets(WindowInsetsCompat.Type.systemGestures())
            systemGesturesInsets?.run { top.toDp() }
                ?: WindowInsets.systemGestures.asPaddingValues().calculateTopPadding()
        }
    } else 0.dp
    // The spacer sits above the bar so the bar starts below the gesture inset.
    Column {
        Spacer(modifier = modifier
            .background(statusBarColor)
            .fillMaxWidth()
            .height(insetsPadding))
        // Both rows are children of this box with TopStart alignment, so they stack from the same
        // top edge and the second row's offset moves it below the first.
        Box(
            modifier = modifier.addEdgeToEdgePadding(compat,
                false,
                false,
                false,
                false
            )
                .background(Color.Transparent),
            contentAlignment = Alignment.TopStart
        ) {
            // Always composed; canExpand and expandedAmount only decide whether it shows the logo
            // or the title.
            CoreTopBarRow1(
                title = title,
                canExpand = canExpand,
                expandedAmount = expandedAmount,
                actions = actions,
                forcePerson = person,
                theme = currentTheme,
                compat = compat
            )

            // At exactly 0f the second row is left out of composition entirely rather than drawn
            // with zero alpha.
            if (canExpand && expandedAmount > 0f) {
                Layout(
                    content = {
                        CoreTopBarRow2(
                            title = title,
                            expandedAmount = expandedAmount,
                            person = person,
                            theme = currentTheme,
                            compat = compat
                        )
                    },
                    // Second row slides down by its own height scaled by expandedAmount
                    measurePolicy = remember(expandedAmount) {
                        // Keyed on expandedAmount, so a new policy is made each time the amount
                        // changes and the offset is recomputed.
                        object : MeasurePolicy {
                            override fun MeasureScope.measure(
                                measurables: List<Measurable>,
                                constraints: Constraints
                            ): MeasureResult {
                                // Only the first measurable is used; the content lambda emits a
                                // single row.
                                val placeable = measurables[0].measure(constraints)
                                // The reported height is the row's own height, not including the
                                // offset. For a 56 px row at 0.5f the row is placed 28 px down, so
                                // it reaches 28 px past the layout's bounds.
                                return layout(constraints.maxWidth, placeable.height) {
                                    placeable.placeRelative(
                                        IntOffset(0, (placeable.height * expandedAmount).toInt())
                                    )
                                }
                            }
                        }
                    }
                )
            }
        }
    }
}

/**
 * First row: an equal-weight spacer, a centre area and an actions area. With weights 1, 2 and 1
 * the centre gets half the width and each side a quarter, so the centre content stays centred
 * whatever the actions take.
 */
@Composable
private fun CoreTopBarRow1(
    modifier: Modifier = Modifier,
    title: String?,
    canExpand: Boolean,
    expandedAmount: Float,
    actions: @Composable (RowScope.() -> Unit),
    forcePerson: IPEPerson?,
    theme: IPETheme,
    compat: WindowInsetsCompat? = null,
) {
    // Start and end content padding are zeroed so the weighted children span the full bar width.
    TopAppBar(
        modifier = modifier,
        backgroundColor = theme.getBrandedColor(IPETheme.BrandedColor.BAR_TINT_COLOR),
        contentPadding = PaddingValues(start = 0.dp, end = 0.dp)
    ) {
        Row(
            modifier = Modifier.addEdgeToEdgePadding(compat,
                true,
                false,
                true,
                false
            )
        ) {
            Spacer(Modifier.weight(1f))
            // Between 0f and 0.3f the second row already fades in while this row still shows the
            // title, so the logo only replaces the title once expansion passes 0.3f.
            if (canExpand && expandedAmount > .3f) {
                // Alpha maps the range 0.3 to 1.0 onto 0 to 1: at 0.65f it is 0.5, at 1f it is 1,
                // and just above 0.3f it is near 0.
                Box(
                    modifier = Modifier
                        .alpha((expandedAmount - .3f) / .7f)
                        .padding(6.dp)
                        .align(Alignment.CenterVertically)
                        .weight(2f)
                ) {
                    EpicOrgBarLogo()
                }
            } else {
                // Used when collapsed, when expansion is not allowed, or when expansion is 0.3f or
                // below.
                Box(
                    modifier = Modifier
                        .align(Alignment.CenterVertically)
                        .weight(2f)
                ) {
                    TitleWithUserPhoto(
                        modifier = Modifier.align(Alignment.Center),
                        title = title,
                        person = forcePerson,
                        theme = theme
                    )
                }
            }
            // Caller actions are right-aligned inside the quarter-width end area.
            Row(
                modifier = Modifier
                    .fillMaxHeight()
                    .align(Alignment.CenterVertically)
                    .weight(1f),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
            ) {
                actions()
            }
        }
    }
}

/**
 * Second row, shown only while expanding; its whole bar fades with expandedAmount, so at 0.5f it
 * is half transparent.
 */
@Composable
private fun CoreTopBarRow2(
    modifier: Modifier = Modifier,
    title: String?,
    expandedAmount: Float,
    person: IPEPerson?,
    theme: IPETheme,
    compat: WindowInsetsCompat? = null,
) {
    // Zero elevation means no shadow is drawn over the first row it slides under.
    TopAppBar(
        modifier = modifier.alpha(expandedAmount),
        backgroundColor = theme.getBrandedColor(IPETheme.BrandedColor.BAR_TINT_COLOR),
        elevation = 0.dp
    ) {
        // The modifier passed to the row is the one already given to this bar, not a fresh
        // Modifier.
        Row(
            modifier = modifier.addEdgeToEdgePadding(compat,
                true,
                false,
                true,
                false
            )
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Center
        ) {
            TitleWithUserPhoto(
                title = title,
                person = person,
                theme = theme
            )
        }
    }
}

/**
 * Photo and title in one vertically centred row. Each argument that is missing falls back to data
 * from applicationApi.
 */
@Composable
internal fun TitleWithUserPhoto(
    modifier: Modifier = Modifier,
    title: String?,
    person: IPEPerson?,
    theme: IPETheme,
) {
    // Shadows the parameter. An explicit person comes first, then the current patient, then the
    // current user, and null if applicationApi or every context is missing.
    val person = person
        ?: (applicationApi?.currentPatientContext?.patient
            ?: applicationApi?.currentUserContext?.user)
    Row(modifier = modifier.fillMaxHeight(), verticalAlignment = Alignment.CenterVertically) {
        PersonPhoto(
            modifier = Modifier.size(30.dp),
            person = person,
        )
        // An explicit title wins; otherwise the resolved person's nickname is shown, and an empty
        // string when both are null.
        MyChartActivityTitleText(title ?: person?.nickname ?: "", theme = theme)
    }
}

/**
 * Fully expanded, with 150 px gesture insets supplied through compat so the spacer height and the
 * edge-to-edge padding take the compat path instead of reading the window.
 */
@Preview
@Composable
private fun CoreTopBarExpandedPreview() {
    CoreTopBar(
        title = "Title", expandedAmount = 1f, actions = { }, compat = WindowInsetsCompat.Builder()
            .setInsets(
                WindowInsetsCompat.Type.systemGestures(),
                Insets.of(150, 150, 150, 150)
            )
            .build()
    )
}

/**
 * Logo alpha here is (0.75 - 0.3) / 0.7, about 0.64; the second row is at 0.75 alpha.
 */
@Preview
@Composable
private fun CoreTopBarPartial75Preview() {
    CoreTopBar(
        title = "Title", expandedAmount = .75f, actions = { }
    )
}

@Preview
@Composable
private fun CoreTopBar50Preview() {
    // Logo alpha here is (0.5 - 0.3) / 0.7, about 0.29.
    CoreTopBar(
        title = "Title", expandedAmount = .5f, actions = { }
    )
}

/**
 * Below the 0.3f switch point, so the first row shows the title while the second row is still
 * composed at 0.25 alpha.
 */
@Preview
@Composable
private fun CoreTopBarSwitched25Preview() {
    CoreTopBar(
        title = "Title", expandedAmount = .25f, actions = { }
    )
}

/**
 * Uses the default expandedAmount of 1f, so the long title appears only in the second row next to
 * the logo.
 */
@Preview
@Composable
private fun CoreTopBarLongTitleExpandedPreview() {
    CoreTopBar(
        title = "Title, Long Title, Very Long Title, Very Very Long Title", actions = { }
    )
}

@Preview
@Composable
private fun CoreTopBarCollapsedPreview() {
    CoreTopBar(
        title = "Title", expandedAmount = 0f, actions = { }
    )
}

@Preview
@Composable
private fun CoreTopBarLongTitleCollapsedPreview() {
    CoreTopBar(
        title = "Title, Long Title, Very Long Title, Very Very Long Title", actions = { }
    )
}
