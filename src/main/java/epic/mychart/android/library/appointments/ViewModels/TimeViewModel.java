/*
 * Turns one appointment into the time section's texts and buttons, each computed from the
 * appointment when asked for, and forwards button taps to the section's listener. Texts return
 * null when they should not be shown. The cancel button and its tap both ask AppointmentService
 * for the cancellation type. The button is therefore hidden for NONE, the same type a tap reports
 * as unavailable. With a null listener every tap does nothing.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.shared.ViewModels.ActionButtonModel;
import epic.mychart.android.library.utilities.DateUtil;

import java.util.Date;

/**
 * When to arrive for an appointment, when it starts and how long it lasts, with buttons to cancel
 * it and to add it to the calendar.
 */
public class TimeViewModel {
    private final Appointment appointment;
    /**
     * Null when the section's owner does not implement the listener; every tap handler checks for
     * it.
     */
    @Nullable
    private final TimeAndWaitListSectionViewModel.Listener listener;

    public TimeViewModel(Appointment appointment, @Nullable TimeAndWaitListSectionViewModel.Listener listener) {
        this.appointment = appointment;
        this.listener = listener;
    }

    @Nullable
    public String getArrivalTimeText(Context context) {
        Date arrival = appointment.getArrivalDateTime();
        // No arrival line when the arrival time is unknown, when visit times are hidden, or when
        // arrival equals the start date, where it would only repeat the start.
        if (arrival == null || appointment.shouldHideVisitTime() || arrival.equals(appointment.getDisplayDate())) {
            return null;
        }
        // Formatted in the arrival's own time zone, which is read separately from the appointment
        // time zone used for the start.
        return context.getString(R.string.wp_future_appointment_arrive_by,
                DateUtil.formatDate(context, arrival, DateUtil.DateFormatType.TIME, appointment.getArrivalTimeZone()));
    }

    @Nullable
    public String getStartTimeText(Context context) {
        // A surgery time of day is returned as is, ahead of the TBD and hidden-time checks below.
        if (appointment.hasSurgeryTimeOfDay()) {
            return appointment.getSurgeryTimeOfDay();
        }
        Date start = appointment.getDisplayDate();
        // A missing date or a TBD time gives the TBD text even when visit times are hidden,
        // because this check comes first.
        if (start == null || appointment.isTimeTbd()) {
            return context.getString(R.string.wp_future_appointment_time_tbd);
        }
        if (appointment.shouldHideVisitTime()) {
            return null;
        }
        return context.getString(R.string.wp_future_appointment_starts_at,
                DateUtil.formatDate(context, start, DateUtil.DateFormatType.TIME, appointment.getTimeZone()));
    }

    @Nullable
    public String getDurationText(Context context) {
        Integer minutes = appointment.getDurationMinutes();
        // Shows a duration only when display is explicitly allowed, where a null flag counts as
        // not allowed, and the minutes are positive. For example, 45 gives the plural text for 45
        // minutes, while 0 or null gives no line.
        if (!Boolean.TRUE.equals(appointment.getCanDisplayDuration()) || minutes == null || minutes <= 0) {
            return null;
        }
        // The count is passed twice: once to choose the plural form and once as the format
        // argument.
        return context.getResources().getQuantityString(R.plurals.wp_future_appointment_duration_minutes, minutes, minutes);
    }

    public boolean shouldShowEarlyArrivalReason(Context context) {
        // True only for a reason that has a character other than whitespace.
        return !StringUtils.isNullOrWhiteSpace(appointment.getEarlyArrivalReason());
    }

    public void showEarlyArrivalReason(Context context) {
        if (listener != null) {
            // The reason is shown as literal text, not as a resource.
            listener.onMessage(new DisplayText.LiteralText(appointment.getEarlyArrivalReason()));
        }
    }

    /**
     * The cancel button, unless the appointment can no longer be canceled (already canceled or a
     * request sent).
     */
    @Nullable
    public ActionButtonModel getCancelButtonModel() {
        // NONE hides the button; any other type shows it.
        if (AppointmentService.getCancellationType(appointment) == AppointmentService.AppointmentCancellationType.NONE) {
            return null;
        }
        return new ActionButtonModel(new DisplayText.ResourceText(R.string.wp_future_appointment_cancel_button), R.drawable.wp_apt_icon_cancel);
    }

    public String getCancelButtonContentDescription(Context context) {
        return context.getString(R.string.wp_future_appointment_cancel_description);
    }

    @Nullable
    public ActionButtonModel getCalendarButtonModel() {
        // Without a date there is nothing to put on a calendar, so there is no button.
        if (appointment.getDisplayDate() == null) {
            return null;
        }
        return new ActionButtonModel(new DisplayText.ResourceText(R.string.wp_future_appointment_calendar_button), R.drawable.wp_apt_icon_calendar);
    }

    /**
     * Cancels as the appointment allows: online, by a request to the clinic, or by calling it.
     */
    public void onCancelButtonClicked() {
        if (listener == null) {
            return;
        }
        // The type is read at tap time, not taken from when the button was built.
        switch (AppointmentService.getCancellationType(appointment)) {
            case DIRECT:
                listener.onCancelDirect(appointment);
                break;
            case REQUEST:
                listener.onRequestCancel(appointment);
                break;
            case CALL:
                listener.onCallToCancel(appointment);
                break;
            // NONE, and any type not listed above, report that cancelling is unavailable.
            default:
                listener.onCancelUnavailable(appointment);
                break;
        }
    }

    public void onCalendarButtonClicked() {
        if (listener != null) {
            listener.onRemind(appointment);
        }
    }
}
