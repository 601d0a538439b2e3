package epic.mychart.android.library.accountsettings.accountsettings.settings

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.brivitra.patientengagement.core.compose.MyChartTextSegment
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsFragment
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsManager

/**
 * Settings Group.
 *
 * @property titleResId - The title res id.
 * @property settings - List of settings.
 * @property items - Settings Group Items.
 * @property onSelectionChanged - The on selection changed lambda.
 */
open class SettingsGroup(
    val titleResId: Int?,
    val settings: List<AccountSettingItem>,
    var items: List<MyChartTextSegment>? = null,
    val onSelectionChanged: ((viewModel: AccountSettingsManager, fragment: AccountSettingsFragment) -> Unit)? = null
) {
    /**
     * Computed from the settings on first read. After that it changes only when updateEnabledState
     * is called.
     */
    val enabledState: MutableState<Boolean> by lazy { createEnabledState() }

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

}
