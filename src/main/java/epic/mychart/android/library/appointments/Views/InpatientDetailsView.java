/*
 * Shows where an inpatient appointment takes place: location name, arrival location, address,
 * arrival instructions and phone, along with call, map and calendar buttons. setViewModel binds
 * each value of an InpatientDetailsViewModel to its own label or button through the binding
 * framework. A null value hides the label or button it feeds. Button taps are sent to the
 * viewModel field as it stands at tap time. The address and map bindings both call
 * updateAddressVisibility, so their shared container hides only when both of them are hidden.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentSectionViewModel;
import epic.mychart.android.library.appointments.ViewModels.InpatientDetailsViewModel;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.shared.ViewModels.ActionButtonModel;
import epic.mychart.android.library.utilities.ActivityUtils;

import java.util.Objects;

public class InpatientDetailsView extends FrameLayout implements AppointmentDetailView {
    private TextView locationNameLabel;
    private TextView arrivalLocationLabel;
    private TextView addressLabel;
    private TextView arrivalInstructionsLabel;
    private TextView phoneLabel;
    private CoreButton mapButton;
    private CoreButton calendarButton;
    private CoreButton callButton;
    private LinearLayout addressInformationContainer;

    public InpatientDetailsView(Context context) {
        super(context);
        initViews();
    }

    public InpatientDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public InpatientDetailsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }
    
    private void initViews() {
        View rootView = inflate(getContext(), R.layout.wp_apt_future_appointment_inpatient_location, this);
        locationNameLabel = rootView.findViewById(R.id.wp_location_name_label);
        arrivalLocationLabel = rootView.findViewById(R.id.wp_futureappointment_arrivallocation);
        addressLabel = rootView.findViewById(R.id.wp_location_address_label);
        arrivalInstructionsLabel = rootView.findViewById(R.id.wp_arrival_instructions_label);
        phoneLabel = rootView.findViewById(R.id.wp_location_phone_label);
        mapButton = rootView.findViewById(R.id.wp_map_button);
        calendarButton = rootView.findViewById(R.id.wp_calendar_button);
        callButton = rootView.findViewById(R.id.wp_call_button);
        addressInformationContainer = rootView.findViewById(R.id.wp_address_information_container);
    }

    /**
     * Shows or hides the container that holds the address label and map button based on their
     * respective visibilities.
     */
    private void updateAddressVisibility() {
        if(mapButton.getVisibility() == VISIBLE || addressLabel.getVisibility() == VISIBLE) {
            addressInformationContainer.setVisibility(VISIBLE);
        } else {
            addressInformationContainer.setVisibility(GONE);
        }
    }

    /**
     * Read when a call, map or calendar button is tapped, so a tap always goes to the most
     * recently set inpatient view model.
     */
    private InpatientDetailsViewModel viewModel;

    @Override
    public void setViewModel(AppointmentSectionViewModel appointmentViewModel) {
        if (!(appointmentViewModel instanceof InpatientDetailsViewModel)) {
            return;
        }
        final InpatientDetailsViewModel inpatientViewModel = (InpatientDetailsViewModel) appointmentViewModel;
        viewModel = inpatientViewModel;
        // Removes the bindings of any earlier view model before the fields below are bound again,
        // so no old model keeps changing these labels.
        PEBindingManager.removeBindingsFromObserver(this);
        inpatientViewModel.locationName.bindAndFire(this, new IPEChangeEventListener<InpatientDetailsView, DisplayText>() {
            @Override
            public void onChange(InpatientDetailsView bindingObject, DisplayText oldValue,
                          DisplayText newValue) {
                // A null DisplayText passes null text to setTextOrHide; the same pattern is used
                // for the arrival location, address, instructions and phone labels.
                ActivityUtils.setTextOrHide(locationNameLabel, newValue == null ? null : newValue.getText(getContext()));
            }
        });

        inpatientViewModel.arrivalLocation.bindAndFire(this, new IPEChangeEventListener<InpatientDetailsView, DisplayText>() {
            @Override
            public void onChange(InpatientDetailsView bindingObject, DisplayText oldValue,
                          DisplayText newValue) {
                ActivityUtils.setTextOrHide(arrivalLocationLabel, newValue == null ? null : newValue.getText(getContext()));
            }
        });

        inpatientViewModel.address.bindAndFire(this, new IPEChangeEventListener<InpatientDetailsView, DisplayText>() {
            @Override
            public void onChange(InpatientDetailsView bindingObject, DisplayText oldValue,
                          DisplayText newValue) {
                ActivityUtils.setTextOrHide(addressLabel, newValue == null ? null : newValue.getText(getContext()));
                // The address label's visibility may have just changed, so the container that
                // holds it and the map button is checked again.
                bindingObject.updateAddressVisibility();
            }
        });

        inpatientViewModel.arrivalInstructions.bindAndFire(this, new IPEChangeEventListener<InpatientDetailsView, DisplayText>() {
            @Override
            public void onChange(InpatientDetailsView bindingObject, DisplayText oldValue,
                          DisplayText newValue) {
                ActivityUtils.setTextOrHide(arrivalInstructionsLabel, newValue == null ? null : newValue.getText(getContext()));
            }
        });

        inpatientViewModel.phone.bindAndFire(this, new IPEChangeEventListener<InpatientDetailsView, DisplayText>() {
            @Override
            public void onChange(InpatientDetailsView bindingObject, DisplayText oldValue,
                          DisplayText newValue) {
                ActivityUtils.setTextOrHide(phoneLabel, newValue == null ? null : newValue.getText(getContext()));
            }
        });

        inpatientViewModel.callAction.bindAndFire(this, new IPEChangeEventListener<InpatientDetailsView, ActionButtonModel>() {
            @Override
            public void onChange(InpatientDetailsView bindingObject, ActionButtonModel oldValue,
                          ActionButtonModel newValue) {
                if(newValue == null) {
                    callButton.setOnClickListener(null);
                    callButton.setVisibility(GONE);
                    // While the call button is shown, the phone label is left out of accessibility
                    // focus; when the button is hidden, the label goes back to the platform's
                    // automatic handling.
                    phoneLabel.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                } else {
                    callButton.setVisibility(VISIBLE);
                    // requireNonNull throws a NullPointerException if the action model has no text
                    // for this context.
                    callButton.setText(Objects.requireNonNull(newValue.getText(getContext())));
                    callButton.setIcon(newValue.getIcon(getContext()));
                    phoneLabel.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

                    callButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The listener reads the field, not inpatientViewModel, so a tap after
                            // a later setViewModel goes to the newer model.
                            if (viewModel != null) {
                                viewModel.onCallClicked(getContext());
                            }
                        }
                    });
                }
            }
        });

        // The content description is bound apart from callAction, so either one can change without
        // touching the other.
        inpatientViewModel.callContentDescription.bindAndFire(this, new IPEChangeEventListener<InpatientDetailsView, DisplayText>() {
            @Override
            public void onChange(InpatientDetailsView bindingObject, DisplayText oldValue,
                          DisplayText newValue) {
                callButton.setContentDescription(newValue == null ? null : newValue.getText(getContext()));
            }
        });

        inpatientViewModel.mapAction.bindAndFire(this, new IPEChangeEventListener<InpatientDetailsView, ActionButtonModel>() {
            @Override
            public void onChange(InpatientDetailsView bindingObject, ActionButtonModel oldValue,
                          ActionButtonModel newValue) {
                if(newValue == null) {
                    mapButton.setVisibility(GONE);
                    mapButton.setOnClickListener(null);
                } else {
                    mapButton.setVisibility(VISIBLE);
                    mapButton.setText(Objects.requireNonNull(newValue.getText(getContext())));
                    mapButton.setIcon(newValue.getIcon(getContext()));

                    mapButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (viewModel != null) {
                                viewModel.onMapClicked(getContext());
                            }
                        }
                    });
                }

                // Since the visibility of the map button changed, we also need to update the visibility of the container
                bindingObject.updateAddressVisibility();
            }
        });

        inpatientViewModel.mapContentDescription.bindAndFire(this, new IPEChangeEventListener<InpatientDetailsView, DisplayText>() {
            @Override
            public void onChange(InpatientDetailsView bindingObject, DisplayText oldValue,
                          DisplayText newValue) {
                mapButton.setContentDescription(newValue == null ? null : newValue.getText(getContext()));
            }
        });

        inpatientViewModel.calendarAction.bindAndFire(this, new IPEChangeEventListener<InpatientDetailsView, ActionButtonModel>() {
            @Override
            public void onChange(InpatientDetailsView bindingObject, ActionButtonModel oldValue,
                          ActionButtonModel newValue) {
                if(newValue == null) {
                    calendarButton.setVisibility(GONE);
                    calendarButton.setOnClickListener(null);
                } else {
                    calendarButton.setVisibility(VISIBLE);
                    calendarButton.setText(Objects.requireNonNull(newValue.getText(getContext())));
                    calendarButton.setIcon(newValue.getIcon(getContext()));

                    calendarButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (viewModel != null) {
                                // Unlike the call and map actions, the calendar action is given no
                                // Context.
                                viewModel.onCalendarClicked();
                            }
                        }
                    });
                }
            }
        });
    }
}
