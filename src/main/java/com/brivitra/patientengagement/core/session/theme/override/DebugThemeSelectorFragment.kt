package com.brivitra.patientengagement.core.session.theme.override

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview

@Composable
@Preview
private fun DebugThemeSelectionViewPreview() {
    val themeList = mutableListOf<String>()
    // Twenty placeholder names, "Theme 0" to "Theme 19", fill the preview list.
    for (i in 0..<20) themeList.add("Theme $i")

    val testView = DebugThemeSelectorFragment()
    testView.setPreviewThemeList(themeList)
    testView.FragmentContent()
}
