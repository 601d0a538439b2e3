package epic.mychart.android.library.accountsettings.accountsettings.settings

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * Settings Group.
 *
 * @property titleResId - The title res id.
 * @property settings - List of settings.
 * @property items - Settings Group Items.
 * @property onSelectionChanged - The on selection changed lambda.
 */
open class SettingsGroup(
    private val titleResId: Int?,
    private val settings: List<AccountSettingItem>,
    private var items: List<AccountSettingItem>? = null,
    private val onSelectionChanged: ((context: Context, selectedOptionIndex: Int) -> Unit)? = null
) {
    /**
     * Computed from the settings on first read. After that it changes only when updateEnabledState
     * is called.
     */
    private val enabledState: MutableState<Boolean> by lazy { createEnabledState() }

    /**
     * The base version ignores the context.
     */
    open fun updateEnabledState(context: Context) {
        enabledState.value = hasAnyEnabled()
    }

    private fun hasAnyEnabled(): Boolean {
        // True when at least one setting is available. An empty list gives false.
        return settings.any { it.getPreferences().value }
    }

    private fun createEnabledState(): MutableState<Boolean> {
        return mutableStateOf(hasAnyEnabled())
    }

    fun getItems() = items

    fun getOnSelectionChanged() = onSelectionChanged

    fun getSettings() = settings

    fun getTitleResId() = titleResId

    fun getEnabledState() = enabledState

    /**
     * Items can be replaced; settings are fixed at construction.
     */
    fun setItems(value: List<AccountSettingItem>?) {
        items = value
    }
}
