/*
 * Fills the details header's observables from the section args: the visit type, a date formatted
 * only when a Context is at hand, and the primary organization with its name. The organization row
 * is visible only when that organization exists and is external. The owner is ignored because the
 * header raises no events.
 */
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.DateUtil;

import java.util.Date;

/**
 * Header of the future appointment details: the visit type, the date and, for a visit at another
 * organization, that organization.
 */
public class DetailsHeaderViewModel implements HeaderViewModel {
    public final PEChangeObservable<DisplayText> visitTypeText = new PEChangeObservable<>(null);
    public final PEChangeObservable<DisplayText> dateText = new PEChangeObservable<>(null);
    public final PEChangeObservable<DisplayText> organizationText = new PEChangeObservable<>(null);
    public final PEChangeObservable<Boolean> isOrganizationVisible = new PEChangeObservable<>(Boolean.FALSE);
    public final PEChangeObservable<OrganizationInfo> organizationInfo = new PEChangeObservable<>(null);

    @Override
    public void setOwner(Object owner) {
    }

    @Override
    public void setArgs(AppointmentSectionArgs args) {
        final Appointment appointment = args.getAppointment();
        visitTypeText.setValue(appointment.getTypeDisplay());
        final Date date = appointment.getDisplayDate();
        // The date goes into a ComputedText so it is formatted on demand, in the full format and
        // the appointment's time zone; a missing display date leaves the text null.
        dateText.setValue(date == null ? null : new DisplayText.ComputedText(context ->
                DateUtil.formatDate(context, date, DateUtil.DateFormatType.FULL, appointment.getTimeZone())));
        OrganizationInfo organization = appointment.getPrimaryOrganizationInfo();
        organizationInfo.setValue(organization);
        organizationText.setValue(organization == null ? null : new DisplayText.LiteralText(organization.getOrganizationName()));
        // A primary organization that is not external still fills organizationInfo and
        // organizationText, but the visibility flag stays false.
        isOrganizationVisible.setValue(organization != null && appointment.isPrimaryOrganizationExternal());
    }
}
