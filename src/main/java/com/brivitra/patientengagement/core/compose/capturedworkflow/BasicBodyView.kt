package com.brivitra.patientengagement.core.compose.capturedworkflow

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp

/**
 * Basic implementation of [BodyView]. The header is displayed in [FontRamp.H2], while the content is displayed in [FontRamp.Body].
 *
 * @param header The header/title text in the body.
 * @param headerDescription The a11y content description for the header/title text in the
 * body.
 * @param content The content text in the body.
 * @param contentDescription The a11y content description for the content text in the
 * body.
 * @param extraContent An optional composable closure where extra views can be added beyond what is defined by the [BodyView]. These views will be placed
 * immediately below the content text.
 *
 */
@Composable
internal fun BasicBodyView(
    header: String?,
    headerDescription: String? = null,
    content: String,
    contentDescription: String? = null,
    extraContent: @Composable () -> Unit = {}
) {
    // The whole body scrolls as one, so extraContent scrolls along with the header and content.
    Column(
        modifier = Modifier
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // A blank or whitespace-only header is skipped along with its spacer, so the `!!` below
        // never sees null.
        if (header.isNullOrBlank().not()) {
            MyChartText(
                text = header!!,
                modifier = Modifier.align(Alignment.Start).semantics(mergeDescendants = false) {
                    // Marking this as a heading lets screen reader users jump between headings.
                    heading()
                    // The description is replaced only when one is given; otherwise accessibility
                    // services read the header text itself.
                    headerDescription?.let {
                        this.contentDescription = it
                    }
                }
                    .focusable(),
                fontRamp = FontRamp.H2
            )
            Spacer(modifier = Modifier.padding(4.dp))
        }
        MyChartText(
            text = content,
            modifier = Modifier.semantics(mergeDescendants = false) {
                contentDescription?.let {
                    this.contentDescription = it
                }
            },
            fontRamp = FontRamp.Body
        )
        // Extra views go inside the scrolling column, directly below the content text.
        extraContent()
    }
}
