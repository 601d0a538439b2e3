package com.brivitra.patientengagement.core.compose.button.custom

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.ButtonElevation
import androidx.compose.material.Button
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape

/**
 * This is a generic compose button with a white background that hosts the given content.
 *
 * @param onClick The callback called when the button is clicked.
 * @param modifier An optional Modifier for the button.
 * @param elevation The ButtonElevation used to resolve the elevation of the button in different states. This controls the size of the shadow below the button.
 * @param shape The shape of the button, by default MaterialTheme.shapes.small.
 */
@Composable
fun CoreViewButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    elevation: ButtonElevation = ButtonDefaults.elevation(),
    shape: Shape = MaterialTheme.shapes.small,
    content: @Composable RowScope.() -> Unit
) = Button(
    onClick = onClick,
    modifier = modifier,
    shape = shape,
    elevation = elevation,
    colors = ButtonDefaults.buttonColors(
        backgroundColor = Color.White,
    ),
    content = { content() }
)
