/*
 * Holds the state behind the appointment list and turns it into rows. loadAppointments starts the
 * upcoming and past requests together and counts them in pendingLoads. Each callback stores its
 * list or error, and then updateListItems rebuilds the rows of both parts from the stored state.
 * For each part, an error wins over a loading row, then an empty message, then the appointment
 * rows. The past part is cut to pastShown rows. Row taps come back through the Listener methods,
 * which only fire events for the screen to act on.
 */
package epic.mychart.android.library.appointments.ViewModels;

import androidx.lifecycle.ViewModel;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;
import com.brivitra.patientengagement.core.mvvmObserver.PEEventInfoObservable;
import com.brivitra.patientengagement.core.mvvmObserver.PEEventObservable;
import com.brivitra.patientengagement.core.ui.CommunityDataSourceRefreshView;

import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.JustScheduledDetails;
import epic.mychart.android.library.appointments.Models.SchedulingType;
import epic.mychart.android.library.appointments.Models.WaitListEntry;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.appointments.Services.RespondToOfferResponse;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.customobjects.ErrorInfo;

/**
 * The patient's appointment list: the upcoming visits (loaded again after a change), then the past
 * ones, shown a page at a time. What the user does on a row comes back as one of its events.
 */
public class AppointmentListViewModel extends ViewModel implements AppointmentViewModel.Listener,
        CommunityDataSourceRefreshView.IOnRefreshBannerTappedDelegate {
    /**
     * How many past visits one page of the list shows.
     */
    private static final int PAST_PAGE_SIZE = 10;

    /**
     * An appointment the user opened, with the details of a visit just scheduled.
     */
    public static class AppointmentSelection {
        public final Appointment appointment;
        public final JustScheduledDetails justScheduledDetails;

        AppointmentSelection(Appointment appointment, JustScheduledDetails justScheduledDetails) {
            this.appointment = appointment;
            this.justScheduledDetails = justScheduledDetails;
        }
    }

    /**
     * A request page the list links to.
     */
    public static class RequestLink {
        private final String link;
        private final String title;

        public RequestLink(String link, String title) {
            this.link = link;
            this.title = title;
        }

        public String getLink() {
            return link;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * What the patient is told after answering a wait list offer: the portal's own message, or the
     * outcome of accepting or declining.
     */
    public static class AppointmentDeepLinkEvent {
        public final DisplayText title;
        public final DisplayText message;
        public final RespondToOfferResponse response;

        public AppointmentDeepLinkEvent(RespondToOfferResponse response, boolean accepted) {
            this.response = response;
            // A status of Unknown counts as not successful, just as Failure does.
            boolean success = response.getResponseStatus() == RespondToOfferResponse.OfferResponseStatus.Success;
            title = new DisplayText.ResourceText(success
                    ? (accepted ? R.string.wp_waitlist_offer_accepted_title : R.string.wp_waitlist_offer_declined_title)
                    : R.string.wp_waitlist_offer_unavailable_title);
            // A null, empty or whitespace-only message falls back to the resource text. Example: a
            // Failure response with the message "  " gets the unavailable title and the
            // unavailable message.
            message = response.getMessage() != null && !response.getMessage().trim().isEmpty()
                    ? new DisplayText.LiteralText(response.getMessage())
                    : new DisplayText.ResourceText(success
                    ? (accepted ? R.string.wp_waitlist_offer_accepted_message : R.string.wp_waitlist_offer_declined_message)
                    : R.string.wp_waitlist_offer_unavailable_message);
        }
    }

    /**
     * The loading row of a part of the list.
     */
    public static class LoadingRow extends AppointmentViewModel {
        LoadingRow(Listener listener) {
            super(listener);
        }
    }

    private final AppointmentListItem futureItem = new AppointmentListItem();
    private final AppointmentListItem pastItem = new AppointmentListItem();
    /**
     * The parts of the list in order: upcoming visits under their title, then past visits.
     */
    public final List<AppointmentListItem> listItems = new ArrayList<>();
    /**
     * Computed once, at construction, from the session's security point.
     */
    public final boolean showScheduleButton;

    /**
     * True while at least one list request is outstanding.
     */
    public final PEChangeObservable<Boolean> isLoading = new PEChangeObservable<>(Boolean.FALSE);
    public final PEEventObservable showLoadingDialogEvent = new PEEventObservable();
    public final PEEventInfoObservable<RequestLink> openRequestEvent = new PEEventInfoObservable<>();
    public final PEEventObservable openTicketSchedulingEvent = new PEEventObservable();
    public final PEEventInfoObservable<AppointmentSelection> appointmentSelectedEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> pastAppointmentSelectedEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> viewNotesEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> feedbackQuestionnaireEvent = new PEEventInfoObservable<>();
    public final PEEventObservable alertsChangedEvent = new PEEventObservable();
    public final PEEventInfoObservable<Appointment> directCancelEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> cancelRequestEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> appointmentActionEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> eCheckInEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> arrivalEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> showOrganizationInfoEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Boolean> communityConnectedEvent = new PEEventInfoObservable<>();
    public final PEEventObservable manageCommunityEvent = new PEEventObservable();
    public final PEEventInfoObservable<WaitListEntry> waitListUpdateEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<WaitListEntry> waitListRemoveEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<ErrorInfo> waitListErrorEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<AppointmentDeepLinkEvent> waitListMessageEvent = new PEEventInfoObservable<>();

    /**
     * Each upcoming row receives this value when updateListItems builds it. To reach rows already
     * shown, set it before the next redraw.
     */
    private JustScheduledDetails justScheduledDetails;
    /**
     * Null means not loaded yet and shows a loading row. An empty list means loaded with no
     * visits.
     */
    private List<Appointment> futureAppointments;
    private List<Appointment> pastAppointments;
    private ErrorInfo futureError;
    private ErrorInfo pastError;
    /**
     * Counts requests still in flight, so isLoading turns false only after both lists have
     * answered.
     */
    private int pendingLoads;
    /**
     * Set when loading starts, not when it finishes.
     */
    private boolean loaded;
    /**
     * How many past rows show; it grows by PAST_PAGE_SIZE on each load more.
     */
    private int pastShown = PAST_PAGE_SIZE;

    /**
     * The order of the parts here is the order of listItems: upcoming header, upcoming rows, past
     * header, past rows.
     */
    public AppointmentListViewModel() {
        listItems.add(new AppointmentHeaderItem(R.string.wp_appointments_upcoming_header));
        listItems.add(futureItem);
        listItems.add(new AppointmentHeaderItem(R.string.wp_appointments_past_header));
        listItems.add(pastItem);
        showScheduleButton = AppointmentService.getSchedulingType() == SchedulingType.WEB;
    }

    public boolean hasLoaded() {
        return loaded;
    }

    public void setJustScheduledDetails(JustScheduledDetails justScheduledDetails) {
        this.justScheduledDetails = justScheduledDetails;
    }

    /**
     * Both requests run at once, and either may answer first.
     */
    public void loadAppointments() {
        loaded = true;
        loadFutureAppointments();
        loadPastAppointments();
    }

    /**
     * Clears both lists and their errors and sets paging back to one page. It redraws before
     * loading, so both parts show loading rows while the new requests run.
     */
    public void reloadAppointments() {
        resetFutureAppointments();
        pastAppointments = null;
        pastError = null;
        pastShown = PAST_PAGE_SIZE;
        updateListItems();
        loadAppointments();
    }

    /**
     * Clears the upcoming state without redrawing. Because updateListItems checks futureError
     * before futureAppointments, a stored error keeps showing the error row until this method
     * clears it.
     */
    public void resetFutureAppointments() {
        futureAppointments = null;
        futureError = null;
    }

    public void loadFutureAppointments() {
        startLoad();
        AppointmentService.getFutureAppointments(new AppointmentService.AppointmentListCallback() {
            @Override
            public void onLoaded(List<Appointment> appointments) {
                futureAppointments = appointments;
                finishLoad();
            }

            @Override
            public void onFailed(ErrorInfo error) {
                futureError = error;
                finishLoad();
            }
        });
    }

    private void loadPastAppointments() {
        startLoad();
        AppointmentService.getPastAppointments(new AppointmentService.AppointmentListCallback() {
            @Override
            public void onLoaded(List<Appointment> appointments) {
                pastAppointments = appointments;
                finishLoad();
            }

            @Override
            public void onFailed(ErrorInfo error) {
                pastError = error;
                finishLoad();
            }
        });
    }

    private void startLoad() {
        pendingLoads++;
        isLoading.setValue(true);
    }

    /**
     * Example: two loads raise the count to 2. The first answer drops it to 1, and its part is
     * redrawn while isLoading stays true. The second answer reaches 0 and clears isLoading. The
     * clamp keeps the count from going negative.
     */
    private void finishLoad() {
        pendingLoads--;
        if (pendingLoads <= 0) {
            pendingLoads = 0;
            isLoading.setValue(false);
        }
        updateListItems();
    }

    /**
     * Redraws both parts of the list from what has loaded so far.
     */
    public void updateListItems() {
        // The upcoming part is never paged; every loaded upcoming visit gets a row.
        List<AppointmentViewModel> future = new ArrayList<>();
        if (futureError != null) {
            future.add(new GenericMessageViewModel(this, new DisplayText.ResourceText(R.string.wp_appointments_load_error)));
        } else if (futureAppointments == null) {
            future.add(new LoadingRow(this));
        } else if (futureAppointments.isEmpty()) {
            future.add(new GenericMessageViewModel(this, new DisplayText.ResourceText(R.string.wp_appointments_none_upcoming)));
        } else {
            for (Appointment appointment : futureAppointments) {
                future.add(new FutureAppointmentViewModel(this, appointment, justScheduledDetails));
            }
        }
        futureItem.rows.setValue(future);

        List<AppointmentViewModel> past = new ArrayList<>();
        if (pastError != null) {
            past.add(new GenericMessageViewModel(this, new DisplayText.ResourceText(R.string.wp_appointments_load_error)));
        } else if (pastAppointments == null) {
            past.add(new LoadingRow(this));
        } else if (pastAppointments.isEmpty()) {
            past.add(new GenericMessageViewModel(this, new DisplayText.ResourceText(R.string.wp_appointments_none_past)));
        } else {
            // Example: with 23 past visits and pastShown at 10, the part shows 10 rows and a load
            // more row. After two more pages pastShown is 30, so it shows all 23 rows and no load
            // more row.
            for (int i = 0; i < pastAppointments.size() && i < pastShown; i++) {
                past.add(new PastAppointmentViewModel(this, pastAppointments.get(i)));
            }
            if (pastAppointments.size() > pastShown) {
                past.add(new LoadMoreViewModel(this));
            }
        }
        pastItem.rows.setValue(past);
    }

    /**
     * Puts the changed wait list entry on the upcoming appointment it belongs to.
     */
    public void updateWaitListEntry(WaitListEntry entry) {
        setWaitListEntry(entry, entry);
    }

    public void removeWaitListEntry(WaitListEntry entry) {
        setWaitListEntry(entry, null);
    }

    /**
     * Changes the loaded Appointment objects in place, on every upcoming appointment whose current
     * entry id equals the entry's id. Entries with a null id never match. If the upcoming list
     * hasn't loaded, nothing changes and no event fires.
     */
    private void setWaitListEntry(WaitListEntry entry, WaitListEntry value) {
        if (futureAppointments == null) {
            return;
        }
        for (Appointment appointment : futureAppointments) {
            WaitListEntry current = appointment.getWaitListEntry();
            if (current != null && current.getId() != null && current.getId().equals(entry.getId())) {
                appointment.setWaitListEntry(value);
            }
        }
        updateListItems();
        // Fired after the redraw, even when no appointment matched.
        alertsChangedEvent.fire();
    }

    @Override
    public void onAppointmentSelected(Appointment appointment, JustScheduledDetails justScheduledDetails) {
        appointmentSelectedEvent.fire(new AppointmentSelection(appointment, justScheduledDetails));
    }

    @Override
    public void onPastAppointmentSelected(Appointment appointment) {
        pastAppointmentSelectedEvent.fire(appointment);
    }

    @Override
    public void onNotesSelected(Appointment appointment) {
        viewNotesEvent.fire(appointment);
    }

    @Override
    public void onQuestionnairesSelected(Appointment appointment) {
        feedbackQuestionnaireEvent.fire(appointment);
    }

    @Override
    public void onOrganizationInfoRequested(Appointment appointment) {
        showOrganizationInfoEvent.fire(appointment);
    }

    /**
     * Only widens the window over the past list already loaded; no new request is made.
     */
    @Override
    public void onLoadMore() {
        pastShown += PAST_PAGE_SIZE;
        updateListItems();
    }

    @Override
    public void launchRefreshView() {
        manageCommunityEvent.fire();
    }
}
