/*
 * Formats one appointment of a wait list offer into separate date, time, provider and department
 * texts. It also joins the non-empty ones into one description. Each text may be null when its
 * data is missing or hidden.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import androidx.annotation.Nullable;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.sharedmodel.Department;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.utilities.DateUtil;

/**
 * One appointment of a wait list offer (the one scheduled or the one offered): its date, time,
 * provider and department.
 */
public class WaitListAppointmentViewModel {
    private final Appointment appointment;

    public WaitListAppointmentViewModel(Appointment appointment) {
        this.appointment = appointment;
    }

    @Nullable
    public String getDateText(Context context) {
        // The date uses the full format in the appointment's time zone.
        return DateUtil.formatDate(context, appointment.getDisplayDate(), DateUtil.DateFormatType.FULL, appointment.getTimeZone());
    }

    @Nullable
    public String getTimeText(Context context) {
        // No time text when visit times are hidden or the time is not yet decided; the date still
        // shows.
        if (appointment.shouldHideVisitTime() || appointment.isTimeTbd()) {
            return null;
        }
        return DateUtil.formatDate(context, appointment.getDisplayDate(), DateUtil.DateFormatType.TIME, appointment.getTimeZone());
    }

    @Nullable
    public String getProviderText() {
        Provider provider = appointment.getPrimaryProvider();
        // A missing provider gives null text rather than a failure; the department below works the
        // same way.
        return provider == null ? null : provider.getName();
    }

    @Nullable
    public String getDepartmentText() {
        Department department = appointment.getPrimaryDepartment();
        return department == null ? null : department.getDisplayName();
    }

    /**
     * All of the above in one line, for accessibility.
     */
    public String getDescription(Context context) {
        StringBuilder description = new StringBuilder();
        // The order is fixed: date, time, provider, department.
        for (String part : new String[]{getDateText(context), getTimeText(context), getProviderText(), getDepartmentText()}) {
            // Null and empty parts are skipped, and a separator goes only between kept parts. For
            // example, a date, no time, a provider and no department give "date, provider". With
            // no parts the result is an empty string.
            if (part != null && !part.isEmpty()) {
                if (description.length() > 0) {
                    description.append(", ");
                }
                description.append(part);
            }
        }
        return description.toString();
    }
}
