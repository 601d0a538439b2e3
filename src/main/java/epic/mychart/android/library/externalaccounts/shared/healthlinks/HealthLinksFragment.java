/*
 * Runs the screen where a patient links a health-data source, chooses which data-type rows sync,
 * and starts manual or scheduled syncs, with a Health Connect path and a Google Fit path for every
 * other source. onCreate reads the starting workflow, builds a HealthDataSyncScheduler and starts
 * loading account info. The two AccountInfoListeners call applyLoadedAccount, which continues only
 * after both loads finish and then routes into refreshLinkState, either directly or through a
 * disconnect prompt. refreshLinkState rebuilds rows and views and, depending on sourceWorkflow,
 * starts Google sign-in or the Health Connect permission contract. Those results flow into
 * refreshSource and refreshLinkUi, which link or unlink the device on the server and schedule
 * background sync from buildSyncBundle. enabledRowIds and disabledRowIds are the row state that
 * every one of these paths reads and writes.
 */
package epic.mychart.android.library.externalaccounts.shared.healthlinks;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.health.connect.client.HealthConnectClient;
import androidx.health.connect.client.PermissionController;
import androidx.health.connect.client.permission.HealthPermission;

import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.permissions.IOnProminentDisclosuresCompleted;
import com.brivitra.patientengagement.core.permissions.PermissionProminentDisclosure;
import com.brivitra.patientengagement.core.permissions.PermissionUtil;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.ui.buttons.CoreButtonSet;
import com.brivitra.patientengagement.core.utilities.AuditUtil;
import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.util.ArrayUtils;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.ErrorInfo;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.dialogs.AlertDialogHelper;
import epic.mychart.android.library.externalaccounts.googlefit.GoogleFitAccessToken;
import epic.mychart.android.library.externalaccounts.googlefit.GoogleFitHelper;
import epic.mychart.android.library.externalaccounts.googlefit.GoogleFitScope;
import epic.mychart.android.library.externalaccounts.healthconnect.HealthConnectUtils;
import epic.mychart.android.library.externalaccounts.shared.enums.FlowsheetReadingsSyncResult;
import epic.mychart.android.library.externalaccounts.shared.healthdata.HealthDataSyncScheduler;
import epic.mychart.android.library.externalaccounts.shared.healthdata.HealthDataSyncService;
import epic.mychart.android.library.externalaccounts.shared.healthdata.HealthDataSyncTask;
import epic.mychart.android.library.externalaccounts.shared.healthlinks.HealthLinksActivity.SourceWorkflow;
import epic.mychart.android.library.externalaccounts.shared.interfaces.AccountActionListener;
import epic.mychart.android.library.externalaccounts.shared.interfaces.AccountInfoListener;
import epic.mychart.android.library.externalaccounts.shared.interfaces.AccountLinkCallback;
import epic.mychart.android.library.externalaccounts.shared.interfaces.SyncCallback;
import epic.mychart.android.library.externalaccounts.shared.models.ExternalAccountInfo;
import epic.mychart.android.library.externalaccounts.shared.models.LinkedDevice;
import epic.mychart.android.library.externalaccounts.shared.supportclasses.DataTypeLabels;
import epic.mychart.android.library.externalaccounts.shared.supportclasses.ExternalAccountManager;
import epic.mychart.android.library.externalaccounts.shared.supportclasses.ExternalAccountRegistry;
import epic.mychart.android.library.fragments.MyChartFragment;
import epic.mychart.android.library.general.AuditEntry;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.general.MyChartDeepLink;
import epic.mychart.android.library.general.MyChartSession;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.trackmyhealth.enums.FlowsheetReadingExternalSource;
import epic.mychart.android.library.trackmyhealth.supportclasses.FlowsheetHelper;
import epic.mychart.android.library.utilities.ActivityUtils;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.PreferenceStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kotlin.reflect.KClass;

public class HealthLinksFragment extends MyChartFragment {
    /**
     * Suffix of the per-user preference flag read by isFirstLinkPrompt. It defaults to true, and
     * the first read stores false, so the first-link alert can fire only once per key prefix.
     */
    private static final String KEY_ALREADY_FIRST_TIME = "epic.mychart.android.library.healthlinks.HealthLinksFragment#KEY_SHOW_FIRST_TIME_PROMPT";
    /**
     * Result extra set to true only after a manual sync reports SUCCESS, so the caller knows to
     * reload readings.
     */
    static final String KEY_RELOAD_READINGS = "epic.mychart.android.library.healthlinks.HealthLinksFragment#KEY_RELOAD_READINGS";
    /**
     * Result extra holding 1 after a device link succeeds and -1 after the current device is
     * unlinked on the server.
     */
    static final String KEY_CONNECTION_STATUS = "epic.mychart.android.library.healthlinks.HealthLinksFragment#KEY_CONNECTION_STATUS";

    /**
     * The request codes only need to differ from each other; onActivityResult dispatches on them
     * to tell the sign-in, install or update, onboarding and settings screens apart.
     */
    private static final int REQUEST_CODE_SIGN_IN = 1979;
    private static final int REQUEST_CODE_HEALTH_CONNECT = 2023;
    /**
     * Also the code that launchOnboarding passes to the deep link launcher; a RESULT_OK under it
     * switches the workflow to HEALTH_CONNECT_ONBOARDING.
     */
    public static final int REQUEST_CODE_HEALTH_CONNECT_ONBOARDING = 9791;
    private static final int REQUEST_CODE_HEALTH_CONNECT_SETTINGS = 7783;

    /**
     * Argument key written by newInstance and read back in onCreate, where SourceWorkflow.getEnum
     * turns the string into the starting workflow.
     */
    private static final String BUNDLE_KEY_SOURCE_WORKFLOW = "extras_health_links_source_workflow";

    /**
     * Built by configureGoogleSignIn, which refreshLinkState calls only when the source is Google
     * Fit. startSignIn, revokeGoogleAccess and reconnectAccount use it on the Google Fit path, so
     * that setup must run before them.
     */
    private GoogleSignInClient googleSignInClient;
    /**
     * Email of the signed-in Google account. Once linked, refreshLinkUi shows it in place of the
     * source name; clearSyncState resets it.
     */
    private String accountEmail = "";
    /**
     * Google Fit refresh token from fetchAccessToken. When it is blank, it is reloaded from
     * syncSettings before a sync or a save. buildSyncBundle includes it only for Google Fit.
     */
    private String refreshToken = "";
    private String accessToken = "";
    /**
     * Access token expiry from fetchAccessToken, stored together with the access token once a
     * linked id exists; 0 means no token is held.
     */
    private long tokenExpiry = 0L;
    private String clientId = "";
    private String clientSecret = "";
    /**
     * Server id of this device's link. Blank or null means no link yet, which makes refreshLinkUi
     * call linkDeviceBySource. Several methods fill it lazily from syncSettings.getLinkedId before
     * using it.
     */
    private String linkedId;
    private String orgId = "";
    private String wprId = "";
    /**
     * Mirrors the data switch; it is saved into the sync bundle as 1 or 0 and passed to manual
     * syncs.
     */
    private boolean wifiOnly;
    /**
     * Active source. setDataSource replaces it and broadcasts the change; isHealthConnect sends
     * every other value down the Google Fit path.
     */
    private FlowsheetReadingExternalSource source;

    /**
     * Persisted link and schedule state: active link, saved enabled and disabled rows, refresh
     * token, linked id and the scheduled job.
     */
    private HealthDataSyncScheduler syncSettings;
    private View loadingView;
    private View contentRoot;

    // Google Fit account view
    private View googleFitContainer;

    // Health Connect link view
    private CoreButton linkButton;

    // Data source devices view
    private TextView checkPermissionsHelpText;
    private View dataSwitchRoot;
    private TextView helpText;
    private ImageView connectingImage;
    private CoreButtonSet connectedButtonSet;
    private CoreButton launchHealthConnectButton;
    private CoreButton disconnectButton;
    private ImageView deviceImage;
    private TextView syncSourceText;
    private SwitchCompat dataSwitch;

    // Available rows view
    private LinearLayout onboardingBanner;
    private LinearLayout availableRowsRoot;
    private TextView availableRowsHeader;
    private LinearLayout availableRows;
    /**
     * Maps row ids to subtitle and switch views, rebuilt from scratch by each renderDataTypeRows
     * call. Health Connect rows get no switch entry.
     */
    private final Map<Integer, TextView> subtitleViews = new HashMap<>();
    private final Map<Integer, SwitchCompat> rowSwitches = new HashMap<>();
    /**
     * Every row the account offers. A row may be in enabledRowIds, in disabledRowIds or in
     * neither; rows in neither are the undecided ones that requestHealthConnectPermissions asks
     * for.
     */
    private final Set<Integer> allRowIds = new HashSet<>();
    private final Set<Integer> enabledRowIds = new HashSet<>();
    private final Set<Integer> disabledRowIds = new HashSet<>();

    /**
     * Google scopes seen at the previous sign-in. handleSignInAccount compares the new account's
     * scopes with this set to find newly granted ones, then replaces it.
     */
    private final Set<Scope> grantedScopes = new HashSet<>();

    // Linked devices view
    private TextView lastSyncText;
    private LinearLayout linkedDevicesRoot;
    private TextView linkedDevicesHeader;

    private ProgressBar loadingProgress;
    private TextView loadingMessage;

    /**
     * Starting workflow, from the arguments or an activity result. refreshLinkState acts on it,
     * and most of its branches reset it to OTHER so the action runs once.
     */
    private SourceWorkflow sourceWorkflow = SourceWorkflow.OTHER;
    /**
     * Pending alert chosen by setPostLinkingAlert; showPostLinkingAlert displays it when its
     * conditions hold and then resets it to NONE.
     */
    private PostLinkingAlertType postLinkingAlert = PostLinkingAlertType.NONE;
    /**
     * Cached link state written by updateLinkedUi. The options menu adds the sync item only while
     * it is true, and updateHelpText hides the help text while it is true.
     */
    private boolean linked = false;
    /**
     * Single result intent shared by every path, so extras from link, unlink and sync accumulate
     * and each setResult call sends all of them.
     */
    private final Intent resultIntent = new Intent();

    /**
     * Set by resetSource so that switchSource starts a new sign-in after the unlink finishes.
     * While it is set, refreshLinkUi leaves the source and link buttons alone.
     */
    private boolean pendingSourceSwitch;

    private enum PostLinkingAlertType {
        NONE,
        FIRST_LINK,
        HEALTH_CONNECT_ONBOARDING
    }

    /**
     * applyLoadedAccount waits for both flags. healthConnectLoaded starts true and is cleared only
     * when loadExternalAccount also fetches the Health Connect account.
     */
    private boolean accountLoaded = false;
    private boolean healthConnectLoaded = true;
    /**
     * Blocks a second syncNow start until a sync callback clears it. It also selects the
     * accessibility description of the link container.
     */
    private boolean syncing;
    /**
     * Set true after a new device link and false once a manual sync finishes or stops; the host
     * reads it through isSyncCompleted.
     */
    private boolean syncCompleted;
    /**
     * Created lazily in requestHealthConnectPermissions and reused by requestBackgroundAccess.
     */
    private HealthConnectClient healthConnectClient;
    /**
     * Both launchers are registered in onCreate with the same Health Connect permission contract;
     * each callback receives the set of granted permission strings.
     */
    private ActivityResultLauncher<Set<String>> permissionLauncher;
    private ActivityResultCallback<Set<String>> permissionCallback;
    private ActivityResultLauncher<Set<String>> backgroundPermissionLauncher;
    private ActivityResultCallback<Set<String>> backgroundPermissionCallback;

