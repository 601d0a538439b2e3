/*
 * Turns one upcoming Appointment into what its list row draws: the day block, the title, the
 * provider, department and location names, the arrival and start times in the appointment's time
 * zone, and flags for the icons. Taps go to the list Listener kept by the base class. The
 * just-scheduled details given at construction are passed along only when the row is opened. Every
 * getter reads the appointment again, so nothing is cached.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import java.util.Date;
import java.util.List;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.JustScheduledDetails;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.shared.ViewModels.DateViewModel;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.DateUtil;

/**
 * An upcoming appointment in the list: its day, visit, provider, department, place and times, and
 * the icons for a video visit, a check-in code and another organization's visit. A tap opens it.
 */
public class FutureAppointmentViewModel extends AppointmentViewModel {
    private final Appointment appointment;
    private final JustScheduledDetails justScheduledDetails;

    public FutureAppointmentViewModel(Listener listener, Appointment appointment, JustScheduledDetails justScheduledDetails) {
        super(listener);
        this.appointment = appointment;
        this.justScheduledDetails = justScheduledDetails;
    }

    public DateViewModel getDateViewModel() {
        Date date = appointment.getDisplayDate();
        // With no display date there is no day block, and callers get null instead of a
        // DateViewModel.
        return date == null ? null : new DateViewModel(date, appointment.getTimeZone());
    }

    public String getVisitTitle(Context context) {
        return appointment.getDisplayText(context);
    }

    public String getProviderName(Context context) {
        // Each of these three name getters returns null when the provider or the primary
        // department is missing, and none of them uses the Context.
        return appointment.getPrimaryProvider() == null ? null : appointment.getPrimaryProvider().getName();
    }

    public String getDepartmentName(Context context) {
        return appointment.getPrimaryDepartment() == null ? null : appointment.getPrimaryDepartment().getName();
    }

    public String getLocationName(Context context) {
        return appointment.getPrimaryDepartment() == null ? null : appointment.getPrimaryDepartment().getLocationName();
    }

    /**
     * When to arrive, for a visit that asks the patient to come before it starts.
     */
    public String getArriveTime(Context context) {
        Date arrival = appointment.getArrivalDateTime();
        // The arrive-by line is dropped when there is no arrival time, when the time is undecided
        // or hidden, or when the arrival equals the start and would only repeat it. For example,
        // arriving at 9:45 for a 10:00 visit shows the line, but arriving at 10:00 for 10:00 does
        // not.
        if (arrival == null || appointment.isTimeTbd() || appointment.shouldHideVisitTime() || arrival.equals(appointment.getDisplayDate())) {
            return null;
        }
        return context.getString(R.string.wp_appointment_arrive_by, DateUtil.formatDate(context, arrival, DateUtil.DateFormatType.TIME, appointment.getTimeZone()));
    }

    public String getStartTime(Context context) {
        Date start = appointment.getDisplayDate();
        // The same hiding rules as the arrival line apply, so a visit whose time is undecided or
        // hidden shows neither time.
        if (start == null || appointment.isTimeTbd() || appointment.shouldHideVisitTime()) {
            return null;
        }
        return context.getString(R.string.wp_appointment_starts_at, DateUtil.formatDate(context, start, DateUtil.DateFormatType.TIME, appointment.getTimeZone()));
    }

    /**
     * What a screen reader says for the row: the visit and its day.
     */
    public DisplayText getAccessibilityText() {
        // The text is built when read: the visit title, a comma, then the date and time in the
        // DATETIME format and the appointment's time zone.
        return new DisplayText.ComputedText(context -> getVisitTitle(context) + ", "
                + DateUtil.formatDate(context, appointment.getDisplayDate(), DateUtil.DateFormatType.DATETIME, appointment.getTimeZone()));
    }

    /**
     * Whether the row opens the appointment: not for one whose department keeps its details back.
     */
    public boolean isSelectable() {
        return !appointment.isDepartmentRestricted();
    }

    public void onItemClicked() {
        listener.onAppointmentSelected(appointment, justScheduledDetails);
    }

    /**
     * The two video icons exclude each other: a telemedicine visit shows the active icon when it
     * can be joined and the disabled one otherwise, and a visit that is not telemedicine shows
     * neither.
     */
    public boolean showVideoVisitIcon() {
        return appointment.isTelemedicine() && appointment.canJoinVideoVisit();
    }

    public boolean showDisabledVideoVisitIcon() {
        return appointment.isTelemedicine() && !appointment.canJoinVideoVisit();
    }

    public boolean showQrCodeIcon() {
        // A barcode key that is present but empty shows no icon.
        return appointment.getBarcodeKey() != null && !appointment.getBarcodeKey().isEmpty();
    }

    public boolean showCommunityIcon() {
        return appointment.isPrimaryOrganizationExternal();
    }

    public List<OrganizationInfo> getOrganizations() {
        return organizationsOf(appointment);
    }

    public void onCommunityIconClicked() {
        listener.onOrganizationInfoRequested(appointment);
    }
}
