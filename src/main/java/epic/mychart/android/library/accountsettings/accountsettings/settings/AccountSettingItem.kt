/*
 * Base class for one account-settings row that keeps its title, subtitle, detail text,
 * availability, checked and busy flags in Compose MutableState objects, so the UI recomposes
 * whenever a value is written. Subclasses decide availability through buildAccessGroup and react
 * to taps in onSelected. refresh recomputes availability and then hands off to refreshDetails for
 * subclass-specific updates.
 */
package epic.mychart.android.library.accountsettings.accountsettings.settings

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsFragment
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsManager

/** A single item row in account settings */
abstract class AccountSettingItem(
    val viewModel: AccountSettingsManager,
    context: Context,
    title: String,
    subtitle: String?
) {
    /**
     * titleState starts with the constructor's title and subtitleState with its subtitle; each is
     * built on first access.
     */
    val titleState: MutableState<String> by lazy { createSubtitleState(title) }
    val subtitleState: MutableState<String?> by lazy { createTitleState(subtitle) }
    /**
     * Starts as null, and no method in this class writes it.
     */
    val detailTextState: MutableState<String?> by lazy { updateLoadingVisibility() }
    /**
     * Lazy, so the abstract buildAccessGroup does not run while this base class is being
     * constructed; its first run comes on the first access through getPreferences or refresh.
     */
    private val availabilityState: MutableState<Boolean> by lazy { createAvailabilityState(context = context) }

    /**
     * Checked flag, written by setChecked and read back by getDevices.
     */
    private val checked = mutableStateOf(false)

    /** Busy items are drawn gray and announced as locked. */
    val isBusy: MutableState<Boolean> by lazy { mutableStateOf(false) }

    abstract fun onSelected(fragment: AccountSettingsFragment)

    abstract fun buildAccessGroup(context: Context): Boolean

    open fun refreshDetails(context: Context) {

    }

    val centralLinkStatus: AccountSettingsManager get() = viewModel

    fun getPreferences() = availabilityState

    val label: MutableState<String> get() = titleState

    /**
     * label exposes titleState, while this title property exposes detailTextState, not the title.
     */
    val title: MutableState<String?> get() = detailTextState

    fun getDevices() = checked.value

    private fun updateLoadingVisibility() : MutableState<String?> {
        return mutableStateOf(null)
    }

    private fun createTitleState(subtitle: String?): MutableState<String?> {
        return mutableStateOf(subtitle)
    }

    private fun createSubtitleState(title: String): MutableState<String> {
        return mutableStateOf(title)
    }

    private fun createAvailabilityState(context: Context): MutableState<Boolean> {
        return mutableStateOf(buildAccessGroup(context))
    }

    val subtitle: MutableState<String?> get() = subtitleState

    /** Updates availability state. */
    open fun refresh(context: Context) {
        // Availability is refreshed before the preferences group is rebuilt. The base
        // refreshDetails does nothing.
        availabilityState.value = buildAccessGroup(context)
        refreshDetails(context = context)
    }

    /** Sets whether the item is checked or not. */
    fun setChecked(checked: Boolean) {
        this.checked.value = checked
    }
}
