/*
 * Builds styled runs of text for Compose. Each segment looks up its FontRamp through
 * MyChartTextView, applies its optional color, size, bold, underline and link settings, and
 * appends itself as one span to an AnnotatedString.Builder. The companion cuts a string around
 * given substrings and gives each piece the settings of one of two template segments while keeping
 * the piece's own text. Callers append the returned list in order to render text with highlighted
 * parts.
 */
package com.brivitra.patientengagement.core.compose

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withLink
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.sp

import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.core.ui.MyChartTextView

/**
 * overrideColor is a packed color Int passed to Color(). overrideFontSizeRef borrows only the font
 * size of a second ramp, so color and weight still come from fontRamp.
 */
data class MyChartTextSegment(
    val text: String,
    val fontRamp: FontRamp,
    val attributes: List<MyChartTextSegmentAttribute> = emptyList(),
    val overrideColor: Int? = null,
    val overrideFontSizeRef: FontRamp? = null,
    val link: LinkAnnotation? = null
) {

    /**
     * Appends the text inside a single SpanStyle. When link is set, the link annotation is nested
     * inside that style so that it covers exactly the same characters.
     */
    internal fun append(builder: AnnotatedString.Builder) {
        val style = MyChartTextView.getTextStyle(fontRamp)

        val resolvedColor = Color(overrideColor ?: style.fontColor(false))
        val resolvedFontSize = (overrideFontSizeRef?.let { MyChartTextView.getTextStyle(it).fontSize() }
            ?: style.fontSize()).sp
        // Underline comes only from attributes; the ramp's own decoration is not consulted.
        val resolvedTextDecoration = if (attributes.contains(MyChartTextSegmentAttribute.UNDERLINE)) {
            TextDecoration.Underline
        } else {
            TextDecoration.None
        }
        // BOLD forces Bold; otherwise the ramp's weight is converted to a Compose FontWeight.
        val resolvedFontWeight = if (attributes.contains(MyChartTextSegmentAttribute.BOLD)) {
            FontWeight.Bold
        } else {
            style.fontWeight().toCompose()
        }

        val spanStyle = SpanStyle(
            color = resolvedColor,
            fontSize = resolvedFontSize,
            fontWeight = resolvedFontWeight,
            textDecoration = resolvedTextDecoration
        )

        builder.withStyle(spanStyle) {
            if (link != null) {
                builder.withLink(link) {
                    builder.append(text)
                }
            } else {
                builder.append(text)
            }
        }
    }

    companion object {

        /**
         * Finds instances of [substringToStyle] within [text] using [textStyle] for non-highlighted regions
         * and [substringStyle] for highlighted regions
         */
        fun styleSubstringInText(
            text: String,
            substringToStyle: String,
            textStyle: MyChartTextSegment,
            substringStyle: MyChartTextSegment
        ): List<MyChartTextSegment> {
            return styleSubstringInText(text, listOf(substringToStyle), textStyle, substringStyle)
        }

        /**
         * Finds all instances of all [substringsToStyle] within [text] using [textStyle] for non-highlighted regions
         * and [substringStyle] for highlighted regions
         */
        fun styleSubstringInText(
            text: String,
            substringsToStyle: List<String>,
            textStyle: MyChartTextSegment,
            substringStyle: MyChartTextSegment
        ): List<MyChartTextSegment> {
            val segments = mutableListOf<MyChartTextSegment>()
            // A piece counts as highlighted when it equals any listed substring, ignoring case;
            // every other piece, including empty ones, takes textStyle's settings. For example,
            // "Call Bob" with ["Bob"] splits into "Call ", "Bob" and "", giving a text segment, a
            // highlighted segment and an empty text segment.
            text.splitAroundSubstrings(substringsToStyle).forEach { substring ->
                if (substringsToStyle.any { substringToHighlight ->
                        substringToHighlight.equals(substring, true)
                    }) {
                    segments.add(
                        MyChartTextSegment(
                            text = substring,
                            fontRamp = substringStyle.fontRamp,
                            attributes = substringStyle.attributes,
                            overrideColor = substringStyle.overrideColor,
                            overrideFontSizeRef = substringStyle.overrideFontSizeRef,
                            link = substringStyle.link
                        )
                    )
                } else {
                    segments.add(
                        MyChartTextSegment(
                            text = substring,
                            fontRamp = textStyle.fontRamp,
                            attributes = textStyle.attributes,
                            overrideColor = textStyle.overrideColor,
                            overrideFontSizeRef = textStyle.overrideFontSizeRef,
                            link = textStyle.link
                        )
                    )
                }
            }

            return segments
        }

        /**
         * Wraps each case-sensitive occurrence of every substring in the marker and then splits on
         * the marker. A match at the start or end yields an empty piece, and a marker already
         * present in the original text also causes a split there.
         */
        private fun String.splitAroundSubstrings(substringsToHighlight: List<String>): List<String> {
            var tempText = this
            val outputSplitChars = "~|~"
            substringsToHighlight.forEach { substring ->
                tempText = tempText.replace(substring, "$outputSplitChars$substring$outputSplitChars")
            }

            return tempText.split(outputSplitChars)
        }
    }
}
