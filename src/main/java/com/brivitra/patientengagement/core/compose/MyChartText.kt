/*
 * Four public overloads (a string resource, a plain string, a list of styled segments, or a string
 * with a color override) all hand off to one private core composable, which builds an
 * AnnotatedString and draws it with a material Text. By default the color, size in sp and weight
 * come from the MyChartTextView text style for the given FontRamp. An explicit color or size
 * passed to the core replaces the ramp value. The activity title variant takes its color from the
 * IPETheme branded bar text color and shows one centered line that ends in an ellipsis. A preview
 * shows each variant.
 */
package com.brivitra.patientengagement.core.compose

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.layoutId
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.core.ui.MyChartTextView

/**
 * A wrapper around [Text] that applies the correct style for the respective [FontRamp],
 * using text from a string resource.
 */
@Composable
fun MyChartText(
	@StringRes stringResId: Int,
	modifier: Modifier = Modifier,
	fontRamp: FontRamp = FontRamp.Body,
	align: TextAlign? = null,
	overflow: TextOverflow = TextOverflow.Clip,
	maxLines: Int = Int.MAX_VALUE
) {
	// Only resId is set, so the core goes to its resource branch and resolves the string during
	// composition.
	MyChartCoreText(modifier = modifier, resId = stringResId, ramp = fontRamp, align = align, overflow = overflow, maxLines = maxLines)
}

/**
 * A wrapper around [Text] that applies the correct style for the respective [FontRamp].
 */
@Composable
fun MyChartText(
	text: String,
	modifier: Modifier = Modifier,
	fontRamp: FontRamp = FontRamp.Body,
	align: TextAlign? = null,
	overflow: TextOverflow = TextOverflow.Clip,
	maxLines: Int = Int.MAX_VALUE
) {
	MyChartCoreText(modifier = modifier, text = text, ramp = fontRamp, align = align, overflow = overflow, maxLines = maxLines)
}

/**
 * A wrapper around [Text] that applies different styles depending on [MyChartTextSegment] set.
 * Intended for text that has multiple styles.
 */
@Composable
fun MyChartText(
	segments: List<MyChartTextSegment>,
	modifier: Modifier = Modifier,
	align: TextAlign? = null,
	overflow: TextOverflow = TextOverflow.Clip,
	maxLines: Int = Int.MAX_VALUE
) {
	// No ramp is passed, so the core's color, size and weight fall back to FontRamp.Body, and each
	// segment adds its own styling on top.
	MyChartCoreText(modifier = modifier, segments = segments, align = align, overflow = overflow, maxLines = maxLines)
}

/**
 * A wrapper around [Text] that applies the correct style for the respective [FontRamp],
 * with the text color overridden by [color].
 */
@Composable
fun MyChartText(
	text: String,
	modifier: Modifier = Modifier,
	color: Color,
	fontRamp: FontRamp = FontRamp.Body,
	align: TextAlign? = null,
	overflow: TextOverflow = TextOverflow.Clip,
	maxLines: Int = Int.MAX_VALUE
) {
	// The explicit color makes the core skip the ramp's font color, while size and weight still
	// come from fontRamp.
	MyChartCoreText(
		modifier = modifier,
		text = text,
		color = color,
		ramp = fontRamp,
		align = align,
		overflow = overflow,
		maxLines = maxLines
	)
}

/**
 * Title styling for Activity top bars.
 */
@Composable
fun MyChartActivityTitleText(text: String, theme: IPETheme) {
	val textColor = theme.getBrandedColor(IPETheme.BrandedColor.BAR_TEXT_COLOR)
	// Density.toSp divides by the font scale, so the title renders at 18dp whatever the user's
	// font scale setting is.
	val textSize = with(LocalDensity.current) { 18.dp.toSp() }

	// The layoutId lets an enclosing ConstraintLayout refer to this text by that string.
	MyChartCoreText(
		modifier = Modifier
			.padding(start = 8.dp)
			.layoutId("MyChartActivityTitleText"),
		text = text,
		color = textColor,
		unit = textSize,
		align = TextAlign.Center,
		overflow = TextOverflow.Ellipsis,
		maxLines = 1
	)
}

/**
 * The callers set at most one of text, resId and segments. If all three are null the builder stays
 * empty and an empty Text is drawn. A non-null color or unit replaces the matching ramp value.
 * Font weight always comes from the ramp, even when segments carry their own styles.
 */
@Composable
private fun MyChartCoreText(
	modifier: Modifier = Modifier,
	resId: Int? = null,
	text: String? = null,
	segments: List<MyChartTextSegment>? = null,
	color: Color? = null,
	unit: TextUnit? = null,
	ramp: FontRamp = FontRamp.Body,
	align: TextAlign? = null,
	overflow: TextOverflow = TextOverflow.Clip,
	maxLines: Int = Int.MAX_VALUE
) {
	val builder = AnnotatedString.Builder()

	// Plain text takes precedence over a string resource, which takes precedence over segments
	if (text != null) {
		builder.append(text)
	} else if (resId != null) {
		// stringResource must be called inside composition, so the lookup happens here and not in
		// the public overload.
		builder.append(stringResource(resId))
	} else if (segments != null) {
		for (segment in segments) {
			// Each segment appends its text and styles to the shared builder in list order. For
			// example, "Normal," followed by " Bold," renders as "Normal, Bold,".
			segment.append(builder)
		}
	}

	// The ramp style is looked up separately for color, size and weight. When an override is
	// given, its lookup is skipped.
	Text(
		text = builder.toAnnotatedString(),
		modifier = modifier,
		color = color ?: Color(MyChartTextView.getTextStyle(ramp).fontColor(false)),
		fontSize = unit ?: MyChartTextView.getTextStyle(ramp).fontSize().sp,
		fontWeight = MyChartTextView.getTextStyle(ramp).fontWeight().toCompose(),
		textAlign = align,
		overflow = overflow,
		maxLines = maxLines
	)
}

//region Previews
@Preview
@Composable
private fun PreviewMyChartText() {
	Column(
		modifier = Modifier.padding(16.dp),
		verticalArrangement = Arrangement.spacedBy(8.dp),
		horizontalAlignment = Alignment.Start
	) {
		MyChartText("Hello, World!")
		MyChartText(R.string.wp_generic_ok, fontRamp = FontRamp.H1)

		MyChartText(
			listOf(
				MyChartTextSegment("Normal,", FontRamp.Body),
				MyChartTextSegment(" Bold,", FontRamp.Body, attributes = listOf(MyChartTextSegmentAttribute.BOLD)),
				MyChartTextSegment(" Underline,", FontRamp.Body, attributes = listOf(MyChartTextSegmentAttribute.UNDERLINE)),
				MyChartTextSegment(" Bold & Underline", FontRamp.Body, attributes = listOf(MyChartTextSegmentAttribute.BOLD, MyChartTextSegmentAttribute.UNDERLINE)),
			)
		)

		// Both template segments have empty text and are only passed to styleSubstringInText as
		// the body and link styling.
		val body = MyChartTextSegment("", FontRamp.Body)
		val link = MyChartTextSegment("", FontRamp.Link, attributes = listOf(MyChartTextSegmentAttribute.UNDERLINE))
		MyChartText(MyChartTextSegment.styleSubstringInText("Text with a link", "link", body, link))
		// This overload takes a list of substrings, so all three words get the link styling in one
		// call.
		MyChartText(MyChartTextSegment.styleSubstringInText("Text with a link and another and something", listOf("link", "another", "something"), body, link))

		MyChartText("Color override", color = Color.Red)
	}
}
//endregion
