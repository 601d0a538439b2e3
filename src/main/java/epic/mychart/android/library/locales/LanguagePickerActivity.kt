/*
 * Shows the language picker as a Compose screen: a list of radio rows with the device's language
 * first and the organization's allowed locales after it, and a Save button below. Tapping a row
 * only changes the picker's draft locale. Save hands the draft to the LanguagePicker to confirm,
 * and the activity closes once nothing is left unsaved. The picker is created in onCreate with the
 * session's user context before the content is set, since every composable here reads it.
 */
package epic.mychart.android.library.locales

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Button
import androidx.compose.material.RadioButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.core.locales.PELocale
import epic.mychart.android.library.R
import epic.mychart.android.library.general.MyChartSession

/**
 * The language picker (the languagepicker deep link): the device's language and the languages the
 * organization allows; saving applies the choice to the app.
 */
class LanguagePickerActivity : AppCompatActivity() {
    private lateinit var picker: LanguagePicker

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The user context is set right after construction, before setContent draws anything that
        // asks the picker for locales or labels.
        picker = LanguagePicker(this).also { it.userContext = MyChartSession.userContext }
        setTitle(R.string.wp_language_picker_title)
        setContent { PickerScreen() }
    }

    @Composable
    private fun PickerScreen() {
        Column(modifier = Modifier.fillMaxSize()) {
            // Weight 1 lets the list take the height the Save button leaves over, so the button
            // stays at the bottom.
            LazyColumn(modifier = Modifier.weight(1f)) {
                items(listOf(LocaleOptions.systemDefault) + picker.allowedLocales) { locale -> LocaleRow(locale) }
            }
            Button(
                onClick = {
                    picker.confirmLocaleSelection(this@LanguagePickerActivity, supportFragmentManager)
                    if (!picker.hasUnsavedChanges()) {
                        // The screen finishes only when hasUnsavedChanges is false, so it stays
                        // open whenever confirming did not settle the draft.
                        finish()
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp)
            ) {
                Text(stringResource(R.string.wp_generic_save))
            }
        }
    }

    @Composable
    private fun LocaleRow(locale: PELocale) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .fillMaxWidth()
                .clickable { picker.draftLocaleState.value = locale }
                .padding(horizontal = 16.dp, vertical = 8.dp)
        ) {
            // The radio is selected for the row whose locale equals the draft; its own tap sets
            // the draft just as the row's click does.
            RadioButton(selected = picker.draftLocaleState.value == locale, onClick = { picker.draftLocaleState.value = locale })
            Column {
                Text(picker.getLocaleDisplayName(this@LanguagePickerActivity, locale))
                Text(picker.getLocaleSecondaryLabel(this@LanguagePickerActivity, locale))
            }
        }
    }

    companion object {
        /**
         * JvmStatic lets Java callers write LanguagePickerActivity.createIntent(context) without
         * going through Companion.
         */
        @JvmStatic
        fun createIntent(context: Context): Intent = Intent(context, LanguagePickerActivity::class.java)
    }
}
