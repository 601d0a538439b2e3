/*
 * Shows account settings as a scrollable Compose screen of grouped cards, drawing each setting row
 * from the observable values held by an AccountSettingsManager. Four local broadcast receivers are
 * registered in onCreate and removed in onDestroy. They pass foregrounding, push registration
 * results, push status changes and refresh requests on to the matching setting items or to a
 * reload. onResume reloads once after setRefreshPending(true) and then always asks the manager to
 * refresh its groups. Setting items receive the fragment when selected and may start other screens
 * through launchForResult. Companion factories wrap a new fragment, with optional arguments, in a
 * ComponentActivity intent.
 */
package epic.mychart.android.library.accountsettings.accountsettings

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.core.component.util.getApplicationApi
import com.brivitra.patientengagement.core.compose.ComposableHostComponentFragment
import com.brivitra.patientengagement.core.compose.MyChartCard
import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.compose.MyChartTextSegment
import com.brivitra.patientengagement.core.compose.MyChartTextSegmentAttribute
import com.brivitra.patientengagement.core.compose.MyChartToggleSwitch
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.PEThemeProvider
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import epic.mychart.android.library.R
import epic.mychart.android.library.accountsettings.accountsettings.settings.AccountSettingsAction
import epic.mychart.android.library.accountsettings.accountsettings.settings.AccountSettingItem
import epic.mychart.android.library.accountsettings.accountsettings.settings.CentralJumpSetting
import epic.mychart.android.library.accountsettings.accountsettings.settings.PushNotificationSettingItem
import epic.mychart.android.library.accountsettings.accountsettings.settings.PushStatusSetting
import epic.mychart.android.library.accountsettings.accountsettings.settings.SettingsGroup
import epic.mychart.android.library.accountsettings.accountsettings.settings.StatefulSettingItem
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.springboard.BaseFeatureType

/**
 * The fragment for the account settings feature.
 */
class AccountSettingsFragment : ComposableHostComponentFragment() {

    /**
     * The manager that is responsible for handling the account settings view.
     */
    private val viewModel: AccountSettingsManager? by lazy {
        // Lazy keeps whatever the first read returns. A read before the fragment has a context
        // would leave this null for good, and every viewModel?. call below would then do nothing,
        // so the first read must come after the fragment is attached.
        context?.let { AccountSettingsManager(false, it) }
    }

    /**
     * Indicates whether the screen should be reloaded when this fragment is next visible.
     */
    private var refreshPending = false

    /**
     * A listener to use for receiving broadcasts about the app coming to the
     * foreground.
     */
    private val appForegroundedReceiver = object : BroadcastReceiver() {
        // Runs for each app-foregrounded broadcast. In every group only the first
        // PushNotificationSettingItem found is rebuilt, so a group holding two such items updates
        // just one. Groups with none are skipped because the safe cast of a null find result is
        // null.
        override fun onReceive(context: Context, intent: Intent) {
            viewModel?.settingGroups?.forEach {
                (it.settings.find { setting -> setting is PushNotificationSettingItem } as? PushNotificationSettingItem)?.buildSignInGroup(context)
            }
        }
    }

