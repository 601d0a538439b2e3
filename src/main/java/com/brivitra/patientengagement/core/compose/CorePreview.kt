package com.brivitra.patientengagement.core.compose

import androidx.compose.ui.tooling.preview.Preview

/**
 * The preview setup shared by the core composables: a light background behind the component.
 */
@Preview(showBackground = true)
annotation class CorePreview
