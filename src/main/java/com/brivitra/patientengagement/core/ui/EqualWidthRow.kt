/*
 * Lays out its children in one row at equal widths. Each child's maximum intrinsic width is
 * measured, and the widest sets a common width. Any row width left over is split into equal gaps
 * before, between and after the children. When that common width does not fit for all children,
 * the row width is divided evenly among them with no gaps.
 */
package com.brivitra.patientengagement.core.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.unit.Constraints

/**
 * A layout that gives all children equal widths.
 * Will cap the total width or each child to the width allocated (where available)
 */
@Composable
fun EqualWidthRow(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    Layout(
        content = content,
        modifier = modifier,
        measurePolicy = object : MeasurePolicy {
            override fun MeasureScope.measure(
                measurables: List<Measurable>,
                constraints: Constraints
            ): MeasureResult {
                val childCount = measurables.size
                if (childCount == 0) {
                    // With no children, the layout takes the smallest allowed size and places
                    // nothing. Returning here also avoids the division by childCount below.
                    return layout(constraints.minWidth, constraints.minHeight) {}
                }

                val finalWidthConstraint = constraints.maxWidth

                // maximum preferred width of the items
                val maxOfPreferredWidths = measurables.maxOf { it.maxIntrinsicWidth(constraints.maxHeight) }

                val optimalItemWidth = maxOfPreferredWidths
                val minimumPadding = 0 //this could be used for gutters

                // if there is room for extra width around the items for spacing, evenly distribute it
                val isExtraWidthAvailable = childCount * optimalItemWidth <= finalWidthConstraint
                val itemWidth: Int
                val xSpacer: Int
                if (isExtraWidthAvailable) {
                    itemWidth = optimalItemWidth
                    val extraSpaceAvailable = finalWidthConstraint - (childCount * optimalItemWidth)
                    // There are childCount + 1 gaps: one before each child and one after the last.
                    // For example, a width of 400 with three children of 100 leaves 100, so each
                    // gap is 25 and the children start at 25, 150 and 275.
                    xSpacer = extraSpaceAvailable / (childCount + 1)
                } else {
                    // Integer division can leave up to childCount - 1 pixels unused at the end.
                    // For example, 100 split across 3 gives 33 each.
                    itemWidth = finalWidthConstraint / childCount
                    xSpacer = minimumPadding
                }
                val childConstraints = constraints.copy(minWidth = itemWidth, maxWidth = itemWidth)
                val placeables = measurables.map { measurable ->
                    measurable.measure(childConstraints)
                }

                val maxHeight = placeables.maxOfOrNull { it.height }
                return layout(finalWidthConstraint, maxHeight ?: constraints.minHeight) {
                    var xPos = xSpacer
                    placeables.forEach { placeable ->
                        placeable.placeRelative(x = xPos, y = 0)
                        xPos += placeable.width + xSpacer
                    }
                }
            }
        }
    )
}