    /**
     * A listener to use for receiving broadcasts about the push notification
     * registration process ending.
     */
    private val pushNotificationReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The extra is checked first so that a broadcast without it is not treated as a
            // failure, since getBooleanExtra alone would return its false default.
            if (intent.hasExtra("RegistrationIntentService#EXTRA_PUSH_NOTIFICATION_REGISTRATION_RESULT")) {
                val success =
                    intent.getBooleanExtra("RegistrationIntentService#EXTRA_PUSH_NOTIFICATION_REGISTRATION_RESULT", false)
                // The toast appears only when the extra is present and false. A true result shows
                // nothing.
                if (!success) {
                    Toast.makeText(
                        context,
                        R.string.wp_account_settings_push_registration_failed_message,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            // Unlike the foregrounded receiver, this walks every item, so each
            // PushNotificationSettingItem in each group gets the whole intent, even when it
            // carried no result extra.
            viewModel?.settingGroups?.forEach { group ->
                group.settings.forEach { item -> (item as? PushNotificationSettingItem)?.onRegistrationResult(context, intent) }
            }
        }
    }

    /**
     * A listener to use for receiving broadcasts about the push notification registration state changing.
     */
    private val pushStatusChangedReceiver = object : BroadcastReceiver() {
        // Only the first PushStatusSetting of each group is told about the change. It is handed
        // this fragment, not the receiver's context, together with the intent.
        override fun onReceive(context: Context, intent: Intent) {
            viewModel?.settingGroups?.forEach { group ->
                (group.settings.find { setting -> setting is PushStatusSetting } as? PushStatusSetting)?.onStatusChanged(this@AccountSettingsFragment, intent)
            }
        }
    }

    /**
     * The receiver for account settings being set to refresh.
     */
    private val refreshAccountSettingsReceiver = object : BroadcastReceiver() {
        // The reload uses the broadcast's context. If the manager could not be built, the
        // broadcast is dropped.
        override fun onReceive(context: Context, intent: Intent) {
            viewModel?.reload(context)
        }
    }

    /**
     * The holder for the activity result launcher.
     */
    private val activityResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onActivityResult(result)
        }

    /**
     * The current listener for activity results.
     */
    private var resultListener: ((ActivityResult) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // super runs first so the fragment's own creation finishes before requireContext, which
        // throws if the fragment has no context.
        super.onCreate(savedInstanceState)

        // Set up receiver for the app returning from being in the background
        BroadcastManager.registerLocalReceiver(
            requireContext(),
            appForegroundedReceiver,
            "com.brivitra.patientengagement.application.broadcast.IApplicationComponentAPI#ACTION_APP_FOREGROUNDED"
        )

        // Set up receiver for the registration of push notifications
        BroadcastManager.registerLocalReceiver(
            requireContext(),
            pushNotificationReceiver,
            "epic.mychart.android.library.broadcast.RegistrationIntentService#ACTION_PUSH_NOTIFICATION_REGISTRATION_COMPLETE"
        )

        // Set up receiver for the global refresh of account settings
        BroadcastManager.registerLocalReceiver(
            requireContext(),
            refreshAccountSettingsReceiver,
            "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_REFRESH_ACCOUNT_SETTINGS"
        )

        // Set up receiver for the push notification status changing
        BroadcastManager.registerLocalReceiver(
            requireContext(),
            pushStatusChangedReceiver,
            "epic.mychart.android.library.broadcast.RegistrationIntentService#ACTION_PUSH_NOTIFICATION_STATUS_CHANGED"
        )
    }

    /**
     * Each receiver registered in onCreate is removed here. The order differs from registration,
     * which has no effect because each call names its own receiver.
     */
    override fun onDestroy() {
        super.onDestroy()

        // Unregister the push notification receiver
        BroadcastManager.unregisterReceiver(
            requireContext(),
            pushNotificationReceiver
        )

        // Unregister the push status changed receiver
        BroadcastManager.unregisterReceiver(
            requireContext(),
            pushStatusChangedReceiver
        )

        // Unregister the account settings direct refresh receiver
        BroadcastManager.unregisterReceiver(
                requireContext(),
                refreshAccountSettingsReceiver
        )

        // Unregister the app foregrounded receiver
        BroadcastManager.unregisterReceiver(
            requireContext(),
            appForegroundedReceiver
        )
    }

    override fun onResume() {
        super.onResume()

        // Update the data if requested
        if (refreshPending) {
            // The flag is cleared before reloading, so one setRefreshPending(true) causes exactly
            // one reload, however many times onResume runs afterwards.
            refreshPending = false
            // On such a resume both reload and the refreshGroups call below run. Without the flag
            // only refreshGroups runs.
            viewModel?.reload(requireContext())
        }

        // Reload the settings to see if any statuses changed
        viewModel?.refreshGroups(requireContext())
    }

    @Composable
    override fun getTitle(): String {
        // The title is the feature type's name, resolved with the composition's current context.
        return BaseFeatureType.ACCOUNT_SETTINGS.getName(LocalContext.current)
    }

    @Composable
    override fun ComposableContent(topPadding: Float) {
        // When the manager is null nothing is drawn and the host stays empty.
        viewModel?.let {
            AccountSettingsView(it, topPadding)
        }
    }

