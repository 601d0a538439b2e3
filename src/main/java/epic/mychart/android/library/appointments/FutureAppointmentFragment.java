/*
 * Shows the details of one upcoming appointment and turns the events of
 * FutureAppointmentDetailsViewModel into dialogs, toasts, deep links and activity launches. The
 * static factories check access and put the encounter CSN and related data into the host intent.
 * onCreate reads either deep-link query parameters or those extras, initializes the view model and
 * registers two local broadcast receivers. onCreateView binds every observer and starts a refresh.
 * Section views are created by reflection from the view model's section list and kept
 * index-aligned with it as entries are inserted, deleted or replaced. Inner helpers load
 * springboard features, prompt for notification permission and run the video-visit join flow, and
 * results from launched activities, matched by request code, mostly refresh the view model or the
 * open popup.
 */
package epic.mychart.android.library.appointments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.brivitra.patientengagement.authentication.login.models.MyChartUser;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.deeplink.IRemoteOrganizationSupport;
import com.brivitra.patientengagement.core.model.PEIndexRange;
import com.brivitra.patientengagement.core.model.VideoResponse;
import com.brivitra.patientengagement.core.model.VideoResponseViewModel;
import com.brivitra.patientengagement.core.mvvmObserver.IPEEventInfoListener;
import com.brivitra.patientengagement.core.mvvmObserver.IPEListEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.permissions.PermissionGroup;
import com.brivitra.patientengagement.core.permissions.PermissionUtil;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.VideoCardView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastGlobalsKt;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.accountsettings.AccountSettingsApi;
import epic.mychart.android.library.accountsettings.Device;
import epic.mychart.android.library.alerts.AlertCache;
import epic.mychart.android.library.api.enums.WPAPIActivityIdentifier;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayHelper;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.JustScheduledDetails;
import epic.mychart.android.library.appointments.Models.WaitListEntry;
import epic.mychart.android.library.appointments.ViewModels.AppointmentSectionViewModel;
import epic.mychart.android.library.appointments.ViewModels.FutureAppointmentDetailsViewModel;
import epic.mychart.android.library.appointments.Views.AppointmentSelectionDialog;
import epic.mychart.android.library.appointments.Views.CopayDetailDialog;
import epic.mychart.android.library.appointments.Views.DetailItemView;
import epic.mychart.android.library.appointments.Views.EcheckinDetailDialog;
import epic.mychart.android.library.appointments.Views.QuestionnaireDialog;
import epic.mychart.android.library.appointments.Views.StartVideoButton;
import epic.mychart.android.library.appointments.Views.VideoConnectingView;
import epic.mychart.android.library.billing.WebBillPaymentActivity;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.custominterfaces.CompletionCallback;
import epic.mychart.android.library.customobjects.ErrorInfo;
import epic.mychart.android.library.customobjects.ObjectListResult;
import epic.mychart.android.library.dialogs.AlertDialogHelper;
import epic.mychart.android.library.fragments.MyChartFragment;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.general.MyChartSession;
import epic.mychart.android.library.location.AppointmentLocationHelper;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.springboard.SpringboardService;
import epic.mychart.android.library.telemedicine.GetProviderStatusResponse;
import epic.mychart.android.library.telemedicine.TelehealthWaitingRoomActivity;
import epic.mychart.android.library.telemedicine.TelemedicineUtil;
import epic.mychart.android.library.utilities.ActivityUtils;
import epic.mychart.android.library.utilities.CalendarUtil;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.DeviceAuthManager;
import epic.mychart.android.library.utilities.FeatureDataLoader;
import epic.mychart.android.library.utilities.PushNotificationUtil;
import epic.mychart.android.library.webapp.Parameter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Future appointment details
 */
public class FutureAppointmentFragment extends MyChartFragment implements EcheckinDetailDialog.EcheckinDetailListener, QuestionnaireDialog.QuestionnaireListener, CopayDetailDialog.CopayDetailListener, Observer<VideoResponse>, IRemoteOrganizationSupport
{
    /**
     * Checks the session-wide security points with no specific patient; both intent factories
     * apply this rule before building anything.
     */
    public static boolean canShowAppointments()
    {
        return hasAccess(null);
    }

    /**
     * A null index tests the session-wide security points; otherwise it tests that patient's
     * points in the current session. Access needs at least one point from SUPPORTED_LOGIN_TYPES,
     * which holds only "APPTDETAILS". When a patient index is given and there is no current
     * session, the result is false.
     */
    public static boolean hasAccess(Integer patientIndex)
    {
        if (patientIndex == null)
        {
            return MyChartUser.hasAtLeastOneOf(SUPPORTED_LOGIN_TYPES, MyChartSession.getSecurityPoints());
        }
        MyChartSession session = MyChartSession.getCurrent();
        if (session == null)
        {
            return false;
        }
        return MyChartUser.hasAtLeastOneOf(SUPPORTED_LOGIN_TYPES, session.getSecurityPointsForPatient(patientIndex.intValue()));
    }

    /**
     * Returns null when the user lacks access, so callers must check the result before starting
     * it. The intent carries none of this fragment's extras.
     */
    public static Intent createIntent(Context context)
    {
        if (!canShowAppointments())
        {
            return null;
        }
        return ComponentActivity.createIntent(context, newInstance());
    }

    /**
     * Unpacks a non-null appointment into the extras overload, always marking its CSN as not
     * encrypted.
     */
    public static Intent createIntent(Context context, Appointment appointment)
    {
        return createIntent(
                context,
                appointment.getEncounterCsn(),
                false,
                appointment.getPrimaryOrganizationInfo(),
                appointment.getWaitListEntry(),
                appointment.getJustScheduledDetails()
        );
    }

    /**
     * onCreate reads these extras back under the same keys. The just-scheduled details use a
     * literal key that handleWebSchedulingResult also reads from scheduling results. Returns null
     * without access.
     */
    public static Intent createIntent(Context context, String encounterCsn, boolean isEncrypted, OrganizationInfo organizationInfo, WaitListEntry waitListEntry, JustScheduledDetails justScheduledDetails)
    {
        if (!canShowAppointments())
        {
            return null;
        }
        Intent intent = ComponentActivity.createIntent(context, newInstance());
        intent.putExtra(EXTRAS_CSN, encounterCsn);
        intent.putExtra(EXTRAS_IS_ENCRYPTED, isEncrypted);
        intent.putExtra(EXTRAS_ORGANIZATION_INFO, organizationInfo);
        intent.putExtra(EXTRAS_WAITLIST_ENTRY, waitListEntry);
        intent.putExtra("JustScheduledDetails#EXTRA_JUST_SCHEDULED_DETAILS", justScheduledDetails);
        return intent;
    }

    /**
     * Composite appointment subclasses describe what type of action the user selected [ECHECKIN, COPAY, QUESTIONNAIRE]
     */
    public enum CompositeAppointmentSelectionPopupType
    {
        ECHECKIN, COPAY, QUESTIONNAIRE
    }

    /**
     * Saved-state key for popupType, so that after recreation onCreateView can tell which kind of
     * composite dialog the FragmentManager restored and reattach this fragment as its listener.
     */
    private static final String POPUP_ACTION_BUNDLE_KEY = "active component popup type bundle key";
    /**
     * Written on every save, so onCreate treats its presence as the sign of a restored instance.
     */
    private static final String ARRIVED_APPOINTMENT_KEY = "arrived_appointment";
    /**
     * Written only when true, so a missing key reads back as false.
     */
    private static final String STARTED_VISIT_WEBSCHEDULING_KEY = "web_scheduling_activity_in_flight";
    private static final String EXTRAS_CSN = "extras_csn";
    private static final String EXTRAS_WAITLIST_ENTRY = "extras_wait_list_entry";
    private static final String EXTRAS_IS_ENCRYPTED = "extras_is_encrypted";
    private static final String EXTRAS_ORGANIZATION_INFO = "extras_organization_info";
    /**
     * Saved-state key for startVideoVisitRequested. Once the automatic join has run, the saved
     * false keeps a startVideoVisit deep link from joining again after recreation.
     */
    private static final String EXTRAS_START_VIDEO_VISIT = "extras_startVideoVisit";
    /**
     * Tag used both to show a composite popup and to find it again after recreation.
     */
    private static final String FRAGMENT_TAG_COMPOSITE_POPUP = "composite appointment popup dialog tag";
    /**
     * Local broadcast sent by sendRefreshBroadcast so that the appointment list reloads after
     * changes made here.
     */
    private static final String ACTION_REFRESH_FUTURE_APPOINTMENTS = "epic.mychart.android.library.broadcast.AppointmentListFragment#ACTION_REFRESH_FUTURE_APPOINTMENTS";
    /**
     * Parameter names for the deep links built here: scheduling, participants, eCheck-In steps and
     * interops. onCreate also reads h2g_org_id from incoming query parameters.
     */
    private static final String CSN = "csn";
    private static final String H2G_ORG_ID = "h2g_org_id";
    private static final String TKT_ID = "tktId";
    private static final String WORKFLOW = "workflow";
    private static final String REMOTE_ORG_NAME = "remoteOrgName";
    private static final String REMOTE_ORG_LOGO_URL = "remoteOrgLogoUrl";
    /**
     * Set.copyOf makes the set unmodifiable; it is matched against security points in hasAccess.
     */
    private static final Set<String> SUPPORTED_LOGIN_TYPES = Set.copyOf(Collections.singletonList("APPTDETAILS"));
    public static FutureAppointmentFragment newInstance()
    {
        return new FutureAppointmentFragment();
    }
    /**
     * Set in onCreate from the startVideoVisit parameter. It is cleared just before
     * bindVideoEvents starts the join, so a later showing of the button does not join again.
     */
    private boolean startVideoVisitRequested;
    /**
     * True while a scheduling flow started here is open. While set, arrival-status broadcasts and
     * view recreation do not refresh. handleWebSchedulingResult clears it, and it survives
     * recreation through saved state.
     */
    private boolean webSchedulingInFlight;
    private LinearLayout sectionsLayout;
    private NestedScrollView scrollView;
    private TextView externalActionsLabel;
    private VideoCardView videoCardContainer;
    private StartVideoButton startVideoButton;
    private VideoConnectingView videoConnectingView;

