/*
 * Drives the appointment arrival setup screen, where three cards (Bluetooth, exact alarm and
 * location) show whether each prerequisite is already met or needs a tap to request it. onCreate
 * registers a local receiver for system change broadcasts, and onCreateView looks up the views,
 * wires the buttons, applies branding, binds the texts and then refreshes each card from live
 * system status. Each request opens a system dialog or settings screen, and its result, or a later
 * broadcast, refreshes the affected card. Each card refresh ends in updateEnableButton, which
 * enables the enable button only when all three prerequisites hold. Enable and decline save the
 * device settings and close the hosting activity whether or not the save succeeds.
 */
package epic.mychart.android.library.location.fragments;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.app.Activity;
import android.app.AlarmManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.permissions.IOnProminentDisclosuresCompleted;
import com.brivitra.patientengagement.core.permissions.PermissionGroup;
import com.brivitra.patientengagement.core.permissions.PermissionProminentDisclosure;
import com.brivitra.patientengagement.core.permissions.PermissionUtil;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastGlobalsKt;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.google.android.gms.common.api.ResolvableApiException;

import epic.mychart.android.library.R;
import epic.mychart.android.library.accountsettings.AccountSettingsApi;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.customobjects.ErrorInfo;
import epic.mychart.android.library.location.AppointmentLocationHelper;
import epic.mychart.android.library.location.LocationFetcher;
import epic.mychart.android.library.location.interfaces.LocationResultCallback;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.DeviceAuthManager;
import epic.mychart.android.library.utilities.LocationUtil;
import epic.mychart.android.library.utilities.LocationUtil.LocationPermissionStatus;

import java.util.Optional;

/**
 * Fragment that shows the permission cards needed for appointment arrival and lets the user enable or decline the feature.
 */
public class AppointmentArrivalPermissionsFragment extends Fragment {
    /**
     * View references are assigned in onCreateView. The update methods below read them, so they
     * rely on the view having been inflated.
     */
    private MyChartTextView instructionsTextView;
    private View bluetoothCard;
    private ImageView bluetoothImageView;
    private MyChartTextView bluetoothTextView;
    private CoreButton turnOnBluetoothButton;
    private View bluetoothConfirmationView;
    private MyChartTextView bluetoothConfirmationText;
    private CoreButton bluetoothLearnMoreButton;
    private View exactAlarmCard;
    private ImageView exactAlarmImageView;
    private MyChartTextView exactAlarmTextView;
    private CoreButton turnOnExactAlarmButton;
    private View exactAlarmConfirmationView;
    private MyChartTextView exactAlarmConfirmationText;
    private CoreButton exactAlarmLearnMoreButton;
    private ImageView locationImageView;
    private MyChartTextView locationTextView;
    private CoreButton turnOnLocationButton;
    private View locationConfirmationView;
    private MyChartTextView locationConfirmationText;
    private View preciseConfirmationView;
    private MyChartTextView preciseConfirmationText;
    private View locationWarningView;
    private MyChartTextView locationWarningText;
    private View preciseWarningView;
    private MyChartTextView preciseWarningText;
    private CoreButton locationLearnMoreButton;
    private MyChartTextView alwaysPermissionInstructionText;
    private LinearLayout alwaysPermissionWarningContainer;
    private ImageView alwaysPermissionWarningIcon;
    private MyChartTextView alwaysPermissionWarningMessage;
    private CoreButton enableButton;
    private CoreButton declineButton;

    /**
     * Set only when the attached context implements IComponentHost. While it is null,
     * showLearnMoreDialog builds its alert but never shows it.
     */
    private IComponentHost componentHost;

    /**
     * Registered in onCreate and unregistered in onDestroy. It maps each watched system action to
     * the one card that action can change.
     */
    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The card updates call requireContext(), which throws once the fragment is detached,
            // so late broadcasts are dropped here.
            if (getContext() == null)
                return;