    @Composable
    internal fun AccountSettingsView(
        viewModel: AccountSettingsManager,
        topPadding: Float
    ) {
        // The outer Box stacks the scrolling settings column and, drawn later on top of it, the
        // optional busy overlay.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight()
                .background(Color(PEThemeProvider.getCurrentTheme().getBrandedColor(LocalContext.current, IPETheme.BrandedColor.BACKGROUND_COLOR))),
            contentAlignment = Alignment.TopStart
        ) {
            // Padding is 12dp horizontally and 8dp vertically. The scroll state is supplied by
            // expandBasedOnColumn.
            Column(
                modifier = Modifier
                    .padding(start = 12.dp, top = 8.dp, end = 12.dp, bottom = 8.dp)
                    .verticalScroll(expandBasedOnColumn()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Use this opportunity to set the top user info header height
                Spacer(modifier = Modifier.height(topPadding.dp))

                // Groups are drawn only after loading. Until then only the spacers exist beneath
                // the overlay's spinner.
                if (viewModel.isLoaded.value) {
                    // Counts only the groups that are actually shown
                    var shownGroupCount = 0
                    // Example: with three groups where only the second and third are shown, the
                    // second draws with no spacer because the counter is still 0, and the third
                    // gets the 28dp spacer. Hidden groups never leave gaps.
                    viewModel.settingGroups.forEach { group ->
                        // Show the group if all groups are requested or the group is enabled
                        if (viewModel.skipInitialLoad || group.enabledState.value) {
                            // Add spacing before every group unless it's the first shown item
                            if (shownGroupCount > 0) {
                                Spacer(modifier = Modifier.height(28.dp))
                            }

                            // Each shown group draws its own heading, text and card. The counter
                            // is bumped only for groups actually drawn.
                            AccountSettingsGroupView(viewModel, group)
                            shownGroupCount++
                        }
                    }
                }

                // Keeps 16dp of space under the last card when scrolled to the end.
                Spacer(modifier = Modifier.height(16.dp))
            }

            // Add a background to handle the busy/pending states
            if (viewModel.isBusy.value || viewModel.centralSyncPending.value || !viewModel.isLoaded.value) {
                // The opacity is picked here. Busy or not loaded gives 30% black. When only
                // centralSyncPending is true the layer is fully transparent, so nothing looks
                // different, but its empty pointerInput still places a pointer-input node above
                // the column, keeping taps from reaching the rows.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(
                            Color(
                                0.0f, 0.0f, 0.0f, if (viewModel.isBusy.value || !viewModel.isLoaded.value) {
                                    0.3f
                                } else {
                                    0.0f
                                }
                            )
                        )
                        .pointerInput(Unit) {},
                    contentAlignment = Alignment.Center
                ) {
                    // The spinner appears only while not loaded. A busy, loaded screen gets the
                    // dim layer without a spinner.
                    if (!viewModel.isLoaded.value) {
                        CircularProgressIndicator(
                            color = Color(PEThemeProvider.getCurrentTheme().getBrandedColor(LocalContext.current, IPETheme.BrandedColor.TINT_COLOR))
                        )
                    }
                }
            }
        }
    }

    @Composable
    private fun AccountSettingsGroupView(                viewModel: AccountSettingsManager,
                                                         group: SettingsGroup
    ) {
        // Stacks an optional heading, optional text, and then the card of rows.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Show the title, if we have one
            group.titleResId?.let {
                // The heading semantics let accessibility navigation move between group titles.
                MyChartText(
                    it,
                    Modifier.semantics { heading() },
                    FontRamp.H3
                )
            }

            // Show the description, if we have one
            group.items?.let {
                // group.items is shown as text. It is tappable only if the group has an
                // onSelectionChanged action and no central sync is pending, and a tap runs that
                // action through invokeGroupAction.
                MyChartText(
                    it,
                    Modifier
                        .clickable(group.onSelectionChanged != null && !viewModel.centralSyncPending.value) {
                            invokeGroupAction(group, viewModel)
                        }
                )
            }

            // The card is passed false as its second argument. Inside it, only settings whose
            // getPreferences value is true become rows, in list order.
            MyChartCard(
                Modifier
                    .fillMaxWidth()
                    .padding(top = 12.dp),
                false
            ) {
                Column {
                    // Only the rows offered to the user are drawn (a group shows when one is).
                    group.settings.filter { it.getPreferences().value }.forEachIndexed { index, item ->
                        // Add spacing before every item unless it's the first item
                        if (index > 0) {
                            // index counts positions in the filtered list, so hidden settings
                            // leave no spacer. Example: with settings [hidden, A, B], A gets index
                            // 0 and no spacer, while B gets 28dp.
                            Spacer(modifier = Modifier.height(28.dp))
                        }

                        // A bare Modifier is passed, and all row styling is built inside the entry
                        // view.
                        AccountSettingEntryView(modifier = Modifier, setting = item)
                    }
                }
            }
        }
    }

    /**
     * Invokes the provided settings group's action if any.
     */
    private fun invokeGroupAction(group: SettingsGroup, viewModel: AccountSettingsManager) {
        // The action receives both the manager and this fragment. A group without an action does
        // nothing.
        group.onSelectionChanged?.invoke(viewModel, this)
    }

    @Composable
    private fun AccountSettingEntryView(modifier: Modifier, setting: AccountSettingItem) {
        // Remembered so the same interaction source is kept across recompositions of this row.
        val interactionSource = remember { MutableInteractionSource() }

        // Center the row vertically when there is no secondary text
        val alignment = if (setting.title.value == null && setting.subtitle.value == null) Alignment.CenterVertically else Alignment.Top
        // Reads the fragment's manager, not a parameter. The result is also false when that
        // manager is null, because null == false is false, so rows take taps only when a manager
        // exists and no central sync is pending.
        val clickEnabled = viewModel?.centralSyncPending?.value == false
        val showToggle = (setting is StatefulSettingItem)
        // Because of &&, the cast runs only after the is check succeeded. A toggle item shown
        // without a switch gets the click label from
        // R.string.wp_account_settings_toggle_new_page_ax_android, and every other row gets none.
        val clickLabel = if (showToggle && !(setting as StatefulSettingItem).showToggleSwitch.value) {
            stringResource(R.string.wp_account_settings_toggle_new_page_ax_android)
        } else {
            null
        }

        // The Row's children give accessibility no semantics of their own. clearAndSetSemantics at
        // the end of the chain sets a single content description built by describeSetting for the
        // whole row.
        Row(
            modifier = modifier
                .height(IntrinsicSize.Max)
                .heightIn(min = 52.dp)
                .padding(top = 6.dp, bottom = 6.dp)
                .clickable(enabled = clickEnabled, onClickLabel = clickLabel) {
                    // The item receives this fragment, so it can call public fragment methods such
                    // as launchForResult.
                    setting.onSelected(this)
                }
                .indication(
                    interactionSource,
                    ripple(color = Color(PEThemeProvider.getCurrentTheme().getBrandedColor(LocalContext.current, IPETheme.BrandedColor.TINT_COLOR)))
                )
                .semantics(mergeDescendants = true) {}
                .then(
                    if (showToggle) {
                        // Toggle items also get toggleable with their checked value, enabled under
                        // the same central-sync rule as the click. Its callback calls onSelected
                        // with this fragment and does not use the new value it is given.
                        Modifier.toggleable(
                            value = (setting as StatefulSettingItem).isChecked.value,
                            enabled = viewModel?.centralSyncPending?.value == false
                        ) {
                            (setting as StatefulSettingItem).onSelected(this)
                        }
                    } else {
                        // Rows that are not toggle items add nothing to the chain here.
                        Modifier
                    }
                )
                // Make sure this view is accessible to TalkBack
                .clearAndSetSemantics { setEntryDescription(setting, this) },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = alignment
        ) {
            // Jump settings get a 40dp image in a leading column at least 48dp wide. The weighted
            // spacer below the image keeps it at the top of the row's full height.
            if (setting is CentralJumpSetting) {
                Column(
                    modifier = Modifier
                        .fillMaxHeight()
                        .padding(start = 4.dp, top = 4.dp, end = 4.dp, bottom = 4.dp)
                        .defaultMinSize(minWidth = 48.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.mychart_central_pink_circle),
                        contentDescription = null,
                        modifier = Modifier.size(40.dp, 40.dp),
                        alpha = 1.0f,
                    )
                    Spacer(Modifier.weight(1.0f))
                }
            }

            // Weight 1 lets the text column take all the width left over by the leading and
            // trailing columns.
            Column(
                modifier = Modifier.weight(1.0f)
            ) {
                // The label turns gray while the item is busy. A null override keeps the theme's
                // color.
                MyChartText(
                    listOf(
                        MyChartTextSegment(
                            text = setting.label.value,
                            fontRamp = FontRamp.Body,
                            overrideColor = if (setting.isBusy.value) Color.Gray.toArgb() else null,
                        )
                    )
                )
                // The subtitle is drawn before the title and in bold, the same order in which
                // describeSetting reads them.
                setting.subtitle.value?.let {
                    MyChartText(
                        listOf(
                            MyChartTextSegment(
                                text = it,
                                fontRamp = FontRamp.Subtle,
                                attributes = listOf(MyChartTextSegmentAttribute.BOLD),
                                overrideColor = if (setting.isBusy.value) Color.Gray.toArgb() else null,
                            )
                        ),
                        Modifier.padding(top = 8.dp)
                    )
                }
                setting.title.value?.let {
                    MyChartText(
                        listOf(
                            MyChartTextSegment(
                                text = it,
                                fontRamp = FontRamp.Subtle,
                                overrideColor = if (setting.isBusy.value) Color.Gray.toArgb() else null,
                            )
                        ),
                        Modifier.padding(top = 8.dp)
                    )
                }
            }

            // The trailing column fills the row's height and aligns its content to the end. The
            // setting's type decides which detail it shows.
            Column(
                modifier = Modifier
                    .fillMaxHeight()
                    .padding(start = 16.dp, end = 4.dp)
                    .defaultMinSize(minWidth = 48.dp),
                horizontalAlignment = Alignment.End
            ) {
                // CentralJumpSetting is tested before AccountSettingsAction because it is passed
                // as that type, so it is one too. Swapping the branches would give jump rows the
                // plain arrow. Settings of none of these types show nothing here.
                when (setting) {
                    is CentralJumpSetting -> ShowJumpDetailEntry(setting)
                    is AccountSettingsAction -> ShowButtonDetailEntry(setting)
                    is StatefulSettingItem -> ShowToggleDetailEntry(setting)
                }
            }
        }
    }

    @Composable
    private fun ColumnScope.ShowJumpDetailEntry(setting: AccountSettingsAction) {
        // The weighted spacers above and below center the icon vertically in the trailing column.
        Spacer(Modifier.weight(1.0f))
        // While busy the icon is fully transparent but keeps its size, so the row's layout does
        // not shift when the icon reappears.
        Image(
            painter = painterResource(id = R.drawable.box_with_outward_arrow),
            contentDescription = null,
            modifier = Modifier.size(28.dp, 28.dp),
            colorFilter = ColorFilter.tint(Color.Gray),
            alpha = if (setting.isBusy.value) 0.0f else 1.0f,
        )
        Spacer(Modifier.weight(1.0f))
    }

    @Composable
    private fun ColumnScope.ShowButtonDetailEntry(setting: AccountSettingsAction) {
        // Same layout as ShowJumpDetailEntry. Only the drawable differs.
        Spacer(Modifier.weight(1.0f))
        Image(
            painter = painterResource(id = R.drawable.arrowrightsmall),
            contentDescription = null,
            modifier = Modifier.size(28.dp, 28.dp),
            colorFilter = ColorFilter.tint(Color.Gray),
            alpha = if (setting.isBusy.value) 0.0f else 1.0f,
        )
        Spacer(Modifier.weight(1.0f))
    }

    @Composable
    private fun ColumnScope.ShowToggleDetailEntry(setting: StatefulSettingItem) {
        // There are two layouts: a switch, or a status text followed by a navigation icon.
        if (setting.showToggleSwitch.value) {
            // With no secondary text, spacers above and below center the switch. Otherwise only
            // the lower spacer is placed, so the switch sits at the top beside the label.
            if (setting.title.value == null && setting.subtitle.value == null) {
                Spacer(Modifier.weight(1.0f))
            }
            // The switch is given only the checked value and the theme. Changes come from the
            // row's toggleable and clickable handlers.
            MyChartToggleSwitch(
                LocalContext.current,
                setting.isChecked.value,
                PEThemeProvider.getCurrentTheme(),
            )
            Spacer(Modifier.weight(1.0f))
        } else {
            if (setting.isChecked.value) {
                // The checked state shows a white check on a circle in the theme's positive color,
                // next to the "on" text. That text is gray while busy and otherwise uses the
                // positive color.
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                    Image(
                        painter = painterResource(id = R.drawable.wp_checkmark),
                        contentDescription = null,
                        modifier = Modifier
                            .size(28.dp, 28.dp)
                            .padding(4.dp)
                            .background(
                                color = Color(
                                    PEThemeProvider.getCurrentTheme().getBrandedColor(
                                        LocalContext.current,
                                        IPETheme.BrandedColor.POSITIVE_SEMANTIC_COLOR
                                    )
                                ),
                                shape = CircleShape
                            ),
                        colorFilter = ColorFilter.tint(Color.White),
                    )
                    MyChartText(
                        listOf(
                            MyChartTextSegment(
                                text = LocalContext.current.getString(R.string.wp_account_settings_toggle_on),
                                fontRamp = FontRamp.Subtle,
                                attributes = listOf(MyChartTextSegmentAttribute.BOLD),
                                overrideColor = if (setting.isBusy.value) {
                                    Color.Gray.toArgb()
                                } else {
                                    PEThemeProvider.getCurrentTheme().getBrandedColor(
                                        LocalContext.current,
                                        IPETheme.BrandedColor.POSITIVE_SEMANTIC_COLOR
                                    )
                                },
                            )
                        )
                    )
                }
            } else {
                // The unchecked state shows only the "off" text, offset 8dp from the top.
                MyChartText(
                    listOf(
                        MyChartTextSegment(
                            text = LocalContext.current.getString(R.string.wp_account_settings_toggle_off),
                            fontRamp = FontRamp.Subtle,
                            overrideColor = if (setting.isBusy.value) Color.Gray.toArgb() else null,
                        )
                    ),
                    Modifier.padding(top = 8.dp)
                )
            }

            Spacer(Modifier.weight(1.0f))
            // External settings show the outward-box icon and all others the right arrow. The icon
            // is hidden while busy, like the other detail icons.
            Image(
                painter = painterResource(id = if (setting.isExternal.value) R.drawable.box_with_outward_arrow else R.drawable.arrowrightsmall),
                contentDescription = null,
                modifier = Modifier.size(28.dp, 28.dp),
                colorFilter = ColorFilter.tint(Color.Gray),
                alpha = if (setting.isBusy.value) 0.0f else 1.0f,
            )
            Spacer(Modifier.weight(1.0f))
        }
    }

    /**
     * Handles the processing to determine what the accessibility description for the given setting item should say.
     */
    private fun describeSetting(setting: AccountSettingItem, context: Context): String {
        // Parts are joined with newlines in a fixed order. Example: label "Email", not busy, a
        // checked toggle, subtitle "Daily", no title, not external gives "Email", then the
        // toggle-on accessibility string, then "Daily", each on its own line.
        val builder = StringBuilder()

        // First, the setting's label
        builder.append(setting.label.value)

        // Second, the potential locked state
        if (setting.isBusy.value) {
            // Busy items announce the locked string right after the label.
            builder.append("\n").append(context.getString(R.string.wp_account_settings_locked))
        }

        // Third, the toggle status, if the setting has one
        val showToggle = (setting is StatefulSettingItem)
        if (showToggle) {
            // The cast is reached only when showToggle is true.
            val toggleStringId = if ((setting as StatefulSettingItem).isChecked.value) {
                R.string.wp_account_settings_toggle_on_ax
            } else {
                R.string.wp_account_settings_toggle_off_ax
            }
            builder.append("\n").append(context.getString(toggleStringId))
        }

        // Fourth, the detail text, if present
        setting.subtitle.value?.let {
            builder.append("\n").append(it)
        }

        // Fifth, the title text, if present
        setting.title.value?.let {
            builder.append("\n").append(it)
        }

        // Sixth, the additional information about external settings for toggles
        if (showToggle && (setting as StatefulSettingItem).isExternal.value) {
            // Only toggle items marked external get this line. It is formatted with the display
            // name obtained through getApplicationApi.
            builder.append("\n").append(
                context.getString(
                    R.string.wp_account_settings_toggle_external_jump_ax,
                    getApplicationApi()?.getAppDisplayName(context)
                )
            )
        }

        // Seventh, specially for jumps to Central, describe the action performed
        if (setting is CentralJumpSetting) {
            // CentralJumpSetting rows end with an extra line describing the jump action.
            builder.append("\n").append(
                context.getString(R.string.wp_account_settings_mychart_central_jump_button_ax_description)
            )
        }

        return builder.toString()
    }


    private fun setEntryDescription(setting: AccountSettingItem, sm: SemanticsPropertyReceiver) {
        // Runs inside the row's clearAndSetSemantics block. requireContext throws if the fragment
        // has no context at that moment.
        sm.contentDescription = describeSetting(setting, requireContext())
    }

    /**
     * Tells the host not to show a close button on this screen.
     */
    override fun shouldShowCloseButton(): Boolean = false

    /**
     * Tells the host to show the user info in the navigation bar.
     */
    override fun shouldShowUserInfoInNavBar(): Boolean = true

    /**
     * Sets whether or not the screen should be reloaded when this fragment is next visible.
     */
    fun setRefreshPending(refreshPending: Boolean) {
        // Only stored here. onResume reads it, reloads when it is true, and clears it.
        this.refreshPending = refreshPending
    }

    /**
     * Handles the arriving result of an activity launched with the [activityResultLauncher].
     */
    private fun onActivityResult(result: ActivityResult) {
        // A result that arrives while no listener is stored is dropped.
        resultListener?.invoke(result)
    }

    /**
     * Launches the given [intent] and will call the [listener] closure with the resulting [ActivityResult].
     */
    fun launchForResult(intent: Intent, listener: (ActivityResult) -> Unit) {
        // The listener is stored before launching and stays stored after the result. Each launch
        // replaces the previous listener, so only the most recent one receives results.
        resultListener = listener
        activityResultLauncher.launch(intent)
    }

    /**
     * Handles creating the intent to launch this fragment.
     */
    companion object {

        /**
         * Generates an [Intent] that launches the [AccountSettingsFragment] in the MyChart app.
         */
        @JvmStatic
        fun createIntent(context: Context): Intent = createIntentWithPassword(context, null)

        /**
         * Generates an [Intent] that launches the [AccountSettingsFragment] in the MyChart app with the passcode dialog
         * opened.
         */
        @JvmStatic
        fun createPasscodeIntent(context: Context): Intent {
            // The flag travels in the fragment's arguments bundle. ComponentActivity.makeIntent
            // builds the intent around this fragment instance.
            val fragment: ComposableHostComponentFragment = AccountSettingsFragment()
            fragment.arguments = Bundle().apply {
                putBoolean("EXTRA_OPEN_PASSCODE_IMMEDIATELY", true)
            }
            return ComponentActivity.makeIntent(context, fragment)
        }

        /**
         * Generates an [Intent] that launches the [AccountSettingsFragment] in the MyChart app with a preset password.
         */
        fun createIntentWithPassword(context: Context, password: String?): Intent {
            // Unlike the other two factories, this one has no @JvmStatic, so Java callers reach it
            // through Companion.
            val fragment: ComposableHostComponentFragment = AccountSettingsFragment()
            fragment.arguments = Bundle().apply {
                // A null password leaves the bundle empty, which is how createIntent produces a
                // fragment with empty arguments.
                password?.let {
                    putString("EXTRA_VERIFIED_PASSWORD", it)
                }
            }
            return ComponentActivity.makeIntent(context, fragment)
        }
    }
}