    private FutureAppointmentDetailsViewModel viewModel;
    /**
     * Weak reference, so the fragment does not keep a dismissed dialog alive. Each use checks
     * get() for null. popupRef and popupType are set together in showPopup and cleared together.
     */
    private WeakReference<?> popupRef;
    private CompositeAppointmentSelectionPopupType popupType;
    /**
     * Set in onAttach only when the host context implements IComponentHost; otherwise it stays
     * null and is passed as is to the video card.
     */
    private IComponentHost componentHost;

    private final SpringboardLoader springboardLoader = new SpringboardLoader();
    private final ScrollRestorer scrollRestorer = new ScrollRestorer();
    private final TelemedicineJoinHelper telemedicineJoinHelper = new TelemedicineJoinHelper(this);
    /**
     * Built as a field initializer, so its registerForActivityResult call runs during
     * construction, before the fragment is created, as the activity result API requires.
     */
    private final NotificationPromptHelper notificationPromptHelper = new NotificationPromptHelper();
    /**
     * Becomes true once onChanged has set up the how-to video card. After that, canArrive shows
     * the card directly instead of loading the link again.
     */
    private boolean videoVisitAvailable = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        Activity activity = getActivity();
        if (activity != null)
        {
            // The title comes from the appointments list feature's name.
            activity.setTitle(BaseFeatureType.APPOINTMENTS_LIST.getName(activity));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request 15 (the questionnaire) and request 13 refresh only on RESULT_OK. Request 19
        // (participants) and request 20 (interops) also refresh on RESULT_CANCELED. Each refresh
        // needs both a view model and an attached context.
        super.onActivityResult(requestCode, resultCode, data);
        // back from questionnaire activity
        if (requestCode == 15 && resultCode == Activity.RESULT_OK && viewModel != null && getContext() != null)
        {
            viewModel.refresh(getContext());
        }

        if (requestCode == 13 && resultCode == Activity.RESULT_OK && viewModel != null && getContext() != null)
        {
            viewModel.refresh(getContext());
        }

        // back from video visit participants
        if (requestCode == 19 && (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) && viewModel != null && getContext() != null)
        {
            viewModel.refresh(getContext());
        }

        // back from interops
        if (requestCode == 20 && (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) && viewModel != null && getContext() != null)
        {
            viewModel.refresh(getContext());
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        if (context instanceof IComponentHost)
        {
            componentHost = (IComponentHost)context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A provider scoped to this fragment returns the same view model after a configuration
        // change, so loaded state survives recreation.
        viewModel = new ViewModelProvider(this).get(FutureAppointmentDetailsViewModel.class);

        boolean arrived = false;
        String csn = null;
        WaitListEntry waitListEntry = null;
        OrganizationInfo containerOrganizationInfo = null;
        boolean isCsnEncrypted = false;

        // Only a restored instance has this key, and only then is the scheduling in-flight flag
        // read back.
        if (savedInstanceState != null && savedInstanceState.containsKey(ARRIVED_APPOINTMENT_KEY))
        {
            arrived = savedInstanceState.getBoolean(ARRIVED_APPOINTMENT_KEY);
            webSchedulingInFlight = savedInstanceState.getBoolean(STARTED_VISIT_WEBSCHEDULING_KEY);
        }

        Activity activity = getActivity();
        Intent activityIntent = activity == null ? null : activity.getIntent();
        startVideoVisitRequested = false;
        JustScheduledDetails justScheduledDetails = null;
        // A deep link passes its parameters in the queryparameters extra. Without it, the extras
        // written by createIntent are used instead.
        if (activityIntent != null && activityIntent.hasExtra("queryparameters"))
        {
            List<Parameter> params = activityIntent.getParcelableArrayListExtra("queryparameters");

            justScheduledDetails = JustScheduledDetails.Companion.parseParameters(params);
            boolean arriveAppointment = false;

            // Names are matched case-insensitively, and a later parameter overwrites an earlier
            // one. Example: ecsn=A followed by csn=B yields CSN B, still marked encrypted, because
            // csn never resets the flag that ecsn set.
            for (Parameter p : params)
            {
                final String name = p.getName();
                if ("csn".equalsIgnoreCase(name))
                {
                    csn = p.getValue();
                }
                else if ("isCsnEncrypted".equalsIgnoreCase(name))
                {
                    isCsnEncrypted = Boolean.parseBoolean(p.getValue());
                }
                else if ("ecsn".equalsIgnoreCase(name))
                {
                    csn = p.getValue();
                    isCsnEncrypted = true;
                }
                else if (H2G_ORG_ID.equalsIgnoreCase(name))
                {
                    String rawID = p.getValue();
                    // A blank organization ID leaves the container organization null.
                    containerOrganizationInfo = !StringUtils.isNullOrWhiteSpace(rawID) ? new OrganizationInfo(rawID, null, true) : null;
                }
                else if ("ArriveAppointment".equalsIgnoreCase(name))
                {
                    // Only the integer value 1 requests arrival; a value that does not parse as an
                    // int requests nothing.
                    try
                    {
                        arriveAppointment = Integer.parseInt(p.getValue()) == 1;
                    }
                    catch (NumberFormatException nfe)
                    {
                        arriveAppointment = false;
                    }
                }
                else if ("startVideoVisit".equalsIgnoreCase(name))
                {
                    // Boolean.parseBoolean accepts only "true", in any case. The join is requested
                    // on first creation, or after recreation only when the saved flag is missing
                    // or still true, that is, when the automatic join had not yet run.
                    boolean doStartVideoVisit = Boolean.parseBoolean(p.getValue());

                    if (doStartVideoVisit && (savedInstanceState == null || !savedInstanceState.containsKey(EXTRAS_START_VIDEO_VISIT) || savedInstanceState.getBoolean(EXTRAS_START_VIDEO_VISIT)))
                    {
                        startVideoVisitRequested = true;
                    }
                }
            }

            // On this path waitListEntry is still null. Without a usable CSN nothing can be
            // loaded, so the host activity is closed.
            if (!StringUtils.isNullOrWhiteSpace(csn))
            {
                viewModel.initialize(csn, isCsnEncrypted, containerOrganizationInfo, waitListEntry, justScheduledDetails, arriveAppointment, arrived);
            }
            else
            {
                getActivity().finish();
            }

        }
        else
        {
            // Extras written by createIntent. Arrival is never requested on this path. An extra of
            // the wrong type throws before initialize, so the view model stays uninitialized and
            // only a log line is written.
            Bundle details = activityIntent != null ? activityIntent.getExtras() : null;
            try
            {
                if (details != null)
                {
                    csn = details.getString(EXTRAS_CSN);
                    containerOrganizationInfo = (OrganizationInfo)details.get(EXTRAS_ORGANIZATION_INFO);
                    waitListEntry = (WaitListEntry)details.get(EXTRAS_WAITLIST_ENTRY);
                    isCsnEncrypted = details.getBoolean(EXTRAS_IS_ENCRYPTED);
                    justScheduledDetails = details.getParcelable("JustScheduledDetails#EXTRA_JUST_SCHEDULED_DETAILS");
                    viewModel.initialize(csn, isCsnEncrypted, containerOrganizationInfo, waitListEntry, justScheduledDetails, false, false);
                }
            }
            catch (ClassCastException cce)
            {
                Log.e("MyChartError", "FutureAppointmentFragment - Intent extra passed as the wrong type.");
            }
        }

        // Both receivers are registered only when a context exists at creation. onDestroy
        // unregisters them under the same condition.
        Optional.ofNullable(getContext()).ifPresent(context -> {
            BroadcastManager.registerLocalReceiver(context, statusReceiver, statusChangeFilter());
            BroadcastManager.registerLocalReceiver(context, refreshReceiver, arrivalSettingFilter());
        });
    }

    /**
     * Does nothing until the view model exists. An arrival-status change refreshes unless a
     * scheduling flow is open. The close action finishes this fragment.
     */
    private final BroadcastReceiver statusReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (viewModel != null)
            {
                switch (BroadcastGlobalsKt.unwrapAction(intent))
                {
                    case "epic.mychart.android.library.broadcast.AppointmentLocationManager#ACTION_APPOINTMENT_ARRIVAL_STATUS_CHANGED":
                        if (!webSchedulingInFlight)
                        {
                            viewModel.refresh(context);
                        }
                        break;
                    case "epic.mychart.android.library.broadcast.FutureAppointmentFragment#ACTION_CLOSE_APPOINTMENT_DETAILS":
                        finishFragment();
                        break;
                }
            }
        }
    };

    /**
     * Runs when arrival settings are enabled: it restarts location monitoring for the host
     * activity, then reloads the appointment.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            AppointmentLocationManager.startMonitoring(getActivity());
            if (viewModel != null && getContext() != null)
            {
                viewModel.refresh(getContext());
            }
        }
    };

    /**
     * Both filters are built from action lists through intentFilterOf and paired with their
     * receivers in onCreate.
     */
    private IntentFilter arrivalSettingFilter()
    {
        ArrayList<String> actions = new ArrayList<>();
        actions.add("epic.mychart.android.library.broadcast.AppointmentOnboarding#ACTION_APPOINTMENT_ARRIVAL_SETTING_ENABLED");

        return BroadcastGlobalsKt.intentFilterOf(actions);
    }

    private IntentFilter statusChangeFilter()
    {
        ArrayList<String> actions = new ArrayList<>();
        actions.add("epic.mychart.android.library.broadcast.AppointmentLocationManager#ACTION_APPOINTMENT_ARRIVAL_STATUS_CHANGED");
        actions.add("epic.mychart.android.library.broadcast.FutureAppointmentFragment#ACTION_CLOSE_APPOINTMENT_DETAILS");

        return BroadcastGlobalsKt.intentFilterOf(actions);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.wp_apt_future_appointment, container, false);

