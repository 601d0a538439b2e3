/*
 * Turns one appointment into observable display values for its provider and department section,
 * and routes call and map presses. setOwner picks the listener. setArgs fills the observables and
 * stores the phone, address, map label and coordinates that the click handlers read later. The map
 * button shows when either coordinates or an address exist, and a press prefers the coordinates
 * over the address. The literal helper is shared with other sections: it turns blank text into
 * null so empty rows carry no text.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.brivitra.patientengagement.core.images.IProviderImageDataSource;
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
import epic.mychart.android.library.utilities.LocationUtil;

/**
 * The provider and department of an appointment: who the patient sees, where, how to get there
 * and the department's phone, with call and map buttons.
 */
public class ProviderDepartmentViewModel implements AppointmentSectionViewModel {
    /**
     * Learns which place the patient wants to see on a map.
     */
    public interface Listener {
        void onLocationSelected(String label, LatLng latLng);

        void onAddressSelected(String address);
    }

    public final PEChangeObservable<DisplayText> providerName = new PEChangeObservable<>(null);
    public final PEChangeObservable<DisplayText> providerType = new PEChangeObservable<>(null);
    public final PEChangeObservable<IProviderImageDataSource> providerImage = new PEChangeObservable<>(null);
    public final PEChangeObservable<DisplayText> departmentName = new PEChangeObservable<>(null);
    public final PEChangeObservable<DisplayText> arrivalLocation = new PEChangeObservable<>(null);
    public final PEChangeObservable<DisplayText> departmentAddress = new PEChangeObservable<>(null);
    public final PEChangeObservable<DisplayText> arrivalInstructions = new PEChangeObservable<>(null);
    public final PEChangeObservable<Boolean> showMoreVisible = new PEChangeObservable<>(Boolean.FALSE);
    public final PEChangeObservable<DisplayText> departmentPhone = new PEChangeObservable<>(null);
    public final PEChangeObservable<ActionButtonModel> callButtonModel = new PEChangeObservable<>(null);
    public final PEChangeObservable<DisplayText> callContentDescription = new PEChangeObservable<>(null);
    public final PEChangeObservable<ActionButtonModel> mapButtonModel = new PEChangeObservable<>(null);
    public final PEChangeObservable<DisplayText> mapContentDescription = new PEChangeObservable<>(null);

    private Listener listener;
    private String phone;
    private String mapLabel;
    private LatLng latLng;
    private String address;

    @Override
    public void setOwner(Object owner) {
        // Any other owner, null included, clears the listener, so map presses are ignored. Calls
        // still work, since they need only a context.
        listener = owner instanceof Listener ? (Listener) owner : null;
    }

    @Override
    public void setArgs(AppointmentSectionArgs args) {
        Appointment appointment = args.getAppointment();
        Provider provider = appointment.getPrimaryProvider();
        Department department = appointment.getPrimaryDepartment();
        AppointmentLocation location = appointment.getLocation();

        providerName.setValue(provider == null ? null : literal(provider.getName()));
        // The provider itself serves as the image source, but only when it has a non-blank name.
        providerImage.setValue(provider == null || StringUtils.isNullOrWhiteSpace(provider.getName()) ? null : provider);
        departmentName.setValue(department == null ? null : literal(department.getDisplayName()));
        arrivalLocation.setValue(location == null ? null : literal(location.getName()));
        // The raw address is kept for onMapClick. The displayed value goes through literal, so a
        // blank address shows nothing but is still stored.
        address = department == null ? null : department.getAddress();
        departmentAddress.setValue(literal(address));

        // The phone shown as the department's phone comes from the provider, not the department.
        phone = provider == null ? null : provider.getPhone();
        departmentPhone.setValue(literal(phone));
        // A final copy for the lambda, so the description keeps this call's number even if setArgs
        // runs again.
        final String phoneNumber = phone;
        callButtonModel.setValue(StringUtils.isNullOrWhiteSpace(phone) ? null
                : new ActionButtonModel(new DisplayText.ResourceText(R.string.wp_future_appointment_call_button), R.drawable.wp_apt_icon_call));
        callContentDescription.setValue(StringUtils.isNullOrWhiteSpace(phone) ? null
                : new DisplayText.ComputedText(context -> context.getString(R.string.wp_future_appointment_call_description, phoneNumber)));

        // Coordinates are used only when LocationUtil accepts the appointment's coordinates;
        // otherwise the map falls back to the address.
        latLng = LocationUtil.hasAppointmentCoordinates(appointment) ? appointment.getLatLng() : null;
        mapLabel = department == null ? null : department.getDisplayName();
        final String label = mapLabel;
        // The button is null only when both are missing. For example, a null latLng with the
        // address "12 Main St" still gives a map button, and a press then sends that address.
        mapButtonModel.setValue(latLng == null && StringUtils.isNullOrWhiteSpace(address) ? null
                : new ActionButtonModel(new DisplayText.ResourceText(R.string.wp_future_appointment_map_button), R.drawable.wp_apt_icon_map));
        mapContentDescription.setValue(latLng == null && StringUtils.isNullOrWhiteSpace(address) ? null
                : new DisplayText.ComputedText(context -> context.getString(R.string.wp_future_appointment_map_description, label)));
    }

    /**
     * Null or whitespace gives null instead of a text object: "  " becomes null, and "Clinic"
     * becomes a LiteralText holding that string. It is package-private so other section view
     * models here can share it.
     */
    static DisplayText literal(String text) {
        return StringUtils.isNullOrWhiteSpace(text) ? null : new DisplayText.LiteralText(text);
    }

    /**
     * Opens the phone's dialer with the department's number.
     */
    public void onCallClick(Context context) {
        // A blank number would make a tel: URI with nothing to dial, so the press is ignored.
        if (StringUtils.isNullOrWhiteSpace(phone)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(phone)));
        context.startActivity(intent);
    }

    public void onMapClick(Context context) {
        // Coordinates win when both coordinates and an address exist. With neither, or with no
        // listener, the press does nothing.
        if (listener != null && latLng != null) {
            listener.onLocationSelected(mapLabel, latLng);
        } else if (listener != null && !StringUtils.isNullOrWhiteSpace(address)) {
            listener.onAddressSelected(address);
        }
    }
}
