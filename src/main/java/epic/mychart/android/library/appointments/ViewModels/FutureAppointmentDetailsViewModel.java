/*
 * Drives a future-appointment detail screen: it loads one appointment through AppointmentService,
 * builds an ordered list of section view models from it, and turns callbacks from those sections
 * into observable events that the view subscribes to. initialize stores the ids and flags, and
 * then loadAppointment or refresh start loadAppointmentDetails. That method resets the state,
 * fetches the appointment, and on success stores it, prepares the feature images, rebuilds the
 * sections, sets the banner and fires follow-up events. Wait list and offer actions call the
 * service and then refresh only the wait list sections. currentAppointment is the shared state
 * that most callbacks read, and every section gets this object as its owner so that its callbacks
 * come back here.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.ViewModel;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017;
import com.brivitra.patientengagement.core.images.LocalImageDataSource;
import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;
import com.brivitra.patientengagement.core.mvvmObserver.PEEventInfoObservable;
import com.brivitra.patientengagement.core.mvvmObserver.PEEventObservable;
import com.brivitra.patientengagement.core.mvvmObserver.PEListObservable;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.google.android.gms.maps.model.LatLng;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.JustScheduledDetails;
import epic.mychart.android.library.appointments.Models.Offer;
import epic.mychart.android.library.appointments.Models.WaitListEntry;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.appointments.Services.RespondToOfferResponse;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.customobjects.ErrorInfo;
import epic.mychart.android.library.custominterfaces.CompletionCallback;
import epic.mychart.android.library.general.MyChartSession;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.telemedicine.TelemedicineUtil;
import epic.mychart.android.library.utilities.ActivityUtils;
import epic.mychart.android.library.utilities.LocationUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the nine section listener interfaces so that any section can report back here. Most
 * callbacks only fire the event of the same meaning. The logic lives in loading, check-in routing,
 * cancellation routing and the wait list calls.
 */
