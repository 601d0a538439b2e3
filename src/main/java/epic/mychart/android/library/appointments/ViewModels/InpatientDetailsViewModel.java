/*
 * Turns one appointment into observable display values for a hospital stay's location section, and
 * sends button presses back out. setOwner picks the listener, and setArgs fills every observable
 * from the appointment's primary department, primary provider and location. The click handlers
 * then read the phone, label and coordinates that setArgs stored, so they do nothing useful before
 * it runs. A button model stays null when its data is missing: there is no call button without a
 * phone, no map button without coordinates and no calendar button without a display date.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.android.gms.maps.model.LatLng;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.AppointmentLocation;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.shared.ViewModels.ActionButtonModel;
import epic.mychart.android.library.sharedmodel.Department;
import epic.mychart.android.library.sharedmodel.Provider;

/**
 * Where a hospital stay takes place: the location, where to arrive, the address with a map button,
 * the arrival instructions and the phone, and a button that adds the stay to the calendar.
 */
public class InpatientDetailsViewModel implements AppointmentSectionViewModel {
    /**
     * Learns what the patient asks for on the stay's location.
     */
    public interface Listener {
        void onLocationSelected(String label, LatLng latLng);

        void onRemind(Appointment appointment);
    }

    public final PEChangeObservable<DisplayText> locationName = new PEChangeObservable<>(null);
    public final PEChangeObservable<DisplayText> arrivalLocation = new PEChangeObservable<>(null);
    public final PEChangeObservable<DisplayText> address = new PEChangeObservable<>(null);
    public final PEChangeObservable<DisplayText> arrivalInstructions = new PEChangeObservable<>(null);
    public final PEChangeObservable<DisplayText> phone = new PEChangeObservable<>(null);
    public final PEChangeObservable<ActionButtonModel> callAction = new PEChangeObservable<>(null);
    public final PEChangeObservable<DisplayText> callContentDescription = new PEChangeObservable<>(null);
    public final PEChangeObservable<ActionButtonModel> mapAction = new PEChangeObservable<>(null);
    public final PEChangeObservable<DisplayText> mapContentDescription = new PEChangeObservable<>(null);
    public final PEChangeObservable<ActionButtonModel> calendarAction = new PEChangeObservable<>(null);

    private Listener listener;
    private Appointment appointment;
    private String phoneNumber;
    private String label;
    private LatLng latLng;

    @Override
    public void setOwner(Object owner) {
        // Any owner that is not a Listener, null included, clears the listener, so map and
        // calendar presses are then ignored.
        listener = owner instanceof Listener ? (Listener) owner : null;
    }

    @Override
    public void setArgs(AppointmentSectionArgs args) {
        // args must carry a non-null appointment, because its fields are read below without a null
        // check.
        appointment = args.getAppointment();
        Department department = appointment.getPrimaryDepartment();
        Provider provider = appointment.getPrimaryProvider();
        AppointmentLocation location = appointment.getLocation();

        label = department == null ? null : department.getDisplayName();
        // literal gives null for a null or blank name, so a department without a display name
        // leaves this row empty.
        locationName.setValue(ProviderDepartmentViewModel.literal(label));
        arrivalLocation.setValue(location == null ? null : ProviderDepartmentViewModel.literal(location.getName()));
        address.setValue(department == null ? null : ProviderDepartmentViewModel.literal(department.getAddress()));

        phoneNumber = provider == null ? null : provider.getPhone();
        // The number is copied into a final local for the lambda below. The description then keeps
        // this call's number even if a later setArgs changes the field.
        final String number = phoneNumber;
        phone.setValue(ProviderDepartmentViewModel.literal(phoneNumber));
        // Whitespace counts as no number: " " gives neither a call button nor a description, which
        // matches the check in onCallClicked.
        callAction.setValue(StringUtils.isNullOrWhiteSpace(phoneNumber) ? null
                : new ActionButtonModel(new DisplayText.ResourceText(R.string.wp_future_appointment_call_button), R.drawable.wp_apt_icon_call));
        callContentDescription.setValue(StringUtils.isNullOrWhiteSpace(phoneNumber) ? null
                : new DisplayText.ComputedText(context -> context.getString(R.string.wp_future_appointment_call_description, number)));

        // Coordinates come only from the department. Without a department or its coordinates, the
        // map button and its description are null.
        latLng = department == null ? null : department.getLatLng();
        final String mapLabel = label;
        mapAction.setValue(latLng == null ? null
                : new ActionButtonModel(new DisplayText.ResourceText(R.string.wp_future_appointment_map_button), R.drawable.wp_apt_icon_map));
        mapContentDescription.setValue(latLng == null ? null
                : new DisplayText.ComputedText(context -> context.getString(R.string.wp_future_appointment_map_description, mapLabel)));

        // The calendar button depends only on the stay having a display date.
        calendarAction.setValue(appointment.getDisplayDate() == null ? null
                : new ActionButtonModel(new DisplayText.ResourceText(R.string.wp_future_appointment_calendar_button), R.drawable.wp_apt_icon_calendar));
    }

    public void onCallClicked(Context context) {
        if (StringUtils.isNullOrWhiteSpace(phoneNumber)) {
            return;
        }
        // ACTION_DIAL opens the dialer with the number filled in but places no call. Uri.encode
        // escapes characters such as '#' that would otherwise break the tel: URI.
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(phoneNumber))));
    }

    public void onMapClicked(Context context) {
        // Only the coordinates are required; the label may be null when the department has no
        // display name.
        if (listener != null && latLng != null) {
            listener.onLocationSelected(label, latLng);
        }
    }

    public void onCalendarClicked() {
        if (listener != null) {
            listener.onRemind(appointment);
        }
    }
}
