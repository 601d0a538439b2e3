/*
 * Shows the user's flowsheets split into active and completed groups, or goes straight to the one
 * active flowsheet through the hosting FlowsheetSelectionListener. After the flowsheets load, and
 * when Health Links is enabled and no account info is registered, it looks up external account
 * info for the reading source, and also for Health Connect when the source is Google Fit and
 * Health Connect is available. It waits for both lookups before refreshExternalState runs. That
 * step may start Health Connect onboarding or a connection prompt, and it often ends in
 * showFlowsheets, which reveals the list with a manage connections button or opens the single
 * flowsheet. Results from Health Links (request code 1) and from onboarding return through
 * onActivityResult. The callbacks share singleFlowsheetMode, connectionDeclined, the two loaded
 * flags and the flowsheet lists.
 */
package epic.mychart.android.library.trackmyhealth.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.health.connect.client.PermissionController;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.ErrorInfo;
import epic.mychart.android.library.dialogs.AlertDialogHelper;
import epic.mychart.android.library.externalaccounts.healthconnect.HealthConnectUtils;
import epic.mychart.android.library.externalaccounts.shared.healthdata.HealthDataSyncScheduler;
import epic.mychart.android.library.externalaccounts.shared.healthlinks.HealthLinksActivity;
import epic.mychart.android.library.externalaccounts.shared.healthlinks.HealthLinksFragment;
import epic.mychart.android.library.externalaccounts.shared.interfaces.AccountInfoListener;
import epic.mychart.android.library.externalaccounts.shared.models.ExternalAccountInfo;
import epic.mychart.android.library.externalaccounts.shared.supportclasses.ExternalAccountManager;
import epic.mychart.android.library.externalaccounts.shared.supportclasses.ExternalAccountRegistry;
import epic.mychart.android.library.fragments.MyChartFragment;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.general.MyChartDeepLink;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.trackmyhealth.enums.FlowsheetReadingExternalSource;
import epic.mychart.android.library.trackmyhealth.listeners.FlowsheetLoadListener;
import epic.mychart.android.library.trackmyhealth.models.Flowsheet;
import epic.mychart.android.library.trackmyhealth.supportclasses.EpisodeReadingCache;
import epic.mychart.android.library.trackmyhealth.supportclasses.FlowsheetDataLoader;
import epic.mychart.android.library.trackmyhealth.supportclasses.FlowsheetHelper;
import epic.mychart.android.library.trackmyhealth.ui.adapters.FlowsheetAdapter;
import epic.mychart.android.library.trackmyhealth.ui.sectionheaders.FlowsheetSectionHeader;
import epic.mychart.android.library.utilities.PreferenceStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A list of the user's active/inactive flowsheets
 *
 */

public class FlowsheetListFragment extends MyChartFragment {

    /**
     * Implemented by the host; onAttach keeps it only when the context implements it, and single
     * flowsheet mode is chosen only when it was found.
     */
    public interface FlowsheetSelectionListener {
        void showFlowsheet(Flowsheet flowsheet, boolean connectionDeclined);
    }

    private HealthDataSyncScheduler healthDataManager;

    private View loadingView;
    private RecyclerView recyclerView;
    private TextView emptyView;

    /**
     * Set true by the prompt's positive button and false by its negative button or by any Health
     * Links launch; passed to the detail fragment, and when true, showFlowsheets opens the
     * disconnect workflow.
     */
    private boolean connectionDeclined;

    private FlowsheetSelectionListener listener;

    private CoreButton manageButton;

    /**
     * refreshExternalState does nothing until this flag and healthConnectLoaded are both true.
     */
    private boolean accountLoaded = false;
    /**
     * Starts true and is cleared only while a Health Connect lookup is running, so
     * refreshExternalState waits for Health Connect only when that lookup was started.
     */
    private boolean healthConnectLoaded = true;
    private FlowsheetReadingExternalSource readingSource;

    /**
     * Registered in onCreate, before the fragment starts, as the activity result API requires;
     * later passed to requestNewRowPermissions.
     */
    private ActivityResultLauncher permissionLauncher;

    //
    // Private Members
    //

    private final List activeFlowsheets = new ArrayList<>();
    /**
     * Both lists are cleared and refilled on every flowsheet load; the single flowsheet paths read
     * element 0 of the active list.
     */
    private final List completedFlowsheets = new ArrayList<>();
    /**
     * True when the load gives exactly one active and no completed flowsheet and a listener
     * exists; the list is then never shown.
     */
    private boolean singleFlowsheetMode;

    //
    // Private Methods
    //