        // Without a theme the layout's own background is kept
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null)
        {
            // Without a theme, the layout's own background is kept.
            v.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        scrollView = v.findViewById(R.id.wp_future_appointment_scroll_view);
        sectionsLayout = v.findViewById(R.id.wp_future_appointment_sections_linear_layout);
        videoCardContainer = v.findViewById(R.id.wp_video_card_container);
        externalActionsLabel = v.findViewById(R.id.wp_future_appointment_external_actions_unavailable_label);
        startVideoButton = v.findViewById(R.id.wp_start_video_button);
        videoConnectingView = v.findViewById(R.id.wp_video_connecting_view);
        View scrollViewSpacer = v.findViewById(R.id.wp_scrollview_bottom_spacer);
        videoCardContainer.setComponentHost(componentHost);

        // The bottom spacer stops the last section from sitting under the video button. On each
        // layout pass, a visible and measured button sets the spacer to the button height plus one
        // general margin above and below. Example: a 48 px button with a 16 px margin gives an 80
        // px spacer. A hidden or unmeasured button removes the spacer.
        startVideoButton.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            if (startVideoButton.getVisibility() == View.VISIBLE && startVideoButton.getHeight() != 0)
            {
                int margin = 0;
                if (getContext() != null)
                {
                    margin = Math.round(getContext().getResources().getDimension(R.dimen.wp_general_margin));
                }
                scrollViewSpacer.getLayoutParams().height = startVideoButton.getHeight() + (margin * 2);
                scrollViewSpacer.setVisibility(View.VISIBLE);
            }
            else
            {
                scrollViewSpacer.setVisibility(View.GONE);
            }
        });

        // Everything starts hidden, and the observers bound below reveal only what the view model
        // asks for.
        hideAllContent();

        // Without a view model or a context, the view is returned empty and unbound.
        if (viewModel != null && getContext() != null)
        {
            //Restore bundle state information if needed
            if (savedInstanceState != null)
            {
                // Read before the dialog lookup, so that the restored dialog can be matched to its
                // kind.
                popupType = (CompositeAppointmentSelectionPopupType)savedInstanceState.getSerializable(POPUP_ACTION_BUNDLE_KEY);
            }

            // Restore saved listener + state for popup dialogs
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null)
            {
                // The FragmentManager restores the dialog fragment itself under this tag. Its
                // listener is reattached below only when its class matches the saved popupType.
                Fragment fragment = fragmentManager.findFragmentByTag(FRAGMENT_TAG_COMPOSITE_POPUP);
                if (fragment instanceof AppointmentSelectionDialog)
                {
                    AppointmentSelectionDialog dialog = (AppointmentSelectionDialog)fragment;
                    if (popupType == null)
                    {
                        //without a known popup type the dialog can't be restored, so dismiss it
                        dialog.dismiss();
                    }
                    else
                    {
                        //Otherwise reattach this fragment as the dialog's listener
                        switch (popupType)
                        {
                            case COPAY:
                                if (dialog instanceof CopayDetailDialog)
                                {
                                    ((CopayDetailDialog)dialog).setListener(this);
                                }
                                break;
                            case ECHECKIN:
                                if (dialog instanceof EcheckinDetailDialog)
                                {
                                    ((EcheckinDetailDialog)dialog).setListener(this);
                                }
                                break;
                            case QUESTIONNAIRE:
                                if (dialog instanceof QuestionnaireDialog)
                                {
                                    ((QuestionnaireDialog)dialog).setListener(this);
                                }
                                break;
                        }
                        popupRef = new WeakReference<>(dialog);
                        dialog.clearSelection(); // clear any stale selection
                    }
                }
            }

            // Bindings come before the refresh so that its results reach the UI. No refresh starts
            // while a scheduling flow is open, since that flow's result reloads the appointment.
            bindAllEvents(viewModel);
            if (viewModel != null && !this.webSchedulingInFlight)
            {
                viewModel.refresh(getContext());
            }
        }

        return v;
    }

    @Override
    public void onDestroy()
    {
        // Cancelling the timer also drops a pending scroll-unlock task. The receivers are
        // unregistered only if a context is still attached.
        super.onDestroy();
        if (scrollRestorer.timer != null)
        {
            scrollRestorer.timer.cancel();
        }
        Optional.ofNullable(getContext()).ifPresent(context -> {
            BroadcastManager.unregisterReceiver(context, statusReceiver);
            BroadcastManager.unregisterReceiver(context, refreshReceiver);
        });
    }

    @Override
    protected void onPostLoginActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Every result needs an attached context; without one the result is dropped.
        Context context = getContext();
        if (context == null)
        {
            return;
        }

        // Request 2 finishes or refreshes depending on its result code. Request 11 refreshes only
        // if a copay was paid. Request 13 broadcasts a list refresh and clears the popup
        // selection. Requests 14 and 15 only clear the selection. Requests 16 and 18 go to the
        // scheduling result handler.
        switch (requestCode)
        {
            // back from cancel appointment activity
            case 2:
                handleLoginResult(resultCode);
                break;
            // back from copay activity
            case 11:
                handleCopayResult(intent);
                break;
            case 13:
                sendRefreshBroadcast();
                refreshPopup();
                break;
            case 14:
            case 15:
                refreshPopup();
                break;
            case 16:
            case 18:
                handleWebSchedulingResult(resultCode, intent);
                break;
        }
    }

    @Override
    public void onResume()
    {
        // Brings the loading dialog back in line with isLoading when the fragment resumes. A false
        // or null value hides it.
        super.onResume();
        if (viewModel != null)
        {
            final Boolean isLoading = viewModel.isLoading.getValue();
            if (isLoading != null && isLoading)
            {
                Context context = getContext();
                if (context != null)
                {
                    showLoadingDialog(context.getString(R.string.wp_generic_loading_info_message));
                }
            }
            else
            {
                hideLoadingDialog();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Requires the view model, because the arrived state is read from it. The scheduling flag
        // is written only when set, and onCreate reads a missing key as false.
        super.onSaveInstanceState(outState);
        outState.putSerializable(POPUP_ACTION_BUNDLE_KEY, popupType);
        outState.putBoolean(EXTRAS_START_VIDEO_VISIT, startVideoVisitRequested);
        outState.putBoolean(ARRIVED_APPOINTMENT_KEY, viewModel.isArrived());
        if (webSchedulingInFlight)
        {
            outState.putBoolean(STARTED_VISIT_WEBSCHEDULING_KEY, true);
        }
    }

    // This function adds observers.
    private void bindAllEvents(FutureAppointmentDetailsViewModel viewModel2)
    {
        // Clears this fragment's earlier bindings first, so that binding again after the view is
        // recreated does not stack duplicate listeners on the same view model.
        PEBindingManager.removeBindingsFromObserver(this);

        // sections UI
        bindSectionEvents(viewModel2);

        // loading state
        bindLoadingEvents(viewModel2);

        // display
        bindDisplayEvents(viewModel2);

        // map activity
        bindMapEvents(viewModel2);

        // navigation
        bindNavigationEvents(viewModel2);

        // appointment operations
        bindAppointmentEvents(viewModel2);

        // Springboard & eLinks
        bindFeatureEvents(viewModel2);

        bindVideoEvents(viewModel2);

        // The helper binds with itself as observer, so its bindings are separate from the
        // fragment's.
        notificationPromptHelper.bindTo(viewModel2);
    }
    private void bindVideoEvents(FutureAppointmentDetailsViewModel viewModel2)
    {
        // bindAndFire delivers the current value at once, so the button matches the view model on
        // every rebind. When a startVideoVisit deep link is pending, the flag is cleared before
        // the join starts.
        viewModel2.videoButtonViewModel.getShouldShow().bindAndFire(this, (fragment, oldValue, newValue) -> {
            if (newValue != null && newValue)
            {
                fragment.startVideoButton.setVisibility(View.VISIBLE);
                startVideoButton.setOnClickListener((view) -> fragment.telemedicineJoinHelper.tryJoinVideoVisit());
                if (fragment.viewModel != null)
                {
                    fragment.startVideoButton.setViewModel(fragment.viewModel.videoButtonViewModel);
                }
                if (startVideoVisitRequested)
                {
                    startVideoVisitRequested = false;
                    fragment.telemedicineJoinHelper.tryJoinVideoVisit();
                }
            }
            else
            {
                fragment.startVideoButton.setVisibility(View.GONE);
            }
        });

        // Raised when joining needs eCheck-In to be finished first; it shows the same prompt as
        // the join flow.
        viewModel2.echeckInIncompleteEvent.bind(this, (fragment, appointment) ->
        {
            Context context = fragment.getContext();
            if (context == null)
            {
                return;
            }
            fragment.telemedicineJoinHelper.showEcheckInPrompt(context);
        });

        // The how-to card is shown only while the patient can arrive. The first true value loads
        // the video link, and onChanged then shows the card and sets videoVisitAvailable. Later
        // true values show the card directly, and false or null hides it.
        viewModel2.canArrive.bind(this, (fragment, oldValue, newValue) ->
        {
            if (newValue == null || !newValue)
            {
                videoCardContainer.setVisibility(View.GONE);
                return;
            }

            if (videoVisitAvailable)
            {
                videoCardContainer.setVisibility(View.VISIBLE);
            }
            else
            {
                loadVideoHowTo();
            }
        });

        // Needs a non-blank CSN. For an external organization, its ID, name and logo URL are added
        // to the link. The result comes back as request 19, and onActivityResult refreshes on OK
        // or cancel.
        viewModel2.participantsEvent.bind(this, (fragment, appointment) ->
        {
            Context context = fragment.getContext();
            if (context != null && appointment != null && !StringUtils.isNullOrWhiteSpace(appointment.getEncounterCsn()))
            {
                HashMap<String, String> meetingParams = new HashMap<>();
                meetingParams.put(CSN, appointment.getEncounterCsn());
                OrganizationInfo remoteOrg = appointment.getPrimaryOrganizationInfo();
                if (remoteOrg != null && remoteOrg.isExternal())
                {
                    meetingParams.put(H2G_ORG_ID, remoteOrg.getOrganizationID());
                    meetingParams.put(REMOTE_ORG_NAME, remoteOrg.getOrganizationName());
                    meetingParams.put(REMOTE_ORG_LOGO_URL, remoteOrg.getImageURL());
                }
                Intent caresharingIntent = DeepLinkManager.buildIntent(DeepLinkManager.buildUri("epichttp://", DeepLinkFeatureIdentifier.VIDEO_VISIT_PARTICIPANTS, meetingParams), context);
                startActivityForResult(caresharingIntent, 19);
            }
        });
    }
    private void bindAppointmentEvents(FutureAppointmentDetailsViewModel viewModel2) {
        // Any failed appointment action shows the same update-failed alert.
        viewModel2.actionErrorEvent.bind(this, (f, errorInfo) ->
        {
            if (f.getContext() != null)
            {
                AppointmentDisplayManager.buildUpdateFailedAlert(f.getContext()).show(f.getContext());
            }
        });

        // A payment event opens the copay screen directly, while a popup event first lets the
        // patient choose in a dialog.
        viewModel2.copayPaymentEvent.bind(this, (f, a) ->
        {
            if (a != null)
            {
                f.onCopayDetailSelected(a);
            }
        });
        viewModel2.copayPopupEvent.bind(this, (f, a) ->
        {
            if (a != null)
            {
                f.showPopup(a, CompositeAppointmentSelectionPopupType.COPAY);
            }
        });
        // Shared by direct eCheck-In and redirected check-in. Both open the eCheck-In deep link
        // through onStatusSelected.
        IPEEventInfoListener<FutureAppointmentFragment, Appointment> eCheckInListener = (f, a) ->
        {
            if (a != null)
            {
                f.onStatusSelected(a);
            }
        };
        viewModel2.eCheckInEvent.bind(this, eCheckInListener);
        // A check-in that must go through eCheck-In first opens eCheck-In.
        viewModel2.redirectCheckInEvent.bind(this, eCheckInListener);
        // Opens the eCheck-In additional-steps link through onDetailsSelected.
        viewModel2.echeckinStepsEvent.bind(this, (f, a) ->
        {
            if (a != null)
            {
                f.onDetailsSelected(a);
            }
        });
        viewModel2.echeckinPopupEvent.bind(this, (f, a) ->
        {
            if (a != null)
            {
                f.showPopup(a, CompositeAppointmentSelectionPopupType.ECHECKIN);
            }
        });

        viewModel2.messagesEvent.bind(this, (f, a) ->
        {
            if (a != null)
            {
                f.openMessages(a);
            }
        });

        // Needs a user context for the active server and the current user. Without one, or without
        // a location intent, nothing opens.
        viewModel2.locationSettingsEvent.bind(this, f ->
        {
            Context context = f.getContext();
            if (context != null)
            {
                UserContext userContext = ContextProvider.get().getContext(WebServer.getActiveServer(), MyChartSession.getCurrentUser());
                if (userContext != null)
                {
                    Intent intent = AppointmentLocationHelper.createLocationIntent(context, userContext);
                    if (intent != null)
                    {
                        f.startActivity(intent);
                    }
                }
            }
        });

        // Shows a toast only for a message whose resolved text is not blank.
        viewModel2.messageEvent.bind(this, (f, msg) ->
        {
            Context context = f.getContext();
            if (context != null && msg != null && !StringUtils.isNullOrWhiteSpace(msg.getText(context)))
            {
                ToastUtil.makeText(context, msg.getText(context), Toast.LENGTH_SHORT).show();
            }
        });

        // The pair's text is used as the eCSN passed to the questionnaire screen, together with
        // its organization.
        viewModel2.organizationEvent.bind(this, (f, dataPair) ->
        {
            if (dataPair != null && !StringUtils.isNullOrWhiteSpace(dataPair.text))
            {
                f.onQuestionnaireSelected(dataPair.text, dataPair.organization);
            }
        });

        viewModel2.questionnairePopupEvent.bind(this, (f, a) ->
        {
            if (a != null)
            {
                f.showPopup(a, CompositeAppointmentSelectionPopupType.QUESTIONNAIRE);
            }
        });

        // The dialog is shown on the activity's fragment manager and tagged with the CSN when one
        // exists. requireActivity throws if the fragment is no longer attached.
        viewModel2.loadingDialogEvent.bind(this, f ->
        {
            PvgLoadingDialogFragment loadingDialog = PvgLoadingDialogFragment.newInstance();
            if (viewModel2.getAppointment() != null && viewModel2.getAppointment().getEncounterCsn() != null)
            {
                loadingDialog.setEncounterCsn(viewModel2.getAppointment().getEncounterCsn());
            }
            loadingDialog.show(requireActivity().getSupportFragmentManager(), "appointments.pvgloading");
        });

        // SpringboardLoader completes the callback once the feature data has loaded, the result
        // was null, or the request failed.
        viewModel2.fdiLinksEvent.bind(this, (f, callback) -> f.springboardLoader.loadFeatures(callback));

        // A feature that has a launch intent is launched with it; otherwise it is opened with the
        // selection's enterprise accounts. The context must be an Activity.
        viewModel2.featureEvent.bind(this, (f, featureSelection) ->
        {
            Context context = getContext();
            if (featureSelection != null && context instanceof Activity)
            {
                CustomFeature customFeature = featureSelection.feature;
                Intent intent = customFeature.getLaunchIntent(context);
                if (intent != null)
                {
                    customFeature.launch((Activity)context, intent);
                }
                else
                {
                    customFeature.open((Activity)context, featureSelection.enterpriseAccounts, null);
                }
            }
        });

        // A null appointment closes the popup. Otherwise the open popup selects the appointment,
        // and nothing happens if the dialog is already gone.
        viewModel2.scheduleEvent.bind(this, (f, a) ->
        {
            if (a == null)
            {
                dismissPopupDialog();
                return;
            }
            if (f.popupRef != null && f.popupRef.get() != null)
            {
                ((AppointmentSelectionDialog)f.popupRef.get()).selectAppointment(a);
            }
        });

        // Starts the appointment's hardware-test link.
        viewModel2.prepareEvent.bind(this, (f, a) ->
        {
            if (a == null)
            {
                return;
            }
            f.startTelemedicine(a);
        });

        viewModel2.shareEvent.bind(this, (f, a) ->
        {
            if (a != null)
            {
                f.shareAppointment(a);
            }
        });

        // Opens the interops link; its result comes back as request 20.
        viewModel2.interopsEvent.bind(this, (f, a) ->
        {
            if (a == null)
            {
                return;
            }
            f.openInteropsLink(a);
        });
    }
    private void bindFeatureEvents(FutureAppointmentDetailsViewModel viewModel2) {
        // Follows the same launch-or-open rule as featureEvent.
        viewModel2.secondaryFeatureEvent.bind(this, (f, featureSelection) ->
        {
            Context context = getContext();
            if (featureSelection != null && context instanceof Activity)
            {
                CustomFeature customFeature = featureSelection.feature;
                Intent intent = customFeature.getLaunchIntent(context);
                if (intent != null)
                {
                    customFeature.launch((Activity)context, intent);
                }
                else
                {
                    customFeature.open((Activity)context, featureSelection.enterpriseAccounts, null);
                }
            }
        });
    }
    private void bindNavigationEvents(FutureAppointmentDetailsViewModel viewModel2) {
        // Asks the patient which change to make and hands the choice back to the view model. The
        // view model is read when the choice is made, not when the binding is set up.
        viewModel2.editEvent.bind(this, (f, a) ->
        {
            if (f.getContext() != null)
            {
                AppointmentDisplayHelper.promptForActionType(f.getContext(), type -> {
                    if (viewModel != null)
                    {
                        viewModel.onActionTypeSelected(type);
                    }
                });
            }
        });

        // Marks scheduling as in flight before launching, so refreshes are skipped until
        // handleWebSchedulingResult runs. The organization ID is added only for an external
        // organization with a non-blank ID.
        viewModel2.rescheduleEvent.bind(this, (f, a) ->
        {
            Context context = f.getContext();
            if (context != null && a != null && !StringUtils.isNullOrWhiteSpace(a.getEncounterCsn()))
            {
                webSchedulingInFlight = true;
                HashMap<String, String> params = new HashMap<>();
                params.put(CSN, a.getEncounterCsn());
                if (a.getPrimaryOrganizationInfo() != null && a.getPrimaryOrganizationInfo().isExternal() && !StringUtils.isNullOrWhiteSpace(a.getPrimaryOrganizationInfo().getOrganizationID()))
                {
                    params.put(H2G_ORG_ID, a.getPrimaryOrganizationInfo().getOrganizationID());
                }
                DeepLinkManager.launch(f.getContext(), DeepLinkManager.buildUri("epichttp://", DeepLinkFeatureIdentifier.SCHEDULING, params));
            }
        });

        // The true flag asks CancelAppointmentActivity for a direct cancel, and requestCancelEvent
        // passes false for a request. Both come back as request 2.
        viewModel2.directCancelEvent.bind(this, (f, a) ->
        {
            Context context = f.getContext();
            if (context != null && a != null)
            {
                f.startActivityForResult(CancelAppointmentActivity.createIntent(context, a, true), 2);
            }
        });

        viewModel2.requestCancelEvent.bind(this, (f, a) ->
        {
            Context context = f.getContext();
            if (context != null && a != null)
            {
                f.startActivityForResult(CancelAppointmentActivity.createIntent(context, a, false), 2);
            }
        });

        // Appointments that can only be cancelled by phone show a notice, and those that cannot be
        // cancelled show a warning.
        viewModel2.callCancelEvent.bind(this, (f, a) ->
        {
            Context context = f.getContext();
            if (context != null && a != null)
            {
                AppointmentDisplayHelper.showAppointmentNotice(context, a);
            }
        });

        viewModel2.noneCancelEvent.bind(this, (f, a) ->
        {
            Context context = f.getContext();
            if (context != null && a != null)
            {
                AppointmentDisplayHelper.showAppointmentWarning(context, a);
            }
        });

        // Opens the arrival flow for the current patient, using the appointment's encounter CSN
        // and its monitoring data. Checking in from the arrival section opens the same flow.
        IPEEventInfoListener<FutureAppointmentFragment, Appointment> arrivalListener = (f, a) ->
        {
            Context context = f.getContext();
            if (context != null && a != null)
            {
                context.startActivity(AppointmentLocationManager.createArrivalIntent(context, a.getEncounterCsn(), MonitoredForArrivalAppointment.fromAppointment(a), MyChartSession.getCurrentPatient(), false, true));
            }
        };
        viewModel2.arrivalEvent.bind(this, arrivalListener);
        viewModel2.checkInEvent.bind(this, arrivalListener);

        // Opens scheduling in the ticket workflow with the offer's ticket ID. The in-flight flag
        // and the organization rule are the same as for rescheduling.
        viewModel2.offerEvent.bind(this, (f, a) ->
        {
            Context context = f.getContext();
            if (context != null && a != null)
            {
                webSchedulingInFlight = true;
                HashMap<String, String> params = new HashMap<>();
                params.put(WORKFLOW, "ticket");
                params.put(TKT_ID, a.getTicketId());
                if (a.getPrimaryOrganizationInfo() != null && a.getPrimaryOrganizationInfo().isExternal() && !StringUtils.isNullOrWhiteSpace(a.getPrimaryOrganizationInfo().getOrganizationID()))
                {
                    params.put(H2G_ORG_ID, a.getPrimaryOrganizationInfo().getOrganizationID());
                }
                DeepLinkManager.launch(context, DeepLinkManager.buildUri("epichttp://", DeepLinkFeatureIdentifier.SCHEDULING, params));
            }
        });
    }
    private void bindLoadingEvents(FutureAppointmentDetailsViewModel viewModel2) {
        // A true value with a context shows the dialog. Anything else, including null or a missing
        // context, hides it.
        viewModel2.isLoading.bindAndFire(this, (f, oldValue, newValue) ->
        {
            Context context = f.getContext();
            if (context != null && newValue != null && newValue)
            {
                f.showLoadingDialog(context.getString(R.string.wp_generic_loading_info_message));
            }
            else
            {
                f.hideLoadingDialog();
            }
        });

        // Both close events finish the fragment.
        viewModel2.closeEvent.bind(this, FutureAppointmentFragment::finishFragment);
        viewModel2.closeRequestedEvent.bind(this, FutureAppointmentFragment::finishFragment);

        // The organization info, if any, selects the message text in showDetailsUnavailableAlert.
        viewModel2.appointmentUnavailableEvent.bind(this, (f, info) -> showDetailsUnavailableAlert(info));

        viewModel2.justScheduledEvent.bind(this, (f, details) -> showJustScheduledAlert(details));
    }

    private void bindDisplayEvents(FutureAppointmentDetailsViewModel viewModel2) {
        // After leaving the wait list, the current patient's cached alerts are invalidated.
        viewModel2.waitListLeftEvent.bind(this, (f, err) ->
        {
            if (f.getContext() != null)
            {
                AppointmentDisplayHelper.showWaitListLeft(f.getContext());
                AlertCache.getInstance().invalidatePatient(f.getContext(), MyChartSession.getCurrentPatient());
            }
        });

        // Shows the response, tells the appointment list to refresh and invalidates the patient's
        // cached alerts. Needs a context and an event.
        viewModel2.waitListResponseEvent.bind(this, (f, event) ->
        {
            if (f.getContext() == null || event == null)
            {
                return;
            }
            AppointmentDisplayHelper.showWaitListMessage(f.getContext(), event.title, event.message);
            f.sendRefreshBroadcast();
            AlertCache.getInstance().invalidatePatient(f.getContext(), MyChartSession.getCurrentPatient());
        });

        // Only a confirmed prompt calls leaveWaitList. The view model is read at that moment, not
        // when the binding is set up.
        viewModel2.confirmLeaveWaitListEvent.bind(this, f -> {
            Context context = f.getContext();
            if (context == null)
            {
                return;
            }
            AppointmentDisplayHelper.confirmLeaveWaitList(context, () -> {
                if (viewModel != null)
                {
                    viewModel.leaveWaitList();
                }
            });
        });

        viewModel2.leaveWaitListFailedEvent.bind(this, (f, err) ->
        {
            if (f.getContext() != null)
            {
                AppointmentDisplayManager.buildLeaveWaitListFailedAlert(f.getContext()).show(f.getContext());
            }
        });

        viewModel2.waitListErrorEvent.bind(this, (f, err) ->
        {
            if (f.getContext() != null)
            {
                AppointmentDisplayManager.buildWaitListResponseFailedAlert(f.getContext()).show(f.getContext());
            }
        });

        // Accepting or declining needs a context, an entry and a view model; otherwise the event
        // is ignored.
        viewModel2.acceptWaitListEvent.bind(this, (f, waitListEntry) ->
        {
            Context context = f.getContext();
            if (context != null && waitListEntry != null)
            {
                if (viewModel != null)
                {
                    viewModel.acceptWaitListEntry(context, waitListEntry);
                }
            }
        });

        viewModel2.declineWaitListEvent.bind(this, (f, waitListEntry) ->
        {
            Context context = f.getContext();
            if (context != null && waitListEntry != null)
            {
                if (viewModel != null)
                {
                    viewModel.declineWaitListEntry(context, waitListEntry);
                }
            }
        });
    }
    private void bindMapEvents(FutureAppointmentDetailsViewModel viewModel2) {
        // Only a MyChartActivity host can open the map, and the location's latLng must be
        // non-null.
        viewModel2.locationEvent.bind(this, (f, a) ->
        {
            FragmentActivity activity = f.getActivity();
            if (activity instanceof MyChartActivity)
            {
                if (a != null)
                {
                    ActivityUtils.openMap((MyChartActivity)activity, a.label, null, a.latLng.latitude, a.latLng.longitude);
                }
            }
        });

        viewModel2.remindEvent.bind(this, (f, a) ->
        {
            FragmentActivity activity = f.getActivity();
            if (activity != null && a != null)
            {
                // The listener starts the calendar intent from this fragment once the patient
                // chooses whether to add a reminder.
                CalendarUtil.promptForReminder(activity, new AddToCalendarListener(this, activity, a, f));
            }
        });

        // Only a MyChartActivity host can open the address in a map.
        viewModel2.openAddressEvent.bind(this, (f, address) ->
        {
            FragmentActivity activity = f.getActivity();
            if (activity instanceof MyChartActivity)
            {
                ActivityUtils.openMapForAddress((MyChartActivity)activity, address);
            }
        });

        viewModel2.stringPairEvent.bind(this, (f, a) ->
        {
            Context context = f.getContext();
            if (context != null && a != null)
            {
                // The pair's two strings are passed to showAlert in order.
                AlertDialogHelper.showAlert(context, a.first, a.second);
            }
        });
    }
    private void bindSectionEvents(FutureAppointmentDetailsViewModel viewModel2) {
        // bindAndFire builds the current list at once. Each section class must extend View and
        // implement DetailItemView, with an accessible constructor that takes only a Context,
        // because it is created by reflection. Any failure becomes an Error. A null section view
        // model keeps its view in place but hidden, so child index i always matches list index i.
        viewModel2.sectionManager.sections.bindAndFire(this, new IPEListEventListener()
        {
            @Override
            public void onChange(Object observer, List oldEntries, List entries)
            {
                FutureAppointmentFragment fragment = (FutureAppointmentFragment)observer;
                Context context = getContext();
                if (context == null)
                {
                    return;
                }

                // Full rebuild. The scroll lock keeps the current offset for 100 ms while the
                // views are replaced.
                fragment.sectionsLayout.removeAllViews();
                fragment.scrollRestorer.lockScrollPosition(100);
                for (FutureAppointmentDetailsViewModel.SectionManager.SectionEntry entry : (List<FutureAppointmentDetailsViewModel.SectionManager.SectionEntry>)entries)
                {
                    try
                    {
                        View v = (View)entry.sectionType.getSectionViewClass().getDeclaredConstructor(Context.class).newInstance(context);
                        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        v.setLayoutParams(layoutParams);

                        AppointmentSectionViewModel detailItemViewModel = entry.viewModel;
                        if (detailItemViewModel == null)
                        {
                            v.setVisibility(View.GONE);
                        }
                        else
                        {
                            DetailItemView detailItemView = (DetailItemView)v;
                            detailItemView.setViewModel(detailItemViewModel);
                        }
                        sectionsLayout.addView(v);
                    }
                    catch (Exception e)
                    {
                        throw new Error("FutureAppointmentFragment - The class that is implementing IFutureDetailsSectionView must extend from View. " +
                                "Also, it must contain the constructor that has Context as its only parameter. That is not enforced, but we need that constructor " +
                                "to enable abstract instantiation via reflection. Original exception: " + e.toString() + " at " + e.getStackTrace()[0].toString());
                    }
                }
            }

            @Override
            public void onInsert(Object observer, List oldEntries, List entries, PEIndexRange range)
            {
                FutureAppointmentFragment fragment = (FutureAppointmentFragment)observer;
                fragment.scrollRestorer.lockScrollPosition(100);
                // The range covers positions lowerBound to lowerBound + length - 1 of the new
                // list, and each view is added at the same child index. Example: lower bound 2
                // with length 3 adds views at 2, 3 and 4.
                for (int i = range.getLowerBound(); i < range.getLowerBound() + range.getLength(); ++i)
                {
                    try
                    {
                        FutureAppointmentDetailsViewModel.SectionManager.SectionEntry sectionEntry = (FutureAppointmentDetailsViewModel.SectionManager.SectionEntry)entries.get(i);
                        View v = (View)sectionEntry.sectionType.getSectionViewClass().getDeclaredConstructor(Context.class).newInstance(getContext());
                        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        v.setLayoutParams(layoutParams);

                        AppointmentSectionViewModel detailItemViewModel = sectionEntry.viewModel;
                        if (detailItemViewModel == null)
                        {
                            v.setVisibility(View.GONE);
                        }
                        else
                        {
                            DetailItemView detailItemView = (DetailItemView)v;
                            detailItemView.setViewModel(detailItemViewModel);
                        }

                        sectionsLayout.addView(v, i);
                    }
                    catch (Exception e)
                    {
                        throw new Error("FutureAppointmentFragment - The class that is implementing IFutureDetailsSectionView must extend from View. " +
                                "Also, it must contain the constructor that has Context as its only parameter. That is not enforced, but we need that constructor " +
                                "to enable abstract instantiation via reflection. Original exception: " + e.toString() + " at " + e.getStackTrace()[0].toString());
                    }
                }
            }

            @Override
            public void onDelete(Object observer, List oldEntries, List entries, PEIndexRange range)
            {
                // Removes from the highest index down, so each removal leaves the smaller indices
                // still to be removed unchanged. Example: lower bound 1 and exclusive upper bound
                // 4 remove children 3, 2 and 1. Missing children are skipped.
                for (int i = range.getUpperBoundExclusive() - 1; i >= range.getLowerBound(); --i)
                {
                    if (i >= 0 && sectionsLayout.getChildAt(i) != null)
                    {
                        sectionsLayout.removeViewAt(i);
                    }
                }
            }

            @Override
            public void onReplace(Object observer, List oldEntries, List entries, PEIndexRange oldRange, PEIndexRange newRange)
            {
                FutureAppointmentFragment fragment = (FutureAppointmentFragment)observer;
                // The layout must still hold every index in oldRange. The old views are removed
                // from the top down, then the new entries are added from newRange's lower bound.
                for (int i = oldRange.getUpperBoundExclusive() - 1; i >= oldRange.getLowerBound(); --i)
                {
                    sectionsLayout.removeViewAt(i);
                }
                fragment.scrollRestorer.lockScrollPosition(100);
                for (int i = newRange.getLowerBound(); i < newRange.getLowerBound() + newRange.getLength(); ++i)
                {
                    try
                    {
                        FutureAppointmentDetailsViewModel.SectionManager.SectionEntry sectionEntry = (FutureAppointmentDetailsViewModel.SectionManager.SectionEntry)entries.get(i);
                        View v = (View)sectionEntry.sectionType.getSectionViewClass().getDeclaredConstructor(Context.class).newInstance(getContext());
                        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        v.setLayoutParams(layoutParams);

                        AppointmentSectionViewModel detailItemViewModel = sectionEntry.viewModel;
                        if (detailItemViewModel == null)
                        {
                            v.setVisibility(View.GONE);
                        }
                        else
                        {
                            DetailItemView detailItemView = (DetailItemView)v;
                            detailItemView.setViewModel(detailItemViewModel);
                        }
                        sectionsLayout.addView(v, i);
                    }
                    catch (Exception e)
                    {
                        throw new Error("FutureAppointmentFragment - The class that is implementing IFutureDetailsSectionView must extend from View. " +
                                "Also, it must contain the constructor that has Context as its only parameter. That is not enforced, but we need that constructor " +
                                "to enable abstract instantiation via reflection. Original exception: " + e.toString() + " at " + e.getStackTrace()[0].toString());
                    }
                }
            }
        });

        // The label shows only when the banner resolves to non-blank text; otherwise it is hidden.
        viewModel2.bannerEvent.bindAndFire(this, (f, oldMessage, newMessage) -> {
            if (newMessage != null && f.getContext() != null && !StringUtils.isNullOrWhiteSpace(newMessage.getText(f.getContext())))
            {
                f.externalActionsLabel.setText(newMessage.getText(f.getContext()));
                f.externalActionsLabel.setVisibility(View.VISIBLE);
            }
            else
            {
                f.externalActionsLabel.setVisibility(View.GONE);
            }
        });
    }
    // Set the content of Future Appointment Details to invisible
    private void hideAllContent()
    {
        // Must run after the views are looked up in onCreateView.
        sectionsLayout.removeAllViews();
        startVideoButton.setVisibility(View.GONE);
        externalActionsLabel.setVisibility(View.GONE);
        videoConnectingView.setVisibility(View.GONE);
        videoCardContainer.setVisibility(View.GONE);
    }

    /**
     * Clears the open popup's selection so it matches the reloaded state. Does nothing when no
     * popup is reachable.
     */
    private void refreshPopup()
    {
        if (popupRef != null && popupRef.get() != null)
        {
            ((AppointmentSelectionDialog)popupRef.get()).clearSelection();
        }
    }

    private void loadVideoHowTo()
    {
        // The video view model is scoped to the activity. Observing with the view lifecycle owner
        // stops onChanged once the view is destroyed.
        VideoResponseViewModel viewModel = new ViewModelProvider(getActivity()).get(VideoResponseViewModel.class);
        viewModel.loadVideoLink(MyChartSession.getUserContext(), "VideoVisitHowToMobile").observe(getViewLifecycleOwner(), this);
    }

    /**
     * Each lock captures scrollY, adds a listener that snaps the view back to it, and schedules
     * that listener's removal after timeMs. A new lock replaces the previous listener and timer,
     * so only the latest lock is active. The removal runs on the Timer's own thread.
     */
    private class ScrollRestorer
    {
        private ViewTreeObserver.OnScrollChangedListener scrollListener;
        private Timer timer;
        private TimerTask scrollTimerTask;

        // Holds the current scroll position for the given time while sections change
        private void lockScrollPosition(int timeMs)
        {
            scrollView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
            final int scrollY = scrollView.getScrollY();

            // scrollY is captured once, so every scroll during the lock is pulled back to this
            // position.
            scrollListener = () -> scrollView.scrollTo(scrollView.getScrollX(), scrollY);
            scrollView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);

            if (scrollTimerTask != null)
            {
                scrollTimerTask.cancel();
            }

            scrollTimerTask = new TimerTask()
            {
                @Override
                public void run()
                {
                    scrollView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
                }
            };

            // Cancelling the old Timer also discards its pending removal task, and a fresh Timer
            // carries the new one.
            if (timer != null)
            {
                timer.cancel();
            }
            timer = new Timer();
            timer.schedule(scrollTimerTask, timeMs);
        }
    }

    /**
     * Reloads the current server's custom features, then loads their data. The stored callback is
     * completed when that data finishes loading, when the result is null, or on error.
     */
    private class SpringboardLoader
    {
        FutureAppointmentFragment getFragment() { return FutureAppointmentFragment.this; }

        private FeatureDataLoader featureDataLoader = new FeatureDataLoader(new FeatureDataLoader.FeatureDataLoaderListener()
        {
            @Override
            public boolean isCancelled()
            {
                // The load counts as cancelled once the activity is gone or finishing.
                if (getFragment().getActivity() != null && !getFragment().getActivity().isFinishing())
                {
                    return false;
                }
                return true;
            }

            @Override
            public void onLoadFinished()
            {
                if (callback != null)
                {
                    callback.onComplete();
                }
            }
        });

        private CompletionCallback callback;

        private void loadFeatures(final CompletionCallback callback)
        {
            // A new call replaces the previous callback, and featureDataLoader's onLoadFinished
            // completes whichever callback is current.
            this.callback = callback;

            final WebServer server = WebServer.getCurrentServer();
            // The map is emptied before loading, so it holds only features from this load, keyed
            // by ID. Features with a null or empty ID stay out of the map but are still passed to
            // featureDataLoader.
            server.setCustomFeatureMap(new HashMap<>());
            SpringboardService.loadCustomFeatures(new SpringboardService.CustomFeaturesListener()
            {
                @Override
                public void onLoaded(ObjectListResult result)
                {
                    if (result != null)
                    {
                        ArrayList<CustomFeature> customFeatures = result.getItems();
                        for (CustomFeature feature : customFeatures)
                        {
                            if (feature.getFeatureId() != null && !"".equals(feature.getFeatureId()))
                            {
                                server.getCustomFeatureMap()
                                        .put(feature.getFeatureId(), feature);
                            }
                        }

                        featureDataLoader.load(getFragment().getContext(), customFeatures);
                    }
                    else
                    {
                        if (callback != null)
                        {
                            callback.onComplete();
                        }
                    }
                }

                @Override
                public void onError(ErrorInfo error)
                {
                    if (callback != null)
                    {
                        callback.onComplete();
                    }
                }
            });
        }
    }

    /**
     * Runs when the arrival guidance event fires. If any requested permission is granted,
     * permissionLauncher runs the check again; if none is, it offers the system notification
     * settings.
     */
    private class NotificationPromptHelper {
        private final ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                (resultMap) -> {
                    if (resultMap.containsValue(true))
                    {
                        checkNotificationPermission();
                    }
                    else
                    {
                        showNotificationSettingsPrompt(getContext());
                    }
                }
        );

        private void bindTo(FutureAppointmentDetailsViewModel viewModel2)
        {
            PEBindingManager.removeBindingsFromObserver(this);

            viewModel2.arrivalGuidanceEvent.bind(this, NotificationPromptHelper::checkNotificationPermission);
        }

        /**
         * Stops when a notification was already sent for this appointment; requireNonNull throws
         * if no appointment is loaded. With notifications off, it requests the permission group,
         * or goes to the settings prompt when the group lists no permissions. With notifications
         * on, it either confirms that push is enabled or offers to turn push on.
         */
        private void checkNotificationPermission() {
            Context context = getContext();
            if (context == null || Objects.requireNonNull(viewModel.getAppointment()).hasNotificationBeenSent()) {
                return;
            }

            if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                if (PermissionGroup.NOTIFICATION.getPermissions().length > 0) {
                    PermissionUtil.Companion.requestPermission(getContext(), PermissionGroup.NOTIFICATION, permissionLauncher);
                } else {
                    showNotificationSettingsPrompt(context);
                }
            } else if (PushNotificationUtil.isPushEnabled(DeviceAuthManager.getCurrentDevice())) {
                AlertDialogHelper.showAlert(context, R.string.wp_videovisit_notificationontitle, R.string.wp_videovisit_notificationontext);
            } else {
                AlertDialogHelper.showConfirmation(context, R.string.wp_videovisit_notificationtitle,
                        R.string.wp_videovisit_notificationtext, R.string.wp_generic_yes, R.string.wp_generic_no,
                        new AlertDialogHelper.AlertDialogListener() {
                            @Override
                            public void onPositiveClick(DialogInterface dialog, int which) {
                                // The push status is set locally first, then updateDevice sends
                                // the device. Success and failure each show a toast, and onError
                                // shows nothing.
                                DeviceAuthManager.setPnStatus(Device.PnStatus.ON);
                                AccountSettingsApi.updateDevice(DeviceAuthManager.getCurrentDevice(), false,
                                        new AccountSettingsApi.AccountSettingsCallback() {
                                            @Override
                                            public void onSuccess() {
                                                ToastUtil.makeText(context,
                                                        R.string.wp_videovisit_savesuccessfultoast, Toast.LENGTH_LONG).show();
                                            }

                                            @Override
                                            public void onFailure() {
                                                ToastUtil.makeErrorText(context,
                                                        R.string.wp_videovisit_saveunsuccessfultoast, Toast.LENGTH_LONG).show();
                                            }

                                            @Override
                                            public void onError(ErrorInfo error) {
                                            }
                                        });
                            }

                            @Override
                            public void onNegativeClick(DialogInterface dialog, int which) {
                            }

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                            }
                        });
            }
        }

        private void showNotificationSettingsPrompt(final Context context) {
            AlertDialogHelper.showConfirmation(context, R.string.wp_videovisit_notificationtitle,
                    R.string.wp_videovisit_notificationonsblockedtext, R.string.wp_generic_yes, R.string.wp_generic_no,
                    new AlertDialogHelper.AlertDialogListener() {
                        @Override
                        public void onPositiveClick(DialogInterface dialog, int which) {
                            // app_package and app_uid are the extras older Android releases read.
                            // android.provider.extra.APP_PACKAGE is the value of
                            // Settings.EXTRA_APP_PACKAGE.
                            Intent i = new Intent();
                            i.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                            i.putExtra("app_package", context.getPackageName());
                            i.putExtra("app_uid", context.getApplicationInfo().uid);
                            i.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
                            startActivity(i);
                        }

                        @Override
                        public void onNegativeClick(DialogInterface dialog, int which) {

                        }

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    });
        }
    }

    /**
     * tryJoinVideoVisit needs a loaded appointment with an FDIID. joinIfAllowed then either
     * explains why joining is blocked or checks the provider. With a waiting-room FDIID, the
     * provider status is fetched while the connecting view shows: a ready provider or a failed
     * check joins directly, and a provider who is not ready sends the patient to the waiting room
     * as request 17.
     */
    private class TelemedicineJoinHelper
    {
        FutureAppointmentFragment fragment;
        /**
         * Guards handleConferenceFull, so the view model and the alert hear of a full conference
         * at most once per helper.
         */
        private boolean joinAttempted = false;

        private TelemedicineJoinHelper(FutureAppointmentFragment fragment)
        {
            this.fragment = fragment;
        }

        // Takes Context to avoid NPE in fragment when fragment gets destroyed
        private void handleCannotJoin(Appointment.TelemedicineCannotJoinReason cannotJoinReason, Context context, boolean isOnDemand, int appointmentLength)
        {
            // Any reason not listed here falls back to the generic cannot-join message.
            if (cannotJoinReason == Appointment.TelemedicineCannotJoinReason.CONFERENCE_FULL)
            {
                handleConferenceFull();
            }
            else if (cannotJoinReason == Appointment.TelemedicineCannotJoinReason.ECHECK_IN_INCOMPLETE)
            {
                showEcheckInPrompt(context);
            }
            else if (cannotJoinReason == Appointment.TelemedicineCannotJoinReason.OUTSIDE_WINDOW)
            {
                if (isOnDemand)
                {
                    AppointmentDisplayHelper.showOnDemandOutsideWindow(context);
                }
                else
                {
                    AppointmentDisplayHelper.showOutsideJoinWindow(context, appointmentLength);
                }
            }
            else if (cannotJoinReason == Appointment.TelemedicineCannotJoinReason.HAS_DENY_JOINING_VISIT_SECURITY_POINT)
            {
                AppointmentDisplayHelper.showJoinDeniedBySecurity(context);
            }
            else if (cannotJoinReason == Appointment.TelemedicineCannotJoinReason.RULE_PREVENTING_JOINING_VIDEO_VISIT)
            {
                AppointmentDisplayHelper.showJoinPreventedByRule(context);
            }
            else
            {
                AppointmentDisplayHelper.showCannotJoin(context);
            }
        }

        private void tryJoinVideoVisit()
        {
            FutureAppointmentDetailsViewModel viewModel2 = viewModel;
            Appointment appointment = viewModel2 == null ? null : viewModel2.getAppointment();
            if (appointment == null)
            {
                return;
            }

            if (!appointment.hasFdiid())
            {
                return;
            }
            else
            {
                joinIfAllowed(appointment);
            }
        }

        private void joinIfAllowed(Appointment appointment)
        {
            Context context = fragment.getContext();
            if (context == null)
            {
                return;
            }

            if (!appointment.canJoinVideoVisit())
            {
                handleCannotJoin(appointment.getCannotJoinReason(), context, false, appointment.getAppointmentLength());
            }
            else
            {
                checkProviderStatusAndJoin(appointment);
            }
        }

        private void checkProviderStatusAndJoin(Appointment appointment)
        {
            if (appointment.hasWaitingRoomFdiid()) // if supports health check
            {
                TelemedicineUtil.getProviderStatus(appointment, new TelemedicineUtil.ProviderStatusListener()
                {
                    @Override
                    public void onSuccess(GetProviderStatusResponse providerStatusResponse)
                    {
                        if (providerStatusResponse.isProviderReady())
                        {
                            joinWithoutCheck(appointment);
                        }
                        else
                        {
                            openWaitingRoom(appointment);
                        }
                    }

                    @Override
                    public void onFailure(ErrorInfo code)
                    {
                        joinWithoutCheck(appointment);
                    }
                });
                // The connecting view is shown once the request has started; joinVideoVisit and
                // openWaitingRoom hide it again.
                videoConnectingView.setVisibility(View.VISIBLE);
            }
            else
            {
                joinWithoutCheck(appointment);
            }
        }

        private void joinWithoutCheck(Appointment appointment)
        {
            joinVideoVisit(appointment);
        }

        private void openWaitingRoom(Appointment appointment)
        {
            videoConnectingView.setVisibility(View.GONE);

            Context context = fragment.getContext();
            if (context == null)
            {
                return;
            }

            Intent intent = TelehealthWaitingRoomActivity.createIntent(context, appointment);
            fragment.startActivityForResult(intent, 17);
        }

        private void joinVideoVisit(Appointment appointment)
        {
            videoConnectingView.setVisibility(View.GONE);
            FragmentActivity activity = fragment.getActivity();
            if (activity != null)
            {
                // Launches the video visit with the appointment's FDIID.
                TelemedicineUtil.launchVideoVisit(appointment, appointment.getFdiid(), activity, true);
            }
        }

        private void handleConferenceFull()
        {
            // A full conference is only handled once
            if (!joinAttempted)
            {
                joinAttempted = true;
                FutureAppointmentDetailsViewModel viewModel2 = viewModel;
                if (viewModel2 != null)
                {
                    viewModel2.onConferenceFull();
                    if (fragment.getContext() != null)
                    {
                        AppointmentDisplayHelper.showConferenceFull(fragment.getContext());
                    }
                }
            }
        }

        /**
         * Needs an appointment with a non-blank CSN. The prompt leads to onStatusSelected, and the
         * connecting view is hidden with its click listener cleared.
         */
        private void showEcheckInPrompt(Context context)
        {
            FutureAppointmentDetailsViewModel viewModel2 = viewModel;
            Appointment appointment = viewModel2 == null ? null : viewModel2.getAppointment();
            if (appointment == null || StringUtils.isNullOrWhiteSpace(appointment.getEncounterCsn())) // can't do anything without an appt/CSN
            {
                return;
            }

            AppointmentDisplayHelper.showEcheckInIncomplete(context, appointment, FutureAppointmentFragment.this::onStatusSelected);

            videoConnectingView.setVisibility(View.GONE);
            videoConnectingView.setOnClickListener(null);
        }
    }

    /**
     * popupRef and popupType are cleared only when the dialog is still reachable; onDismissed
     * clears them in the other case.
     */
    private void dismissPopupDialog()
    {
        if (popupRef != null && popupRef.get() != null)
        {
            ((AppointmentSelectionDialog)popupRef.get()).dismiss();
            popupRef = null;
            popupType = null;
        }
    }

    /**
     * Sends refresh broadcast to refresh future appointments list
     */
    private void sendRefreshBroadcast()
    {
        // Also sets RESULT_OK on the host activity, so whatever started it sees that something
        // changed.
        Optional.ofNullable(getContext())
                .ifPresent(context -> {
                    BroadcastManager.sendLocalBroadcast(context, ACTION_REFRESH_FUTURE_APPOINTMENTS);
                    if (getActivity() != null)
                    {
                        getActivity().setResult(Activity.RESULT_OK);
                    }
                });
    }

    /**
     * Handles the result returned from the cancel appointment activity.
     *
     * @param loginResultCode the result code from the activity.
     */
    private void handleLoginResult(int loginResultCode)
    {
        // Code 101 tells the list to refresh and closes the details. Code 102 refreshes both the
        // list and this appointment. Any other code does nothing.
        if (loginResultCode == 101 && getContext() != null)
        {
            sendRefreshBroadcast();
            finishFragment();
        }
        else if (loginResultCode == 102 && getContext() != null)
        {
            sendRefreshBroadcast();
            viewModel.refresh(getContext());
        }
    }

    /**
     * Opens the eCheck-In additional steps deep link for the appointment.
     *
     * @param appointment   The appointment to show detail selection for.
     */
    @Override
    public void onDetailsSelected(final Appointment appointment)
    {
        // The appointment must be non-null. A blank CSN or a missing context opens nothing.
        Context appContext = getContext();
        if (appContext == null || StringUtils.isNullOrWhiteSpace(appointment.getEncounterCsn()))
        {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put(CSN, appointment.getEncounterCsn());
        if (appointment.getPrimaryOrganizationInfo() != null && appointment.getPrimaryOrganizationInfo().isExternal() &&
                !StringUtils.isNullOrWhiteSpace(appointment.getPrimaryOrganizationInfo().getOrganizationID()))
        {
            params.put(H2G_ORG_ID, appointment.getPrimaryOrganizationInfo().getOrganizationID());
        }

        DeepLinkManager.launch(appContext, DeepLinkManager.buildUri("epichttp://", DeepLinkFeatureIdentifier.ECHECKIN_ADDITIONAL_STEPS, params));
    }

    /**
     * Handles the result from performing a copay.
     *
     * @param data the intent returned from copay activity.
     */
    private void handleCopayResult(Intent data)
    {
        // Only a CopayPaymentMade extra that is true counts as a payment. It clears the popup
        // selection and reloads.
        if (data != null && viewModel != null && getContext() != null)
        {
            Bundle bundle = data.getExtras();
            if (bundle != null && bundle.getBoolean("CopayPaymentMade"))
            {
                refreshPopup();
                viewModel.refresh(getContext());
            }
        }
    }

    /**
     * RESULT_OK always refreshes the list. If scheduling started here and data came back, the new
     * appointment is loaded by its eCSN and the just-scheduled message is shown, and the in-flight
     * flag is cleared. Other results reload this appointment and clear the in-flight flag.
     */
    private void handleWebSchedulingResult(final int resultCode, final Intent data)
    {
        if (getContext() != null)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                sendRefreshBroadcast();
                if (viewModel != null && data != null && webSchedulingInFlight)
                {
                    // The view model loads the appointment named by the returned eCSN, then shows
                    // the just-scheduled details carried back by the same intent.
                    viewModel.loadAppointment(getContext(), data.getStringExtra("eCSN"), true);
                    JustScheduledDetails justScheduledDetails = data.getParcelableExtra("JustScheduledDetails#EXTRA_JUST_SCHEDULED_DETAILS");
                    viewModel.setJustScheduledDetails(justScheduledDetails);
                    // Present the just scheduled message
                    viewModel.showJustScheduledMessage();
                }
                // Cleared on RESULT_OK even when no data came back.
                webSchedulingInFlight = false;
            }
            else if (webSchedulingInFlight)
            {
                if (viewModel != null)
                {
                    // Refresh sections so that changes made are reflected even if it is canceled
                    viewModel.refresh(getContext());
                    webSchedulingInFlight = false;
                }
            }
        }
    }

    // region QuestionnaireListener
    /**
     * Handles opening the questionnaire activity.
     *
     * @param ecsn     The ecsn of the appointment.
     * @param orgInfo  The org info of the provider.
     */
    @Override
    public void onQuestionnaireSelected(final String ecsn, final OrganizationInfo orgInfo)
    {
        Context context = getContext();
        if (context == null || StringUtils.isNullOrWhiteSpace(ecsn))
        {
            return;
        }

        // A null intent from the factory shows a server-error toast. Otherwise the result comes
        // back as request 15 and refreshes on RESULT_OK.
        Intent intent = WebAppointmentQuestionnairesActivity.createIntent(context, ecsn, orgInfo);
        if (intent == null)
        {
            ToastUtil.makeErrorText(context, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
        }
        else
        {
            startActivityForResult(intent, 15);
        }
    }
    // endregion

    // region CopayDetailListener
    /**
     * Opens up the copay activity for the appointment.
     *
     * @param appointment The appointment whose copay button was selected.
     */
    @Override
    public void onCopayDetailSelected(Appointment appointment)
    {
        Context context = getContext();
        // Needs a non-blank CSN. The result comes back as request 11, and only a completed payment
        // refreshes.
        if (context != null && !StringUtils.isNullOrWhiteSpace(appointment.getEncounterCsn()))
        {
            Intent intent = WebBillPaymentActivity.createIntent(context, appointment.getEncounterCsn());
            startActivityForResult(intent, 11);
        }
    }
    // endregion

    private void startTelemedicine(final Appointment appointment)
    {
        // Launches the appointment's hardware-test FDIID from the host activity.
        TelemedicineUtil.launchFdiid(appointment, appointment.getHardwareTestFdiid(), getActivity());
    }

    @Override
    public void onStatusSelected(final Appointment appointment)
    {
        Context appContext = getContext();
        if (appContext == null)
        {
            return;
        }

        // A blank CSN cannot build the link, so a server-error toast is shown instead.
        if (StringUtils.isNullOrWhiteSpace(appointment.getEncounterCsn()))
        {
            ToastUtil.makeErrorText(appContext, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
            return;
        }

        // The CSN is passed as not encrypted, together with the organization and the e-visit and
        // admission flags.
        HashMap params = FutureAppointmentWebViewManager.buildEcheckinParams(
                appointment.getEncounterCsn(),
                false,
                appointment.getPrimaryOrganizationInfo(),
                appointment.isEVisit(),
                appointment.isAdmissionVisit()
        );

        DeepLinkManager.launch(appContext, DeepLinkManager.buildUri("epichttp://", DeepLinkFeatureIdentifier.ECHECKIN, params));
    }

    public void openInteropsLink(final Appointment appointment)
    {
        Context context = getContext();
        if (context != null)
        {
            HashMap<String, String> params = new HashMap<>();
            params.put(CSN, appointment.getEncounterCsn());

            // The organization ID is added only for an external organization with a non-blank ID.
            // A null intent opens nothing, and the result, request 20, refreshes on OK or cancel.
            if (appointment.getPrimaryOrganizationInfo() != null && appointment.getPrimaryOrganizationInfo().isExternal() &&
                    !StringUtils.isNullOrWhiteSpace(appointment.getPrimaryOrganizationInfo().getOrganizationID()))
            {
                params.put(H2G_ORG_ID, appointment.getPrimaryOrganizationInfo().getOrganizationID());
            }

            Intent intent = DeepLinkManager.buildIntent(DeepLinkManager.buildUri("epichttp://", DeepLinkFeatureIdentifier.PATIENT_FACING_INTEROPS, params), context);
            if (intent != null)
            {
                startActivityForResult(intent, 20);
            }
        }
    }

    /**
     * Shares the visit as text (its type, date and time, provider and place) through the apps the
     * patient chooses.
     */
    private void shareAppointment(final Appointment appointment)
    {
        Context context = getContext();
        if (context == null)
        {
            return;
        }
        // Lines that come out null or blank are removed before joining them with newlines.
        // Example: with no provider and a department without an address, the text is the display
        // text, the date line and the department name. The display text is also the subject, and
        // the chooser has no title.
        List<String> lines = new ArrayList<>();
        lines.add(appointment.getDisplayText(context));
        Date date = appointment.getDisplayDate();
        if (date != null)
        {
            lines.add(context.getString(R.string.wp_future_appointment_share_when, DateUtil.formatDate(context, date, DateUtil.DateFormatType.FULL, appointment.getTimeZone()),
                    DateUtil.formatDate(context, date, DateUtil.DateFormatType.TIME, appointment.getTimeZone())));
        }
        if (appointment.getPrimaryProvider() != null)
        {
            lines.add(appointment.getPrimaryProvider().getName());
        }
        if (appointment.getPrimaryDepartment() != null)
        {
            lines.add(appointment.getPrimaryDepartment().getName());
            lines.add(appointment.getPrimaryDepartment().getAddress());
        }
        lines.removeIf(StringUtils::isNullOrWhiteSpace);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, appointment.getDisplayText(context));
        send.putExtra(Intent.EXTRA_TEXT, TextUtils.join("\n", lines));
        startActivity(Intent.createChooser(send, null));
    }

    public void openMessages(final Appointment appointment)
    {
        Context context = getContext();
        if (context == null)
        {
            return;
        }
        // Opens the messages feature through its API deep link.
        DeepLinkManager.launch(context, new WPAPIActivityIdentifier.Messages().deepLinkUrl());
    }

    @Override
    public void onChanged(VideoResponse videoResponse)
    {
        // setupContext decides whether the response can be shown. Only success sets
        // videoVisitAvailable; failure hides the card.
        if (videoCardContainer.setupContext(videoResponse))
        {
            videoCardContainer.setVisibility(View.VISIBLE);
            videoVisitAvailable = true;
        }
        else
        {
            videoCardContainer.setVisibility(View.GONE);
        }
    }

    private void showDetailsUnavailableAlert(OrganizationInfo info)
    {
        Context context = getContext();
        if (context == null)
        {
            return;
        }

        // Proxy wording is used when a patient is selected and the session user is not a patient
        // or is viewing a patient other than index 0; those messages name the active person by
        // nickname. The organization name is added whenever it is non-blank, giving four message
        // variants.
        if (MyChartSession.getCurrentPatient() != null && MyChartSession.getCurrent() != null && (!MyChartSession.getCurrent().isPatient() || MyChartSession.getCurrentPatientIndex() != 0))
        {
            if (info != null && !StringUtils.isNullOrWhiteSpace(info.getOrganizationName()))
            {
                displayOkAlertForFragment(context.getString(R.string.wp_alert_message_appt_details_not_available_org_proxy,
                        info.getOrganizationName(), MyChartSession.getActivePerson().getNickname()), context.getString(R.string.wp_alert_title_details_not_available), true);
            }
            else
            {
                displayOkAlertForFragment(context.getString(R.string.wp_alert_message_appt_details_not_available_proxy,
                        MyChartSession.getActivePerson().getNickname()), context.getString(R.string.wp_alert_title_details_not_available), true);
            }
        }
        else if (info != null && !StringUtils.isNullOrWhiteSpace(info.getOrganizationName()))
        {
            displayOkAlertForFragment(
                    context.getString(R.string.wp_alert_message_appt_details_not_available_org, info.getOrganizationName()),
                    context.getString(R.string.wp_alert_title_details_not_available), true);
        }
        else
        {
            displayOkAlertForFragment(R.string.wp_alert_message_appt_details_not_available, R.string.wp_alert_title_details_not_available, true);
        }
    }

    private void showJustScheduledAlert(JustScheduledDetails justScheduledDetails)
    {
        Context context = getContext();
        if (context != null)
        {
            // The alert appears only when the message resolves to non-empty text.
            AppointmentDisplayManager.AlertMessage justScheduledMessage = AppointmentDisplayManager.getJustScheduledMessage(justScheduledDetails, false);
            if (justScheduledMessage.message != null && !StringUtils.isNullOrEmpty(justScheduledMessage.message.getText(context)))
            {
                displayOkAlertForFragment(justScheduledMessage.message.getText(context), justScheduledMessage.title.getText(context), true);
            }
        }
    }

    /**
     * @param appointment         The appointment to show selection for.
     * @param dialogActionType The type of dialog to show
     */
    private void showPopup(final Appointment appointment, final CompositeAppointmentSelectionPopupType dialogActionType)
    {
        // Any open popup is closed first, so at most one composite dialog is tracked. popupRef and
        // popupType are set only after the dialog has been shown.
        dismissPopupDialog();

        AppCompatDialogFragment detailDialog = null;
        switch (dialogActionType)
        {
            case COPAY:
                detailDialog = CopayDetailDialog.createInstance(appointment, this);
                break;
            case ECHECKIN:
                detailDialog = EcheckinDetailDialog.createInstance(appointment, this);
                break;
            case QUESTIONNAIRE:
                detailDialog = QuestionnaireDialog.createInstance(appointment, this);
                break;
        }

        if (detailDialog != null)
        {
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null)
            {
                detailDialog.show(fragmentManager, FRAGMENT_TAG_COMPOSITE_POPUP);
                popupRef = new WeakReference<>(detailDialog);
                popupType = dialogActionType;
            }
        }
    }

    // region AppointmentSelectionDialogListener
    @Override
    public void onDismissed(final AppointmentSelectionDialog dialog)
    {
        // Called for each dismissed selection dialog, so the tracked popup state is cleared even
        // when the dialog was closed by the patient.
        popupRef = null;
        popupType = null;
    }
    // endregion

    @Override
    public boolean supportsH2GLaunchContext()
    {
        return true;
    }
}