public class FutureAppointmentDetailsViewModel extends ViewModel
        implements JustScheduledBannerViewModel.Listener, TimeAndWaitListSectionViewModel.Listener,
        ScheduleAppointmentViewModel.Listener, WhileYouWaitSectionViewModel.Listener, CheckInViewModel.Listener,
        AppointmentActionsViewModel.Listener, CustomOptionsViewModel.Listener, GetReadyViewModel.Listener,
        BannerViewModel.Listener {
    /**
     * Null until a load succeeds, and set back to null by reset and by failed or empty loads.
     * Callbacks such as onActionTypeSelected and leaveWaitList do nothing while it is null.
     */
    private Appointment currentAppointment;
    /**
     * Set by initialize. getOrganization returns it while no appointment is loaded, and refresh
     * passes it to the fetch in that case.
     */
    private OrganizationInfo fallbackOrganization;
    /**
     * Entry given to initialize. refresh uses it only while no appointment is loaded, and a load
     * attaches it only when the fetched appointment has no entry of its own.
     */
    private WaitListEntry waitListEntry;
    private String appointmentId;
    /**
     * Attached to each appointment that loads. When a load fails, it decides whether
     * justScheduledEvent or appointmentUnavailableEvent fires.
     */
    private JustScheduledDetails justScheduledDetails;

    /**
     * Public so the view can observe its sections list; the constructor links it back to this view
     * model.
     */
    public final SectionManager sectionManager = new SectionManager();
    /**
     * Bound to each appointment that loads successfully and cleared by reset, so it never shows a
     * previous appointment after a new load starts.
     */
    public final StartVideoButtonViewModel videoButtonViewModel = new StartVideoButtonViewModel();

    /**
     * A null value means no banner. updateBanner sets it after every successful load and reset
     * clears it.
     */
    public final PEChangeObservable<DisplayText.ResourceFormat> bannerEvent = new PEChangeObservable<>(null);

    /**
     * A boolean that indicates if the appointment data is currently being loaded.
     */
    public final PEChangeObservable<Boolean> isLoading = new PEChangeObservable<>(Boolean.FALSE);
    /**
     * Becomes true only for telemedicine appointments that are neither admission visits nor
     * upcoming emergency visits; reset sets it back to false before each fetch.
     */
    public final PEChangeObservable<Boolean> canArrive = new PEChangeObservable<>(Boolean.FALSE);
    /**
     * Fired after a load for on-demand appointments, but only when the incomplete eCheck-In prompt
     * did not fire on that same load.
     */
    public final PEEventObservable arrivalGuidanceEvent = new PEEventObservable();
    public final PEEventObservable refreshTriggerEvent = new PEEventObservable();

    /**
     * Event is fired when the appointment could not be shown and there are no just-scheduled details to show instead.
     */
    public final PEEventInfoObservable<OrganizationInfo> appointmentUnavailableEvent = new PEEventInfoObservable<>();
    /**
     * Fired by notifyJustScheduled when a load fails and the stored just-scheduled details are
     * valid.
     */
    public final PEEventInfoObservable<JustScheduledDetails> justScheduledEvent = new PEEventInfoObservable<>();

    /**
     * Event is fired when the ECheckIn status is incomplete.
     */
    public final PEEventInfoObservable<Appointment> echeckInIncompleteEvent = new PEEventInfoObservable<>();
    /**
     * Carries a callback that the observer should call once its work is done; that callback
     * refreshes the GET_READY section.
     */
    public final PEEventInfoObservable<CompletionCallback> fdiLinksEvent = new PEEventInfoObservable<>();
    /**
     * Wraps the feature and enterprise accounts from onFeatureSelected; secondaryFeatureEvent does
     * the same for onSecondaryFeatureSelected.
     */
    public final PEEventInfoObservable<FeatureSelection> featureEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<FeatureSelection> secondaryFeatureEvent = new PEEventInfoObservable<>();
    /**
     * Carries the label and coordinates passed to onLocationSelected.
     */
    public final PEEventInfoObservable<LocationSelection> locationEvent = new PEEventInfoObservable<>();

    /**
     * Event is fired when an {@link Appointment} is clicked.
     */
    public final PEEventInfoObservable<Appointment> appointmentEvent = new PEEventInfoObservable<>();
    /**
     * Carries the text passed to onTextSelected unchanged.
     */
    public final PEEventInfoObservable<String> textEvent = new PEEventInfoObservable<>();

    /**
     * An event that is fired when a {@link StringPair} is selected.
     */
    public final PEEventInfoObservable<StringPair> stringPairEvent = new PEEventInfoObservable<>();

    /**
     * the event that fires when the accept/decline wait list offer call has an error
     */
    public final PEEventInfoObservable<ErrorInfo> waitListErrorEvent = new PEEventInfoObservable<>();

    /**
     * the event that fires when the accept/decline wait list offer call is successful
     */
    public final PEEventInfoObservable<AppointmentListViewModel.AppointmentDeepLinkEvent> waitListResponseEvent = new PEEventInfoObservable<>();
    /**
     * Fired by onDismiss; closeEvent and closeRequestedEvent are fired by onClose and
     * onCloseRequested.
     */
    public final PEEventObservable dismissEvent = new PEEventObservable();
    public final PEEventInfoObservable<ErrorInfo> errorEvent = new PEEventInfoObservable<>();
    /**
     * Receives errors from onActionFailed, kept apart from errorEvent, which receives
     * onErrorOccurred.
     */
    public final PEEventInfoObservable<ErrorInfo> actionErrorEvent = new PEEventInfoObservable<>();
    /**
     * Fired by onWaitListOffer with the entry that has an offer; answering the offer goes through
     * acceptWaitListEntry or declineWaitListEntry.
     */
    public final PEEventInfoObservable<WaitListEntry> waitListOfferEvent = new PEEventInfoObservable<>();

    /**
     * Event is fired when a {@link WaitListEntry} is joined.
     */
    public final PEEventInfoObservable<WaitListEntry> waitListJoinedEvent = new PEEventInfoObservable<>();
    /**
     * Fired without any payload, even though onCloseRequested receives an appointment.
     */
    public final PEEventObservable closeRequestedEvent = new PEEventObservable();

    /**
     * Event is fired when the rescheduling action is requested for an {@link Appointment}
     */
    public final PEEventInfoObservable<Appointment> rescheduleEvent = new PEEventInfoObservable<>();

    /**
     * Event is fired when the {@link Appointment} is cancelled
     * by 'Type of Cancellation' of 'Direct'.
     */
    public final PEEventInfoObservable<Appointment> directCancelEvent = new PEEventInfoObservable<>();

    /**
     * Event is fired when the {@link Appointment} is cancelled
     * by 'Type of Cancellation' of 'Request'.
     */
    public final PEEventInfoObservable<Appointment> requestCancelEvent = new PEEventInfoObservable<>();

    /**
     * Event is fired when the {@link Appointment} is cancelled
     * by 'Type of Cancellation' of 'Call'.
     */
    public final PEEventInfoObservable<Appointment> callCancelEvent = new PEEventInfoObservable<>();

    /**
     * Event is fired when the {@link Appointment} is cancelled
     * by 'Type of Cancellation' of 'None'.
     */
    public final PEEventInfoObservable<Appointment> noneCancelEvent = new PEEventInfoObservable<>();

    /**
     * Event is fired when a {@link Appointment} is shared.
     */
    public final PEEventInfoObservable<Appointment> shareEvent = new PEEventInfoObservable<>();
    /**
     * Each of the following appointment events is fired by the matching listener callback with the
     * appointment that callback received.
     */
    public final PEEventInfoObservable<Appointment> feedbackEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> arrivalEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> prepareEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> videoEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> eCheckInEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> checkInEvent = new PEEventInfoObservable<>();
    public final PEEventObservable closeEvent = new PEEventObservable();
    public final PEEventInfoObservable<DisplayText> messageEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<OrganizationSelection> organizationEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> editEvent = new PEEventInfoObservable<>();
    public final PEEventObservable reloadEvent = new PEEventObservable();
    /**
     * Fired by onCheckInRequested when CheckInUtil says check-in should be redirected, before any
     * group or single check-in handling.
     */
    public final PEEventInfoObservable<Appointment> redirectCheckInEvent = new PEEventInfoObservable<>();
    /**
     * Fired after every successful load: with the appointment when it has component appointments,
     * otherwise with null.
     */
    public final PEEventInfoObservable<Appointment> scheduleEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> directionsEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> remindEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> offerEvent = new PEEventInfoObservable<>();

    /**
     * Event is fired to view {@link Appointment} details.
     */
    public final PEEventInfoObservable<Appointment> viewEvent = new PEEventInfoObservable<>();

    /**
     * Each of the following popup, copay and eCheck-In step events is fired by its matching
     * callback with no extra logic.
     */
    public final PEEventInfoObservable<Appointment> copayPaymentEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> copayPopupEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> echeckinStepsEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> echeckinPopupEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> questionnairePopupEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> messagesEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> interopsEvent = new PEEventInfoObservable<>();
    /**
     * Only asks the view to confirm. Leaving the wait list happens when leaveWaitList is called
     * afterwards.
     */
    public final PEEventObservable confirmLeaveWaitListEvent = new PEEventObservable();
    public final PEEventInfoObservable<Appointment> participantsEvent = new PEEventInfoObservable<>();
    /**
     * Carries the address string from onAddressSelected.
     */
    public final PEEventInfoObservable<String> openAddressEvent = new PEEventInfoObservable<>();
    public final PEEventObservable loadingDialogEvent = new PEEventObservable();
    public final PEEventObservable locationSettingsEvent = new PEEventObservable();

    /**
     * Events of the patient leaving the wait list ({@link #leaveWaitList}) and answering an offer.
     */
    public final PEEventInfoObservable<ErrorInfo> waitListLeftEvent = new PEEventInfoObservable<>();
    /**
     * Fired with the service error when leaveWaitList fails; the appointment and its sections are
     * left unchanged.
     */
    public final PEEventInfoObservable<ErrorInfo> leaveWaitListFailedEvent = new PEEventInfoObservable<>();
    /**
     * Fired by onAcceptOffer and onDeclineOffer to ask the view to act; the server call itself is
     * made by acceptWaitListEntry or declineWaitListEntry.
     */
    public final PEEventInfoObservable<WaitListEntry> acceptWaitListEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<WaitListEntry> declineWaitListEvent = new PEEventInfoObservable<>();

    /**
     * Sent to the fetch only while no appointment is loaded; once one is loaded, refresh always
     * sends false.
     */
    private boolean fromWaitList = false;
    /**
     * Stops the incomplete-eCheck-In prompt from firing again. It is cleared only when a different
     * encounter CSN replaces the loaded appointment.
     */
    private boolean echeckInPrompted = false;
    /**
     * launchArrival asks for the arrival screen after a load, and arrivalLaunched records that it
     * has started, so the screen opens at most once per view model.
     */
    private boolean launchArrival = false;
    private boolean arrivalLaunched = false;

    /**
     * Sections built by the manager get this owner, so their listener callbacks reach this view
     * model.
     */
    public FutureAppointmentDetailsViewModel() {
        sectionManager.owner = this;
    }

    /**
     * Retrieves the organization info to use when viewing/displaying this appointment to the user:
     * the loaded appointment's organization, or the fallback organization when no appointment is loaded.
     * @return the organization info to use when viewing/displaying this appointment to the user.
     */
    private OrganizationInfo getOrganization() {
        if (currentAppointment != null) {
            return currentAppointment.getPrimaryOrganizationInfo();
        }

        return fallbackOrganization;
    }

    /**
     * Runs before every fetch and after failed or empty loads. It leaves the values from
     * initialize and echeckInPrompted untouched, so refresh and the prompt rule still work
     * afterwards.
     */
    private void reset() {
        currentAppointment = null;
        sectionManager.clearSections();
        videoButtonViewModel.clear();
        bannerEvent.setValue(null);
        isLoading.setValue(false);
        canArrive.setValue(false);
    }

    /**
     * Fires the cancellation event for the supplied {@link Appointment} object.
     * @param appointment The {@link Appointment} that is being cancelled.
     */
    private void fireCancellation(Appointment appointment) {
        // Maps the service's cancellation type to one event. A CALL type fires only when the
        // appointment has a display name, otherwise nothing fires, and any other value is ignored.
        AppointmentService.AppointmentCancellationType cancellationType = AppointmentService.getCancellationType(appointment);
        switch (cancellationType) {
            case DIRECT:
                directCancelEvent.fire(appointment);
                break;
            case REQUEST:
                requestCancelEvent.fire(appointment);
                break;
            case CALL:
                if (appointment.hasDisplayName()) {
                    callCancelEvent.fire(appointment);
                }
                break;
            case NONE:
                noneCancelEvent.fire(appointment);
                break;
            default:
                break;
        }
    }

    /**
     * Chooses the banner from the current organization, not from the appointment argument, so the
     * fallback organization's name is used when no appointment is stored.
     */
    private void updateBanner(Appointment appointment) {
        OrganizationInfo org = getOrganization();
        String organizationName = org == null ? null : org.getOrganizationName();
        DisplayText.ResourceFormat bannerText = null;
        // A banner is possible only when web is not supported, the primary organization is
        // external and its name is not blank. If telemedicine is disabled, all actions are shown
        // as unavailable; otherwise a non-on-demand appointment shows the partial text and an
        // on-demand one shows none.
        if (!ActivityUtils.isWebSupported() && appointment.isPrimaryOrganizationExternal() && !StringUtils.isNullOrWhiteSpace(organizationName)) {
            if (!TelemedicineUtil.isTelemedicineEnabled()) {
                bannerText = new DisplayText.ResourceFormat(R.string.wp_future_appointment_external_actions_unavailable_banner, organizationName);
            } else if (!appointment.isOnDemand()) {
                bannerText = new DisplayText.ResourceFormat(R.string.wp_future_appointment_some_actions_available_external_banner, organizationName);
            }
        }

        bannerEvent.setValue(bannerText);
    }

    /**
     * Determines if the patient should be prompted about an incomplete eCheck In for the supplied {@link Appointment}.
     * @param appointment The appointment to check.
     * @return A boolean that indicates whether or not the e-Check In status is incomplete.
     */
    private boolean isEcheckInIncomplete(Appointment appointment) {
        // Each early return rules out one case: already prompted, not telemedicine, able to join
        // the video, or an external organization. Only a remaining appointment is checked against
        // the ECHECK_IN_INCOMPLETE reason.
        if (this.echeckInPrompted) {
            return false;
        }

        if (!appointment.isTelemedicine()) {
            return false;
        }

        if (appointment.canJoinVideoVisit()) {
            return false;
        }

        if (appointment.isPrimaryOrganizationExternal()) {
            return false;
        }

        return appointment.getCannotJoinReason() == Appointment.TelemedicineCannotJoinReason.ECHECK_IN_INCOMPLETE;
    }

    /**
     * The organization comes from getOrganization, which is the fallback organization until an
     * appointment is loaded. No wait list entry is passed here.
     */
    public void loadAppointment(Context context, String encounterCSN, boolean fromWaitList) {
        loadAppointmentDetails(context, encounterCSN, fromWaitList, null, getOrganization());
    }

    /**
     * Picks its fetch arguments from the loaded appointment when there is one (its CSN, its wait
     * list entry, its organization, and fromWaitList false). Otherwise it falls back to the values
     * stored by initialize.
     */
    public void refresh(Context context) {
        String csn;
        boolean fromWaitList;
        WaitListEntry waitListEntry;
        OrganizationInfo organizationInfo;
        if (currentAppointment == null) {
            csn = this.appointmentId;
            fromWaitList = this.fromWaitList;
            waitListEntry = this.waitListEntry;
            organizationInfo = this.fallbackOrganization;
        }
        else {
            csn = currentAppointment.getEncounterCsn();
            fromWaitList = false;
            waitListEntry = currentAppointment.getWaitListEntry();
            organizationInfo = currentAppointment.getPrimaryOrganizationInfo();
        }
        loadAppointmentDetails(context, csn, fromWaitList, waitListEntry, organizationInfo);
        // Starts the links request right after the reload begins. Its callback refreshes GET_READY
        // only if sections exist by then.
        loadFdiLinks(context);
    }

    @Override
    public void onCheckIn(Appointment appointment) {
        checkInEvent.fire(appointment);
    }

    /**
     * Does nothing when the section is missing or hidden, because findSectionViewModel returns
     * null for an entry without a view model.
     */
    public void openTimeAndWaitList() {
        AppointmentSectionViewModel entry = sectionManager.findSectionViewModel(FutureDetailsSectionType.TIME_AND_WAIT_LIST);
        if (!(entry instanceof TimeAndWaitListSectionViewModel))
            return;

        ((TimeAndWaitListSectionViewModel)entry).open();
    }

    public Appointment getAppointment() {
        return currentAppointment;
    }

    public boolean isArrived() {
        return arrivalLaunched;
    }

    public void showJustScheduledMessage() {
        // With nothing loaded, a blank Appointment only carries the details. With a loaded
        // appointment, the details are written onto it.
        Appointment appointment = currentAppointment != null ? currentAppointment : new Appointment();
        appointment.setJustScheduledDetails(justScheduledDetails);
        // refreshSections only updates entries already in the list, so this has an effect only
        // when JUST_SCHEDULED_BANNER is part of the current configuration.
        sectionManager.refreshSections(new ArrayList<FutureDetailsSectionType>() {{ add(FutureDetailsSectionType.JUST_SCHEDULED_BANNER); }}, new AppointmentSectionArgs(appointment, false, false));
    }

    /**
     * Refreshes the video section, if it is shown, and the video button together so that both
     * reflect the full conference.
     */
    public void onConferenceFull() {
        AppointmentSectionViewModel section = sectionManager.findSectionViewModel(FutureDetailsSectionType.VIDEO_VISIT);
        if (section instanceof VideoVisitSectionViewModel) {
            ((VideoVisitSectionViewModel) section).refresh();
        }
        videoButtonViewModel.refresh();
    }

    @Override
    public void onRequestCancel(Appointment appointment) {
        requestCancelEvent.fire(appointment);
    }

    @Override
    public void onCallToCancel(Appointment appointment) {
        callCancelEvent.fire(appointment);
    }

    @Override
    public void onCloseRequested(Appointment appointment) {
        // The appointment argument is ignored; the event carries no payload.
        closeRequestedEvent.fire();
    }

    @Override
    public void onOffer(Appointment appointment) {
        offerEvent.fire(appointment);
    }

    @Override
    public void onCancelUnavailable(Appointment appointment) {
        noneCancelEvent.fire(appointment);
    }

    @Override
    public void onViewDetails(Appointment appointment) {
        viewEvent.fire(appointment);
    }

    /**
     * Allows the listener to respond to the reschedule action from the schedule view model.
     * @param appointment reschedule appointment.
     */
    @Override
    public void onRescheduleRequested(Appointment appointment) {
        rescheduleEvent.fire(appointment);
    }

    @Override
    public void onCheckInRequested(Appointment appointment) {
        // The redirect check comes first, so a redirected appointment never reaches the group or
        // single check-in paths.
        if (CheckInUtil.shouldRedirectCheckIn(appointment)) {
            redirectCheckInEvent.fire(appointment);
            return;
        }
        // For a group, at most one component starts eCheck-In. If every component is completed or
        // not eligible, no event fires and checkInEvent is skipped as well.
        if (AppointmentDisplayManager.isGroupAppointment(appointment)) {
            // Start eCheck-In for the first component appointment that can still be checked in
            for (Appointment componentAppointment : appointment.getComponentAppointments()) {
                if (AppointmentDisplayManager.canECheckIn(componentAppointment)
                        && componentAppointment.getECheckInStatus() != Appointment.ECheckInStatus.Completed) {
                    eCheckInEvent.fire(componentAppointment);
                    break;
                }
            }
            return;
        }
        // A single appointment that is not redirected is reported as a plain check-in.
        checkInEvent.fire(appointment);
    }

    @Override
    public void onECheckInSelected(Appointment appointment) {
        eCheckInEvent.fire(appointment);
    }

    @Override
    public void onECheckInStep(Appointment appointment) {
        eCheckInEvent.fire(appointment);
    }

    @Override
    public void onECheckInSteps(Appointment appointment) {
        echeckinStepsEvent.fire(appointment);
    }

    @Override
    public void onCopayPayment(Appointment appointment) {
        copayPaymentEvent.fire(appointment);
    }

    @Override
    public void onECheckInPopup(Appointment appointment) {
        echeckinPopupEvent.fire(appointment);
    }

    @Override
    public void onCopayPopup(Appointment appointment) {
        copayPopupEvent.fire(appointment);
    }

    @Override
    public void onQuestionnairePopup(Appointment appointment) {
        questionnairePopupEvent.fire(appointment);
    }

    @Override
    public void onFeedback(Appointment appointment) {
        feedbackEvent.fire(appointment);
    }

    /**
     * This should be set before any of the events that can fire will receive their listeners
     */
    public void initialize(String appointmentId, boolean fromWaitList, OrganizationInfo fallbackOrganization,
                      WaitListEntry waitListEntry, JustScheduledDetails justScheduled, boolean launchArrival, boolean arrivalLaunched) {
        // refresh reads these values while no appointment is loaded, and each successful load
        // reads launchArrival and arrivalLaunched to decide whether to open the arrival screen.
        this.appointmentId = appointmentId;
        this.fromWaitList = fromWaitList;
        this.fallbackOrganization = fallbackOrganization;
        this.justScheduledDetails = justScheduled;
        this.waitListEntry = waitListEntry;
        this.launchArrival = launchArrival;
        this.arrivalLaunched = arrivalLaunched;
    }

    @Override
    public void onClose() {
        closeEvent.fire();
    }

    @Override
    public void onEditRequested(Appointment appointment) {
        editEvent.fire(appointment);
    }

    @Override
    public void onCancelDirect(Appointment appointment) {
        directCancelEvent.fire(appointment);
    }

    @Override
    public void onPrepare(Appointment appointment) {
        prepareEvent.fire(appointment);
    }

    @Override
    public void onECheckIn(Appointment appointment) {
        eCheckInEvent.fire(appointment);
    }

    @Override
    public void onRemind(Appointment appointment) {
        remindEvent.fire(appointment);
    }

    @Override
    public void onDirections(Appointment appointment) {
        directionsEvent.fire(appointment);
    }

    /**
     * Sends a decline for the offer; respondToOffer then updates the sections or reloads based on
     * the server response.
     */
    public void declineWaitListEntry(Context context, WaitListEntry entry) {
        respondToOffer(context, entry, false);
    }

    @Override
    public void onVideo(Appointment appointment) {
        videoEvent.fire(appointment);
    }

    /**
     * Sends an accept for the offer; on success respondToOffer loads the appointment returned in
     * the response.
     */
    public void acceptWaitListEntry(Context context, WaitListEntry entry) {
        respondToOffer(context, entry, true);
    }

    @Override
    public void onSecondaryFeatureSelected(CustomFeature feature, List enterpriseAccounts) {
        secondaryFeatureEvent.fire(new FeatureSelection(feature, enterpriseAccounts));
    }

    /**
     * Ignored while no appointment is loaded. CANCEL goes through fireCancellation so the
     * cancellation type picks the event, and types other than RESCHEDULE and CANCEL do nothing.
     */
    public void onActionTypeSelected(AppointmentService.ChangeAppointmentType type) {
        if (currentAppointment != null) {
            switch (type) {
                case RESCHEDULE:
                    rescheduleEvent.fire(currentAppointment);
                    break;
                case CANCEL:
                    fireCancellation(currentAppointment);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onAcceptOffer(WaitListEntry entry) {
        acceptWaitListEvent.fire(entry);
    }

    @Override
    public void onDeclineOffer(WaitListEntry entry) {
        declineWaitListEvent.fire(entry);
    }

    /**
     * Takes the loaded appointment off the wait list; its wait list sections are then refreshed.
     */
    public void leaveWaitList() {
        // There is nothing to leave without a loaded appointment that has a wait list entry, so no
        // request is sent and no event fires.
        if (currentAppointment == null || currentAppointment.getWaitListEntry() == null) {
            return;
        }
        AppointmentService.leaveWaitList(currentAppointment.getWaitListEntry(), new AppointmentService.CancelCallback() {
            @Override
            public void onCanceled() {
                // The appointment is checked again because a reload may have cleared it while the
                // request was in flight; waitListLeftEvent fires in both cases.
                if (currentAppointment != null) {
                    currentAppointment.setWaitListEntry(null);
                    currentAppointment.setOnWaitList(false);
                    // Only the offer and time/wait list sections are re-evaluated, with both
                    // location flags passed as false.
                    sectionManager.refreshSections(
                            new ArrayList<FutureDetailsSectionType>() {{
                                add(FutureDetailsSectionType.WAIT_LIST_OFFER);
                                add(FutureDetailsSectionType.TIME_AND_WAIT_LIST);
                            }},
                            new AppointmentSectionArgs(currentAppointment, false, false));
                }
                waitListLeftEvent.fire(null);
            }

            @Override
            public void onFailed(ErrorInfo error) {
                leaveWaitListFailedEvent.fire(error);
            }
        });
    }

    @Override
    public void onWaitListJoined(WaitListEntry entry) {
        waitListJoinedEvent.fire(entry);
    }

    @Override
    public void onDismiss() {
        dismissEvent.fire();
    }

    @Override
    public void onActionFailed(ErrorInfo error) {
        actionErrorEvent.fire(error);
    }

    @Override
    public void onShare(Appointment appointment) {
        shareEvent.fire(appointment);
    }

    /**
     * Takes effect on the next load or showJustScheduledMessage call; an appointment that is
     * already loaded keeps its old details.
     */
    public void setJustScheduledDetails(JustScheduledDetails justScheduledDetails){
        this.justScheduledDetails = justScheduledDetails;
    }

    /**
     * Entry point for every load (first load, refresh and accepted offer). The success callback
     * fills currentAppointment and all the derived state; the failure callback fires the
     * just-scheduled or unavailable event.
     */
    private void loadAppointmentDetails(final Context context,
                                        String appointmentId,
                                        boolean fromWaitList,
                                        final WaitListEntry waitListEntry,
                                        final OrganizationInfo organization) {
        // A blank id returns before reset, so the screen keeps whatever it showed before. An
        // accepted offer whose response has no CSN ends here.
        if(StringUtils.isNullOrWhiteSpace(appointmentId)){
            return;
        }
        // Reloading the same CSN keeps echeckInPrompted set, so a refresh does not show the
        // eCheck-In prompt a second time.
        if (currentAppointment != null && !appointmentId.equals(currentAppointment.getEncounterCsn())) {
            echeckInPrompted = false;
        }
        // Clearing first means sections, banner and flags from the previous appointment are gone
        // while the new one loads.
        reset();
        isLoading.setValue(true);
        AppointmentService.fetchAppointment(appointmentId, fromWaitList, organization, new AppointmentService.AppointmentLoadCallback() {
            @Override
            public void onLoaded(Appointment appointment) {
                isLoading.setValue(false);

                // An appointment with neither a CSN nor a date cannot be shown. The organization
                // selection fires with the returned organization id and the passed organization,
                // then the state is cleared.
                if(StringUtils.isNullOrWhiteSpace(appointment.getEncounterCsn()) &&
                StringUtils.isNullOrWhiteSpace(appointment.getDateString())){
                    onOrganizationSelected(appointment.getOrganizationId(), organization);
                    currentAppointment = null;
                    reset();
                    return;
                }

                currentAppointment = appointment;
                // Details stored by initialize or setJustScheduledDetails are attached to each
                // freshly loaded appointment.
                if (justScheduledDetails != null) {
                    appointment.setJustScheduledDetails(justScheduledDetails);
                }
                // The caller's entry is used only when the response has none; a refresh of a
                // loaded appointment passes that appointment's own entry back.
                if (currentAppointment.getWaitListEntry() == null) {
                    appointment.setWaitListEntry(waitListEntry);
                }
                // The passed organization replaces the appointment's own one. If its name is
                // blank, it first copies the loaded name onto the passed object, which may be the
                // fallbackOrganization itself, so later reads of that object see the name too.
                if (organization != null) {
                    if (StringUtils.isNullOrWhiteSpace(organization.getOrganizationName()) && appointment.getPrimaryOrganizationInfo() != null) {
                        organization.setOrganizationName(appointment.getPrimaryOrganizationInfo().getOrganizationName());
                    }
                    appointment.setPrimaryOrganizationInfo(organization);
                }

                // Stays null when the session context or its organization is missing; the null
                // base path is then passed to the image lookup.
                String baseImageUrlPath = null;
                if(ContextProvider.get().getContext() != null &&
                        ContextProvider.get().getContext().getOrganization() != null) {
                    baseImageUrlPath = ContextProvider.get().getContext().getOrganization().getBaseImageUrlPath();
                }

                // Sets the image and content description of each contextual feature shown as a button below the
                // appointment details, falling back to the default emblem when the descriptor is missing or unresolved.
                for (CustomFeature contextualFeature : appointment.getContextualFeatures()){
                    if(StringUtils.isNullOrWhiteSpace(contextualFeature.getImageDescriptor())) {
                        contextualFeature.setImageDescriptor("_emblem_circlewitharrow");
                    }
                    // The lookup result is cast to LocalImageDataSource. If nothing resolves for
                    // the descriptor, the default descriptor is stored and looked up once more
                    // before the bitmap is read.
                    LocalImageDataSource imageDataSource = (LocalImageDataSource) UiUtil.getImageDataSourceFromImageDescriptor(context, contextualFeature.getImageDescriptor(),
                            baseImageUrlPath, null, 0);
                    if(imageDataSource == null){
                        contextualFeature.setImageDescriptor("_emblem_circlewitharrow");
                        imageDataSource = (LocalImageDataSource) UiUtil.getImageDataSourceFromImageDescriptor(context, contextualFeature.getImageDescriptor(),
                                baseImageUrlPath, null, 0);
                    }
                    contextualFeature.setImage(imageDataSource.getLocalImage().getBitmap());
                    // Every contextual feature gets the same content description text, whatever
                    // its image.
                    contextualFeature.setContentDescription(context.getString(R.string.wp_future_appointment_arrival_action_image_label));
                }

                // Sections are decided from the display configuration and from the device's
                // current location readiness and arrival-monitoring support.
                sectionManager.rebuildSections(AppointmentDisplayConfiguration.displayConfigurationForAppointment(appointment),
                        new AppointmentSectionArgs(appointment, LocationUtil.isLocationReadyForArrival(context), LocationUtil.isArrivalMonitoringSupported(context)));

                updateBanner(appointment);

                videoButtonViewModel.bind(context, appointment);

                // Only telemedicine appointments that are neither admissions nor upcoming
                // emergency visits set canArrive. All others keep the false value set by reset.
                if (!appointment.isAdmissionVisit()
                        && !appointment.isUpcomingEd()) {
                    if (appointment.isTelemedicine()) {
                        canArrive.setValue(true);
                    }
                }

                // This local copy hides the method parameter of the same name and holds the CSN of
                // the loaded appointment.
                final String appointmentId = appointment.getEncounterCsn();
                // The prompt needs a non-blank CSN and fires at most once per CSN. On-demand
                // arrival guidance fires only when the prompt did not fire on this load.
                if (isEcheckInIncomplete(appointment) && !StringUtils.isNullOrWhiteSpace(appointmentId)) {
                    echeckInIncompleteEvent.fire(appointment);
                    echeckInPrompted = true;
                } else if(appointment.isOnDemand()){
                    arrivalGuidanceEvent.fire();
                }

                if (appointment.hasComponentAppointments()) {
                    scheduleEvent.fire(appointment);
                } else {
                    scheduleEvent.fire(null);
                }

                // arrivalLaunched is set before startActivity, so a later refresh will not open
                // the arrival screen again.
                if (launchArrival && !arrivalLaunched) {
                    arrivalLaunched = true;
                    Intent intent = AppointmentLocationManager.createArrivalIntent(context,
                            appointment.getEncounterCsn(), MonitoredForArrivalAppointment.fromAppointment(appointment),
                            MyChartSession.getInstance(), false, true);
                    context.startActivity(intent);
                }
            }

            @Override
            public void onFailed(ErrorInfo error) {
                isLoading.setValue(false);

                // The stored details decide the event: valid details fire justScheduledEvent, and
                // anything else fires appointmentUnavailableEvent with the organization passed to
                // the load.
                notifyJustScheduled(justScheduledDetails, organization);

                currentAppointment = null;
                reset();
            }
        });
    }

    /**
     * Sends the accept or decline and fires waitListResponseEvent for every response, then either
     * updates the wait list sections or loads the appointment that was scheduled.
     */
    private void respondToOffer(final Context context, WaitListEntry entry, final boolean accept) {
        AppointmentService.respondToOffer(entry, accept, new AppointmentService.OfferResponseCallback() {
            @Override
            public void onResponse(RespondToOfferResponse response) {
                waitListResponseEvent.fire(new AppointmentListViewModel.AppointmentDeepLinkEvent(response, accept));
                // For example, an accept with Success, or any response with Failure and offer
                // status Accepted, continues to the load at the end. A decline with Success falls
                // into the block below.
                boolean acceptedSuccessfully = accept && response.getResponseStatus() == RespondToOfferResponse.OfferResponseStatus.Success;
                boolean alreadyAccepted = response.getResponseStatus() == RespondToOfferResponse.OfferResponseStatus.Failure
                        && response.getOfferStatus() == Offer.OfferStatus.Accepted;
                if (!acceptedSuccessfully && !alreadyAccepted) {
                    // A Failure whose offer is still Active leaves the offer in place. Any other
                    // outcome that was not accepted removes the entry and refreshes the two wait
                    // list sections with the current location flags.
                    if (response.getResponseStatus() != RespondToOfferResponse.OfferResponseStatus.Failure
                            || response.getOfferStatus() != Offer.OfferStatus.Active) {
                        // The offer is no longer available, so drop it from the loaded appointment
                        if (currentAppointment != null) {
                            currentAppointment.setWaitListEntry(null);
                            sectionManager.refreshSections(
                                    new ArrayList<FutureDetailsSectionType>() {{
                                        add(FutureDetailsSectionType.WAIT_LIST_OFFER);
                                        add(FutureDetailsSectionType.TIME_AND_WAIT_LIST);
                                    }},
                                    new AppointmentSectionArgs(currentAppointment, LocationUtil.isLocationReadyForArrival(context), LocationUtil.isArrivalMonitoringSupported(context)));
                        }
                    }
                    return;
                }
                // The offer was accepted, so load the newly scheduled appointment
                Appointment appointment = response.getAppointment();
                // A missing appointment or a missing CSN makes loadAppointmentDetails return at
                // once, so the current screen stays as it is.
                String csn = appointment != null ? appointment.getEncounterCsn() : null;
                loadAppointmentDetails(context, csn, false, null, getOrganization());
            }

            @Override
            public void onFailed(ErrorInfo error) {
                // Network or service failures go only to waitListErrorEvent; waitListResponseEvent
                // does not fire.
                waitListErrorEvent.fire(error);
            }
        });
    }

    /**
     * Skipped when the links service is not available or when a login URL is set. Otherwise the
     * view gets a callback to run once the links are ready.
     */
    private void loadFdiLinks(final Context context) {
        if (!MyChartSession.isServiceAvailable(EpicServicesAvailable2017.APPOINTMENT_FDI_LINKS)) {
            return;
        }

        if (WebServer.getInstance().getLoginUrl() != null) {
            return;
        }

        fdiLinksEvent.fire(new CompletionCallback() {
            @Override
            public void onComplete() {
                // The check runs when the callback is invoked. If no sections exist yet or no
                // appointment is loaded by then, nothing is refreshed.
                if (FutureAppointmentDetailsViewModel.this.sectionManager.hasSections() && currentAppointment != null) {
                    sectionManager.refreshSections(
                            new ArrayList<FutureDetailsSectionType>() {{
                                add(FutureDetailsSectionType.GET_READY);
                            }},
                            new AppointmentSectionArgs(currentAppointment, LocationUtil.isLocationReadyForArrival(context), LocationUtil.isArrivalMonitoringSupported(context)));
                }
            }
        });
    }

    /**
     * Null or invalid details fall through to the unavailable event with the given organization,
     * which may itself be null.
     */
    private void notifyJustScheduled(JustScheduledDetails details, OrganizationInfo organization) {
        if (details != null && details.isValid()) {
            justScheduledEvent.fire(details);
            return;
        }
        appointmentUnavailableEvent.fire(organization);
    }

    @Override
    public void onArrivalRequested(ErrorInfo errorInfo, Appointment appointment) {
        arrivalEvent.fire(appointment);
    }

    @Override
    public void onFeatureSelected(CustomFeature contextualFeature, List enterpriseAccounts) {
        featureEvent.fire(new FeatureSelection(contextualFeature, enterpriseAccounts));
    }

    @Override
    public void onMessage(DisplayText message) {
        messageEvent.fire(message);
    }

    /**
     * Also called from loadAppointmentDetails when a fetched appointment has no CSN and no date.
     */
    @Override
    public void onOrganizationSelected(String organizationId, OrganizationInfo organization) {
        organizationEvent.fire(new OrganizationSelection(organizationId, organization));
    }

    @Override
    public void onReload() {
        reloadEvent.fire();
    }

    @Override
    public void onLocationSelected(String label, LatLng latLng) {
        locationEvent.fire(new LocationSelection(label, latLng));
    }

    @Override
    public void onAddressSelected(String address) {
        openAddressEvent.fire(address);
    }

    @Override
    public void onLeaveWaitList() {
        confirmLeaveWaitListEvent.fire();
    }

    @Override
    public void onParticipants(Appointment appointment) {
        participantsEvent.fire(appointment);
    }

    @Override
    public void onWaitListOffer(WaitListEntry entry) {
        waitListOfferEvent.fire(entry);
    }

    @Override
    public void onTextSelected(String text) {
        textEvent.fire(text);
    }

    @Override
    public void onErrorOccurred(ErrorInfo error) {
        errorEvent.fire(error);
    }

    @Override
    public void onStringPairSelected(String second, String first) {
        // The arguments arrive as (second, first) and each is stored in the field of the same
        // name.
        stringPairEvent.fire(new StringPair(first, second));
    }

    @Override
    public void onAppointmentSelected(Appointment appointment) {
        appointmentEvent.fire(appointment);
    }

    /**
     * Holds the ordered section list that the view renders. Each entry pairs a section type with
     * its view model, or with null when that section is hidden, so positions stay fixed and
     * refreshSections can replace entries in place.
     */
    public static class SectionManager {
        private AppointmentDisplayConfiguration displayConfiguration;
        private FutureAppointmentDetailsViewModel owner;
        public final PEListObservable<SectionEntry> sections = new PEListObservable<>(new ArrayList<SectionEntry>());

        private void rebuildSections(AppointmentDisplayConfiguration displayConfiguration, AppointmentSectionArgs args) {
            // Same configuration as before: only refresh the existing sections
            if (this.displayConfiguration == displayConfiguration) {
                refreshSections(displayConfiguration.getOrderedFutureAppointmentDetailSections(), args);
                return;
            }
            this.displayConfiguration = displayConfiguration;
            // Create the new list of sections.

            ArrayList<SectionEntry> newSections = new ArrayList<>();
            for (FutureDetailsSectionType sectionType : displayConfiguration.getOrderedFutureAppointmentDetailSections()) {
                if (sectionType.shouldDisplaySection(args)) {
                    AppointmentSectionViewModel sectionViewModel;
                    try {
                        // Sections are built by reflection, so every section view model class
                        // needs a no-argument constructor; any failure here is turned into an
                        // Error.
                        sectionViewModel = (AppointmentSectionViewModel)sectionType.getSectionViewModelClass().newInstance();
                    } catch (Exception e) {
                        throw new Error("Each FutureDetailSectionViewModel should implement a constructor with no parameters");
                    }

                    // The owner is set before the args so the section can report back as soon as
                    // it is set up.
                    sectionViewModel.setOwner(this.owner);
                    sectionViewModel.setArgs(args);

                    newSections.add(new SectionEntry(sectionType, sectionViewModel));
                    continue;
                }
                // A hidden section keeps its place in the list without a view model
                newSections.add(new SectionEntry(sectionType, null));
            }

            // The whole list is swapped at once, so observers see the new layout in a single
            // update.
            sections.setList(newSections);
        }

        /**
         * Also nulls the configuration so hasSections reports false until the next rebuild.
         */
        private void clearSections() {
            this.displayConfiguration = null;
            sections.removeAll();
        }

        /**
         * Only entries already in the list are touched; listed types that are not in the list are
         * ignored. For example, refreshing [WAIT_LIST_OFFER] with args that now hide it turns that
         * entry's view model into null, and refreshing it again once the args show it creates a
         * fresh view model.
         */
        private void refreshSections(List<FutureDetailsSectionType> sectionTypes, AppointmentSectionArgs args) {
            // For each listed section type, check if the section should be displayed and update its args
            for (int i = 0; i < sections.size(); i++) {
                SectionEntry entry = sections.get(i);
                // Entries are skipped when null, so a null slot in the list does not stop the
                // loop.
                if (entry == null) {
                    continue;
                }
                FutureDetailsSectionType sectionType = entry.sectionType;
                AppointmentSectionViewModel viewModel = entry.viewModel;
                if (sectionTypes.contains(sectionType)) {
                    if (sectionType.shouldDisplaySection(args)) {
                        if (viewModel == null) {
                            AppointmentSectionViewModel sectionViewModel;
                            try {
                                sectionViewModel = (AppointmentSectionViewModel)sectionType.getSectionViewModelClass().newInstance();
                            } catch (Exception e) {
                                throw new Error("Each FutureDetailSectionViewModel should implement a constructor with no parameters");
                            }

                            sectionViewModel.setOwner(this.owner);
                            sectionViewModel.setArgs(args);
                            sections.replace(i, new SectionEntry(sectionType, sectionViewModel));
                        } else {
                            // An existing section keeps its view model instance and only receives
                            // the new args.
                            viewModel.setArgs(args);
                        }
                    } else {
                        // A hidden section keeps its place in the list without a view model
                        sections.replace(i, new SectionEntry(sectionType, null));
                    }
                }
            }
        }

        /**
         * Returns the first entry of that type that has a view model; returns null when the type
         * is hidden or absent.
         */
        private AppointmentSectionViewModel findSectionViewModel(FutureDetailsSectionType sectionType) {
            for (SectionEntry entry : sections.getValue()) {
                if (entry.sectionType == sectionType && entry.viewModel != null) {
                    return entry.viewModel;
                }
            }

            return null;
        }

        /**
         * True only after a rebuild has set a configuration and produced at least one entry,
         * hidden entries included.
         */
        private boolean hasSections() {
            return displayConfiguration != null && sections.size() > 0;
        }

        /**
         * A viewModel of null marks a section that the current args hide.
         */
        public static class SectionEntry {
            public final FutureDetailsSectionType sectionType;
            public final AppointmentSectionViewModel viewModel;

            private SectionEntry(FutureDetailsSectionType sectionType, AppointmentSectionViewModel viewModel) {
                this.sectionType = sectionType;
                this.viewModel = viewModel;
            }
        }
    }

    /**
     * The text field holds the organization id passed to the constructor.
     */
    public static class OrganizationSelection {
        public final String text;
        public final OrganizationInfo organization;

        OrganizationSelection(String organizationId, OrganizationInfo organization) {
            this.text = organizationId;
            this.organization = organization;
        }
    }

    /**
     * Carries the values from onLocationSelected to locationEvent.
     */
    public static class LocationSelection {
        public final String label;
        public final LatLng latLng;

        LocationSelection(String label, LatLng latLng) {
            this.label = label;
            this.latLng = latLng;
        }
    }

    /**
     * The enterprise accounts are a raw List passed on exactly as the listener received it.
     */
    public static class FeatureSelection {
        public final CustomFeature feature;
        public final List enterpriseAccounts;

        FeatureSelection(CustomFeature feature, List enterpriseAccounts) {
            this.feature = feature;
            this.enterpriseAccounts = enterpriseAccounts;
        }
    }

    /**
     * Built by onStringPairSelected, which receives its arguments in (second, first) order.
     */
    public static class StringPair {
        public final String first;
        public final String second;

        StringPair(String first, String second) {
            this.first = first;
            this.second = second;
        }
    }
}
