package epic.mychart.android.library.appointments.ViewModels;

/**
 * The view model of one section of the future appointment details. Sections are created by
 * reflection (a constructor without parameters), then get their owner, whose listener interfaces
 * receive what the user does in the section, and the arguments they show.
 */
public interface AppointmentSectionViewModel {
    void setOwner(Object owner);

    void setArgs(AppointmentSectionArgs args);
}