            // Only the three actions added in createBroadcastFilter are handled. Any other action
            // falls through the switch with no effect.
            switch (BroadcastGlobalsKt.unwrapAction(intent)) {
                case LocationManager.PROVIDERS_CHANGED_ACTION:
                    // false marks this as a later refresh rather than the first display, which the
                    // text provider's location rules take into account.
                    updateLocationCard(false);
                    break;
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    updateBluetoothCard();
                    break;
                case AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED:
                    updateExactAlarmCard();
                    break;
            }
        }
    };

    /**
     * A shared singleton that supplies every string on this screen and also decides which
     * location-card indicators are visible.
     */
    private final ArrivalPermissionStrings textProvider = ArrivalPermissionStrings.INSTANCE;

    /**
     * The launchers are registered while the fragment is constructed, because the Activity Result
     * API requires registration before the fragment is created. None of the callbacks read the
     * result itself; each one re-reads system status instead.
     */
    private final ActivityResultLauncher<IntentSenderRequest> intentSenderLauncher  = registerForActivityResult(
            new ActivityResultContracts.StartIntentSenderForResult(), result -> updateLocationCard(false));
    /**
     * Whatever the user chose in the system Bluetooth prompt, the card is rebuilt from the adapter
     * state and permission check.
     */
    private final ActivityResultLauncher<Intent> bluetoothEnableLauncher  = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> updateBluetoothCard());
    /**
     * Runs when the user returns from the app settings page. The one-time instruction is hidden
     * first. If the location service is still off, the flow goes on to ask for it to be turned on;
     * otherwise only the card is refreshed.
     */
    private final ActivityResultLauncher<Intent> locationSettingsLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (alwaysPermissionInstructionText.getVisibility() == VISIBLE)
                    alwaysPermissionInstructionText.setVisibility(GONE);
                if (LocationUtil.getLocationPermissionStatus(requireContext()) == LocationPermissionStatus.MISSING_LOCATION_SERVICE)
                    resolveLocationSettings();
                else
                    updateLocationCard(false);
            });

    /**
     * Selects which explanation text showLearnMoreDialog displays.
     */
    private enum LearnMoreType {
        BLUETOOTH, EXACT_ALARM, LOCATION
    }

    /**
     * Creates the broadcast filter for user changes.
     * @return The broadcast filter.
     */
    private IntentFilter createBroadcastFilter() {
        // Location provider changes are always watched. Bluetooth state is watched only when the
        // server enables beacons, which is also the only case where the Bluetooth card is shown.
        final IntentFilter filter = new IntentFilter();
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        if (WebServer.getCurrentServer().isBluetoothBeaconsEnabled()) filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // The exact alarm permission change action exists only from API 31. That matches
        // updateExactAlarmCard, which shows the card only from Build.VERSION_CODES.S.
        if (Build.VERSION.SDK_INT >= 31) filter.addAction(AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED);
        return filter;
    }

    /**
     * Sets the texts for all the views.
     */
    private void bindTexts() {
        // Texts are set once here. The Bluetooth button text and the status-dependent location
        // texts are written again by the update methods, so this acts as the initial fill.
        instructionsTextView.setText(textProvider.getInstructions(requireContext()));
        bluetoothTextView.setText(textProvider.getBluetoothName(requireContext()));
        bluetoothTextView.setContentDescription(textProvider.getBluetoothAccessibilityName(requireContext()));
        turnOnBluetoothButton.setText(textProvider.getBluetoothButtonText(requireContext()));
        bluetoothConfirmationText.setText(textProvider.getBluetoothConfirmation(requireContext()));
        bluetoothLearnMoreButton.setText(textProvider.getLearnMoreButtonText(requireContext()));
        exactAlarmTextView.setText(textProvider.getExactAlarmTitle(requireContext()));
        turnOnExactAlarmButton.setText(textProvider.getExactAlarmButtonText(requireContext()));
        exactAlarmConfirmationText.setText(textProvider.getExactAlarmConfirmation(requireContext()));
        exactAlarmLearnMoreButton.setText(textProvider.getLearnMoreButtonText(requireContext()));

        // The status is read once so that the warning text and button text agree.
        // updateLocationCard recomputes both from a fresh status on every refresh.
        final LocationPermissionStatus status = LocationUtil.getLocationPermissionStatus(requireContext());
        locationTextView.setText(textProvider.getLocationTitle(requireContext()));
        alwaysPermissionInstructionText.setText(textProvider.getPreciseLocationInstructions(requireContext()));
        alwaysPermissionWarningMessage.setText(textProvider.getLocationWarningText(requireContext(),status));
        locationConfirmationText.setText(textProvider.getLocationConfirmation(requireContext()));
        preciseConfirmationText.setText(textProvider.getPreciseLocationConfirmation(requireContext()));
        locationWarningText.setText(textProvider.getLocationErrorText(requireContext()));
        preciseWarningText.setText(textProvider.getPreciseLocationConfirmationError(requireContext()));
        turnOnLocationButton.setText(textProvider.getStatusButtonText(requireContext(),status));
        locationLearnMoreButton.setText(textProvider.getLearnMoreButtonText(requireContext()));

        enableButton.setText(textProvider.getEnableButtonText(requireContext()));
        declineButton.setText(textProvider.getDeclineButtonText(requireContext()));
    }

    /**
     * Sets the views to have click listeners.
     */
    private void setClickListeners() {
        // Each handler only starts a request or opens a dialog. Card refreshes happen later, in
        // permission listeners, launcher callbacks or the broadcast receiver.
        turnOnBluetoothButton.setOnClickListener(view -> requestBluetoothPermission());
        bluetoothLearnMoreButton.setOnClickListener(view -> showLearnMoreDialog(LearnMoreType.BLUETOOTH));
        turnOnExactAlarmButton.setOnClickListener(view -> requestExactAlarmPermission());
        exactAlarmLearnMoreButton.setOnClickListener(view -> showLearnMoreDialog(LearnMoreType.EXACT_ALARM));
        turnOnLocationButton.setOnClickListener(view -> requestLocationPermission());
        locationLearnMoreButton.setOnClickListener(view -> showLearnMoreDialog(LearnMoreType.LOCATION));
        enableButton.setOnClickListener(view -> onEnableClicked());
        declineButton.setOnClickListener(view -> onDeclineClicked());
    }

    /**
     * Updates the bluetooth card.
     * Determines which view is shown based on if all the prerequisites to enabling bluetooth beacons are met.
     */
    private void updateBluetoothCard() {
        // With beacons disabled on the server, the card is hidden and updateEnableButton counts
        // Bluetooth as satisfied.
        if (!WebServer.getCurrentServer().isBluetoothBeaconsEnabled()) {
            bluetoothCard.setVisibility(View.GONE);
        } else {
            bluetoothCard.setVisibility(View.VISIBLE);
            // Both conditions must hold: the system Bluetooth switch is on and the beacon
            // permission group is granted. If either is missing, the turn-on button is shown so
            // the user can fix whichever one failed.
            if (LocationUtil.isBluetoothEnabled(requireContext()) && PermissionUtil.checkPermission(requireContext(), PermissionGroup.BLUETOOTH_BEACONS)) {
                //we have permission and bluetooth is on
                bluetoothConfirmationView.setVisibility(View.VISIBLE);
                turnOnBluetoothButton.setVisibility(View.GONE);
            } else {
                //we don't have permission or bluetooth is off
                turnOnBluetoothButton.setText(textProvider.getBluetoothButtonText(requireContext()));
                turnOnBluetoothButton.setVisibility(View.VISIBLE);
                bluetoothConfirmationView.setVisibility(View.GONE);
            }
        }
        // All three cards share the enable button, so every card refresh re-evaluates it from
        // scratch.
        updateEnableButton();
    }

    /**
     * Enables the enable button if and only if all the prerequisites are met.
     */
    private void updateEnableButton() {
        // Location counts as met only when the status is ALL_PREREQUISITE_MET. Any other status,
        // such as a missing service or missing precise permission, leaves the button disabled.
        boolean hasLocation = LocationUtil.getLocationPermissionStatus(requireContext()) == LocationPermissionStatus.ALL_PREREQUISITE_MET;
        boolean hasBluetooth = !WebServer.getCurrentServer().isBluetoothBeaconsEnabled() || (LocationUtil.isBluetoothEnabled(requireContext()) && PermissionUtil.checkPermission(requireContext(), PermissionGroup.BLUETOOTH_BEACONS));
        // Exact alarm capability is checked here without an API-level gate, unlike the card
        // itself.
        boolean hasAlarm = LocationUtil.canScheduleExactAlarms(requireContext());

        // bit flags: 1 = bluetooth, 2 = location, 4 = exact alarm
        final int statuses = (hasLocation ? 2 : 0) | (hasBluetooth ? 1 : 0) | (hasAlarm ? 4 : 0);
        // Example: location met (2), Bluetooth beacon permission missing (0) and alarms allowed
        // (4) gives 6, or 0b110. The provider picks the accessibility text for 6, and because 6 is
        // not 0b111 the button is disabled.
        enableButton.setContentDescription(textProvider.getEnableButtonAccessibilityText(requireContext(), statuses));
        enableButton.setDisabled(statuses != 0b111);
    }

    /**
     * Updates the exact alarm card.
     */
    private void updateExactAlarmCard() {
        // The exact alarm permission screen exists only from Android 12 (S), so on earlier
        // versions the card is hidden entirely.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            exactAlarmCard.setVisibility(GONE);
        } else {
            exactAlarmCard.setVisibility(VISIBLE);
            final boolean canSetExactAlarms = LocationUtil.canScheduleExactAlarms(requireContext());
            // Confirmation and turn-on button are mutually exclusive, and exactly one is shown
            // whenever the card is visible.
            if (canSetExactAlarms) {
                exactAlarmConfirmationView.setVisibility(VISIBLE);
                turnOnExactAlarmButton.setVisibility(GONE);
            } else {
                turnOnExactAlarmButton.setVisibility(VISIBLE);
                exactAlarmConfirmationView.setVisibility(GONE);
            }
        }
        updateEnableButton();
    }

    /**
     * Broadcasts that the arrival location settings have changed.
     */
    private void notifyArrivalSettingsChanged() {
        // The settings-changed broadcast goes out only while a context exists. Next, this
        // fragment's location observation, started in resolveLocationSettings, is dropped. Finally
        // the host is finished with arrival enabled.
        Optional.ofNullable(getContext()).ifPresent(context -> BroadcastManager.sendLocalBroadcast(context, "epic.mychart.android.library.broadcast.AppointmentLocationManager#ACTION_APPOINTMENT_ARRIVAL_SETTINGS_CHANGED"));
        LocationFetcher.getInstance(getContext()).unsubscribe(this);
        finishHost(true);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that does not implement the interface is tolerated; it only means learn-more
        // dialogs cannot be launched.
        if (context instanceof IComponentHost)
            componentHost = (IComponentHost) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered here rather than in onCreateView, so it lives from creation
        // to onDestroy. Its filter depends on the server's beacon setting at this moment.
        Optional.ofNullable(getContext()).ifPresent(context -> BroadcastManager.registerLocalReceiver(context, statusReceiver, createBroadcastFilter()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters in this method. Views are found first because every later step writes to
        // them. bindTexts runs before the updates, which then overwrite the status-dependent
        // texts. The updates run last so that the visibility and enable state reflect current
        // system status.
        final View view = inflater.inflate(R.layout.wp_apt_arrival_permissions_fragment, container, false);
        instructionsTextView = view.findViewById(R.id.wp_instructions_text_view);
        bluetoothCard = view.findViewById(R.id.wp_bluetooth_card);
        bluetoothImageView = view.findViewById(R.id.wp_bluetooth_image_view);
        bluetoothTextView = view.findViewById(R.id.wp_bluetooth_text_view);
        turnOnBluetoothButton = view.findViewById(R.id.wp_turn_on_bluetooth_button);
        bluetoothConfirmationView = view.findViewById(R.id.wp_bluetooth_confirmation_view);
        bluetoothConfirmationText = view.findViewById(R.id.wp_bluetooth_confirmation_text_view);
        bluetoothLearnMoreButton = view.findViewById(R.id.wp_bluetooth_learn_more_button);
        exactAlarmCard = view.findViewById(R.id.wp_exact_alarm_card);
        exactAlarmImageView = view.findViewById(R.id.wp_exact_alarm_image_view);
        exactAlarmTextView = view.findViewById(R.id.wp_exact_alarm_text_view);
        turnOnExactAlarmButton = view.findViewById(R.id.wp_turn_on_exact_alarm_button);
        exactAlarmConfirmationView = view.findViewById(R.id.wp_exact_alarm_confirmation_view);
        exactAlarmConfirmationText = view.findViewById(R.id.wp_exact_alarm_confirmation_text_view);
        exactAlarmLearnMoreButton = view.findViewById(R.id.wp_exact_alarm_learn_more_button);
        locationImageView = view.findViewById(R.id.wp_location_image_view);
        locationTextView = view.findViewById(R.id.wp_location_text_view);
        turnOnLocationButton = view.findViewById(R.id.wp_turn_on_location_button);
        locationConfirmationView = view.findViewById(R.id.wp_location_confirmation_view_location);
        locationConfirmationText = view.findViewById(R.id.wp_location_confirmation_location_text_view);
        preciseConfirmationView = view.findViewById(R.id.wp_location_confirmation_view_precise);
        preciseConfirmationText = view.findViewById(R.id.wp_location_confirmation_precise_text_view);
        locationWarningView = view.findViewById(R.id.wp_location_warning_view_location);
        locationWarningText = view.findViewById(R.id.wp_location_warning_location_text_view);
        preciseWarningView = view.findViewById(R.id.wp_location_warning_view_precise);
        preciseWarningText = view.findViewById(R.id.wp_location_warning_precise_text_view);
        locationLearnMoreButton = view.findViewById(R.id.wp_location_learn_more_button);
        alwaysPermissionInstructionText = view.findViewById(R.id.wp_location_always_permission_instruction_view);
        alwaysPermissionWarningContainer = view.findViewById(R.id.wp_location_always_permission_warning_container);
        alwaysPermissionWarningIcon = view.findViewById(R.id.wp_location_always_permission_warning_icon);
        alwaysPermissionWarningMessage = view.findViewById(R.id.wp_location_always_permission_warning_message);
        enableButton = view.findViewById(R.id.wp_enable_button);
        declineButton = view.findViewById(R.id.wp_decline_button);
        setClickListeners();
        applyBrandingColors(view);
        bindTexts();
        updateBluetoothCard();
        updateExactAlarmCard();
        // true lets the text provider's rules tell the first display apart from refreshes that
        // follow a user action.
        updateLocationCard(true);
        return view;
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver registered in onCreate. This is skipped when no context is
        // available.
        Optional.ofNullable(getContext()).ifPresent(context -> BroadcastManager.unregisterReceiver(context, statusReceiver));
        super.onDestroy();
    }

    /**
     * Constructs an AppointmentArrivalPermissionsFragment instance.
     * @param userContext The user context.
     * @return The AppointmentArrivalPermissionsFragment.
     */
    public static AppointmentArrivalPermissionsFragment newInstance(UserContext userContext) {
        // The user context is stored under the same "userContext" key that getUserContext reads
        // back.
        final AppointmentArrivalPermissionsFragment fragment = new AppointmentArrivalPermissionsFragment();
        final Bundle bundle = new Bundle();
        bundle.putParcelable("userContext", userContext);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The decline button click handler. Finishes the activity, saving the device settings first
     * unless the user has already disabled the feature.
     */
    private void onDeclineClicked() {
        // When the user has already turned the feature off, there is nothing to save and the
        // screen closes at once. finishHost(false) still records the feature as not enabled on the
        // helper.
        if (LocationUtil.getArrivalFeatureStatus() == LocationUtil.ArrivalFeatureStatus.FEATURE_USER_DISABLED) {
            finishHost(false);
            return;
        }
        // The save result does not change the outcome: success, cancellation and error all close
        // the screen with arrival not enabled.
        AccountSettingsApi.updateDeviceSettings(DeviceAuthManager.getDevice(), false, new AccountSettingsApi.AccountSettingsCallback() {
            @Override
            public void onSuccess() {
                finishHost(false);
            }

            @Override
            public void onCancelled() {
                finishHost(false);
            }

            @Override
            public void onError(ErrorInfo error) {
                finishHost(false);
            }
        });
    }

    /**
     * The enable button click handler. Enables the arrival feature, saves the device settings and
     * notifies that the arrival settings have changed.
     */
    private void onEnableClicked() {
        // The local flag is set before the save request, so it remains true even if the request is
        // cancelled or fails. All three outcomes continue to notifyArrivalSettingsChanged.
        LocationUtil.setArrivalEnabled(true);
        AccountSettingsApi.updateDeviceSettings(DeviceAuthManager.getDevice(), false, new AccountSettingsApi.AccountSettingsCallback() {
            @Override
            public void onSuccess() {
                notifyArrivalSettingsChanged();
            }

            @Override
            public void onCancelled() {
                notifyArrivalSettingsChanged();
            }

            @Override
            public void onError(ErrorInfo error) {
                notifyArrivalSettingsChanged();
            }
        });
    }

    /**
     * Requests the bluetooth beacons permission, and asks to turn bluetooth on if it is off.
     */
    private void requestBluetoothPermission() {
        // The request uses the shared error title and a Bluetooth-specific message.
        // SHOW_IF_NEVER_ASK_AGAIN governs how a prior permanent denial is handled. Only a grant
        // refreshes the card here.
        epic.mychart.android.library.utilities.PermissionUtil.requestPermission((MyChartActivity) getActivity(), PermissionGroup.BLUETOOTH_BEACONS, epic.mychart.android.library.utilities.PermissionUtil.DeniedPermissionBehaviorEnum.SHOW_IF_NEVER_ASK_AGAIN, R.string.wp_permissions_location_error_title, R.string.wp_appointment_arrival_permissions_activity_bluetooth_error_android, false, new epic.mychart.android.library.utilities.PermissionUtil.PermissionResultListener() {
            @Override
            public void onPermissionGranted() {
                updateBluetoothCard();
            }
            @Override
            public void onPermissionDenied() { }
            @Override
            public void onPermissionDeniedPermanently() { }
            @Override
            public void onServiceDisabled() {
                // The permission is fine but Bluetooth is off, so the system enable prompt is
                // shown through bluetoothEnableLauncher, whose callback refreshes the card.
                final Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                bluetoothEnableLauncher.launch(intent);
            }
        });
    }

    private void requestExactAlarmPermission() {
        // Before Android 12 there is no exact alarm settings screen to open, so nothing happens.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return;
        final Intent intent = new Intent();
        // This is started without a result launcher. The card is refreshed by the broadcast
        // receiver when the permission state-change broadcast arrives.
        intent.setAction(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * The code on how to request the location permission will depend on the permission api version.
     *
     * On API 30 and higher, the prominent disclosures are shown and then the settings screen is launched.
     */
    private void requestLocationPermission() {
        // Checks run in a fixed order: a disabled location service is handled before a missing
        // precise permission. Only the remaining statuses reach the disclosure and settings flow.
        final LocationPermissionStatus status = LocationUtil.getLocationPermissionStatus(requireContext());
        if (status == LocationPermissionStatus.MISSING_LOCATION_SERVICE) {
            resolveLocationSettings();
            return;
        }
        if (status == LocationPermissionStatus.MISSING_PRECISE_LOCATION_PERMISSION) {
            requestPreciseLocationPermission();
            return;
        }
        // From Android 11 (R), the "allow all the time" location option is granted from the app's
        // settings page rather than the runtime dialog. The disclosures are therefore shown first,
        // and then that page is opened.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            PermissionUtil.showProminentDisclosures(requireActivity(), PermissionProminentDisclosure.LOCATION.getPermissions(), false, new IOnProminentDisclosuresCompleted() {
                @Override
                public void onCompleted() {
                    final Intent intent = epic.mychart.android.library.utilities.PermissionUtil.getAppSettingsIntent(requireContext());
                    locationSettingsLauncher.launch(intent);
                }

                @Override
                public void onDismissed() {}
            });
        } else {
            //below API 30 the permission is requested directly
            requestPreciseLocationPermission();
        }
    }

    /**
     * Requests the appointment arrival location permission.
     */
    private void requestPreciseLocationPermission() {
        // Nothing happens unless the host is a MyChartActivity. From Android 12, the denial
        // message uses the precise-location wording.
        if (!(getActivity() instanceof MyChartActivity)) return;
        epic.mychart.android.library.utilities.PermissionUtil.requestPermission((MyChartActivity) getActivity(), PermissionGroup.APPOINTMENT_ARRIVAL_LOCATION, epic.mychart.android.library.utilities.PermissionUtil.DeniedPermissionBehaviorEnum.SHOW_IF_NEVER_ASK_AGAIN, R.string.wp_permissions_location_error_title, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? R.string.wp_appointment_arrival_permissions_activity_location_error_android_precise : R.string.wp_appointment_arrival_permissions_activity_location_error_android, false, new epic.mychart.android.library.utilities.PermissionUtil.PermissionResultListener() {
            @Override
            public void onPermissionGranted() {
                // Every permission outcome re-reads the status, because any of them can change
                // which location indicators apply.
                updateLocationCard(false);
            }
            @Override
            public void onPermissionDenied() {
                updateLocationCard(false);
            }
            @Override
            public void onPermissionDeniedPermanently() {
                updateLocationCard(false);
            }
            @Override
            public void onServiceDisabled() {
                // The permission flow found the location service off, so the request moves on to
                // the service resolution path.
                resolveLocationSettings();
            }
        });
    }

    /**
     * Applies custom branding to the views.
     * @param view The view containing the views to customize the branding of
     */
    private void applyBrandingColors(View view) {
        // Branding applies only when the arguments carry a user context with an organization and
        // theme; otherwise the layout's default colors stay.
        if (getUserContext() != null && getUserContext().getOrganization() != null) {
            IPETheme theme = getUserContext().getOrganization().getTheme();
            if (theme != null) {
                UiUtil.colorifyDrawable(bluetoothImageView.getDrawable(), theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
                UiUtil.colorifyDrawable(exactAlarmImageView.getDrawable(), theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
                UiUtil.colorifyDrawable(locationImageView.getDrawable(), theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
                // The warning icon is set to black regardless of the theme, unlike the three card
                // images.
                alwaysPermissionWarningIcon.setColorFilter(Color.BLACK);
            }
        }
    }

    /**
     * Gets the user context.
     * @return The user context.
     */
    private @Nullable UserContext getUserContext() {
        // Returns null when the fragment was created without the bundle that newInstance attaches.
        if (getArguments() != null && getArguments().containsKey("userContext")) {
            return getArguments().getParcelable("userContext");
        }
        return null;
    }

    /**
     * Asks to turn on the location service. If the system needs to show a dialog for this,
     * the resolution is launched and the location card is updated with its result.
     */
    private void resolveLocationSettings() {
        // The flow stops early when the availability check returns false, and the card is not
        // refreshed in that case.
        if (!AccountSettingsApi.isLocationServiceAvailable(getContext(), true))
            return;
        // This subscribes the fragment to LocationFetcher; notifyArrivalSettingsChanged
        // unsubscribes it. Each outcome refreshes the card rather than acting on a location.
        LocationFetcher.getInstance(getContext()).observeLocation(this, new LocationResultCallback() {
            @Override
            public void onLocationServiceEnabled() {
                //service is now enabled
                updateLocationCard(false);
            }
            @Override
            public void onLocationServiceDisabled() {
                //service is still disabled
                updateLocationCard(false);
            }
            @Override
            public void onResolutionRequired(ResolvableApiException e) {
                //the system needs to show a dialog for location settings, so let's launch the intent
                try {
                    // The resolution dialog is launched through intentSenderLauncher, and its
                    // callback refreshes the location card when the dialog closes.
                    final IntentSenderRequest request = new IntentSenderRequest.Builder(e.getResolution().getIntentSender()).build();
                    intentSenderLauncher.launch(request);
                } catch (Exception ignored) {
                    //treat a failed launch as a still disabled service
                    onLocationServiceDisabled();
                }
            }
            // Received locations are ignored, because only the service state matters for this
            // screen.
            @Override
            public void onLocationReceived(Location location) {

            }
        });
    }

    /**
     * Updates the location card's texts and view visibility for the current permission status.
     */
    private void updateLocationCard(boolean initialLoad) {
        //first let's reset the states from the last update
        final LocationPermissionStatus prerequisiteStatus = LocationUtil.getLocationPermissionStatus(requireContext());
        // Every indicator and the button are hidden first, so nothing from the previous status
        // lingers. Each rule below then shows its own view independently, so several indicators
        // can be visible at once.
        alwaysPermissionWarningMessage.setText(textProvider.getLocationWarningText(requireContext(), prerequisiteStatus));
        turnOnLocationButton.setText(textProvider.getStatusButtonText(requireContext(), prerequisiteStatus));
        alwaysPermissionInstructionText.setVisibility(GONE);
        alwaysPermissionWarningContainer.setVisibility(GONE);
        locationConfirmationView.setVisibility(GONE);
        preciseConfirmationView.setVisibility(GONE);
        locationWarningView.setVisibility(GONE);
        preciseWarningView.setVisibility(GONE);
        turnOnLocationButton.setVisibility(GONE);
        //now apply the state rules
        if (textProvider.isPermissionPromptRequired(initialLoad, prerequisiteStatus)) alwaysPermissionInstructionText.setVisibility(VISIBLE);
        if (textProvider.isBackgroundPromptNeeded(initialLoad, prerequisiteStatus)) alwaysPermissionWarningContainer.setVisibility(VISIBLE);
        if (textProvider.isBackgroundLocationAllowed(requireContext(), initialLoad, prerequisiteStatus)) locationConfirmationView.setVisibility(VISIBLE);
        if (textProvider.isLocationPermissionMet(requireContext(), initialLoad, prerequisiteStatus)) preciseConfirmationView.setVisibility(VISIBLE);
        if (textProvider.needsBackgroundLocationPermission(requireContext(), initialLoad, prerequisiteStatus)) locationWarningView.setVisibility(VISIBLE);
        if (textProvider.needsLocationPermissionRequest(requireContext(), initialLoad, prerequisiteStatus)) preciseWarningView.setVisibility(VISIBLE);
        // The turn-on button is visible only while a prerequisite is unmet. Its label was set
        // above from the same status.
        if (textProvider.isPrerequisiteUnmet(prerequisiteStatus)) turnOnLocationButton.setVisibility(VISIBLE);
        updateEnableButton();
    }

    /**
     * The dialog is skipped when detached. Each LearnMoreType value has its own case, so the empty
     * default message is always replaced.
     */
    private void showLearnMoreDialog(LearnMoreType type) {
        final Context c = getContext();
        if (c == null)
            return;
        String message = "";
        switch (type) {
            case BLUETOOTH:
                message = textProvider.getBluetoothLearnMoreText(requireContext());
                break;
            case EXACT_ALARM:
                message = textProvider.getExactAlarmLearnMoreText(requireContext());
                break;
            case LOCATION:
                message = textProvider.getLocationLearnMoreText(requireContext());
                break;
        }
        // The alert is built with the user context for theming and gets a single OK button. It is
        // shown only through the component host.
        final AlertUtil.AlertDialogFragment fragment = AlertUtil.makeAlertFragment(c, getUserContext(), null, message, true);
        fragment.addOKButton(c, null);
        if (componentHost != null)
            componentHost.launchComponentFragment(fragment, NavigationType.ALERT);
    }

    /**
     * If the activity is gone, nothing is recorded or finished. For an AppCompatActivity, the
     * enable choice is handed to AppointmentLocationHelper before the activity is finished.
     */
    private void finishHost(boolean enable) {
        final Activity activity = getActivity();
        if (activity == null)
            return;
        if (activity instanceof AppCompatActivity) {
            AppointmentLocationHelper.setArrivalEnabled((AppCompatActivity) activity, enable);
        }
        activity.finish();
    }
}