    /**
     * Configure the button to manage connections
     */
    private void configureManageButton(){
        // The button stays hidden while it is set up and is shown at the end; the text depends on
        // whether an active link exists.
        manageButton.setVisibility(View.GONE);
        manageButton.setText(FlowsheetHelper.getManageConnectionsText(getContext(), healthDataManager.hasActiveLink()));
        // Bottom padding leaves room below the last row for the button.
        recyclerView.setPadding( 0, 0, 0, getResources().getDimensionPixelSize(R.dimen.wp_room_for_bottom_button));
        // A tap opens Health Links with the OTHER workflow, and its result returns under request
        // code 1.
        manageButton.setOnClickListener(v -> launchHealthLinks(HealthLinksActivity.SourceWorkflow.OTHER));
        manageButton.setRecyclerView(recyclerView);
        manageButton.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the recycler view adapter.  This lists the active flowsheets and completed
     * flowsheets separately.
     * @return The recycler view adapter
     */
    private RecyclerView.Adapter createAdapter() {
        // Headers appear only when needed. With 2 active and 0 completed, the items are just the 2
        // rows. With 2 active and 1 completed, there are 5 items: Active header, 2 rows, Completed
        // header, 1 row. With 0 active and 3 completed, there is one Completed header and then 3
        // rows.
        boolean hasSections = !activeFlowsheets.isEmpty() && !completedFlowsheets.isEmpty();
        List list = new ArrayList<>();
        if (hasSections) {
            list.add(new FlowsheetSectionHeader(getString(R.string.wp_flowsheet_active)));
        }
        list.addAll(activeFlowsheets);
        if (!completedFlowsheets.isEmpty()) {
            list.add(new FlowsheetSectionHeader(getString(R.string.wp_flowsheet_completed)));
            list.addAll(completedFlowsheets);
        }
        return new FlowsheetAdapter(list);
    }

    /**
     * Callback for the reading source's account lookup; on success it marks the account loaded and
     * lets refreshExternalState go on once Health Connect is also done.
     */
    private final AccountInfoListener externalCallback = new AccountInfoListener() {

        @Override
        public void onLoaded() {
            accountLoaded = true;
            refreshExternalState();
        }

        @Override
        public void onFailed(ErrorInfo errorInfo) {

            // If it is in single flowsheet mode, continue even if there was an error loading the
            // external account info.
            if (singleFlowsheetMode) {
                listener.showFlowsheet((Flowsheet) activeFlowsheets.get(0), connectionDeclined);
            } else {
                // On this path configureManageButton is not called and no connection prompt is
                // shown.
                loadingView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Callback for the optional Health Connect lookup started only for a Google Fit source.
     */
    private final AccountInfoListener healthConnectCallback = new AccountInfoListener() {
        @Override
        public void onLoaded() {
            healthConnectLoaded = true;
            refreshExternalState();
        }

        @Override
        public void onFailed(ErrorInfo errorInfo) {
            // A failure counts as loaded, so refreshExternalState is not left waiting on Health
            // Connect.
            onLoaded();
        }
    };

    private void loadExternalAccounts() {
        // Lookups run only when no account info was registered; accountLoaded then turns true in
        // externalCallback.onLoaded.
        if (!accountLoaded) {
            ExternalAccountManager.getExternalAccountInfo(
                    healthDataManager.getLinkedId(), readingSource, externalCallback);
            // healthConnectLoaded is cleared here so refreshExternalState waits for both callbacks
            // before acting.
            if (readingSource == FlowsheetReadingExternalSource.GOOGLE_FIT &&
                    HealthConnectUtils.isHealthConnectAvailable(getContext())) {
                healthConnectLoaded = false;
                ExternalAccountManager.getExternalAccountInfo(
                        "", FlowsheetReadingExternalSource.HEALTH_CONNECT, healthConnectCallback);
            }
        }
    }

    //
    // Public Methods
    //

    /**
     * Returns a new instance of the fragment
     * @return A fragment
     */
    public static FlowsheetListFragment newInstance() {
        return new FlowsheetListFragment();
    }

    //
    // MyChartFragment Overrides
    //

    @Override
    public void onActivityResult(int requestCode, int resultCode, final @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Code 1 is the Health Links screen started by launchHealthLinks; the other code is the
        // onboarding deep link started in refreshExternalState.
        switch (requestCode) {

            case 1:

                // Get the external account info for the provider
                final ExternalAccountInfo info = ExternalAccountRegistry.getAccountInfo(readingSource);
                if (info == null) {
                    break;
                }

                // Store the device link status in the info object
                if (resultCode == Activity.RESULT_OK) {
                    // The sign carries the result: 1 marks the link connected and active, -1 marks
                    // it neither, and 0, also the default when absent, leaves the stored status
                    // unchanged.
                    final int connectionStatus = data.getIntExtra("epic.mychart.android.library.healthlinks.HealthLinksFragment#KEY_CONNECTION_STATUS", 0);
                    if (connectionStatus != 0) {
                        info.getLinkStatus().setConnected(connectionStatus > 0);
                        info.getLinkStatus().setActive(connectionStatus > 0);
                    }

                    // Show the flowsheets
                    showFlowsheets();

                    // If the workflow indicates the readings should be reloaded, clear the episode readings cache
                    boolean shouldCacheEpisodeReadings = data.getBooleanExtra("epic.mychart.android.library.healthlinks.HealthLinksFragment#KEY_RELOAD_READINGS", false);
                    if (shouldCacheEpisodeReadings) {
                        EpisodeReadingCache.clear();
                    }
                }
                break;

            // After successful onboarding, the source switches to Health Connect and Health Links
            // opens in its onboarding workflow; any other result falls back to the usual
            // connection prompt.
            case HealthLinksFragment.REQUEST_CODE_HEALTH_CONNECT_ONBOARDING:
                if (resultCode == Activity.RESULT_OK) {
                    readingSource = FlowsheetReadingExternalSource.HEALTH_CONNECT;
                    launchHealthLinks(HealthLinksActivity.SourceWorkflow.HEALTH_CONNECT_ONBOARDING);
                } else {
                    promptConnection(activity);
                }
                break;
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof FlowsheetSelectionListener) {
            listener = ((FlowsheetSelectionListener) context);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context context = getContext();
        // Every step below needs a context, so the rest of setup is skipped without one.
        if (context == null) {
            return;
        }
        healthDataManager = new HealthDataSyncScheduler(context);

        // Permission results go straight to healthDataManager's callback.
        permissionLauncher = registerForActivityResult(PermissionController.createRequestPermissionResultContract(),
                healthDataManager.permissionCallback);

        readingSource = HealthConnectUtils.getReadingSource(context, healthDataManager);

        // If the registry already holds info for this source, the external account lookup is
        // skipped after the flowsheets load.
        accountLoaded = (ExternalAccountRegistry.getAccountInfo(readingSource) != null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.wp_tmh_flowsheet_list_fragment, container, false);
        loadingView = v.findViewById(R.id.wp_flowsheet_list_Loading);
        // The list is looked up inside this fragment's own inflated view, although its id matches
        // the activity's container id.
        recyclerView = v.findViewById(R.id.wp_general_fragment_container);

        emptyView = v.findViewById(R.id.wp_flowsheet_list_empty);

        // Use core themes to set background color
        manageButton = v.findViewById(R.id.wp_manage_connections);
        // The background is tinted only when a theme exists for the current organization.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            v.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // This local listener shadows the field of the same name, which is why the host listener
        // is reached through FlowsheetListFragment.this.
        FlowsheetLoadListener listener = new FlowsheetLoadListener() {
            @Override
            public void onFlowsheetsLoaded(List list) {

                // Separate the list of flowsheets into active and completed
                activeFlowsheets.clear();
                completedFlowsheets.clear();
                for (Flowsheet flowsheet : (List<Flowsheet>) list) {
                    if (flowsheet.isActive()) {
                        activeFlowsheets.add(flowsheet);
                    } else {
                        completedFlowsheets.add(flowsheet);
                    }
                }

                // If there is a single active flowsheet, bypass the list page entirely
                if (activeFlowsheets.size() == 1 && completedFlowsheets.isEmpty() && FlowsheetListFragment.this.listener != null) {
                    singleFlowsheetMode = true;
                } else {
                    // The layout manager and adapter are set only when the list is going to be
                    // shown.
                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                    recyclerView.setAdapter(createAdapter());
                    singleFlowsheetMode = false;
                }

                // The screen is shown at once when Health Links is disabled or account info is
                // already loaded. That path skips refreshExternalState and the manage button.
                // Otherwise the loading view stays visible until the account callbacks run.
                if (!BaseFeatureType.HEALTH_LINKS.isFeatureEnabled() || accountLoaded) {
                    if (singleFlowsheetMode) {
                        FlowsheetListFragment.this.listener.showFlowsheet((Flowsheet) activeFlowsheets.get(0), connectionDeclined);
                    } else {
                        loadingView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                } else {
                    loadExternalAccounts();
                }
            }

            @Override
            public void onNoFlowsheets() {
                // The list stays hidden and only the empty message is shown.
                loadingView.setVisibility(View.GONE);
                emptyView.setText(R.string.wp_flowsheet_list_empty);
                emptyView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFlowsheetsFailed(ErrorInfo errorInfo) {
                loadingView.setVisibility(View.GONE);
                onWebServiceTaskFailed(errorInfo, true);
            }
        };
        // Loading starts here, once the views exist, because every callback above touches them.
        FlowsheetDataLoader.loadFlowsheets(listener);
    }

    private void promptConnection(Activity activity) {
        // The prompt appears only for a linked source. Its buttons only set flags, and the screen
        // moves on when the dialog is dismissed.
        if (healthDataManager.isSourceLinked(readingSource)) {
            FlowsheetHelper.showConnectionPrompt(activity, readingSource, new AlertDialogHelper.AlertDialogListener() {

                @Override
                public void onPositiveClick(DialogInterface dialog, int which) {
                    connectionDeclined = true;
                }

                @Override
                public void onNegativeClick(DialogInterface dialog, int which) {
                    connectionDeclined = false;
                    // The negative choice also stores a flag under a key specific to the source.
                    PreferenceStore.setFlag(FlowsheetHelper.getPromptPreferenceKey(readingSource));
                }

                @Override
                public void onDismiss(DialogInterface dialog) {
                    showFlowsheets();
                }
            });

        } else {
            showFlowsheets();
        }
    }

    private void refreshExternalState() {
        // Returns until both lookups have reported, so it acts once, on the later callback.
        if (!accountLoaded || !healthConnectLoaded) {
            return;
        }

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Without registered info for the source, nothing is shown here and the loading view stays
        // up.
        ExternalAccountInfo info = ExternalAccountRegistry.getAccountInfo(readingSource);
        if (info == null) {
            return;
        }

        // On each pass through the guards, linked device cleanup and the permission request run
        // before any onboarding or prompt.
        healthDataManager.removeLinkedDevice(activity, info);
        healthDataManager.requestNewRowPermissions(info, this, permissionLauncher);

        if (info.isEnabled()) {
            // Onboarding is offered only for a linked or active Google Fit source with Health
            // Connect enabled. Returning here defers the prompt to the REQUEST_CODE_HEALTH_CONNECT_ONBOARDING result.
            if (readingSource == FlowsheetReadingExternalSource.GOOGLE_FIT &&
                    (healthDataManager.hasActiveLink() || healthDataManager.isSourceLinked(readingSource))) {
                ExternalAccountInfo healthConnect = ExternalAccountRegistry.getAccountInfo(FlowsheetReadingExternalSource.HEALTH_CONNECT);
                if (healthConnect != null && healthConnect.isEnabled() && HealthConnectUtils.shouldShowOnboarding(activity)) {
                    MyChartDeepLink healthconnectDeepLink = DeepLinkManager.createDeepLink("epichttp://", DeepLinkFeatureIdentifier.HEALTH_CONNECT_ONBOARDING, null);
                    DeepLinkManager.launchDeepLinkForResult(requireContext(), healthconnectDeepLink, HealthLinksFragment.REQUEST_CODE_HEALTH_CONNECT_ONBOARDING, this);
                    return;
                }
            }

            // Reached when onboarding is not offered.
            promptConnection(activity);
        } else {

            // If it is in single flowsheet mode, go straight to the flowsheet
            if (singleFlowsheetMode) {
                listener.showFlowsheet((Flowsheet) activeFlowsheets.get(0), connectionDeclined);
            } else {
                // A disabled source shows the list without the manage button.
                loadingView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showFlowsheets() {
        if (singleFlowsheetMode) {
            this.listener.showFlowsheet((Flowsheet) activeFlowsheets.get(0), connectionDeclined);
        } else {
            loadingView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // The manage button is set up only on this path.
            configureManageButton();

            // If the user declined to connect the external account and that is the reason for the workflow,
            // launch the data source disconnect workflow
            if (connectionDeclined) {
                launchHealthLinks(HealthLinksActivity.SourceWorkflow.JOB_SCHEDULER_DISCONNECT);
            }
        }
    }

    // Redirect the deep link to Health Links for Track My Health flowsheet prompt
    private void launchHealthLinks(HealthLinksActivity.SourceWorkflow flow) {
        HashMap params = new HashMap<>();
        // The workflow value travels as a deep link parameter so Health Links knows which flow to
        // run.
        params.put("sourceWorkflow", flow.getValue());
        MyChartDeepLink healthLinksDeepLink = DeepLinkManager.createDeepLinkWithParameters("epichttp://", DeepLinkFeatureIdentifier.HEALTH_LINKS, params);
        Intent deepLinkIntent = DeepLinkManager.getDeepLinkIntent(healthLinksDeepLink, getContext());

        // Cleared before launch so that a declined connection starts the disconnect workflow only
        // once.
        connectionDeclined = false;
        if (deepLinkIntent != null) {
            // Request code 1 matches the first case in onActivityResult; nothing starts when no
            // intent can be built.
            startActivityForResult(deepLinkIntent, 1);
        }
    }
}
