/*
 * Shows the signed-in patient's appointments in a RecyclerView backed by a fragment-scoped
 * AppointmentListViewModel, and routes every user action the view model raises to the right
 * screen, deep link or dialog. On first creation it reads the hosting activity's intent for a CSN
 * to open and for just-scheduled details. onCreateView builds the adapter, binds the view model's
 * events and registers a local broadcast receiver, which onDestroyView unregisters. The receiver
 * and activity results (request codes 2 and 4) both reload future appointments, and refreshPending
 * stops a result from repeating a reload the receiver already did. alertPending and
 * communityConnected carry event outcomes to onDestroy and to the refresh banner.
 */
package epic.mychart.android.library.appointments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.IntentCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2024;
import com.brivitra.patientengagement.authentication.login.models.MyChartUser;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IH2GManageMyAccountComponentAPI;
import com.brivitra.patientengagement.core.component.IVisitsComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.deeplink.IRemoteOrganizationSupport;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.CommunityDataSourceRefreshView;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastGlobalsKt;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertCache;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayHelper;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.JustScheduledDetails;
import epic.mychart.android.library.appointments.Models.SchedulingType;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.appointments.ViewModels.AppointmentHeaderItem;
import epic.mychart.android.library.appointments.ViewModels.AppointmentListItem;
import epic.mychart.android.library.appointments.ViewModels.AppointmentListViewModel;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.community.CommunityBroadcaster;
import epic.mychart.android.library.fragments.MyChartFragment;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.general.MyChartDeepLink;
import epic.mychart.android.library.general.MyChartSession;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;
import epic.mychart.android.library.sharedcontrol.OrganizationInfoPopup;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.telemedicine.TelemedicineUtil;
import epic.mychart.android.library.utilities.CommunityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * A fragment that displays the patient's list of appointments
 */
public class AppointmentListFragment extends MyChartFragment implements IRemoteOrganizationSupport {
    /**
     * Security points checked by hasAccessToType; holding any one of these five is enough.
     */
    private static final Set<String> SECURED_APPOINTMENT_TYPES = Set.of("AUTOWAITLIST", "APPTREVIEW", "RECENTAPPTS", "RECENTVISITS", "ADMISSIONS");

    /**
     * Represents if PastVisitDetails should first be showing notes or not
     */
    private enum PageMode {
        NotesFirst("notesfirst"),
        Default("default");

        /**
         * Query string value sent as the page mode parameter by openPastVisitDetails, and only
         * when the appointment has MOPVD.
         */
        private final String _value;

        PageMode(String value) {
            _value = value;
        }

        public String getValue() {
            return _value;
        }
    }

    /**
     * Set by alertsChangedEvent and read in onDestroy, which then invalidates the current
     * patient's alert cache. No code in this class clears it.
     */
    private boolean alertPending;
    /**
     * Last non-null value from communityConnectedEvent. It decides whether the refresh banner may
     * show, both in updateBanner and when banner info arrives by broadcast.
     */
    private boolean communityConnected = false;
    private AppointmentListViewModel viewModel;
    /**
     * Set when a broadcast has already reset and reloaded future appointments. The request code 2
     * result reads and clears it so the same reload does not run a second time.
     */
    private boolean refreshPending = false;

    private RecyclerView recyclerView;
    private CoreButton scheduleButton;
    private CommunityDataSourceRefreshView refreshBanner;
    private AppointmentListAdapter adapter;

