/*
 * Shows a radio list of the theme names offered by the current PETheme and saves the one the user
 * picks. ComposableContent captures the option list and the current theme name once, then tracks
 * the user's pick in a separate state. A save button appears only while that pick differs from the
 * original. Pressing it writes the name through updateCurrentThemeName and closes this fragment
 * through componentHost. The preview supplies previewThemeList so the screen renders without a
 * live theme.
 */
package com.brivitra.patientengagement.core.session.theme.override

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.RadioButton
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.invisibleToUser
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.compose.ComposableHostComponentFragment
import com.brivitra.patientengagement.core.compose.MyChartCard
import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.PEThemeProvider
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.ui.buttons.CoreButton
import androidx.compose.ui.tooling.preview.Preview

/**
 * Fragment for selecting theme overrides
 */
class DebugThemeSelectorFragment : ComposableHostComponentFragment() {

    /**
     * When non-null, this list replaces the theme names from PEThemeProvider; the preview sets it
     * before composing.
     */
    var previewThemeList: List<String>? = null

    @Composable
    override fun getTitle(): String {
        return LocalContext.current.getString(R.string.wp_select_theme_title)
    }

    /**
     * With no list set and no current theme, this yields an empty list, and the card then shows no
     * rows.
     */
    private fun getAllOptions() : List<String> {
        if (previewThemeList != null) {
            return previewThemeList!!
        } else {
            return PEThemeProvider.currentPETheme?.availableThemeNames ?: emptyList()
        }
    }

    @Composable
    override fun ComposableContent(topPadding: Float) {
        // Remembered, so the list is read once when the content first composes; later theme
        // changes do not show until the screen is recreated.
        val options = remember { mutableStateOf(getAllOptions()) }
        // Baseline for deciding whether the save button is shown; it is an empty string when there
        // is no current theme.
        val originalThemeName = remember {
            mutableStateOf(
                PEThemeProvider.currentPETheme?.currentThemeName() ?: ""
            )
        }
        // Starts equal to the original name, so the save button is hidden until the user picks a
        // different row.
        val currentlySelectedThemeName = remember {
            mutableStateOf(
                PEThemeProvider.currentPETheme?.currentThemeName() ?: ""
            )
        }

        // Lambda utilities
        val onThemeNameSelected: (themeName: String?) -> Unit = {
            currentlySelectedThemeName.value = it ?: ""
        }

        Box(modifier = Modifier.fillMaxWidth().fillMaxHeight(),
            contentAlignment = Alignment.TopStart) {
            Column(modifier = Modifier.fillMaxSize().padding(8.dp)) {
                Spacer(modifier = Modifier.height(topPadding.dp))
                MyChartText(text = LocalContext.current.getString(R.string.wp_select_theme_title),
                    modifier = Modifier.semantics { heading() },
                    fontRamp = FontRamp.H2
                )
                MyChartText(text = LocalContext.current.getString(R.string.wp_select_theme_description),
                    fontRamp = FontRamp.Body)
                // weight(1f, false) lets the scrolling list take at most the remaining height
                // without being forced to fill it, which leaves room below for the save button.
                Column(modifier = Modifier.wrapContentHeight().verticalScroll(rememberScrollState()).weight(1f, false)) {
                    MyChartCard(modifier = Modifier.padding(top = 16.dp)) {
                        Column(modifier = Modifier.selectableGroup()) {
                            // Each row is followed by a one-dp gray spacer as a divider, including
                            // after the last row.
                            for(option in options.value) {
                                ThemeNameOptionRow(themeName = option,
                                    isSelected = option == currentlySelectedThemeName.value,
                                    onOptionSelected = onThemeNameSelected)
                                Spacer(modifier = Modifier.height(1.dp).background(Color.LightGray).fillMaxWidth())
                            }
                        }
                    }
                }
                // Picking the original row again hides the button, because the check compares
                // against the remembered baseline.
                if (currentlySelectedThemeName.value != originalThemeName.value) {
                    // The factory runs once, but the click listener reads
                    // currentlySelectedThemeName at click time, so the latest pick is saved.
                    AndroidView(factory = { context ->
                        CoreButton(context).apply {
                            type = CoreButton.ButtonType.STANDARD
                            text = context.getString(R.string.wp_generic_save)
                            priority = ButtonPriority.PRIMARY
                            tone = ButtonTone.POSITIVE
                            isDisabled = false
                            setOnClickListener {
                                onUpdateThemeName(themeName = currentlySelectedThemeName.value)
                                // Closing happens after the update, so the new theme name is
                                // already stored when the host removes the fragment; with no host,
                                // nothing closes.
                                componentHost?.closeComponentFragment(this@DebugThemeSelectorFragment.id)
                            }
                        }
                    }, modifier = Modifier.fillMaxWidth().padding(8.dp))
                }
            }
        }
    }

    /**
     * The whole row is clickable and merges its semantics with a selected flag. The radio button
     * is hidden from accessibility, so a screen reader announces each row once.
     */
    @Composable
    fun ThemeNameOptionRow(themeName: String, isSelected: Boolean, onOptionSelected: ((themeName: String) -> Unit)) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(4.dp)
                .clickable {
                    onOptionSelected(themeName)
                }
                .semantics(mergeDescendants = true) {
                    selected = isSelected
                },
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The tint is looked up from the current theme on every composition of a row, so it
            // follows the active theme's TINT_COLOR.
            val epicTheme = PEThemeProvider.getCurrentTheme()
            val tintColor = Color(epicTheme.getBrandedColor(LocalContext.current, IPETheme.BrandedColor.TINT_COLOR))

            val radioButtonColors = RadioButtonDefaults.colors(
                selectedColor = tintColor,
                unselectedColor = Color.Gray,
                disabledColor = Color.Gray
            )

            // Its own onClick also reports the selection, so tapping the circle works the same as
            // tapping the row.
            RadioButton(
                selected = isSelected,
                onClick = {
                    onOptionSelected(themeName)
                },
                modifier = Modifier.semantics { invisibleToUser() },
                colors = radioButtonColors
            )
            MyChartText(text = themeName, fontRamp = FontRamp.Body)
        }
    }

    /**
     * A null name is stored as an empty string.
     */
    private fun onUpdateThemeName(themeName: String?) {
        PEThemeProvider.currentPETheme?.updateCurrentThemeName(themeName ?: "")
    }

    override fun shouldShowCloseButton(): Boolean = false

    override fun shouldShowUserInfoInNavBar(): Boolean = true

    companion object {
        @JvmStatic
        fun makeInstance(): Fragment {
            return DebugThemeSelectorFragment()
        }
    }
}

@Composable
@Preview
private fun DebugThemeSelectionViewPreview() {
    val themeList = mutableListOf<String>()
    // The range excludes its end, giving "Theme 0" through "Theme 19".
    for (i in 0..<20) themeList.add("Theme $i")

    val testView = DebugThemeSelectorFragment()
    // Must be set before FragmentContent runs, because getAllOptions reads it when the content
    // first composes.
    testView.previewThemeList = themeList
    testView.FragmentContent()
}