    /**
     * Callback for the active source's account info. A failure shows the load error; success marks
     * the account loaded and tries to continue.
     */
    private final AccountInfoListener accountLoadListener = new AccountInfoListener() {
        @Override
        public void onFailed(ErrorInfo errorInfo) {
            showLoadError();
        }

        @Override
        public void onLoaded() {
            accountLoaded = true;
            applyLoadedAccount();
        }
    };

    /**
     * A failed Health Connect lookup is treated like a successful one, so it never blocks
     * applyLoadedAccount, which then reads whatever the registry holds.
     */
    private final AccountInfoListener healthConnectLoadListener = new AccountInfoListener() {
        @Override
        public void onFailed(ErrorInfo errorInfo) {
            onLoaded();
        }

        @Override
        public void onLoaded() {
            healthConnectLoaded = true;
            applyLoadedAccount();
        }
    };

    /**
     * Routes returning screens by request code; nothing runs if the fragment is no longer
     * attached.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (requestCode == REQUEST_CODE_SIGN_IN) {
            handleSignInTask(activity, GoogleSignIn.getSignedInAccountFromIntent(data));
        } else if (requestCode == REQUEST_CODE_HEALTH_CONNECT) {
            // Returning from install or update refreshes the unlinked buttons with the new SDK
            // status. Permissions are requested only if Health Connect is now available.
            updateLinkedUi(activity, false);
            if (HealthConnectUtils.getSdkStatus(activity) == HealthConnectUtils.HealthConnectSdkStatus.AVAILABLE) {
                requestHealthConnectPermissions();
            }
        } else if (requestCode == REQUEST_CODE_HEALTH_CONNECT_SETTINGS) {
            // The user may have changed grants in Health Connect settings, so permissions are
            // requested again to pick up the current set.
            requestHealthConnectPermissions();
        } else if (requestCode == REQUEST_CODE_HEALTH_CONNECT_ONBOARDING) {
            if (resultCode == Activity.RESULT_OK) {
                // Onboarding finished, continue with the Health Connect workflow
                sourceWorkflow = SourceWorkflow.HEALTH_CONNECT_ONBOARDING;
                refreshLinkState();
            } else {
                // Onboarding cancelled so handle disconnect prompt
                handleDisconnectPrompt(activity);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets onCreateOptionsMenu add the sync-now item.
        setHasOptionsMenu(true);

        // One contract object serves both launchers.
        ActivityResultContract<Set<String>, Set<String>> contract =
                PermissionController.createRequestPermissionResultContract();
        // Granted Health Connect permissions arrive here. Before a link exists, an empty set means
        // nothing was granted: a dialog offers Health Connect settings, and dismissing it still
        // applies the empty set. Once a link exists, the callback also decides whether to ask for
        // background access.
        permissionCallback = permissions -> {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }

            if (!syncSettings.hasActiveLink()) {
                if (permissions.isEmpty()) {
                    AlertDialogHelper.showDismissDialog(activity,
                            getString(R.string.wp_health_links_permissions_denied_title, getSourceName()),
                            getString(R.string.wp_health_links_permissions_denied_message, getSourceName(),
                                    getString(R.string.wp_launch_health_connect_button)),
                            null,
                            new AlertDialogHelper.DialogDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    handleGrantedPermissions(permissions, activity, false);
                                }

                                @Override
                                public void onButtonClick(@NonNull DialogInterface dialog, int which) {
                                    // Launch Health Connect settings to resolve missing permissions
                                    MyChartDeepLink deepLink = DeepLinkManager.buildDeepLink("epichttp://",
                                            DeepLinkFeatureIdentifier.HEALTH_CONNECT_SETTINGS, null);
                                    DeepLinkManager.launchDeepLink(activity, deepLink, REQUEST_CODE_HEALTH_CONNECT_SETTINGS, HealthLinksFragment.this);
                                }
                            });
                } else {
                    // Some permissions were granted, so rows are updated and the link UI refreshed
                    // before the background access check, which shows the post-link alert or asks
                    // for more access.
                    handleGrantedPermissions(permissions, activity, false);
                    checkHealthConnectAccess();
                }
            } else {
                // Background access is needed only when some row is enabled and the status was
                // never decided. For example, enabled rows with status UNKNOWN give
                // needsBackgroundAccess true, so the post-link alert is held back and the
                // disclosure flow runs instead.
                boolean needsBackgroundAccess = !enabledRowIds.isEmpty() && HealthConnectUtils.getBackgroundAccessStatus() == IMyChartRefComponentAPI.HealthConnectBackgroundAccessStatus.UNKNOWN;
                boolean skipBackgroundSync = !needsBackgroundAccess;
                handleGrantedPermissions(permissions, activity, skipBackgroundSync);
                if (needsBackgroundAccess) {
                    requestBackgroundAccess();
                }
            }
        };

        // Launchers have to be registered while the fragment is being created, which is why both
        // are set up here rather than when permissions are requested.
        permissionLauncher = registerForActivityResult(contract, permissionCallback);

        // Result of the background-read request. An empty set is recorded as PERMISSION_DECLINED
        // and explained in a dialog. Any grant is recorded as GRANTED and releases the pending
        // post-link alert.
        backgroundPermissionCallback = permissions -> {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            if (permissions.isEmpty()) {
                ActivityUtils.logAudit(new AuditEntry(AuditUtil.LogType.PatientEnteredFlowsheet,
                        AuditUtil.CommandActionType.Put,
                        "Declined Health Connect background access permission"));
                HealthConnectUtils.setBackgroundAccessStatus(IMyChartRefComponentAPI.HealthConnectBackgroundAccessStatus.PERMISSION_DECLINED);
                showPermissionDenied();
            } else {
                AuditUtil.logFeatureUse(AuditUtil.FeatureTrackingMetric.HEALTH_CONNECT_BACKGROUND_ACCESS_PERMISSION_GRANTED);
                ActivityUtils.logAudit(new AuditEntry(AuditUtil.LogType.PatientEnteredFlowsheet,
                        AuditUtil.CommandActionType.Put,
                        "Granted Health Connect background access permission"));
                HealthConnectUtils.setBackgroundAccessStatus(IMyChartRefComponentAPI.HealthConnectBackgroundAccessStatus.GRANTED);
                showPostLinkingAlert();
            }

            // Either outcome marks the host's feed as stale; the cast requires the host to be
            // HealthLinksActivity.
            HealthLinksActivity healthLinksActivity = (HealthLinksActivity) activity;
            healthLinksActivity.setFeedInvalidated(true);
        };
        backgroundPermissionLauncher = registerForActivityResult(contract, backgroundPermissionCallback);

        Bundle args = getArguments();
        if (args != null) {
            // Without arguments the workflow stays OTHER.
            sourceWorkflow = SourceWorkflow.getEnum(args.getString(BUNDLE_KEY_SOURCE_WORKFLOW));
        }

        Context context = getContext();
        // With no context, none of the account setup below runs.
        if (context == null) {
            return;
        }
        clientId = GoogleFitHelper.getClientId(context);
        clientSecret = GoogleFitHelper.getClientSecret(context);
        orgId = CustomStrings.getOrgId();
        MyChartPerson person = MyChartSession.getCurrentPerson();
        if (person != null) {
            wprId = person.accountId;
        }
        syncSettings = new HealthDataSyncScheduler(context);
        wifiOnly = syncSettings.isWifiOnly();
        // linked starts from the persisted link so the menu is right before any refresh.
        linked = syncSettings.hasActiveLink();
        // The active source is resolved from the stored settings before loading, since the account
        // lookup and the registry cache are both per source.
        source = HealthConnectUtils.getActiveSource(context, syncSettings);
        // If the registry already holds this source's account info, no fetch is needed and
        // onViewCreated can refresh immediately.
        accountLoaded = ExternalAccountRegistry.getAccountInfo(source) != null;
        // Starts the async fetch only when the info was not cached; the listeners then drive
        // applyLoadedAccount.
        loadExternalAccount();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // The sync item is inflated only while linked, and the findItem check keeps repeated menu
        // rebuilds from adding it twice.
        if (linked && menu.findItem(R.id.wp_health_links_sync_now) == null) {
            inflater.inflate(R.menu.wp_health_links_sync, menu);
        }

        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        UiUtil.applyThemeToMenuItems(getContext(), menu, theme);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.wp_health_links, container, false);
        loadingView = root.findViewById(R.id.wp_health_links_loading_view);
        loadingMessage = loadingView.findViewById(R.id.wp_loading_message);
        loadingProgress = loadingView.findViewById(R.id.Loading_Progress);
        contentRoot = root.findViewById(R.id.wp_health_links_root);
        // While account info is still loading, the spinner replaces the content;
        // applyLoadedAccount or showLoadError changes this later.
        if (!accountLoaded) {
            showLoading();
        }

        // The click handlers below capture this activity.
        FragmentActivity activity = requireActivity();

        googleFitContainer = root.findViewById(R.id.wp_google_fit_connection_container);
        helpText = root.findViewById(R.id.wp_health_links_help_text_view);
        linkButton = root.findViewById(R.id.wp_link_health_connect_button);
        connectedButtonSet = root.findViewById(R.id.wp_health_links_connected_button_set);
        launchHealthConnectButton = root.findViewById(R.id.wp_launch_health_connect_button);
        disconnectButton = root.findViewById(R.id.wp_health_links_disconnect_button);
        deviceImage = root.findViewById(R.id.wp_health_links_device);
        connectingImage = root.findViewById(R.id.wp_google_mychart_connecting);
        syncSourceText = root.findViewById(R.id.wp_health_data_sync_source);

        // The Google Fit card and the Health Connect link button both go through
        // confirmAccountOverride, which may first warn about an existing connection.
        googleFitContainer.setOnClickListener(v -> confirmAccountOverride(activity));

        linkButton.setOnClickListener(view -> confirmAccountOverride(activity));

        launchHealthConnectButton.setOnClickListener(view -> {
            MyChartDeepLink deepLink = DeepLinkManager.buildDeepLink("epichttp://",
                    DeepLinkFeatureIdentifier.HEALTH_CONNECT_SETTINGS, null);
            DeepLinkManager.launchDeepLink(activity, deepLink, REQUEST_CODE_HEALTH_CONNECT_SETTINGS, HealthLinksFragment.this);
        });

        disconnectButton.setOnClickListener(view -> confirmDisconnectAccount(activity));

        // The connecting arrow image is flipped on both axes in right-to-left locales.
        if (LocaleUtil.isRightToLeft(getContext())) {
            connectingImage.setScaleX(-1f);
            connectingImage.setScaleY(-1f);
        }

        // Connected account info
        TextView patientName = root.findViewById(R.id.wp_patient_nickname);
        // Falls back to a new session object when there is no current person, so getNickname is
        // always called on an object.
        MyChartPerson person = Optional.ofNullable(MyChartSession.getCurrentPerson())
                .orElse(new MyChartSession());
        patientName.setText(person.getNickname());

        // Data switch info
        dataSwitchRoot = root.findViewById(R.id.wp_data_switch_root);
        View dataSwitchContainer = root.findViewById(R.id.wp_data_switch_container);
        dataSwitch = root.findViewById(R.id.wp_data_switch);
        dataSwitch.setChecked(wifiOnly);
        // A tap anywhere on the row flips the switch. wifiOnly is taken from the new state, and
        // saveSelection reschedules the background sync with it.
        dataSwitchContainer.setOnClickListener(view -> {
            wifiOnly = !dataSwitch.isChecked();
            dataSwitch.setChecked(wifiOnly);
            saveSelection();
        });

        onboardingBanner = root.findViewById(R.id.wp_health_connect_onboarding_banner);
        CoreButton onboardingButton = root.findViewById(R.id.wp_health_links_launch_onboarding_button);
        onboardingButton.setOnClickListener(view -> launchOnboarding());

        final String activityName = MyChartManager.getApplicationName(activity);
        TextView onboardingTitle = root.findViewById(R.id.wp_health_connect_onboarding_banner_title);
        onboardingTitle.setText(getString(R.string.wp_health_connect_onboarding_banner_title, activityName));

        // Available rows info
        availableRowsRoot = root.findViewById(R.id.wp_health_links_available_rows_root);
        availableRowsHeader = root.findViewById(R.id.wp_health_links_available_rows_header);
        availableRows = root.findViewById(R.id.wp_health_links_available_rows);
        checkPermissionsHelpText = root.findViewById(R.id.wp_health_links_check_permissions_help_text);
        checkPermissionsHelpText.setText(getString(R.string.wp_health_links_check_permissions_help_text, activityName,
                getString(R.string.wp_health_connect_name)));

        // Latest sync info
        lastSyncText = root.findViewById(R.id.wp_health_links_last_sync);

        // Linked devices info
        linkedDevicesRoot = root.findViewById(R.id.wp_health_links_linked_devices_root);
        linkedDevicesHeader = root.findViewById(R.id.wp_health_links_linked_devices_header);

        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            root.setBackgroundColor(theme.getBrandedColor(activity, IPETheme.BrandedColor.BACKGROUND_COLOR));
            availableRowsHeader.setTextColor(theme.getBrandedColor(activity, IPETheme.BrandedColor.HEADER_TEXT_COLOR));
            linkedDevicesHeader.setTextColor(theme.getBrandedColor(activity, IPETheme.BrandedColor.HEADER_TEXT_COLOR));
            onboardingBanner.setBackgroundColor(theme.getBrandedColor(activity, IPETheme.BrandedColor.INFORMATIONAL_BACKGROUND_COLOR));
        }

        View linkContainer = root.findViewById(R.id.wp_health_links_link_container);
        linkContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        // The spoken description is built each time accessibility asks for it, so it reflects
        // whether a sync is running at that moment.
        ViewCompat.setAccessibilityDelegate(linkContainer, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (syncing) {
                    info.setContentDescription(getString(R.string.wp_health_links_acc_healthapp_is_syncing, activityName, getSourceName()));
                } else {
                    info.setContentDescription(
                            getString(R.string.wp_health_links_acc_healthapp_sync, activityName, getSourceName()));
                }
            }
        });

        return root;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // A sync started from the menu is not launched, so results appear in a snackbar or dialog
        // and the activity stays open.
        if (item.getItemId() == R.id.wp_health_links_sync_now) {
            syncNow(false);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // If account info is still loading, applyLoadedAccount performs the refresh once both
        // loads finish.
        if (!accountLoaded) {
            return;
        }
        refreshLinkState();
    }

    public boolean isSyncCompleted() {
        return syncCompleted;
    }

    /**
     * The only way to pass the starting workflow; onCreate reads it back.
     */
    public static HealthLinksFragment newInstance(SourceWorkflow sourceWorkflow) {
        HealthLinksFragment fragment = new HealthLinksFragment();
        Bundle args = new Bundle();
        args.putString(BUNDLE_KEY_SOURCE_WORKFLOW, sourceWorkflow.getValue());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Unlinks whichever source is active at call time.
     */
    private void unlinkCurrentSource(Activity activity) {
        unlinkSource(activity, source);
    }

    /**
     * Applies a Health Connect permission result. Rows with a granted read permission become
     * enabled, and other rows not already enabled become disabled. The screen is then shown as
     * linked to Health Connect without scheduling a sync here. The boolean is passed on as
     * refreshLinkUi's triggerPostAlert.
     */
    private void handleGrantedPermissions(@NonNull Set<String> granted, Activity activity, boolean skipBackgroundSync) {
        applyGrantedPermissions(granted, true);
        refreshLinkUi(activity, true, false, FlowsheetReadingExternalSource.HEALTH_CONNECT, skipBackgroundSync);
    }

    /**
     * The row sets must be rebuilt before the rows are rendered from them.
     */
    private void reloadRows(Activity activity) {
        loadRowSelections();
        renderDataTypeRows(activity);
    }

    /**
     * Returns null when no row is disabled, not an empty array.
     */
    private int[] getDisabledRowIds() {
        return toIntArray(disabledRowIds);
    }

    /**
     * Replaces the active source and tells local listeners through a broadcast that carries the
     * source's numeric value as a string.
     */
    private void setDataSource(@NonNull Context context, @NonNull FlowsheetReadingExternalSource source) {
        this.source = source;
        Intent intent = new Intent("UPDATE_DEVICE_PLATFORM");
        intent.putExtra("devicePlatform", String.valueOf(this.source.getValue()));
        BroadcastManager.sendLocalBroadcast(context, intent);
    }

    /**
     * A revoke that fails with SIGN_IN_REQUIRED means no account was signed in, and it is handled
     * like success: tokens are cleared and Google Fit is shown unlinked. Any other failure keeps
     * the link and just shows the content again.
     */
    private void revokeGoogleAccess(Activity activity) {
        googleSignInClient.revokeAccess()
                .addOnCompleteListener(activity, task -> {
                    ApiException exception = (ApiException) task.getException();
                    if (!task.isSuccessful() && exception != null && exception.getStatus().getStatusCode() != GoogleSignInStatusCodes.SIGN_IN_REQUIRED) {
                        // Access could not be revoked, so keep the current link
                        contentRoot.setVisibility(View.VISIBLE);
                    } else {
                        clearSyncState();
                        switchSource(activity, FlowsheetReadingExternalSource.GOOGLE_FIT);
                    }
                });
    }

    /**
     * Explains that background access was declined. Dismissing the dialog releases the pending
     * post-link alert; the button itself adds no action.
     */
    private void showPermissionDenied() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        AlertDialogHelper.showDismissDialog(activity,
                getString(R.string.wp_health_links_background_access_permission_denied_title),
                getString(R.string.wp_health_links_background_access_permission_denied_message,
                        MyChartManager.getApplicationName(activity), getString(R.string.wp_health_connect_name), getString(R.string.wp_launch_health_connect_button)),
                null,
                new AlertDialogHelper.DialogDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        showPostLinkingAlert();
                    }

                    @Override
                    public void onButtonClick(@NonNull DialogInterface dialog, int which) {
                    }
                });
    }

    /**
     * Rebuilds the data-type list. It clears the view maps and old rows, then adds one row for
     * each supported row id that has an icon. Rows skipped for a missing icon get no subtitle, so
     * updateLatestReadings leaves them alone too.
     */
    private void renderDataTypeRows(Activity activity) {
        subtitleViews.clear();
        rowSwitches.clear();
        availableRows.removeAllViews();

        LayoutInflater inflater = activity.getLayoutInflater();
        // filterSupportedRows drops rows the device cannot provide. getSourceRowIds returns an
        // empty array, never null, when the account has no rows.
        for (int rowId : HealthConnectUtils.filterSupportedRows(activity, getSourceRowIds())) {
            int iconRes = DataTypeLabels.getIconRes(rowId);
            if (iconRes == 0) {
                continue;
            }

            LinearLayout rowView = (LinearLayout) inflater.inflate(R.layout.wp_health_links_data_type_cell, availableRows, false);
            ImageView icon = rowView.findViewById(R.id.wp_health_links_data_type_image);
            icon.setImageResource(iconRes);

            TextView title = rowView.findViewById(R.id.wp_health_links_data_type_title);
            String rowName = DataTypeLabels.getLabel(rowId, activity);
            // Row 32007 is titled with the blood pressure link name instead of its own
            // DataTypeLabels label.
            if (rowId == 32007) {
                // This row is shown with the blood pressure link label
                rowName = activity.getString(R.string.wp_trackmyhealth_link_row_name_blood_pressure);
            }
            title.setText(rowName);

            TextView subtitle = rowView.findViewById(R.id.wp_health_links_data_type_subtitle);
            subtitleViews.put(rowId, subtitle);

            SwitchCompat enableSwitch = rowView.findViewById(R.id.wp_health_links_data_type_switch);
            // Health Connect rows have no switch; their state comes from the permissions granted
            // in Health Connect.
            if (isHealthConnect()) {
                enableSwitch.setVisibility(View.GONE);
            } else {
                enableSwitch.setChecked(enabledRowIds.contains(rowId));
                rowSwitches.put(rowId, enableSwitch);
                // The handler does nothing for rows with no Google Fit scope, when no Google
                // account is signed in, or when there is no current web server.
                rowView.setOnClickListener(view -> {
                    GoogleFitScope scopeEnum = DataTypeLabels.getGoogleFitScope(rowId);
                    if (scopeEnum == null) {
                        return;
                    }

                    GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
                    if (account == null || WebServer.currentWebServer == null) {
                        return;
                    }

                    // The switch is flipped before the checks below, so a later cancel in
                    // ReconnectDialogListener has to turn it off again.
                    boolean enabled = enableSwitch.isChecked();
                    enableSwitch.setChecked(!enabled);
                    if (!enabled) {
                        // Turning on a row whose scope the account lacks asks to reconnect instead
                        // of enabling it. Turning on a row that has its scope, or turning any row
                        // off, saves the change and reschedules sync.
                        if (!GoogleSignIn.hasPermissions(account, scopeEnum.getScope())) {
                            Object[] args = new Object[]{
                                    MyChartManager.getApplicationName(activity),
                                    DataTypeLabels.getLabel(rowId, activity),
                                    WebServer.currentWebServer.getMyChartBrandName()
                            };
                            AlertDialogHelper.showConfirmDialog(activity,
                                    activity.getString(R.string.wp_google_fit_missing_permissions_title),
                                    activity.getString(R.string.wp_google_fit_missing_permissions_message, args),
                                    null, null,
                                    new ReconnectDialogListener(HealthLinksFragment.this, activity, enableSwitch));
                        } else {
                            enableRow(rowId);
                        }
                    } else {
                        disableRow(rowId);
                    }
                });
            }

            // A stored time of 0 or less means no reading yet, so the subtitle keeps its layout
            // text. This uses the DATETIME format, while updateLatestReadings uses
            // MEDIUM_DATE_AND_TIME.
            long lastReadingDateTime = HealthDataSyncTask.getLastReadingTime(linkedId, rowId);
            if (lastReadingDateTime > 0) {
                Object[] args = new Object[]{
                        DateUtil.formatDateTime(activity, new Date(lastReadingDateTime),
                                DateUtil.DateFormatType.DATETIME)};
                subtitle.setText(getString(R.string.wp_health_links_enabled_row_text_latest_reading_date_time, args));
            }

            availableRows.addView(rowView);
        }
    }

    /**
     * Enables rows 32007, 32008 and 32105 as one group and is the counterpart of
     * disableSpecialRows; enableRow calls it for the combined blood pressure row.
     */
    private void disableSpecialRowsOrEnable() {
        enabledRowIds.add(32007);
        enabledRowIds.add(32008);
        enabledRowIds.add(32105);
        disabledRowIds.remove(32007);
        disabledRowIds.remove(32008);
        disabledRowIds.remove(32105);
    }

    /**
     * Shows the disconnect prompt only when the source is marked linked. Leave-as-is removes the
     * preference under the source's sync-status key, and the positive button sets
     * JOB_SCHEDULER_DISCONNECT. The dismiss handler refreshes in both cases, so the chosen
     * workflow is acted on there.
     */
    private void handleDisconnectPrompt(Activity activity) {
        if (syncSettings.isSourceLinked(source)) {
            FlowsheetHelper.showDisconnectPrompt(activity, source, new AlertDialogHelper.AlertDialogListener() {
                @Override
                public void onNegativeClick(@NonNull DialogInterface dialog, int which) {
                    PreferenceStore.remove(FlowsheetHelper.getPreferenceKey(source));
                }

                @Override
                public void onPositiveClick(@NonNull DialogInterface dialog, int which) {
                    sourceWorkflow = SourceWorkflow.JOB_SCHEDULER_DISCONNECT;
                }

                @Override
                public void onDismiss(@NonNull DialogInterface dialog) {
                    refreshLinkState();
                }
            });
        } else {
            refreshLinkState();
        }
    }

    /**
     * Onboarding takes priority and is consumed here. Otherwise isFirstLinkPrompt, which clears
     * its flag as a side effect, decides on the first-link alert. If neither applies, any earlier
     * pending alert stays.
     */
    private void setPostLinkingAlert() {
        if (sourceWorkflow == SourceWorkflow.HEALTH_CONNECT_ONBOARDING) {
            sourceWorkflow = SourceWorkflow.OTHER;
            postLinkingAlert = PostLinkingAlertType.HEALTH_CONNECT_ONBOARDING;
        } else if (isFirstLinkPrompt()) {
            postLinkingAlert = PostLinkingAlertType.FIRST_LINK;
        }
    }

    private void showLoading() {
        loadingProgress.setVisibility(View.VISIBLE);
        loadingMessage.setText(R.string.wp_generic_loading_message);
        loadingView.setVisibility(View.VISIBLE);
        contentRoot.setVisibility(View.GONE);
    }

    /**
     * For FIRST_LINK on Health Connect, the message appears only once background access is
     * GRANTED. Otherwise nothing is shown, yet the alert is still reset to NONE and does not come
     * back.
     */
    private void showPostLinkingAlert() {
        switch (postLinkingAlert) {
            case NONE:
                return;
            case FIRST_LINK:
                if (!isHealthConnect() || HealthConnectUtils.getBackgroundAccessStatus() ==
                        IMyChartRefComponentAPI.HealthConnectBackgroundAccessStatus.GRANTED) {
                    String syncEnabledMessage = getString(R.string.wp_health_links_sync_enabled,
                            getString(R.string.wp_health_links_data_switch_text),
                            getSourceName());
                    AlertDialogHelper.showMessage(getContext(), syncEnabledMessage);
                }
                break;
            case HEALTH_CONNECT_ONBOARDING:
                String permissionsMessage = getString(R.string.wp_health_connect_app_permissions_google_fit_message);
                AlertDialogHelper.showMessage(getContext(), permissionsMessage);
        }
        postLinkingAlert = PostLinkingAlertType.NONE;
    }

    /**
     * Uses the same loading view as showLoading, but with a syncing message that names the source.
     */
    private void showSyncing() {
        loadingProgress.setVisibility(View.VISIBLE);
        loadingMessage.setText(getString(R.string.wp_health_links_syncing, getSourceName()));
        loadingView.setVisibility(View.VISIBLE);
        contentRoot.setVisibility(View.GONE);
    }

    /**
     * Schedules the background job with a bundle built from the current fields; nothing is
     * scheduled when the registry has no account for the source.
     */
    private void scheduleSync() {
        ExternalAccountInfo accountInfo = ExternalAccountRegistry.getAccountInfo(source);
        if (accountInfo == null) {
            return;
        }
        PersistableBundle extras = buildSyncBundle(accountInfo);

        syncSettings.schedule(extras);
    }

    private void refreshDataViews() {
        updateLatestReadings();
        updateLastSyncText();
    }

    /**
     * Switches the card between the Health Connect layout and the Google Fit layout. For Google
     * Fit, the onboarding banner appears only if a linked Health Connect account is in the
     * registry; otherwise its visibility is left as it was.
     */
    private void updateSourceViews() {
        syncSourceText.setText(getSourceName());
        availableRowsHeader.setText(getString(R.string.wp_health_links_enabled_rows_header, getSourceName()));

        if (isHealthConnect()) {
            connectedButtonSet.setVisibility(View.VISIBLE);
            googleFitContainer.setVisibility(View.GONE);
            deviceImage.setImageResource(R.drawable.wp_health_connect_device);
            checkPermissionsHelpText.setVisibility(View.VISIBLE);
            onboardingBanner.setVisibility(View.GONE);
        } else {
            googleFitContainer.setVisibility(View.VISIBLE);
            connectedButtonSet.setVisibility(View.GONE);
            deviceImage.setImageResource(R.drawable.wp_gft_device);
            checkPermissionsHelpText.setVisibility(View.GONE);

            ExternalAccountInfo accountInfo = ExternalAccountRegistry.getAccountInfo(FlowsheetReadingExternalSource.HEALTH_CONNECT);
            if (accountInfo != null && accountInfo.isLinked()) {
                onboardingBanner.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Help text is shown only when unlinked and account info is known; it is left untouched when
     * the context or the account info is missing.
     */
    private void updateHelpText() {
        if (linked) {
            helpText.setVisibility(View.GONE);
        } else {
            Context context = getContext();
            ExternalAccountInfo accountInfo = ExternalAccountRegistry.getAccountInfo(source);
            if (context == null || accountInfo == null) {
                return;
            }

            helpText.setText(getString(R.string.wp_health_links_help_text, MyChartManager.getApplicationName(context),
                    getSourceName()));
            helpText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the last sync time for linkedId, or hides the line when none is stored (a value of 0
     * or less).
     */
    private void updateLastSyncText() {
        Context context = getContext();
        if (context == null) {
            return;
        }

        long lastSyncTime = HealthDataSyncTask.getLastSyncTime(linkedId);
        if (lastSyncTime > 0) {
            Object[] args = new Object[]{DateUtil.formatDateTime(context, new Date(lastSyncTime),
                    DateUtil.DateFormatType.MEDIUM_DATE_AND_TIME)};
            String lastSyncText = getString(R.string.wp_health_links_last_sync_date_time_text, args);
            this.lastSyncText.setText(lastSyncText);
            this.lastSyncText.setVisibility(View.VISIBLE);
        } else {
            lastSyncText.setVisibility(View.GONE);
        }
    }

    /**
     * Refreshes subtitles after a sync using the existing subtitle views only, so
     * renderDataTypeRows must have run first.
     */
    private void updateLatestReadings() {
        Context context = getContext();
        if (context == null) {
            return;
        }

        for (int rowId : getSourceRowIds()) {
            TextView subtitle = subtitleViews.get(rowId);
            if (subtitle == null) {
                continue;
            }

            long lastReadingDateTime = HealthDataSyncTask.getLastReadingTime(linkedId, rowId);
            if (lastReadingDateTime > 0L) {
                Object[] args = new Object[]{
                        DateUtil.formatDateTime(context, new Date(lastReadingDateTime),
                                DateUtil.DateFormatType.MEDIUM_DATE_AND_TIME)};
                subtitle.setText(getString(R.string.wp_health_links_enabled_row_text_latest_reading_date_time, args));
            }
        }
    }

    /**
     * Brings the existing switches in line with enabledRowIds after scopes change, without
     * rebuilding the rows.
     */
    private void updateRowSwitches() {
        for (int rowId : rowSwitches.keySet()) {
            SwitchCompat enableSwitch = rowSwitches.get(rowId);
            if (enableSwitch != null) {
                enableSwitch.setChecked(enabledRowIds.contains(rowId));
            }
        }
    }

    private int[] getEnabledRowIds() {
        return toIntArray(enabledRowIds);
    }

    private Boolean isHealthConnect() {
        return source == FlowsheetReadingExternalSource.HEALTH_CONNECT;
    }

    /**
     * Returns the account's row ids after FlowsheetHelper.filterRowIds, or an empty array when
     * there is no account or it has no rows.
     */
    private int[] getSourceRowIds() {
        ExternalAccountInfo accountInfo = ExternalAccountRegistry.getAccountInfo(source);
        if (accountInfo == null) {
            return new int[0];
        }

        int[] rowIds = accountInfo.getRowIds();
        if (rowIds == null || rowIds.length == 0) {
            return new int[0];
        }

        return FlowsheetHelper.filterRowIds(rowIds);
    }

    /**
     * Returns an empty string while detached, so formatted strings can still be built.
     */
    private String getSourceName() {
        if (getContext() == null) {
            return "";
        }
        return HealthConnectUtils.getSourceDisplayName(getContext(), source);
    }

    /**
     * Decides what follows a Health Connect link. When background access is not needed or is
     * already GRANTED, the post-link alert shows. PERMISSION_DECLINED shows the denied dialog, and
     * every other status starts the disclosure and request flow.
     */
    private void checkHealthConnectAccess() {
        if (HealthConnectUtils.isBackgroundAccessNotNeeded()) {
            showPostLinkingAlert();
            return;
        }
        switch (HealthConnectUtils.getBackgroundAccessStatus()) {
            case GRANTED:
                showPostLinkingAlert();
                break;
            case PERMISSION_DECLINED:
                showPermissionDenied();
                break;
            default:
                requestBackgroundAccess();
        }
    }

    /**
     * Asks Health Connect only for rows that are neither enabled nor disabled. For example,
     * allRowIds {A, B, C} with A enabled and B disabled requests C alone. If the client cannot be
     * created, the method returns without asking.
     */
    private void requestHealthConnectPermissions() {
        if (healthConnectClient == null) {
            try {
                healthConnectClient = HealthConnectClient.getOrCreate(requireContext());
            } catch (Exception e) {
                return;
            }
        }
        Set<Integer> rowIdsToRequest = new HashSet<>();
        for (int rowId : allRowIds) {
            if (!enabledRowIds.contains(rowId) && !disabledRowIds.contains(rowId)) {
                rowIdsToRequest.add(rowId);
            }
        }
        HealthConnectUtils.requestPermissions(rowIdsToRequest, healthConnectClient, this, permissionLauncher, permissionCallback);
    }

    /**
     * The prominent disclosure comes first, and the system permission request runs only after the
     * user accepts it. Declining records PROMINENT_DISCLOSURE_DECLINED, marks the feed stale and
     * releases the post-link alert.
     */
    private void requestBackgroundAccess() {
        AuditUtil.logFeatureUse(AuditUtil.FeatureTrackingMetric.HEALTH_CONNECT_BACKGROUND_ACCESS_PD_SHOWN);
        Activity activity = requireActivity();
        PermissionUtil.showProminentDisclosures(activity,
                PermissionProminentDisclosure.READ_HEALTH_DATA_IN_BACKGROUND.getPermissions(),
                false, new IOnProminentDisclosuresCompleted() {
                    @Override
                    public void onCompleted() {
                        AuditUtil.logFeatureUse(AuditUtil.FeatureTrackingMetric.HEALTH_CONNECT_BACKGROUND_ACCESS_PD_ACCEPTED);
                        HealthConnectUtils.requestBackgroundPermission(
                                healthConnectClient,
                                HealthLinksFragment.this,
                                backgroundPermissionLauncher,
                                backgroundPermissionCallback);
                    }

                    @Override
                    public void onDismissed() {
                        ActivityUtils.logAudit(new AuditEntry(AuditUtil.LogType.PatientEnteredFlowsheet,
                                AuditUtil.CommandActionType.Put,
                                "Declined Health Connect background access prominent disclosure"));
                        HealthConnectUtils.setBackgroundAccessStatus(IMyChartRefComponentAPI.HealthConnectBackgroundAccessStatus.PROMINENT_DISCLOSURE_DECLINED);
                        HealthLinksActivity healthLinksActivity = (HealthLinksActivity) getActivity();
                        if (healthLinksActivity != null) {
                            healthLinksActivity.setFeedInvalidated(true);
                        }
                        showPostLinkingAlert();
                    }
                });
    }

    /**
     * Appends one row per linked device to linkedDevicesRoot, iterating from the last device to
     * the first so rows appear in reverse list order. Nothing happens without account info or
     * devices.
     */
    private void showLinkedDevices(Activity activity) {
        ExternalAccountInfo accountInfo = ExternalAccountRegistry.getAccountInfo(source);
        if (accountInfo == null) {
            return;
        }

        final List<LinkedDevice> linkedDevices = accountInfo.getLinkedDevices();
        if (linkedDevices.isEmpty()) {
            return;
        }

        linkedDevicesRoot.setVisibility(View.VISIBLE);
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        for (int i = linkedDevices.size() - 1; i >= 0; i--) {
            final LinkedDevice device = linkedDevices.get(i);
            final LinearLayout layout = (LinearLayout) layoutInflater.inflate(R.layout.wp_health_links_device_cell,
                    linkedDevicesRoot, false);

            TextView deviceTitle = layout.findViewById(R.id.wp_health_links_device_title);
            deviceTitle.setText(device.getName());

            ImageButton unlinkButton = layout.findViewById(R.id.wp_health_links_unlink_device_button);
            // Unlinking another device asks for confirmation, and only the positive button calls
            // unlinkDevice.
            unlinkButton.setOnClickListener(v -> {
                String title = getString(R.string.wp_health_links_disconnect_other_connection_title);
                String message = getString(R.string.wp_health_links_disconnect_other_connection_message, device.getName());
                String cta = getString(R.string.wp_health_links_disconnect_other_connection_positive);
                String negativeOption = getString(R.string.wp_health_links_disconnect_other_connection_negative);
                AlertDialogHelper.showConfirmDialog(getContext(), title, message, cta, negativeOption, new AlertDialogHelper.AlertDialogListener() {
                    @Override
                    public void onNegativeClick(@NonNull DialogInterface dialog, int which) {
                    }

                    @Override
                    public void onPositiveClick(@NonNull DialogInterface dialog, int which) {
                        unlinkDevice(activity, device, layout);
                    }

                    @Override
                    public void onDismiss(@NonNull DialogInterface dialog) {
                    }
                });
            });

            linkedDevicesRoot.addView(layout);
        }
    }

    /**
     * The combined blood pressure row switches three rows together. Every change is saved at once,
     * which reschedules sync.
     */
    private void enableRow(int rowId) {
        if (FlowsheetHelper.isCombinedBloodPressureRow(rowId)) {
            disableSpecialRowsOrEnable();
        } else {
            enabledRowIds.add(rowId);
            disabledRowIds.remove(rowId);
        }

        saveSelection();
    }

    private void disableRow(int rowId) {
        if (FlowsheetHelper.isCombinedBloodPressureRow(rowId)) {
            disableSpecialRows();
        } else {
            enabledRowIds.remove(rowId);
            disabledRowIds.add(rowId);
        }

        saveSelection();
    }

    private void disableSpecialRows() {
        enabledRowIds.remove(32007);
        enabledRowIds.remove(32008);
        enabledRowIds.remove(32105);
        disabledRowIds.add(32007);
        disabledRowIds.add(32008);
        disabledRowIds.add(32105);
    }

    /**
     * Asks before unlinking the active source. The message needs the current person and web
     * server, so nothing happens without them.
     */
    private void confirmDisconnectAccount(Activity activity) {
        MyChartPerson person = MyChartSession.getCurrentPerson();
        if (WebServer.currentWebServer == null || person == null) {
            return;
        }

        AlertDialogHelper.showConfirmDialog(activity,
                getString(R.string.wp_health_links_disconnect_current_account_title),
                getString(R.string.wp_health_links_disconnect_current_account_message,
                        MyChartManager.getApplicationName(activity), getSourceName(),
                        person.getFullname(),
                        WebServer.currentWebServer.getOrganizationName()),
                getString(R.string.wp_health_links_disconnect_current_account_button),
                getString(R.string.wp_health_links_leave_as_is_button),
                new AlertDialogHelper.AlertDialogListener() {
                    @Override
                    public void onNegativeClick(@NonNull DialogInterface dialog, int which) {
                        // user canceled confirmation so ignore
                    }

                    @Override
                    public void onPositiveClick(@NonNull DialogInterface dialog, int which) {
                        unlinkCurrentSource(activity);
                    }

                    @Override
                    public void onDismiss(@NonNull DialogInterface dialog) {

                    }
                });
    }

    /**
     * Returns true at most once per key prefix: the first read defaults to true and then stores
     * false. A second flag under the Google Fit screen's key must also be unset or true; if it is
     * false, it is removed and no prompt is shown. Example: with neither flag set, the call
     * returns true now and false on every later call.
     */
    private boolean isFirstLinkPrompt() {
        String key = PreferenceStore.getKeyPrefix() + KEY_ALREADY_FIRST_TIME;
        boolean showingFirstPrompt = PreferenceStore.getBoolean(key, true);
        if (!showingFirstPrompt) {
            return false;
        }

        PreferenceStore.putBoolean(key, false);

        String googleFitFirstTimeKey = PreferenceStore.getKeyPrefix() + "epic.mychart.android.library.googlefit.GoogleFitLinksFragment#ARG_FIRST_TIME_PROMPT";
        if (PreferenceStore.getBoolean(googleFitFirstTimeKey, true)) {
            return true;
        } else {
            PreferenceStore.remove(googleFitFirstTimeKey);
            return false;
        }
    }

    /**
     * Fetches the active source's account info when it was not cached. For Google Fit, the Health
     * Connect account is also fetched when Health Connect is available, and healthConnectLoaded is
     * cleared so applyLoadedAccount waits for both.
     */
    private void loadExternalAccount() {
        if (!accountLoaded) {
            ExternalAccountManager.getExternalAccountInfo(syncSettings.getLinkedId(), source,
                    accountLoadListener);
            if (source == FlowsheetReadingExternalSource.GOOGLE_FIT && HealthConnectUtils.isHealthConnectAvailable(getContext())) {
                healthConnectLoaded = false;
                ExternalAccountManager.getExternalAccountInfo("",
                        FlowsheetReadingExternalSource.HEALTH_CONNECT, healthConnectLoadListener);
            }
        }
    }

    /**
     * Runs after each load callback, but continues only when both loads are done and the fragment
     * is attached.
     */
    private void applyLoadedAccount() {
        if (!accountLoaded || !healthConnectLoaded) {
            return;
        }

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        ExternalAccountInfo externalAccountInfo = ExternalAccountRegistry.getAccountInfo(source);
        if (externalAccountInfo == null) {
            return;
        }

        syncSettings.removeLinkedDevice(activity, externalAccountInfo);
        syncSettings.requestNewRowPermissions(externalAccountInfo, this, null);

        // An account that is not in a linked state is shown as a load error instead of the screen.
        if (!externalAccountInfo.isLinked()) {
            showLoadError();
            return;
        }

        // Returns from onboarding go straight to refreshLinkState. For a linked Google Fit source,
        // a linked Health Connect account with background access granted sends the user to
        // onboarding. Other cases go through the disconnect prompt, which ends in
        // refreshLinkState.
        if (sourceWorkflow == SourceWorkflow.HEALTH_CONNECT_ONBOARDING) {
            refreshLinkState();
        } else if (source == FlowsheetReadingExternalSource.GOOGLE_FIT &&
                (syncSettings.hasActiveLink() || syncSettings.isSourceLinked(source))) {
            ExternalAccountInfo accountInfo = ExternalAccountRegistry.getAccountInfo(FlowsheetReadingExternalSource.HEALTH_CONNECT);
            if (accountInfo != null && accountInfo.isLinked() &&
                    HealthConnectUtils.isBackgroundAccessGranted(activity)) {
                launchOnboarding();
            } else {
                handleDisconnectPrompt(activity);
            }
        } else {
            handleDisconnectPrompt(activity);
        }
    }

    /**
     * Opens the onboarding screen through a deep link; its result arrives in onActivityResult
     * under REQUEST_CODE_HEALTH_CONNECT_ONBOARDING.
     */
    private void launchOnboarding() {
        MyChartDeepLink deepLink = DeepLinkManager.buildDeepLink(
                "epichttp://",
                DeepLinkFeatureIdentifier.HEALTH_CONNECT_ONBOARDING,
                null);
        DeepLinkManager.launchDeepLink(requireContext(), deepLink,
                REQUEST_CODE_HEALTH_CONNECT_ONBOARDING,
                HealthLinksFragment.this);
    }

    /**
     * Unlike showLoading, this hides the spinner and shows the cannot-be-loaded message.
     */
    private void showLoadError() {
        loadingProgress.setVisibility(View.GONE);
        loadingMessage.setText(R.string.wp_generic_data_cannot_be_loaded_message);
        loadingView.setVisibility(View.VISIBLE);
        contentRoot.setVisibility(View.GONE);
    }

    /**
     * Main refresh. It sets the source for onboarding, rebuilds rows and source views, and shows
     * linked or unlinked buttons. It then acts on sourceWorkflow and finally shows the content.
     */
    private void refreshLinkState() {
        Activity a = getActivity();
        if (a == null) {
            return;
        }
        if (sourceWorkflow == SourceWorkflow.HEALTH_CONNECT_ONBOARDING) {
            setDataSource(a, FlowsheetReadingExternalSource.HEALTH_CONNECT);
        }
        // This local linked shadows the field and comes from persisted settings; updateLinkedUi
        // writes the field.
        boolean linked = syncSettings.hasActiveLink();
        // When Health Connect needs a provider update, it is shown as unlinked so the update
        // button appears.
        final boolean healthConnectUpdateRequired = isHealthConnect()
                && HealthConnectClient.getSdkStatus(a) == HealthConnectClient.SDK_UNAVAILABLE_PROVIDER_UPDATE_REQUIRED;
        // Rows are loaded before configureGoogleSignIn because the scopes it requests come from
        // allRowIds.
        loadRowSelections();
        renderDataTypeRows(a);

        if (source == FlowsheetReadingExternalSource.GOOGLE_FIT) {
            configureGoogleSignIn(a);
        }

        showLinkedDevices(a);
        updateSourceViews();
        // Any workflow other than OTHER shows the linked buttons even without a stored link.
        updateLinkedUi(a, (linked || sourceWorkflow != SourceWorkflow.OTHER) && !healthConnectUpdateRequired);
        updateHelpText();

        switch (sourceWorkflow) {
            case HEALTH_CONNECT_ONBOARDING:
                if (linked) {
                    // Already linked so disconnect the current source first
                    resetSource(a);
                } else {
                    // Clears the stored linked Google Fit user before the Health Connect
                    // permission flow starts.
                    PreferenceStore.remove("epic.mychart.android.library.trackmyhealth#KEY_GOOGLE_FIT_LINKED_USER");
                    startSignIn(a);
                }
                break;
            // After a confirmed disconnect prompt, the stored status for the source is cleared and
            // sign-in starts again.
            case JOB_SCHEDULER_DISCONNECT:
                sourceWorkflow = SourceWorkflow.OTHER;
                PreferenceStore.remove(FlowsheetHelper.getPreferenceKey(source));
                startSignIn(a);
                break;
            // reconnectAccount revokes Google access, then signs in again so missing scopes can be
            // granted.
            case NEW_PERMISSIONS_REQUIRED:
                sourceWorkflow = SourceWorkflow.OTHER;
                reconnectAccount(a);
                break;
            // Background access is requested only for a linked source, after the sign-in step.
            case REQUEST_BACKGROUND_ACCESS:
                sourceWorkflow = SourceWorkflow.OTHER;
                if (linked) {
                    startSignIn(a);
                    requestBackgroundAccess();
                }
                break;
            // Linked sources re-run startSignIn, which reuses a signed-in Google account or
            // rechecks Health Connect permissions; unlinked sources wait for the user to tap link.
            default:
                if (linked) {
                    startSignIn(a);
                }
                break;
        }

        showContent();
    }

    /**
     * Rebuilds the three row sets from the account and the saved settings; it returns early,
     * keeping the old sets, when there are no row ids. When linked, a saved disabled row stays
     * disabled; Google Fit enables every other row, while Health Connect needs a saved enable.
     * When unlinked, Google Fit enables all rows and Health Connect none. Example: rows {1, 2, 3},
     * saved disabled {2}, saved enabled {1} gives Google Fit enabled {1, 3}, and Health Connect
     * enabled {1} with 3 undecided.
     */
    private void loadRowSelections() {
        ExternalAccountInfo accountInfo = ExternalAccountRegistry.getAccountInfo(source);
        if (accountInfo == null) {
            return;
        }

        int[] possibleRows = accountInfo.getRowIds();
        if (possibleRows == null || possibleRows.length == 0) {
            return;
        }

        allRowIds.clear();
        enabledRowIds.clear();
        disabledRowIds.clear();

        allRowIds.addAll(Arrays.stream(possibleRows).boxed().collect(Collectors.toSet()));
        // During onboarding the saved enabled rows are ignored, so Health Connect starts with no
        // row enabled and the permission request covers every row that is not disabled.
        final int[] savedEnabledRows = (sourceWorkflow == SourceWorkflow.HEALTH_CONNECT_ONBOARDING) ? null : syncSettings.getEnabledRows();
        final int[] savedDisabledRows = syncSettings.getDisabledRows();
        if (syncSettings.hasActiveLink()) {
            for (int rowId : possibleRows) {
                if (ArrayUtils.contains(savedDisabledRows, rowId)) {
                    disabledRowIds.add(rowId);
                } else if (!isHealthConnect() || ArrayUtils.contains(savedEnabledRows, rowId)) {
                    enabledRowIds.add(rowId);
                }
            }
        } else {
            for (int rowId : possibleRows) {
                if (!isHealthConnect()) {
                    enabledRowIds.add(rowId);
                }
            }
        }
    }

    private void showContent() {
        loadingView.setVisibility(View.GONE);
        contentRoot.setVisibility(View.VISIBLE);
    }

    /***
     * Shows the sign in prompt for Google Fit or checks permissions for Health Connect
     *
     * @param activity the activity for displaying UI
     */
    private void startSignIn(Activity activity) {
        // Health Connect has no sign-in step. A missing or outdated install gets a dialog, an
        // available one gets the permission request, and any other status does nothing.
        if (isHealthConnect()) {
            HealthConnectUtils.HealthConnectSdkStatus sdkStatus = HealthConnectUtils.getSdkStatus(activity);
            switch (sdkStatus) {
                case UNINSTALLED:
                case UPDATE_REQUIRED:
                    showSdkStatusDialog(activity, sdkStatus);
                    break;
                case AVAILABLE:
                    requestHealthConnectPermissions();
            }
            return;
        }

        GoogleSignInAccount lastSignedInAccount = GoogleSignIn.getLastSignedInAccount(activity);
        boolean isLinked = syncSettings.hasActiveLink();
        boolean isTokenNullOrEmpty = StringUtils.isNullOrWhiteSpace(syncSettings.getRefreshToken());

        // An existing Google account is reused without a fresh server auth code only when a link
        // and a refresh token are both stored.
        if (lastSignedInAccount != null && isLinked && !isTokenNullOrEmpty) {
            // Reuse the account that is already signed in
            handleSignInAccount(activity, lastSignedInAccount, false);
        } else {
            // Prompt the user to sign in
            Intent signInIntent = googleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, REQUEST_CODE_SIGN_IN);
        }
    }

    /**
     * Opens sign-in directly unless the current person exists, has no active link and a sync is
     * still scheduled. In that case the user must first confirm overriding the existing
     * connection, whose source name comes from the stored settings.
     */
    private void confirmAccountOverride(Activity activity) {
        if (WebServer.currentWebServer == null) return;

        MyChartPerson currentPerson = MyChartSession.getCurrentPerson();
        if (currentPerson == null || syncSettings.hasActiveLink() || !syncSettings.isScheduled()) {
            // Prompt the user to sign in
            startSignIn(activity);
            return;
        }

        AlertDialogHelper.showConfirmDialog(activity,
                getString(R.string.wp_health_links_existing_connection_title),
                getString(R.string.wp_health_links_existing_connection_message,
                        MyChartManager.getApplicationName(activity), getSourceName(),
                        syncSettings.getExternalSource() == FlowsheetReadingExternalSource.HEALTH_CONNECT ? getString(
                                R.string.wp_health_connect_name) : getString(R.string.wp_google_fit_name),
                        currentPerson.getFullname(),
                        WebServer.currentWebServer.getOrganizationName()),
                getString(R.string.wp_health_links_override_existing_connection_button),
                getString(R.string.wp_health_links_leave_as_is_button),
                new AlertDialogHelper.AlertDialogListener() {
                    @Override
                    public void onNegativeClick(@NonNull DialogInterface dialog, int which) {
                    }

                    @Override
                    public void onPositiveClick(@NonNull DialogInterface dialog, int which) {
                        // Disconnect the existing link, then sign in again
                        resetSource(activity);
                    }

                    @Override
                    public void onDismiss(@NonNull DialogInterface dialog) {

                    }
                });
    }

    /**
     * Cancels the scheduled sync and unlinks the source stored in settings, which may differ from
     * the one shown. pendingSourceSwitch makes switchSource start sign-in afterwards.
     */
    private void resetSource(Activity activity) {
        FlowsheetReadingExternalSource source = syncSettings.getExternalSource();
        syncSettings.cancelSync();
        pendingSourceSwitch = true;
        unlinkSource(activity, source);
    }

    /**
     * Google Fit needs its access revoked first; other sources are marked unlinked directly.
     */
    private void unlinkSource(Activity activity, FlowsheetReadingExternalSource source) {
        if (source == FlowsheetReadingExternalSource.GOOGLE_FIT) {
            revokeGoogleAccess(activity);
        } else {
            switchSource(activity, source);
        }
    }

    /**
     * Shows the source as unlinked, then consumes pendingSourceSwitch so only one follow-up
     * sign-in runs.
     */
    private void switchSource(Activity activity, FlowsheetReadingExternalSource source) {
        refreshSource(activity, false, false, source);
        if (pendingSourceSwitch) {
            pendingSourceSwitch = false;
            startSignIn(activity);
        }
    }

    /**
     * A failed sign-in is reported, and Google Fit is shown unlinked.
     */
    private void handleSignInTask(Activity activity, Task<GoogleSignInAccount> task) {
        try {
            // Google Sign In was successful
            GoogleSignInAccount account = task.getResult(ApiException.class);
            handleSignInAccount(activity, account, true);
        } catch (ApiException signInFailure) {
            GoogleFitHelper.handleSignInFailure(activity, orgId, signInFailure);
            refreshSource(activity, false, false, FlowsheetReadingExternalSource.GOOGLE_FIT);
        }
    }

    /**
     * Turns a signed-in Google account into row state and a link; without an underlying Account it
     * is shown unlinked. When needServerAuth is false or no auth code came back, the link is shown
     * without fetching tokens or scheduling. Otherwise the code is exchanged for tokens, and sync
     * is scheduled on success.
     */
    private void handleSignInAccount(Activity a, GoogleSignInAccount account, boolean needServerAuth) {
        if (account.getAccount() == null) {
            refreshSource(a, false, false, FlowsheetReadingExternalSource.GOOGLE_FIT);
            return;
        }

        // Update the available scopes based on account data
        Set<Scope> scopes = account.getGrantedScopes();
        // Disabled rows whose scope was missing last time but is granted now become enabled.
        // Example: disabled row R needs scope S; grantedScopes lacks S and the new scopes include
        // S, so R moves to enabled. This step is skipped when no earlier scopes are remembered.
        if (!grantedScopes.isEmpty()) {
            Set<Integer> permissionsGranted = new HashSet<>();
            for (int disabledRowId : disabledRowIds) {
                GoogleFitScope scope = DataTypeLabels.getGoogleFitScope(disabledRowId);
                if (scope == null) {
                    continue;
                }

                Scope requestedScope = scope.getScope();
                if (!grantedScopes.contains(requestedScope) && scopes.contains(requestedScope)) {
                    permissionsGranted.add(disabledRowId);
                }
            }

            for (int permissionsGrantedId : permissionsGranted) {
                enabledRowIds.add(permissionsGrantedId);
                disabledRowIds.remove(permissionsGrantedId);
            }

            grantedScopes.clear();
        }

        grantedScopes.addAll(scopes);
        // Next, every enabled row without a known scope, or whose scope is not granted, is moved
        // to disabled.
        Set<Integer> permissionsNeeded = new HashSet<>();
        for (int enabledRowId : enabledRowIds) {
            GoogleFitScope scope = DataTypeLabels.getGoogleFitScope(enabledRowId);
            if (scope == null) {
                permissionsNeeded.add(enabledRowId);
                continue;
            }

            Scope requestedScope = scope.getScope();
            if (!grantedScopes.contains(requestedScope)) {
                permissionsNeeded.add(enabledRowId);
            }
        }

        for (int permissionNeeded : permissionsNeeded) {
            enabledRowIds.remove(permissionNeeded);
            disabledRowIds.add(permissionNeeded);
        }

        updateRowSwitches();
        accountEmail = account.getEmail();
        String serverAuthCode = account.getServerAuthCode();
        if (!needServerAuth || StringUtils.isNullOrWhiteSpace(serverAuthCode)) {
            // No new server auth code, so show the account as linked without fetching tokens
            refreshSource(a, true, false, FlowsheetReadingExternalSource.GOOGLE_FIT);
            return;
        }

        // Get the access token
        GoogleFitHelper.fetchAccessToken(orgId, clientId, clientSecret, serverAuthCode, new GoogleFitHelper.AuthListener() {
            @Override
            public void onSuccess(GoogleFitAccessToken accessToken) {
                refreshToken = accessToken.getRefreshToken();
                HealthLinksFragment.this.accessToken = accessToken.getAccessToken();
                tokenExpiry = accessToken.getExpiry();
                refreshSource(a, true, true, FlowsheetReadingExternalSource.GOOGLE_FIT);
            }

            @Override
            public void onFailed() {
                // If the exchange fails, dismissing the error dialog closes the activity.
                AlertDialogHelper.showErrorDialog(getContext(), 0, R.string.wp_generic_servererror, 0, new AlertDialogHelper.DialogDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        a.finish();
                    }

                    @Override
                    public void onButtonClick(@NonNull DialogInterface dialog, int which) {
                    }
                });
            }
        });
    }

    /**
     * Called by ReconnectDialogListener and by the NEW_PERMISSIONS_REQUIRED workflow, and does
     * nothing without an active link. The current scopes are remembered before revoking, so the
     * next handleSignInAccount can enable rows whose scope is newly granted.
     */
    final void reconnectAccount(Activity activity) {
        if (!syncSettings.hasActiveLink()) {
            return;
        }
        if (grantedScopes.isEmpty()) {
            GoogleSignInAccount lastSignedInAccount = GoogleSignIn.getLastSignedInAccount(activity);
            if (lastSignedInAccount != null) {
                grantedScopes.addAll(lastSignedInAccount.getGrantedScopes());
            }
        }

        // Whatever the revoke outcome, tokens are cleared, linkedId is reloaded, scheduled sync is
        // cancelled and sign-in starts again.
        googleSignInClient.revokeAccess()
                .addOnCompleteListener(activity, task -> {
                    clearSyncState();
                    linkedId = syncSettings.getLinkedId();
                    syncSettings.cancelSync();
                    startSignIn(activity);
                });
    }

    /**
     * Runs a sync in the foreground. launched true means the screen was opened only to sync:
     * results use toasts and the activity finishes. Otherwise a snackbar or dialog is shown and
     * the content returns. The call is ignored while detached, without a web server, or while a
     * sync is already running.
     */
    public void syncNow(boolean launched) {
        Activity a = getActivity();
        if (a == null || WebServer.currentWebServer == null || syncing) {
            return;
        }

        syncing = true;
        // Clears the skip-initial-sync flag that a fresh link sets.
        PreferenceStore.putBoolean("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#skipinitialsync", false);

        showSyncing();
        contentRoot.setVisibility(View.INVISIBLE);

        // Google Fit needs a refresh token, so the stored one is used when none is held in memory.
        if (!isHealthConnect() && StringUtils.isNullOrWhiteSpace(refreshToken)) {
            refreshToken = syncSettings.getRefreshToken();
        }
        final View rootView = getView();
        ExternalAccountInfo accountInfo = ExternalAccountRegistry.getAccountInfo(source);
        final String brandName = WebServer.currentWebServer.getMyChartBrandName();
        if (accountInfo == null) {
            return;
        }


        SyncCallback callback = new SyncCallback() {
            @Override
            public void onReadingsCollected(Map myChartMap, Map accountsMap) {
                // Collected readings are uploaded, and the result decides the message and whether
                // the host must reload.
                ExternalAccountManager.syncFlowsheetReadings(MyChartManager.getUrlForWebServices(), linkedId,
                        myChartMap, true, source, errorMap -> {
                            syncing = false;
                            ((HealthLinksActivity) a).setWebViewReloadNeeded(true);
                            if (!launched) {
                                showContent();
                            }

                            final String appName = MyChartManager.getApplicationName(a);
                            // The result combines the server errors with the per-account map for
                            // this link and source.
                            FlowsheetReadingsSyncResult syncResult = HealthDataSyncService.determineSyncResult(errorMap, accountsMap,
                                    linkedId, source);
                            refreshDataViews();
                            final String message;
                            // Only SUCCESS sets the reload-readings extra on the result.
                            if (syncResult == FlowsheetReadingsSyncResult.SUCCESS) {
                                resultIntent.putExtra(KEY_RELOAD_READINGS, true);
                                a.setResult(Activity.RESULT_OK, resultIntent);
                                message = getString(R.string.wp_health_links_sync_now_message, getSourceName(), brandName);
                                if (!launched && rootView != null) {
                                    Snackbar.make(rootView, message, Snackbar.LENGTH_LONG)
                                            .show();
                                } else {
                                    Toast.makeText(a, message, Toast.LENGTH_LONG).show();
                                }

                            } else {
                                switch (syncResult) {
                                    case FAILURE:
                                        message = getString(R.string.wp_background_sync_failure_message, appName);
                                        break;
                                    case DISCONNECTED:
                                        // DISCONNECTED and BAD_VERSION also unlink the current
                                        // source before the message is shown.
                                        unlinkCurrentSource(a);
                                        message = getString(R.string.wp_health_links_disconnected_another_device, getSourceName(), brandName);
                                        break;
                                    case TIMEOUT:
                                        message = getString(R.string.wp_background_sync_network_error_message, appName);
                                        break;
                                    case BAD_VERSION:
                                        unlinkCurrentSource(a);
                                        message = getString(R.string.wp_background_sync_upgrade_message, appName);
                                        break;
                                    case INVALID_DATA:
                                        message = getString(R.string.wp_background_sync_invalid_data_message, appName);
                                        break;
                                    case PARTIAL_SUCCESS:
                                        message = getString(R.string.wp_background_sync_partial_success_message, appName);
                                        break;
                                    default:
                                        message = "";
                                }

                                if (launched) {
                                    Toast.makeText(a, message, Toast.LENGTH_LONG).show();
                                } else {
                                    AlertDialogHelper.showMessage(a, message);
                                }
                            }
                            // syncCompleted is cleared after any result, so isSyncCompleted is
                            // true only between a fresh link and the next manual sync.
                            syncCompleted = false;
                            if (launched) {
                                a.finish();
                            }
                        });
            }

            @Override
            public void onSyncStopped(boolean noNewData) {
                syncing = false;
                syncCompleted = false;
                if (!launched) {
                    showContent();
                    if (noNewData) {
                        updateLastSyncText();
                    }
                }
                String message = getString(noNewData ? R.string.wp_health_links_sync_now_no_new_data_message :
                        R.string.wp_health_links_sync_now_error_message, getSourceName());
                if (!launched && rootView != null) {
                    Snackbar.make(rootView, message, Snackbar.LENGTH_SHORT)
                            .show();
                } else {
                    Toast.makeText(a, message, Toast.LENGTH_SHORT).show();
                }

                if (launched) {
                    a.finish();
                }
            }
        };

        // Health Connect needs no tokens; Google Fit also passes the refresh token and client
        // credentials.
        if (isHealthConnect()) {
            HealthDataSyncTask.startHealthConnectSync(a, orgId, linkedId, accountInfo.getMaxSyncDays(),
                    getEnabledRowIds(), accountInfo.getUnits(),
                    wifiOnly, callback);
        } else {
            HealthDataSyncTask.startGoogleFitSync(a, orgId, linkedId, refreshToken, clientId,
                    clientSecret, accountInfo.getMaxSyncDays(),
                    getEnabledRowIds(), accountInfo.getUnits(),
                    wifiOnly, callback);
        }
    }

    /**
     * Resets the Google credentials and email held in memory; persisted settings are not touched
     * here.
     */
    private void clearSyncState() {
        accountEmail = "";
        refreshToken = "";
        accessToken = "";
        tokenExpiry = 0L;
    }

    /**
     * Asks the server to unlink another device and starts the slide-out right away. The row is
     * removed when the 500 ms animation ends, whatever the server answers. On success the device
     * leaves the cached list, and when none remain the header hides and the host reloads its web
     * view.
     */
    private void unlinkDevice(Activity activity, LinkedDevice device, LinearLayout layout) {
        ExternalAccountInfo accountInfo = ExternalAccountRegistry.getAccountInfo(source);
        final List<LinkedDevice> linkedDevices = accountInfo != null ? accountInfo.getLinkedDevices() : new ArrayList<>();
        ExternalAccountManager.unlinkDevice(activity, device, new AccountActionListener() {
            @Override
            public void onFailed(ErrorInfo errorInfo) {
            }

            @Override
            public void onSucceeded() {
                linkedDevices.remove(device);
                activity.setResult(Activity.RESULT_OK, resultIntent);
                if (linkedDevices.isEmpty()) {
                    linkedDevicesHeader.setVisibility(View.GONE);

                    HealthLinksActivity healthLinksActivity = (HealthLinksActivity) activity;
                    healthLinksActivity.setWebViewReloadNeeded(true);
                }
            }
        });

        // Moves the row left by its own width.
        layout.animate().translationXBy(-layout.getWidth()).setDuration(500)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        linkedDevicesRoot.removeView(layout);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }

                    @Override
                    public void onAnimationStart(Animator animator) {
                    }
                });
    }

    /**
     * Fills a missing refresh token and linked id from stored settings before scheduling, so the
     * bundle carries them.
     */
    private void saveSelection() {
        if (!isHealthConnect() && StringUtils.isNullOrWhiteSpace(refreshToken)) {
            refreshToken = syncSettings.getRefreshToken();
        }
        if (StringUtils.isNullOrWhiteSpace(linkedId)) {
            linkedId = syncSettings.getLinkedId();
        }
        scheduleSync();
    }

    /**
     * Maps granted Health Connect permission strings onto rows. A granted read permission enables
     * the row; with checkDisabledRows, an ungranted row that is not enabled becomes disabled.
     * Changes are saved only while linked. Example: rows {A, B}, A's permission granted, neither
     * enabled before: A becomes enabled and, when checking, B becomes disabled, so a linked
     * account saves.
     */
    public void applyGrantedPermissions(@NonNull Set<String> granted, boolean checkDisabledRows) {
        boolean permissionsChanged = false;
        for (int rowId : allRowIds) {
            KClass recordType = DataTypeLabels.getHealthKClass(rowId);
            if (recordType == null) {
                continue;
            }

            String permission = HealthPermission.getReadPermission(recordType);
            if (granted.contains(permission)) {
                // Set.add and Set.remove report whether the set changed, so a row that was already
                // enabled and not disabled adds nothing to permissionsChanged.
                boolean wasEnabled = this.enabledRowIds.add(rowId);
                boolean wasDisabled = this.disabledRowIds.remove(rowId);
                permissionsChanged |= wasEnabled || wasDisabled;
            } else if (checkDisabledRows && !enabledRowIds.contains(rowId)) {
                permissionsChanged |= disabledRowIds.add(rowId);
            }
        }

        if (permissionsChanged && syncSettings.hasActiveLink()) {
            saveSelection();
        }

        // A granted background permission sets GRANTED, and losing it after GRANTED records
        // PERMISSION_DECLINED. Otherwise the status is left as it is and the feed is not
        // invalidated.
        boolean hasBackgroundAccess = granted.contains("android.permission.health.READ_HEALTH_DATA_IN_BACKGROUND");

        if (hasBackgroundAccess) {
            HealthConnectUtils.setBackgroundAccessStatus(IMyChartRefComponentAPI.HealthConnectBackgroundAccessStatus.GRANTED);
        } else if (HealthConnectUtils.getBackgroundAccessStatus() == IMyChartRefComponentAPI.HealthConnectBackgroundAccessStatus.GRANTED) {
            HealthConnectUtils.setBackgroundAccessStatus(IMyChartRefComponentAPI.HealthConnectBackgroundAccessStatus.PERMISSION_DECLINED);
        } else {
            return;
        }

        HealthLinksActivity healthLinksActivity = (HealthLinksActivity) getActivity();
        if (healthLinksActivity != null) {
            healthLinksActivity.setFeedInvalidated(true);
        }
    }

    /**
     * Returns null, not an empty array, for an empty set; buildSyncBundle checks for null before
     * storing.
     */
    private int[] toIntArray(Set<Integer> set) {
        if (set.isEmpty()) {
            return null;
        }

        int[] array = new int[set.size()];
        int index = 0;
        for (int item : set) {
            array[index] = item;
            index++;
        }

        return array;
    }

    /**
     * Builds the Google sign-in client, asking for email, an offline server auth code and one
     * scope per row that has a Google Fit scope.
     */
    private void configureGoogleSignIn(Context context) {
        Set<GoogleFitScope> scopes = new HashSet<>();
        for (int rowId : allRowIds) {
            GoogleFitScope scope = DataTypeLabels.getGoogleFitScope(rowId);
            if (scope != null) {
                scopes.add(scope);
            }
        }

        // The true flag asks Google to issue a code that yields a refresh token even when the user
        // granted access before.
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestServerAuthCode(clientId, true);
        if (!scopes.isEmpty()) {
            Scope firstScope = null;
            // requestScopes takes one scope plus an array of the rest, so the array holds one
            // fewer than the set. Example: three scopes give firstScope plus an array of two.
            Scope[] scopeArray = new Scope[scopes.size() - 1];
            int index = 0;
            for (GoogleFitScope scope : scopes) {
                if (firstScope == null) {
                    firstScope = scope.getScope();
                } else {
                    scopeArray[index] = scope.getScope();
                    index++;
                }
            }
            builder.requestScopes(firstScope, scopeArray);
        }

        GoogleSignInOptions signInOptions = builder.build();
        googleSignInClient = GoogleSignIn.getClient(context, signInOptions);
    }

    /**
     * Only UNINSTALLED and UPDATE_REQUIRED show anything. Continue opens the Health Connect
     * install intent, whose result returns under REQUEST_CODE_HEALTH_CONNECT; cancel unlinks
     * Health Connect.
     */
    private void showSdkStatusDialog(@NonNull final Activity activity,
                                     final HealthConnectUtils.HealthConnectSdkStatus sdkStatus) {
        if (WebServer.currentWebServer == null) {
            return;
        }

        int message;
        switch (sdkStatus) {
            case UNINSTALLED:
                message = R.string.wp_install_health_connect_alert;
                break;
            case UPDATE_REQUIRED:
                message = R.string.wp_update_health_connect_alert;
                break;
            case AVAILABLE:
            default:
                return;
        }

        AlertDialogHelper.showConfirmDialog(activity,
                null,
                getString(message, WebServer.currentWebServer.getMyChartBrandName()),
                getString(R.string.wp_generic_continue), getString(R.string.wp_generic_cancel),
                new AlertDialogHelper.AlertDialogListener() {
                    @Override
                    public void onNegativeClick(@NonNull DialogInterface dialog, int which) {
                        unlinkSource(activity, FlowsheetReadingExternalSource.HEALTH_CONNECT);
                    }

                    @Override
                    public void onPositiveClick(@NonNull DialogInterface dialog, int which) {
                        Intent intent = HealthConnectUtils.getInstallIntent();
                        startActivityForResult(intent, REQUEST_CODE_HEALTH_CONNECT);
                    }

                    @Override
                    public void onDismiss(@NonNull DialogInterface dialog) {

                    }
                });
    }

    /**
     * Switches the buttons between linked and unlinked states and stores the state in linked.
     * Linked Health Connect shows the launch button. Unlinked Health Connect shows the link button
     * labelled by SDK status (install, update or link), with an empty label for any other status.
     */
    private void updateLinkedUi(Activity activity, boolean accountLinked) {
        linked = accountLinked;
        if (accountLinked) {
            connectedButtonSet.setVisibility(View.VISIBLE);
            disconnectButton.setText(getString(R.string.wp_health_links_unlink_account_button, getSourceName()));
            if (isHealthConnect()) {
                linkButton.setVisibility(View.GONE);
                launchHealthConnectButton.setVisibility(View.VISIBLE);
                return;
            }
            googleFitContainer.setVisibility(View.GONE);
            launchHealthConnectButton.setVisibility(View.GONE);
            return;
        }

        connectedButtonSet.setVisibility(View.GONE);
        if (isHealthConnect()) {
            linkButton.setVisibility(View.VISIBLE);
            String linkText;
            switch (HealthConnectUtils.getSdkStatus(activity)) {
                case UNINSTALLED:
                    linkText = getString(R.string.wp_install_health_connect_button);
                    break;
                case UPDATE_REQUIRED:
                    linkText = getString(R.string.wp_update_health_connect_button);
                    break;
                case AVAILABLE:
                    linkText = getString(R.string.wp_health_links_link_account_button,
                            getString(R.string.wp_health_connect_name));
                    break;
                default:
                    linkText = "";
                    break;
            }
            linkButton.setText(linkText);
            return;
        }

        googleFitContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Updates the UI to show the account as linked or not linked for the given source.
     * When linked, the full arrow image is shown and the device is linked if it has no linked id yet.
     * When not linked, the dotted arrow image is shown, the scheduled sync is cancelled and the device is unlinked.
     *
     * @param a             the Activity used to set the result of the operation
     * @param accountLinked true to show the linked state, false to show the unlinked state
     * @param scheduleSync  true if the background data sync should be scheduled for an existing link
     * @param source        source for which the sync needs to be scheduled
     */
    private void refreshSource(Activity a, boolean accountLinked, boolean scheduleSync,
                               FlowsheetReadingExternalSource source) {
        // Always lets refreshLinkUi show the post-link alert at once.
        refreshLinkUi(a, accountLinked, scheduleSync, source, true);
    }

    /**
     * Applies a link result to the screen and the server. When linked, it shows the solid arrow
     * and either refreshes data and schedules, or first links this device on the server. When
     * unlinked, it cancels sync, clears the status preference, resets rows and unlinks the device
     * on the server. The result intent is returned whenever account info exists.
     */
    private void refreshLinkUi(Activity a, boolean accountLinked, boolean scheduleSync,
                               FlowsheetReadingExternalSource source, boolean triggerPostAlert) {
        if (!pendingSourceSwitch) {
            // A Google Fit source shown as unlinked moves the screen to Health Connect when Health
            // Connect is available and has account info. For example, revoking Google Fit on a
            // device with Health Connect installed leaves the screen on Health Connect.
            boolean switchToHealthConnect = !accountLinked && source == FlowsheetReadingExternalSource.GOOGLE_FIT;
            boolean hasHealthConnect = HealthConnectUtils.isHealthConnectAvailable(a)
                    && !(ExternalAccountRegistry.getAccountInfo(FlowsheetReadingExternalSource.HEALTH_CONNECT) == null);
            if (switchToHealthConnect && hasHealthConnect) {
                setDataSource(a, FlowsheetReadingExternalSource.HEALTH_CONNECT);
                updateLinkedUi(a, accountLinked);
                updateSourceViews();
            } else {
                updateLinkedUi(a, accountLinked);
            }
        }

        updateHelpText();
        contentRoot.setVisibility(View.VISIBLE);

        ExternalAccountInfo accountInfo = ExternalAccountRegistry.getAccountInfo(source);
        if (accountInfo == null) {
            return;
        }

        final String syncStatusKey = FlowsheetHelper.getPreferenceKey(source);

        if (accountLinked) {
            connectingImage.setImageResource(R.drawable.wp_health_links_arrow);
            // The Google email replaces the source name only when one is known.
            if (!StringUtils.isNullOrWhiteSpace(accountEmail)) {
                syncSourceText.setText(accountEmail);
            }
            dataSwitchRoot.setVisibility(View.VISIBLE);
            // For a connected, sync-enabled account, a known linked id refreshes the data views
            // and records orgId + wprId under the status key; scheduling runs only when requested.
            if (accountInfo.getLinkState().isConnected() &&
                    accountInfo.getLinkState().isSyncEnabled()) {
                if (StringUtils.isNullOrWhiteSpace(linkedId)) {
                    linkedId = syncSettings.getLinkedId();
                }
                if (!StringUtils.isNullOrWhiteSpace(linkedId)) {
                    refreshDataViews();
                    PreferenceStore.putString(syncStatusKey, orgId + wprId);
                    if (scheduleSync) {
                        scheduleSync();
                    }
                    availableRowsRoot.setVisibility(View.VISIBLE);
                    setPostLinkingAlert();
                    if (triggerPostAlert) {
                        showPostLinkingAlert();
                    }
                }
            }
            // Still having no linked id means this device is not linked on the server yet, so it
            // is linked now. The rows stay hidden but keep their space until the call ends.
            if (StringUtils.isNullOrWhiteSpace(linkedId)) {
                availableRowsRoot.setVisibility(View.INVISIBLE);
                ExternalAccountManager.linkDeviceBySource(a, source,
                        new AccountLinkCallback() {
                            @Override
                            public void onFailed(ErrorInfo errorInfo) {
                                availableRowsRoot.setVisibility(View.VISIBLE);
                                onWebServiceTaskFailed(errorInfo, true);
                            }

                            @Override
                            public void onSucceeded(String newLinkedId) {
                                linkedId = newLinkedId;
                                ((HealthLinksActivity) a).setWebViewReloadNeeded(true);
                                refreshDataViews();
                                // A new link sets the skip-initial-sync flag that syncNow clears,
                                // and marks the cached link state as connected and sync-enabled.
                                PreferenceStore.putBoolean("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#skipinitialsync", true);
                                PreferenceStore.putString(syncStatusKey, orgId + wprId);
                                accountInfo.getLinkState().setConnected(true);
                                accountInfo.getLinkState().setSyncEnabled(true);
                                resultIntent.putExtra(KEY_CONNECTION_STATUS, 1);
                                a.setResult(Activity.RESULT_OK, resultIntent);
                                syncCompleted = true;

                                // The access token is stored under the new linked id; a failure
                                // there only triggers a notification, and linking continues.
                                try {
                                    if (!StringUtils.isNullOrWhiteSpace(accessToken)) {
                                        GoogleFitHelper.storeAccessToken(linkedId, accessToken, tokenExpiry);
                                    }
                                } catch (Exception e) {
                                    Optional.ofNullable(getContext())
                                            .ifPresent(GoogleFitHelper::notifyTokenWriteFailure);
                                }

                                // Unlike the connected branch above, a new link always schedules
                                // sync.
                                scheduleSync();

                                availableRowsRoot.setVisibility(View.VISIBLE);
                                setPostLinkingAlert();
                                if (triggerPostAlert) {
                                    showPostLinkingAlert();
                                }
                            }
                        });
            }
        } else {
            // Unlinking cancels the schedule and removes the status key before anything else.
            syncSettings.cancelSync();
            PreferenceStore.remove(syncStatusKey);

            if (sourceWorkflow != SourceWorkflow.HEALTH_CONNECT_ONBOARDING) {
                reloadRows(a);
            }

            connectingImage.setImageResource(R.drawable.wp_health_links_arrow_dotted);
            syncSourceText.setText(getSourceName());
            dataSwitchRoot.setVisibility(View.GONE);
            // During onboarding, linkedId is dropped at once and the server unlink runs without a
            // listener. Otherwise the id is cleared only after the server confirms.
            if (sourceWorkflow == SourceWorkflow.HEALTH_CONNECT_ONBOARDING) {
                linkedId = null;
                ExternalAccountManager.unlinkCurrentDevice(a, source, (AccountActionListener) null);
            } else if (!StringUtils.isNullOrWhiteSpace(linkedId)) {
                ExternalAccountManager.unlinkCurrentDevice(a, source,
                        new AccountActionListener() {
                            @Override
                            public void onFailed(ErrorInfo errorInfo) {
                                onWebServiceTaskFailed(errorInfo, true);
                            }

                            @Override
                            public void onSucceeded() {
                                linkedId = null;
                                ((HealthLinksActivity) a).setWebViewReloadNeeded(true);
                                accountInfo.getLinkState().setConnected(false);
                                accountInfo.getLinkState().setSyncEnabled(false);
                                resultIntent.putExtra(KEY_CONNECTION_STATUS, -1);
                                a.setResult(Activity.RESULT_OK, resultIntent);
                            }
                        });
            }
            availableRowsRoot.setVisibility(View.GONE);
        }

        // The menu is rebuilt so the sync item follows the new link state.
        a.invalidateOptionsMenu();
        a.setResult(Activity.RESULT_OK, resultIntent);
    }

    /**
     * Packs everything the background job needs into a PersistableBundle. The refresh token is
     * added only for Google Fit and the row arrays only when non-empty; Wi-Fi-only is stored as 1
     * or 0, and the source as its numeric value.
     */
    private PersistableBundle buildSyncBundle(ExternalAccountInfo accountInfo) {
        PersistableBundle extras = new PersistableBundle();
        extras.putString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#serverurl", MyChartManager.getUrlForWebServices());
        extras.putString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#linkedid", linkedId);
        if (!isHealthConnect()) {
            extras.putString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#refreshtoken", refreshToken);
        }
        extras.putString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#clientid", clientId);
        extras.putString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#clientsecret", clientSecret);
        extras.putInt("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#maxsyncdays", accountInfo.getMaxSyncDays());
        int[] enabledRowIds = getEnabledRowIds();
        if (enabledRowIds != null && enabledRowIds.length > 0) {
            extras.putIntArray("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#enabledrows", enabledRowIds);
        }
        int[] disabledRowIds = getDisabledRowIds();
        if (disabledRowIds != null && disabledRowIds.length > 0) {
            extras.putIntArray("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#disabledrows", disabledRowIds);
        }
        extras.putInt("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#wifionly", wifiOnly ? 1 : 0);
        // Per-row units come from HealthDataSyncScheduler.serializeRows.
        extras.putString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#unit", HealthDataSyncScheduler.serializeRows(accountInfo));
        extras.putString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#orgid", orgId);
        extras.putString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#wprid", wprId);
        extras.putInt("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#externalsource", source.getValue());
        return extras;
    }

}
