/*
 * A setting item whose on/off value lives in one Compose MutableState, which subclasses fill
 * through buildNotificationsGroup. refresh re-reads that value, and onSelected hands the opposite
 * value to performAction. toggleState and isChecked are aliases of that same state, and isExternal
 * aliases inUseState, so a write through any alias shows in all of them.
 */
package epic.mychart.android.library.accountsettings.accountsettings.settings

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsFragment
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsManager

abstract class StatefulSettingItem(
    viewModel: AccountSettingsManager,
    context: Context,
    title: String,
    subtitle: String?
) : AccountSettingItem(viewModel, context, title, subtitle) {
    /**
     * This is lazy, so the first read rather than construction calls the subclass's
     * buildNotificationsGroup, using the context given to the constructor.
     */
    val centralSyncPending: MutableState<Boolean> by lazy {
        mutableStateOf(
            buildNotificationsGroup(context)
        )
    }
    val toggleState: MutableState<Boolean> get() = centralSyncPending
    val isChecked: MutableState<Boolean> get() = centralSyncPending

    /** Nothing turns the inline switch on: every toggle shows its state as text. */
    val showToggleSwitch: MutableState<Boolean> by lazy { mutableStateOf(false) }

    val inUseState: MutableState<Boolean> by lazy {
        mutableStateOf(
            false
        )
    }


    val isExternal: MutableState<Boolean> get() = inUseState

    override fun refresh(context: Context) {
        super.refresh(context)

        // The value is re-read after the base refresh has run, so it reflects what that refresh
        // loaded.
        centralSyncPending.value = buildNotificationsGroup(context)
    }

    /**
     * Current on/off value of this setting.
     */
    abstract fun buildNotificationsGroup(context: Context): Boolean

    override fun onSelected(fragment: AccountSettingsFragment) {
        // This passes the requested new value, the opposite of the current one: a setting that is
        // now off calls performAction with true. The state itself is not changed here.
        performAction(fragment, !centralSyncPending.value)
    }

    abstract fun performAction(fragment: AccountSettingsFragment, enabled: Boolean)
}
