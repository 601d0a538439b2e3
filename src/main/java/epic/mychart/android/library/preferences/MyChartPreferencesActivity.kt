/*
 * Builds the preferences screen in code as a vertical list inside a ScrollView, with a heading per
 * section and one row per visible setting. makeRow picks the widget from the preference's class.
 * Switches and text fields load their value from PreferenceStore and write back on each change,
 * date rows only display, and other rows hand taps to onAction.
 */
package epic.mychart.android.library.preferences

import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.core.widget.doAfterTextChanged
import epic.mychart.android.library.preferences.date.DatePreference
import epic.mychart.android.library.utilities.PreferenceStore

/**
 * The app's preferences screen: the sections of [PreferenceDefinitions], each row bound to the
 * setting it stores.
 */
class MyChartPreferencesActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before makeRow reads any stored value.
        PreferenceStore.initialize(this)
        val list = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            // setPadding takes pixels, so PADDING is 32 raw pixels, not density-scaled.
            setPadding(PADDING, PADDING, PADDING, PADDING)
        }
        for (section in PreferenceDefinitions.getMainSections()) {
            list.addView(TextView(this).apply {
                setText(section.titleResId)
                setPadding(0, PADDING, 0, PADDING / 2)
            })
            // Hidden settings get no row; a section whose rows are all hidden still shows its
            // heading.
            section.preferences.filter { it.isVisible }.forEach { list.addView(makeRow(it)) }
        }
        setContentView(ScrollView(this).apply { addView(list) })
    }

    private fun makeRow(preference: BasePreference): View {
        // The stored name is the constant's name lowercased after a fixed prefix; for example,
        // EnableScreenShots ends in #enablescreenshots.
        val key = preference.key.key
        val row: View = when (preference) {
            is SwitchPreference -> SwitchCompat(this).apply {
                setText(preference.typeCode)
                isChecked = PreferenceStore.getBoolean(key)
                setOnCheckedChangeListener { _, checked -> PreferenceStore.putBoolean(key, checked) }
            }
            is TextPreference, is PhonebookPreference -> EditText(this).apply {
                // The hint is the description when there is one, else the title.
                setHint(preference.resId ?: preference.typeCode)
                inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI
                setText(PreferenceStore.getString(key))
                doAfterTextChanged { PreferenceStore.putString(key, it.toString()) }
            }
            is DatePreference -> TextView(this).apply {
                text = getString(preference.typeCode) + ": " + (preference.dateSupplier()?.toString() ?: "-")
            }
            else -> TextView(this).apply {
                setText(preference.typeCode)
                // Only About does anything in onAction; a tap on any other such row is ignored.
                setOnClickListener { onAction(preference.key) }
            }
        }
        row.isEnabled = preference.isEnabled && preference.isEditable
        return row
    }

    private fun onAction(preference: MyChartPreference) {
        if (preference == MyChartPreference.About) {
            AboutDialogFragment.newInstance().show(supportFragmentManager, "about")
        }
    }

    private companion object {
        const val PADDING = 32
    }
}
