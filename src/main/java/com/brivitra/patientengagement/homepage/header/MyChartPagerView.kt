/*
 * Shows caller-supplied composables in a horizontal pager and overlays a row of dot indicators
 * near the bottom of the same Box. MyChartPagerView renders views[page] for each page and feeds
 * pagerState.currentPage into PageIndicator. The indicator never moves the pager itself: every tap
 * reports a target page index through onClick, so the caller must scroll pagerState. With TalkBack
 * off, tapping the left or right half of the dot row steps back or forward one page. With TalkBack
 * on, swiping is disabled and each dot becomes a focusable, described click target.
 */
package com.brivitra.patientengagement.homepage.header

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.traversalIndex
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * The pager's page count comes from pagerState, while pageCount only sizes the indicator. views
 * must therefore hold an entry for every pager page, or views[page] throws.
 */
@Composable
internal fun MyChartPagerView(pagerState: PagerState,
                              isTalkBackEnabled: Boolean,
                              views: List<@Composable () -> Unit>,
                              pageCount: Int,
                              selectedColor: Color,
                              unselectedColor: Color,
                              height: Dp,
                              onClick: (Int) -> Unit,
                              labelForAccessibility: String,
                              ) {
    Box(
        modifier = Modifier
            .fillMaxWidth(),
    ) {
        // Swiping is turned off under TalkBack, which leaves the indicator dots as the way to
        // change pages.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight(),
            verticalAlignment = Alignment.Top,
            userScrollEnabled = !isTalkBackEnabled
        ) { page ->
            views[page]()
        }
        // It is declared after the pager in the same Box, so it draws on top of the pager's
        // content.
        PageIndicator(
            pageCount = pageCount,
            currentPage = pagerState.currentPage,
            selectedColor = selectedColor,
            unselectedColor = unselectedColor,
            height = height,
            onClick = onClick,
            isTalkBackEnabled = isTalkBackEnabled,
            labelForAccessibility = labelForAccessibility
        )

    }
}

@Composable
internal fun PageIndicator(pageCount: Int,
                  currentPage: Int,
                  selectedColor: Color,
                  unselectedColor: Color,
                  height: Dp,
                  onClick: (Int) -> Unit,
                  isTalkBackEnabled: Boolean,
                  labelForAccessibility: String,
) {
    val dotWidth = 7.dp
    val spacerWidth = 8.dp
    // Sums one gap before each dot plus one after the last dot. For example, with 3 pages this is
    // 8*4 + 7*3 = 53dp.
    val totalWidth = (spacerWidth * (1+pageCount)) + (dotWidth * pageCount)
    // Converted to pixels because tap offsets from detectTapGestures are in pixels.
    val totalWidthPx = with(LocalDensity.current) { totalWidth.toPx() }

    // pointerInput restarts only when the page count or width changes, so the tap handler reads
    // these updated states instead of values captured on first composition.
    val selectedPage by rememberUpdatedState(currentPage)
    val isTalkBackEnabled by rememberUpdatedState(isTalkBackEnabled)
    Box(
        Modifier
            .fillMaxWidth()
            .height(height = height)
            .wrapContentHeight(Alignment.Bottom),
    ) {
        Box(
            modifier = Modifier
                .height(28.dp)
                 .wrapContentWidth()
                .align(Alignment.Center)
                 .pointerInput(pageCount, totalWidthPx) {
                     // Splits the row at the computed midpoint. With 53dp, a tap at x >= 26.5dp
                     // asks for the next page and a tap before it asks for the previous page.
                     detectTapGestures { offset ->
                         val isRightSide = offset.x >= (totalWidthPx / 2)
                         // Stops at the ends without wrapping. A right tap on the last page, or a
                         // left tap on page 0, does nothing.
                         if ((isRightSide) && (selectedPage < pageCount - 1)) {
                             onClick(selectedPage + 1)
                         } else if ((offset.x < (totalWidthPx / 2)) && (selectedPage > 0)) {
                             onClick(selectedPage - 1)
                         }
                     }
                 },

        ) {
                LazyRow(Modifier.align(Alignment.Center)) {
                    // Each item draws a leading 8dp gap and then its dot, which matches the layout
                    // that totalWidth assumes.
                    items(pageCount) { index ->
                        Spacer(Modifier.padding(horizontal = spacerWidth / 2))
                        // The dot is filled with selectedColor only when index equals currentPage,
                        // so exactly one dot is highlighted when currentPage is in range.
                        var modifier = Modifier
                            .size(dotWidth)
                            .clip(CircleShape)
                            .background(
                                if (index == currentPage) selectedColor
                                else unselectedColor
                            )
                        // Under TalkBack a dot click jumps straight to that index instead of
                        // stepping by one page.
                        if (isTalkBackEnabled) {
                            modifier = modifier
                                                .clickable {
                                                    onClick(index)
                                                }
                                                .focusable()
                                                .semantics {
                                                // Orders the dots after siblings that have a lower
                                                // traversal index in accessibility navigation.
                                                traversalIndex = 2.0f
                                                    // Uses a 1-based page number. For example, index 0
                                                    // as the current page reads "Current <label> 1
                                                    // selected."
                                                    contentDescription =
                                                        if (index == currentPage) "Current $labelForAccessibility ${index + 1} selected."
                                                        else "$labelForAccessibility ${index + 1}."
                                                }
                        }
                        Box(modifier=modifier)
                        // The trailing gap is added only after the last dot, which closes the
                        // pageCount + 1 gaps counted in totalWidth.
                        if (index == pageCount - 1) {
                            Spacer(Modifier.padding(horizontal = spacerWidth / 2))
                        }
                    }
                }
            }
    }
}