    /**
     * Receives only the actions listed in buildReceiverFilter, and only between onCreateView and
     * onDestroyView, because registration is tied to the view. Each case must match a filter entry
     * or it never fires.
     */
    private final BroadcastReceiver appointmentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (BroadcastGlobalsKt.unwrapAction(intent)) {
                case "epic.mychart.android.library.broadcast.AppointmentListFragment#ACTION_CLOSE_APPOINTMENT_LIST":
                    // Closes this screen when another component asks for it.
                    finishFragment();
                    break;
                case "epic.mychart.android.library.broadcast.AppointmentListFragment#ACTION_REFRESH_FUTURE_APPOINTMENTS":
                case "epic.mychart.android.library.broadcast.AppointmentLocationManager#ACTION_APPOINTMENT_ARRIVAL_MONITORED_APPOINTMENT_UPDATED":
                    if (viewModel != null) {
                        // Cached future appointments are cleared before the fetch, so the fetch
                        // rebuilds them from the server rather than merging into stale entries.
                        viewModel.resetFutureAppointments();
                        viewModel.loadFutureAppointments();
                        // Tells onPostLoginActivityResult that this refresh has already happened.
                        refreshPending = true;
                        if (context != null) {
                            // Appointment changes can change patient alerts, so the current
                            // patient's alert cache is marked invalid.
                            AlertCache.getInstance().invalidatePatient(context, MyChartSession.getCurrentPatient());
                        }
                    }
                    break;
                case "epic.mychart.android.library.broadcast.AppointmentListFragment#ACTION_SET_JUST_SCHEDULED_DETAILS":
                    // With no view model the broadcast is dropped; the return leaves onReceive
                    // entirely.
                    if (viewModel == null) {
                        return;
                    }
                    // If the extra is missing, details is null and the result matches the clear
                    // action below.
                    JustScheduledDetails details = intent.getParcelableExtra("JustScheduledDetails#EXTRA_JUST_SCHEDULED_DETAILS");
                    viewModel.setJustScheduledDetails(details);
                    // updateListItems is needed because setting the details alone does not rebuild
                    // the displayed rows.
                    viewModel.updateListItems();
                    break;
                case "epic.mychart.android.library.broadcast.CancelAppointmentActivity#ACTION_CLEAR_JUST_SCHEDULED_DETAILS":
                    if (viewModel == null) {
                        return;
                    }
                    viewModel.setJustScheduledDetails(null);
                    viewModel.updateListItems();
                    break;
                case "com.brivitra.patientengagement.questionnaires.broadcast.IQuestionnairesComponentAPI.ACTION_QUESTIONNAIRES_COMPLETE":
                    viewModel.reloadAppointments();
                    break;
                case "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_UPDATE_COMMUNITY_REFRESH_BANNER":
                    CommunityDataSourceRefreshView.CommunityDataRefreshInfo refreshInfo =
                            IntentCompat.getParcelableExtra(intent, "IMyChartRefComponentAPI#EXTRA_COMMUNITY_REFRESH_BANNER_INFO", CommunityDataSourceRefreshView.CommunityDataRefreshInfo.class);
                    // Banner info is ignored while disconnected or when the extra is absent, so
                    // the banner stays in its current state.
                    if (communityConnected && refreshInfo != null) {
                        refreshBanner.updateBannerText(refreshInfo);
                        refreshBanner.setVisibility(View.VISIBLE);
                    }
                    break;
                case "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_COMMUNITY_CONNECTION_UPDATE":
                    // Reloads all appointments after a connection change; a null view model makes
                    // this a no-op.
                    Optional.ofNullable(viewModel).ifPresent(AppointmentListViewModel::reloadAppointments);
                    break;
                case "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_REFRESH_H2G_DATA":
                    // The banner is reset first, then updateBanner decides again whether to
                    // request a refresh, show the banner or hide it.
                    refreshBanner.resetBanner();
                    updateBanner();
                    break;
            }
        }
    };

    /**
     * Adapter rows: one holder per view model item, in order, then the footer. It is cleared and
     * rebuilt on every bindViewModel call.
     */
    private final List items = new ArrayList<>();
    /**
     * Spacer row, always last, whose height reserves room for the floating schedule button so the
     * last appointment is not covered. It starts at 0 and goes back to 0 when the button is
     * hidden.
     */
    private final AppointmentListAdapter.AppointmentFooterHolder footer = new AppointmentListAdapter.AppointmentFooterHolder(0);

    /**
     * Creates a new instance of the AppointmentListFragment
     *
     * @return a new instance of the AppointmentListFragment
     */
    public static AppointmentListFragment newInstance() {
        return new AppointmentListFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title comes from the appointments feature's display name, resolved with the
        // activity's resources.
        Activity activity = getActivity();
        if (activity != null) {
            activity.setTitle(BaseFeatureType.APPOINTMENTS_LIST.getName(activity));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation: when the activity intent carries a non-blank CSN, that
        // appointment is opened on top of this list.
        if (savedInstanceState == null) {
            launchCsnAppointment();
        }
        // ViewModelProvider scopes the view model to this fragment, so it survives view
        // recreation. That is why onCreateView checks hasLoaded before loading.
        viewModel = new ViewModelProvider(this).get(AppointmentListViewModel.class);
        Activity activity = getActivity();
        Intent intent = activity == null ? null : activity.getIntent();
        if (intent != null) {
            // Details passed directly on the intent win. The early return skips the query
            // parameter path even when both are present.
            JustScheduledDetails justScheduledDetails = intent.getParcelableExtra("JustScheduledDetails#EXTRA_JUST_SCHEDULED_DETAILS");
            if (justScheduledDetails != null) {
                viewModel.setJustScheduledDetails(justScheduledDetails);
                return;
            }
            if (intent.hasExtra("queryparameters")) {
                // Deep-link query parameters are parsed into just-scheduled details; whatever
                // parseParameters returns, null included, is stored.
                ArrayList parameters = intent.getParcelableArrayListExtra("queryparameters");
                JustScheduledDetails details = JustScheduledDetails.Companion.parseParameters(parameters);
                viewModel.setJustScheduledDetails(details);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wp_apt_appointments, container, false);
        recyclerView = rootView.findViewById(R.id.appointments_list_recycler_view);
        scheduleButton = rootView.findViewById(R.id.wp_appointment_schedule_bottom_button);
        refreshBanner = rootView.findViewById(R.id.wp_h2g_refresh_banner);

        // Must run before bindViewModel, which hands the rows to the adapter created here.
        setupRecyclerView();

        if (viewModel != null) {
            bindViewModel(viewModel);
            // A retained view model that already holds data is only rebound, so recreating the
            // view does not fetch again.
            if (!viewModel.hasLoaded()) {
                viewModel.loadAppointments();
            }
        }

        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            // The root background uses the current organization's branded color when a theme
            // exists; otherwise the layout's own background stays.
            rootView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
        // Registered here and unregistered in onDestroyView, so broadcasts touching views only
        // arrive while those views exist.
        Optional.ofNullable(getContext()).ifPresent(context -> BroadcastManager.registerLocalReceiver(context, appointmentReceiver, buildReceiverFilter()));
        return rootView;
    }

    private IntentFilter buildReceiverFilter() {
        // Nine actions, one per case label in appointmentReceiver's switch. Adding a case there
        // needs a matching entry here.
        List<String> actions = new ArrayList<>();
        actions.add("epic.mychart.android.library.broadcast.AppointmentListFragment#ACTION_CLOSE_APPOINTMENT_LIST");
        actions.add("epic.mychart.android.library.broadcast.AppointmentListFragment#ACTION_REFRESH_FUTURE_APPOINTMENTS");
        actions.add("epic.mychart.android.library.broadcast.AppointmentListFragment#ACTION_SET_JUST_SCHEDULED_DETAILS");
        actions.add("epic.mychart.android.library.broadcast.AppointmentLocationManager#ACTION_APPOINTMENT_ARRIVAL_MONITORED_APPOINTMENT_UPDATED");
        actions.add("epic.mychart.android.library.broadcast.CancelAppointmentActivity#ACTION_CLEAR_JUST_SCHEDULED_DETAILS");
        actions.add("epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_COMMUNITY_CONNECTION_UPDATE");
        actions.add("epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_UPDATE_COMMUNITY_REFRESH_BANNER");
        actions.add("epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_REFRESH_H2G_DATA");
        actions.add("com.brivitra.patientengagement.questionnaires.broadcast.IQuestionnairesComponentAPI.ACTION_QUESTIONNAIRES_COMPLETE");

        return BroadcastGlobalsKt.intentFilterOf(actions);
    }

    @Override
    public void onDestroyView() {
        // Unregisters before super.onDestroyView so the receiver cannot reach views that are being
        // torn down.
        Optional.ofNullable(getContext()).ifPresent(context -> BroadcastManager.unregisterReceiver(context, appointmentReceiver));
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Pending alerts are flushed before super.onDestroy, while a context is still available.
        Optional.ofNullable(getContext()).ifPresent(context -> {
            // Only a recorded alert change triggers the invalidation; otherwise the cache is left
            // alone.
            if (alertPending) {
                AlertCache.getInstance().invalidatePatient(context, MyChartSession.getCurrentPatient());
            }
        });
        super.onDestroy();
    }

    @Override
    protected void onPostLoginActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2: if a broadcast already refreshed future appointments, the flag is
        // consumed and nothing else runs. Otherwise future appointments are reset, the list is
        // redrawn without them, and they are reloaded.
        switch (requestCode) {
            case 2:
                if (refreshPending) {
                    refreshPending = false;
                    return;
                } else if (viewModel != null) {
                    viewModel.resetFutureAppointments();
                    // Redrawing between reset and load removes stale future rows at once instead
                    // of leaving them until the load finishes.
                    viewModel.updateListItems();
                    viewModel.loadFutureAppointments();
                }
                break;
            case 4:
                // Request code 4 comes from the cancel screens started by directCancelEvent and
                // cancelRequestEvent. Result 102 always reloads future appointments. Otherwise, a
                // direct-cancel result reloads only if at least one canceled appointment id came
                // back.
                if (resultCode == 102) {
                    viewModel.resetFutureAppointments();
                    viewModel.updateListItems();
                    viewModel.loadFutureAppointments();
                } else if (data != null && data.getBooleanExtra("extras_isDirCancel", false)) {
                    List<String> canceledAppointments = data.getStringArrayListExtra("extras_canceled_appts");
                    if (canceledAppointments != null && canceledAppointments.size() > 0) {
                        if (viewModel != null) {
                            viewModel.resetFutureAppointments();
                            viewModel.updateListItems();
                            viewModel.loadFutureAppointments();
                        }
                    }
                    // Runs for every direct-cancel result, even one with no canceled appointments,
                    // so arrival monitoring matches the remaining appointments.
                    AppointmentLocationManager.refreshMonitoredAppointments(false);
                }
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Creates the default AppointmentList intent used for launching the fragment
     *
     * @param context the context to create the intent with
     * @return a new AppointmentList Intent
     */
    public static Intent createDefaultIntent(Context context) {
        // Same as createIntent with no CSN and no details, so it also returns null when there is
        // no current patient.
        return createIntent(context, null, null);
    }

    /**
     * Creates an AppointmentList intent using an optional CSN and an optional Just scheduled details object
     *
     * @param context the context to create the intent with
     * @param csn     an optional patient encounter csn for an appointment to show
     * @param details an optional just scheduled details object
     * @return a AppointmentList with the provided parameters, or null if there is no current patient
     */
    public static Intent createIntent(Context context, String csn, JustScheduledDetails details) {
        // Callers must handle null: no intent is built without a current patient.
        if (MyChartSession.getCurrentPatient() == null) {
            return null;
        }
        Intent intent = ComponentActivity.createIntent(context, newInstance());
        // Blank or whitespace CSNs are not stored, and launchCsnAppointment applies the same test
        // on the way out.
        if (!StringUtils.isNullOrWhiteSpace(csn)) {
            intent.putExtra("epic.mychart.android.library.AppointmentsActivity.EXTRAS_CSN", csn);
        }
        if (details != null) {
            intent.putExtra("JustScheduledDetails#EXTRA_JUST_SCHEDULED_DETAILS", details);
        }
        return intent;
    }

    /**
     * Removes this fragment's earlier bindings before binding again, so repeated calls do not
     * leave duplicate handlers behind. It then rebuilds the rows and sets up the button, then the
     * event handlers.
     */
    private void bindViewModel(AppointmentListViewModel viewModel) {
        if (viewModel == null) {
            return;
        }
        PEBindingManager.removeBindingsFromObserver(this);
        items.clear();
        // Header items get header holders and all other items get appointment holders. For
        // example, one header and two appointments give three holders, then the footer makes four
        // rows.
        for (AppointmentListItem item : (List<AppointmentListItem>) viewModel.listItems) {
            AppointmentListAdapter.AppointmentItemHolder holder;
            if (item instanceof AppointmentHeaderItem) {
                holder = new AppointmentListAdapter.AppointmentHeaderHolder();
            } else {
                holder = new AppointmentListAdapter.AppointmentItemHolder();
            }
            holder.setItem(item);
            items.add(holder);
        }
        items.add(footer);
        adapter.setItems(items);

        // The footer is already in the list, so either branch only has to set the footer's height.
        if (viewModel.showScheduleButton) {
            setupScheduleButton();
        } else {
            hideScheduleButton();
        }

        // Each helper binds a separate group of view model events. isLoading, bound in
        // bindAppointmentObservers, fires immediately.
        observeLoading(viewModel);
        bindNavigation(viewModel);
        bindAppointmentObservers(viewModel);
        bindWaitListObservers(viewModel);
        bindBannerObservers(viewModel);
    }

    /**
     * Opens the appointment detail screen over the list when the launching intent carries a
     * non-blank CSN and the detail screen may be shown. Any just-scheduled details from the same
     * intent are passed along.
     */
    private void launchCsnAppointment() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Intent intent = activity.getIntent();
        if (intent == null) {
            return;
        }
        String csn = intent.getStringExtra("epic.mychart.android.library.AppointmentsActivity.EXTRAS_CSN");
        if (!StringUtils.isNullOrWhiteSpace(csn) && FutureAppointmentFragment.canShowAppointments()) {
            // The extra is the same one onCreate stores in the view model, so the detail screen
            // and the list see the same details.
            startActivity(FutureAppointmentFragment.createIntent(activity, csn, false, null, null, intent.getParcelableExtra("JustScheduledDetails#EXTRA_JUST_SCHEDULED_DETAILS")));
        }
    }

    private void bindNavigation(AppointmentListViewModel viewModel) {
        // Opens the requested link as a custom feature, using the parameter's title. It is skipped
        // when the fragment is detached.
        viewModel.openRequestEvent.bind(this, (fragment, parameter) -> {
            if (getActivity() == null) {
                return;
            }
            CustomFeature.create(parameter.getLink(), true, parameter.getTitle())
                    .launch(getActivity(), null, null, null, true);
        });
        viewModel.openTicketSchedulingEvent.bind(this, fragment -> {
            Context context = fragment.getContext();
            if (context == null) {
                return;
            }
            // Ticket scheduling is the general scheduling deep link with workflow=ticket added as
            // a query parameter.
            Map<String, String> data = new HashMap<>();
            data.put("workflow", "ticket");
            String url = DeepLinkManager.buildUrl("epichttp://", DeepLinkFeatureIdentifier.SCHEDULING, data);
            DeepLinkManager.launchUrl(context, url);
        });
    }

    private void setupScheduleButton() {
        scheduleButton.setVisibility(View.VISIBLE);
        scheduleButton.setOnClickListener(v -> openScheduling());
        scheduleButton.setRecyclerView(recyclerView);
        Context context = getContext();
        int padding = 0;
        if (context != null) {
            // getDimension returns pixels as a float. A margin of 16.4 px rounds to 16, and the
            // footer then becomes the button's height plus 32.
            float density = context.getResources().getDimension(R.dimen.wp_general_margin);
            padding = Math.round(density);
        }
        final int totalPadding = padding * 2;
        // The listener runs on every global layout, so the footer tracks the button's height
        // whenever the button is laid out again.
        scheduleButton.getViewTreeObserver().addOnGlobalLayoutListener(() -> footer.setHeight(scheduleButton.getHeight() + totalPadding));
    }

    private void setupRecyclerView() {
        // With no context the adapter stays null, and later calls that use it depend on this
        // having succeeded.
        if (getContext() == null) return;
        adapter = new AppointmentListAdapter(getContext());
        recyclerView.setLayoutManager(new AppointmentListLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    private void openScheduling() {
        Context context = getContext();
        if (context == null) return;
        // Only the WEB scheduling type opens anything here; other types leave the tap with no
        // effect.
        SchedulingType type = AppointmentService.getSchedulingType();
        if (type == SchedulingType.WEB) {
            String url = DeepLinkManager.buildUrl("epichttp://", DeepLinkFeatureIdentifier.SCHEDULING, null);
            DeepLinkManager.launchUrl(context, url);
        }
    }

    private void bindBannerObservers(AppointmentListViewModel viewModel) {
        // The banner reads what it needs from the view model before any event below can update it.
        refreshBanner.setupBanner(viewModel);

        viewModel.showOrganizationInfoEvent.bind(this, (fragment, appointment) -> {
            // The popup needs a context, an appointment and its organization list. The context is
            // cast to FragmentActivity to get a fragment manager.
            if (fragment.getContext() == null || appointment == null || appointment.getOrganizationInfoList() == null) {
                return;
            }
            Context context = fragment.getContext();
            OrganizationInfoPopup popup = OrganizationInfoPopup.newInstance(appointment.getOrganizationInfoList(), appointment.getDisplayText(context));
            popup.show(((FragmentActivity) context).getSupportFragmentManager(), "OrganizationInfoPopup");
        });

        viewModel.communityConnectedEvent.bind(this, (fragment, isConnected) -> {
            // A null value is ignored, so communityConnected keeps its last known state.
            if (isConnected != null) {
                communityConnected = isConnected;
                updateBanner();
            }
        });

        viewModel.manageCommunityEvent.bind(this, fragment -> {
            // CommunityUtil may return no intent, and then nothing is started.
            Intent intent = CommunityUtil.getManageCommunityIntent(fragment.getContext(), IH2GManageMyAccountComponentAPI.CommunityUpdateContext.APPOINTMENTS);
            if (intent != null) {
                fragment.startActivity(intent);
            }
        });
    }

    private void updateBanner() {
        // When connected, a refresh that is due is requested with source "70" and the banner's
        // visibility is left unchanged. Otherwise the banner shows its current text. When
        // disconnected, the banner is hidden and takes no space.
        if (communityConnected) {
            if (CommunityUtil.shouldRequestCommunityRefresh()) {
                CommunityBroadcaster.getInstance().setRefreshSource("70");
                CommunityBroadcaster.sendRefresh(getContext());
            } else {
                refreshBanner.updateBannerText();
                refreshBanner.setVisibility(View.VISIBLE);
            }
        } else {
            refreshBanner.setVisibility(View.GONE);
        }
    }

    private void hideScheduleButton() {
        scheduleButton.setVisibility(View.GONE);
        // Zero height removes the spacer that setupScheduleButton reserved.
        footer.setHeight(0);
    }

    /**
     * @param recType the value used to look up the user in the current session
     * @return True if and only if that user has at least one of the appointment security points
     */
    public static boolean hasAccessToType(int recType) {
        // Without a session no user can be looked up, so access is denied.
        MyChartSession session = MyChartSession.getInstance();
        if (session == null) {
            return false;
        }
        // recType picks which session user to check against SECURED_APPOINTMENT_TYPES.
        return MyChartUser.hasAtLeastOneOf(SECURED_APPOINTMENT_TYPES, session.getUser(recType));
    }

    public static boolean canViewPastVisitDetails(Appointment appointment) {
        // All three must hold: the user has the PASTVISITDETAILS security point, the session
        // reports the past visit details service, and the appointment has MOPVD.
        return MyChartUser.hasSecurityPoint("PASTVISITDETAILS", MyChartSession.getCurrentUser())
                && MyChartSession.isServiceAvailable(EpicServicesAvailable2024.PAST_VISIT_DETAILS) && appointment.hasMopvd();
    }

    private void bindWaitListObservers(AppointmentListViewModel viewModel) {
        // Wait list events from the view model are passed back to the fragment's own view model.
        // The cast relies on the handler's fragment being this class.
        viewModel.waitListUpdateEvent.bind(this, (fragment, entry) -> {
            if (fragment.getContext() == null || entry == null) {
                return;
            }
            AppointmentListViewModel listViewModel = ((AppointmentListFragment) fragment).viewModel;
            if (listViewModel != null) {
                listViewModel.updateWaitListEntry(entry);
            }
        });
        viewModel.waitListRemoveEvent.bind(this, (fragment, entry) -> {
            if (fragment.getContext() == null || entry == null) {
                return;
            }
            AppointmentListViewModel listViewModel = ((AppointmentListFragment) fragment).viewModel;
            if (listViewModel != null) {
                listViewModel.removeWaitListEntry(entry);
            }
        });
        viewModel.waitListErrorEvent.bind(this, (fragment, info) -> {
            if (fragment.getContext() == null) {
                return;
            }
            // Wait list failures and messages both invalidate the current patient's alert cache
            // after showing the dialog.
            AppointmentDisplayHelper.showWaitListError(fragment.getContext());
            AlertCache.getInstance().invalidatePatient(fragment.getContext(), MyChartSession.getCurrentPatient());
        });
        viewModel.waitListMessageEvent.bind(this, (fragment, parameter) -> {
            if (fragment.getContext() == null || parameter == null) {
                return;
            }
            AppointmentDisplayHelper.showWaitListMessage(fragment.getContext(), parameter.title, parameter.message);
            AlertCache.getInstance().invalidatePatient(fragment.getContext(), MyChartSession.getCurrentPatient());
        });
    }

    private void bindAppointmentObservers(AppointmentListViewModel viewModel) {
        // Stores the selection's just-scheduled details on the appointment before routing it.
        // Infinite appointments go through the telemedicine launch; all others open the future
        // appointment screen when allowed.
        viewModel.appointmentSelectedEvent.bind(this, (fragment, parameter) -> {
            if (fragment.getContext() == null || parameter == null) {
                return;
            }
            Appointment appointment = parameter.appointment;
            appointment.setJustScheduledDetails(parameter.justScheduledDetails);
            if (appointment.isInfinite()) {
                // The loading dialog shown here is hidden first in each of the four callbacks,
                // whatever the outcome.
                fragment.showLoadingDialog(fragment.getContext().getString(R.string.wp_generic_loading_info_message));
                TelemedicineUtil.launchVisit(MyChartSession.getCurrentPatientContext(), getActivity(), appointment, new TelemedicineUtil.LaunchCallback() {
                    @Override
                    public void onLaunchVideoVisit(String url, String providerFullName) {
                        fragment.hideLoadingDialog();
                        // Opens the pre-visit call screen for the returned URL; a null intent is
                        // skipped.
                        Intent intent = InfinitePreVisitCallActivity.createIntent(fragment.getContext(), url, providerFullName);
                        if (intent == null) return;
                        fragment.startActivity(intent);
                    }

                    @Override
                    public void onVisitError(String errorId, String timeUtilDismissalMessage, String startTime, String localTimeZoneOffset,
                                             String localTimeZoneDisplayName) {
                        fragment.hideLoadingDialog();
                        // Visit errors show a dialog built from the error id and start time
                        // fields. The appointment's video flag adjusts the dialog.
                        WebVisitErrorDialog.Companion.newInstance(errorId, fragment.getContext(), startTime, localTimeZoneOffset, false, localTimeZoneDisplayName, appointment.isVideoAppointment(), null).show(fragment.getParentFragmentManager(), "WebVisitErrorDialog");
                    }

                    @Override
                    public void onFailure(String errorDesc, Throwable t) {
                        fragment.hideLoadingDialog();
                        SerializableErrorInfo errorInfo = new SerializableErrorInfo(errorDesc, t);
                        // Service failures are wrapped with their description and throwable so the
                        // dialog can show them.
                        WebServiceErrorDialog dialog = WebServiceErrorDialog.newInstance(errorInfo, false, appointment.isVideoAppointment());
                        dialog.show(getParentFragmentManager(), "");
                    }

                    @Override
                    public void onLaunchPage(String url) {
                        fragment.hideLoadingDialog();
                        // Page launches open the in-app browser with the appointment's primary
                        // organization attached.
                        Intent launchIntent = WebBrowserActivity.createIntent(getActivity(), Uri.parse(url), appointment.getPrimaryOrganizationInfo());
                        fragment.startActivity(launchIntent);
                    }
                });
                return;
            }
            // Without permission to show appointments the tap does nothing.
            if (FutureAppointmentFragment.canShowAppointments()) {
                Intent intent = FutureAppointmentFragment.createIntent(fragment.getContext(), appointment);
                if (intent != null) {
                    fragment.startActivity(intent);
                }
            }
        });
        // Past appointment routing. Infinite visits use the telemedicine launch. DXR appointments
        // open visit details by reference id. Past visits the user may open go to past visit
        // details. A past visit without a mobile-optimized AVS, or without a CSN, opens visit
        // details if it has them and otherwise nothing. Everything else opens the after visit
        // summary.
        viewModel.pastAppointmentSelectedEvent.bind(this, (fragment, appointment) -> {
            Context context = fragment.getContext();
            if (appointment == null || context == null) {
                return;
            }
            // Computed once up front but only used by the non-DXR branch below.
            boolean canViewDetails = canViewPastVisitDetails(appointment);
            if (appointment.isInfinite()) {
                fragment.showLoadingDialog(fragment.getContext().getString(R.string.wp_generic_loading_info_message));
                TelemedicineUtil.launchVisit(MyChartSession.getCurrentPatientContext(), getActivity(), appointment, new TelemedicineUtil.LaunchCallback() {
                    @Override
                    public void onLaunchVideoVisit(String url, String providerFullName) {
                        fragment.hideLoadingDialog();
                        // For infinite past visits the returned URL opens the after visit summary
                        // screen instead of a call.
                        Intent intent = AfterVisitSummaryActivity.createIntent(fragment.getContext(), url, providerFullName);
                        if (intent == null) return;
                        fragment.startActivity(intent);
                    }

                    @Override
                    public void onVisitError(String errorId, String timeUtilDismissalMessage, String startTime, String localTimeZoneOffset,
                                             String localTimeZoneDisplayName) {
                        fragment.hideLoadingDialog();
                        WebVisitErrorDialog.Companion.newInstance(errorId, fragment.getContext(), startTime, localTimeZoneOffset, false, localTimeZoneDisplayName, appointment.isVideoAppointment(), null).show(fragment.getParentFragmentManager(), "WebVisitErrorDialog");
                    }

                    @Override
                    public void onFailure(String errorDesc, Throwable t) {
                        fragment.hideLoadingDialog();
                        SerializableErrorInfo errorInfo = new SerializableErrorInfo(errorDesc, t);
                        WebServiceErrorDialog dialog = WebServiceErrorDialog.newInstance(errorInfo, false, appointment.isVideoAppointment());
                        dialog.show(getParentFragmentManager(), "");
                    }

                    @Override
                    public void onLaunchPage(String url) {
                        fragment.hideLoadingDialog();
                        Intent launchIntent = WebBrowserActivity.createIntent(getActivity(), Uri.parse(url), appointment.getPrimaryOrganizationInfo());
                        fragment.startActivity(launchIntent);
                    }
                });
                return;
            }
            Intent intent = null;
            if (appointment.isDxrAppointment()) {
                // DXR appointments use the reference id and the primary organization's id rather
                // than the CSN.
                intent = AppointmentIntents.createVisitDetailsIntent(context, appointment.getReferenceId(),
                        appointment.getPrimaryOrganizationInfo().getOrganizationID());
            } else {
                // Both checks are needed: permission for past visit details alone does not send a
                // non-past appointment there.
                if (canViewDetails && AppointmentDisplayManager.isPastVisit(appointment)) {
                    openPastVisitDetails(context, appointment, false);
                    return;
                }
                // For example, a past visit with a mobile-optimized AVS and a non-blank CSN fails
                // this test and falls through to the after visit summary. With any other AVS type,
                // the visit goes to visit details or to nothing.
                if (AppointmentDisplayManager.isPastVisit(appointment) && (appointment.getAvsType() != Appointment.AvsType.MobileOptimized || StringUtils.isNullOrWhiteSpace(appointment.getEncounterCsn()))) {
                    if (AppointmentDisplayManager.hasVisitDetails(appointment)) {
                        openPastVisitDetails(context, appointment, false);
                        return;
                    }
                    // No visit details are available, so the tap opens nothing.
                    intent = null;
                } else {
                    // Past admissions set the admission flag on the summary intent.
                    intent = AppointmentIntents.createAfterVisitSummaryIntent(context, appointment, appointment.getVisitCategory() == Appointment.VisitCategory.PastAdmission,
                            appointment.getPrimaryOrganizationInfo(), null);
                }
            }
            if (intent != null) {
                fragment.startActivity(intent);
            }
        });
        viewModel.viewNotesEvent.bind(this, (fragment, appointment) -> {
            if (appointment == null || fragment.getContext() == null) {
                return;
            }
            // With past visit details available, notes open through that deep link in notes-first
            // mode. Otherwise the separate notes screen is used, flagged when the AVS is not
            // mobile-optimized and when the visit was an admission.
            if (canViewPastVisitDetails(appointment)) {
                openPastVisitDetails(fragment.getContext(), appointment, true);
                return;
            }
            fragment.startActivity(AppointmentIntents.createNotesIntent(fragment.getContext(), appointment.getPrimaryOrganizationInfo(), appointment.getEncounterCsn(),
                    appointment.getAvsType() != Appointment.AvsType.MobileOptimized, appointment.getVisitCategory() == Appointment.VisitCategory.PastAdmission));
        });
        viewModel.feedbackQuestionnaireEvent.bind(this, (fragment, appointment) -> {
            if (appointment == null || appointment.getFeedbackQuestionnaireLinks() == null) {
                return;
            }
            // Only the first feedback questionnaire link is launched.
            DeepLinkManager.launchUrl(fragment.getContext(), (String) appointment.getFeedbackQuestionnaireLinks().get(0));
        });
        // Only recorded here; onDestroy acts on it.
        viewModel.alertsChangedEvent.bind(this, fragment -> alertPending = true);
        viewModel.directCancelEvent.bind(this, (fragment, parameter) -> {
            Context context = fragment.getContext();
            if (context == null || parameter == null) {
                return;
            }
            // true marks a direct cancel. Both cancel paths use request code 4, whose result
            // onPostLoginActivityResult handles.
            Intent intent = CancelAppointmentActivity.createIntent(context, parameter, true);
            fragment.startActivityForResult(intent, 4);
        });
        viewModel.cancelRequestEvent.bind(this, (fragment, parameter) -> {
            Context context = fragment.getContext();
            if (context == null || parameter == null) {
                return;
            }
            Intent intent = CancelAppointmentActivity.createIntent(context, parameter, false);
            fragment.startActivityForResult(intent, 4);
        });
        viewModel.appointmentActionEvent.bind(this, (fragment, parameter) -> {
            Context context = fragment.getContext();
            if (context == null || parameter == null) {
                return;
            }
            AppointmentDisplayHelper.performAppointmentAction(context, parameter);
        });
        viewModel.eCheckInEvent.bind(this, (fragment, parameter) -> {
            Context context = fragment.getContext();
            if (context == null) {
                return;
            }
            // A missing appointment or a blank CSN cannot build eCheck-in parameters, so a generic
            // server error toast is shown instead.
            if (parameter == null || StringUtils.isNullOrWhiteSpace(parameter.getEncounterCsn())) {
                Toast.makeText(context, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
            } else {
                // eCheck-in parameters come from the CSN, the primary organization and the e-visit
                // and admission flags, and are sent as query parameters on the deep link.
                Map<String, String> queryParams = FutureAppointmentWebViewManager.buildEcheckinParams(parameter.getEncounterCsn(), false, parameter.getPrimaryOrganizationInfo(), parameter.isEVisit(), parameter.isAdmissionVisit());
                DeepLinkManager.launchUrl(context, DeepLinkManager.buildUrl("epichttp://", DeepLinkFeatureIdentifier.ECHECKIN, queryParams));
            }

        });

        viewModel.arrivalEvent.bind(this, (fragment, appointment) -> {
            Context context = fragment.getContext();
            if (context == null || appointment == null) {
                return;
            }
            // Builds the arrival screen intent from the CSN, a monitored-arrival copy of the
            // appointment and the current patient.
            Intent launchIntent = AppointmentLocationManager.createArrivalIntent(context, appointment.getEncounterCsn(), MonitoredForArrivalAppointment.fromAppointment(appointment), MyChartSession.getCurrentPatient(), false, true);
            context.startActivity(launchIntent);
        });

        // bindAndFire runs the handler at once with the current state, so the dialog matches
        // loading when the view is bound. Only true shows it; false or null hides it.
        viewModel.isLoading.bindAndFire(this, ((fragment, oldState, state) -> {
            if (fragment.getContext() != null && state != null && state) {
                fragment.showLoadingDialog(fragment.getContext().getString(R.string.wp_generic_loading_info_message));
                return;
            }
            fragment.hideLoadingDialog();
        }));
    }

    /**
     * Without the visits component the link is not opened. For example, a non-notes request for an
     * appointment without clinical information uses PAST_APPOINTMENT3 with its CSN, and adds mode
     * "default" if it has MOPVD. With clinical information it uses PAST_APPOINTMENT with its date
     * string instead.
     */
    private void openPastVisitDetails(Context context, Appointment appointment, boolean isNotesOnly) {
        IVisitsComponentAPI componentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Visits, IVisitsComponentAPI.class);
        if (componentAPI == null) {
            return;
        }
        DeepLinkFeatureIdentifier identifier = isNotesOnly ? DeepLinkFeatureIdentifier.PAST_ADMISSION_NOTES : DeepLinkFeatureIdentifier.PAST_APPOINTMENT;
        PageMode pageMode = isNotesOnly ? PageMode.NotesFirst : PageMode.Default;
        // The notes-only request keeps PAST_ADMISSION_NOTES even when clinical information is
        // missing.
        if (!isNotesOnly && !appointment.isClinicalInformationAvailable()) {
            identifier = DeepLinkFeatureIdentifier.PAST_APPOINTMENT3;
        }
        Map<String, String> params = new HashMap<>();
        if (identifier == DeepLinkFeatureIdentifier.PAST_APPOINTMENT3) {
            params.put("csn", appointment.getEncounterCsn());
        } else {
            params.put("dat", appointment.getDateString());
        }
        if (appointment.hasMopvd()) {
            // The mode parameter name comes from the visits component; the value is notesfirst or
            // default.
            params.put(componentAPI.getMOPastVisitDetailsModeQSP(), pageMode.getValue());
        }
        if (appointment.isPrimaryOrganizationExternal()) {
            // External primary organizations are flagged with "1" under the visits component's
            // parameter name.
            params.put(componentAPI.getMOPastVisitDetailsIsExternalQSP(), "1");
        }

        String url = DeepLinkManager.buildUrl("epichttp://", identifier, params);
        MyChartDeepLink mcdl = new MyChartDeepLink(url);
        // Attaches the organization to the deep link so it opens in that organization's context.
        mcdl.setExternalOrgInfo(appointment.getPrimaryOrganizationInfo());
        DeepLinkManager.launchDeepLink(context, mcdl);
    }

    @Override
    public boolean launchesH2GContextLocally() {
        // Both overrides answer true to the IRemoteOrganizationSupport interface; the meaning of
        // each answer is set by that interface.
        return true;
    }

    @Override
    public boolean supportsH2GLaunchContext() {
        return true;
    }

    private void observeLoading(AppointmentListViewModel viewModel) {
        // Shows a separate loading dialog under its own tag in the activity's fragment manager.
        // Unlike isLoading, nothing here hides it, and it is skipped when the fragment is
        // detached.
        viewModel.showLoadingDialogEvent.bind(this, fragment -> {
            final DialogFragment loading = PvgLoadingDialogFragment.newInstance();
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            loading.show(activity.getSupportFragmentManager(), "appointments.pvgloading");
        });
    }

}
