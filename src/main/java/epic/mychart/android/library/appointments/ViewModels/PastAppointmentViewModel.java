/*
 * Presents one past appointment in the list. Each text, date and button is read from the
 * appointment on demand, and each button press goes to the shared row listener along with the
 * appointment. The only state it keeps is the unread flag: it starts from the appointment's
 * not-viewed flag and is cleared here when the after-visit summary opens, without changing the
 * appointment. The has methods decide which buttons exist, while their button models are fixed
 * icon and label resources.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import java.util.Date;
import java.util.List;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.shared.ViewModels.DateViewModel;
import epic.mychart.android.library.shared.ViewModels.IconTextButtonViewModel;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.DateUtil;

/**
 * A past visit in the list: its day, visit, status, provider or organization, and the buttons for
 * its after-visit summary, its notes and its feedback questionnaire. It shows as unread until the
 * patient opens its summary.
 */
public class PastAppointmentViewModel extends AppointmentViewModel {
    private final Appointment appointment;
    private final PEChangeObservable<Boolean> isUnread;

    public PastAppointmentViewModel(Listener listener, Appointment appointment) {
        super(listener);
        this.appointment = appointment;
        // The flag is seeded once, so later changes to the appointment's viewed flag are not
        // picked up.
        this.isUnread = new PEChangeObservable<>(appointment.isNotViewed());
    }

    public DateViewModel getDateViewModel() {
        Date date = appointment.getDisplayDate();
        // No display date gives no date view rather than a placeholder date.
        return date == null ? null : new DateViewModel(date, appointment.getTimeZone());
    }

    public String getVisitNameText(Context context) {
        return appointment.getDisplayText(context);
    }

    public String getVisitStatusText(Context context) {
        DisplayText status = appointment.getStatusDisplay();
        return status == null ? null : status.getText(context);
    }

    public String getDischargeDateText(Context context) {
        Date discharge = appointment.getDischargeDate();
        // The discharge date is formatted in the appointment's own time zone with the medium
        // format and placed into the discharged-on string. It is null when there is no discharge
        // date.
        return discharge == null ? null
                : context.getString(R.string.wp_appointment_discharged_on, DateUtil.formatDate(context, discharge, DateUtil.DateFormatType.MEDIUM, appointment.getTimeZone()));
    }

    /**
     * The provider, or for another organization's visit that organization's name.
     */
    public String getProviderExternalText(Context context) {
        // The external organization wins only when its info is present. Otherwise this falls back
        // to the provider's name, which may be null.
        if (appointment.isPrimaryOrganizationExternal() && appointment.getPrimaryOrganizationInfo() != null) {
            return appointment.getPrimaryOrganizationInfo().getOrganizationName();
        }
        return appointment.getPrimaryProvider() == null ? null : appointment.getPrimaryProvider().getName();
    }

    public String getDepartmentText(Context context) {
        return appointment.getPrimaryDepartment() == null ? null : appointment.getPrimaryDepartment().getName();
    }

    public PEChangeObservable<Boolean> getIsUnread() {
        return isUnread;
    }

    public DisplayText getVisitDateDisplay() {
        Date date = appointment.getDisplayDate();
        return date == null ? null
                : new DisplayText.ComputedText(context -> DateUtil.formatDate(context, date, DateUtil.DateFormatType.LONG, appointment.getTimeZone()));
    }

    public boolean hasAfterVisitSummary() {
        return AppointmentDisplayManager.hasVisitSummary(appointment);
    }

    public void openAfterVisitSummary() {
        // The flag is cleared before the listener is told. Only this view model's flag changes,
        // not the appointment's.
        isUnread.setValue(false);
        // There is no null check here or in the other open methods, so this row needs a non-null
        // listener.
        listener.onPastAppointmentSelected(appointment);
    }

    public IconTextButtonViewModel getAfterVisitSummaryButtonViewModel() {
        return new IconTextButtonViewModel(R.drawable.wp_feature_icon, R.string.wp_appointment_visit_summary_button);
    }

    public boolean hasNotes() {
        return appointment.isClinicalNoteAvailable();
    }

    public IconTextButtonViewModel getNotesButtonViewModel() {
        return new IconTextButtonViewModel(R.drawable.wp_feature_icon, R.string.wp_appointment_notes_button);
    }

    public void openNotes() {
        listener.onNotesSelected(appointment);
    }

    public boolean hasQuestionnaires() {
        // A null list and an empty list both mean there is no questionnaire button.
        return appointment.getFeedbackQuestionnaireLinks() != null && !appointment.getFeedbackQuestionnaireLinks().isEmpty();
    }

    public IconTextButtonViewModel getQuestionnaireButtonViewModel() {
        return new IconTextButtonViewModel(R.drawable.wp_feature_icon, R.string.wp_appointment_questionnaire_button);
    }

    public void openQuestionnaires() {
        listener.onQuestionnairesSelected(appointment);
    }

    public boolean isFromOutsideOrganization() {
        return appointment.isPrimaryOrganizationExternal();
    }

    public List<OrganizationInfo> getOrganizations() {
        return organizationsOf(appointment);
    }

    public void showOrganizationInfo() {
        listener.onOrganizationInfoRequested(appointment);
    }
}
