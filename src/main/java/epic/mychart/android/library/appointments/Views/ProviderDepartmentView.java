/*
 * Renders a card with a provider's photo, name and type, plus a department's name, address, phone
 * and arrival details, with call and map buttons. It inflates one layout into this frame and binds
 * each label to an observable field of a ProviderDepartmentViewModel. setViewModel first clears
 * this view's earlier bindings and then binds every field, and most bindings fire at once so the
 * labels show current values. The show-more state passes both ways: onLayout measures whether the
 * arrival instructions are truncated and writes the result into the view model, and the
 * showMoreVisible binding then sets the button and the line cap.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.brivitra.patientengagement.core.images.IProviderImageDataSource;
import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentSectionViewModel;
import epic.mychart.android.library.appointments.ViewModels.ProviderDepartmentViewModel;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.customviews.ProviderImageView;
import epic.mychart.android.library.shared.ViewModels.ActionButtonModel;
import epic.mychart.android.library.utilities.ActivityUtils;

import java.util.Objects;

/**
 * Each of the three standard view constructors runs initViews, so every child reference is set
 * before setViewModel can use it.
 */
public class ProviderDepartmentView extends FrameLayout implements DetailItemView {
    /**
     * Stays null until setViewModel receives a ProviderDepartmentViewModel. The click handlers
     * check it before delegating.
     */
    @Nullable
    private ProviderDepartmentViewModel viewModel;

    private CardView cardView;
    private FrameLayout rootLayout;
    private ProviderImageView providerImageView;
    private TextView providerNameLabel;
    private TextView providerTypeLabel;
    private TextView departmentNameLabel;
    private TextView arrivalLocationLabel;
    private TextView departmentAddressLabel;
    private TextView arrivalInstructionsLabel;
    private CoreButton showMoreButton;
    private TextView departmentPhoneLabel;
    private CoreButton callButton;
    private CoreButton mapButton;

    public ProviderDepartmentView(Context context) {
        super(context);
        initViews();
    }

    public ProviderDepartmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ProviderDepartmentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Inflating with this as the parent makes the layout's views children of this frame.
     * findViewById then resolves each child once, and any id missing from
     * wp_provider_department_view would leave its field null.
     */
    private void initViews() {
        View.inflate(getContext(), R.layout.wp_provider_department_view, this);
        rootLayout = findViewById(R.id.wp_root);
        cardView = findViewById(R.id.wp_card_view);
        providerImageView = findViewById(R.id.wp_provider_image_view);
        providerNameLabel = findViewById(R.id.wp_provider_name_label);
        providerTypeLabel = findViewById(R.id.wp_provider_type_label);
        departmentNameLabel = findViewById(R.id.wp_department_name_label);
        arrivalLocationLabel = findViewById(R.id.wp_arrival_location_label);
        departmentAddressLabel = findViewById(R.id.wp_department_address_label);
        arrivalInstructionsLabel = findViewById(R.id.wp_arrival_instructions_label);
        showMoreButton = findViewById(R.id.wp_arrival_instructions_showmorebutton);
        departmentPhoneLabel = findViewById(R.id.wp_department_phone_label);
        callButton = findViewById(R.id.wp_call_button);
        mapButton = findViewById(R.id.wp_map_button);
    }

    /**
     * Switch instruction view back to normal view while removing the show more button.
     */
    private void collapseInstructions() {
        // Setting the flag to false fires the showMoreVisible binding, which hides the button and
        // lifts the line cap to Integer.MAX_VALUE so the full instructions show. It does nothing
        // before a view model is attached.
        if (viewModel != null) {
            viewModel.showMoreVisible.setValue(false);
        }
    }

    /**
     * Removes the card elevation.
     * In other words: Instead of having a box-like border surrounding the section, it should be flat like any other section.
     */
    public void removeCardElevation() {
        // An elevation of 0 drops the card's shadow, so the card sits flat against its
        // surroundings.
        cardView.setElevation(0.0f);
    }

    /**
     * Removes the padding surrounding the card.
     */
    public void removePadding() {
        // Clears the padding on all four sides of the inner root layout, not on this frame itself.
        rootLayout.setPadding(0, 0, 0, 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Truncation can only be measured once the label has been laid out at its real width,
        // which is why the check waits for changed bounds.
        if (changed) { // Only do this stuff if the layout changes.
            // Check if the arrivalInstructionsLabel has some text in it, and that it's truncated.
            Boolean showMoreVisible = !StringUtils.isNullOrWhiteSpace(arrivalInstructionsLabel.getText()) && UiUtil.isTextViewTruncated(arrivalInstructionsLabel);
            // The result goes into the view model rather than straight to the button, so the
            // showMoreVisible binding applies the visibility and the four-line cap together. For
            // example, non-blank text that the layout cuts off gives true, and blank or
            // whitespace-only text gives false.
            viewModel.showMoreVisible.setValue(showMoreVisible);
        }
    }

    @Override
    public void setViewModel(AppointmentSectionViewModel viewModel) {
        // Any other section view model type is ignored, and the previous view model and bindings
        // stay in place.
        if (!(viewModel instanceof ProviderDepartmentViewModel)) {
            return;
        }
        this.viewModel = (ProviderDepartmentViewModel) viewModel;
        // Bindings registered with this view as observer are dropped before rebinding, so
        // listeners from an earlier view model no longer write into these labels.
        PEBindingManager.removeBindingsFromObserver(this);

        // Each DisplayText binding resolves its text against the observer's context, and a null
        // value passes null to ActivityUtils.setText.
        this.viewModel.providerName.bindAndFire(this, new IPEChangeEventListener<ProviderDepartmentView, DisplayText>() {
            @Override
            public void onChange(@NonNull ProviderDepartmentView observer, @Nullable DisplayText oldValue, @Nullable DisplayText newValue) {
                ActivityUtils.setText(observer.providerNameLabel, newValue == null ? null : newValue.getText(observer.getContext()));
            }
        });

        this.viewModel.providerType.bindAndFire(this, new IPEChangeEventListener<ProviderDepartmentView, DisplayText>() {
            @Override
            public void onChange(@NonNull ProviderDepartmentView observer, @Nullable DisplayText oldValue, @Nullable DisplayText newValue) {
                ActivityUtils.setText(observer.providerTypeLabel, newValue == null ? null : newValue.getText(observer.getContext()));
            }
        });

        this.viewModel.departmentName.bindAndFire(this, new IPEChangeEventListener<ProviderDepartmentView, DisplayText>() {
            @Override
            public void onChange(@NonNull ProviderDepartmentView observer, @Nullable DisplayText oldValue, @Nullable DisplayText newValue) {
                ActivityUtils.setText(observer.departmentNameLabel, newValue == null ? null : newValue.getText(observer.getContext()));
            }
        });

        this.viewModel.arrivalLocation.bindAndFire(this, new IPEChangeEventListener<ProviderDepartmentView, DisplayText>() {
            @Override
            public void onChange(@NonNull ProviderDepartmentView observer, @Nullable DisplayText oldValue, @Nullable DisplayText newValue) {
                ActivityUtils.setText(observer.arrivalLocationLabel, newValue == null ? null : newValue.getText(observer.getContext()));
            }
        });

        this.viewModel.departmentAddress.bindAndFire(this, new IPEChangeEventListener<ProviderDepartmentView, DisplayText>() {
            @Override
            public void onChange(@NonNull ProviderDepartmentView observer, @Nullable DisplayText oldValue, @Nullable DisplayText newValue) {
                ActivityUtils.setText(observer.departmentAddressLabel, newValue == null ? null : newValue.getText(observer.getContext()));
            }
        });

        // Each time the instructions change, the same handler is registered again on both the
        // label and the show-more button, and the button caption is reset. A tap on either one
        // leads to collapseInstructions.
        this.viewModel.arrivalInstructions.bindAndFire(this, new IPEChangeEventListener<ProviderDepartmentView, DisplayText>() {
            @Override
            public void onChange(@NonNull final ProviderDepartmentView observer, @Nullable DisplayText oldValue, @Nullable DisplayText newValue) {
                ActivityUtils.setText(observer.arrivalInstructionsLabel, newValue == null ? null : newValue.getText(observer.getContext()));

                observer.arrivalInstructionsLabel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        observer.collapseInstructions();
                    }
                });

                observer.showMoreButton.setText(R.string.wp_generic_show_more);
                observer.showMoreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        observer.collapseInstructions();
                    }
                });
            }
        });

        // This uses bind instead of bindAndFire, so nothing happens until onLayout or
        // collapseInstructions sets the flag. With true, the button is VISIBLE and the label is
        // capped at 4 lines; with false, the button is GONE and the label has no limit.
        this.viewModel.showMoreVisible.bind(this, new IPEChangeEventListener<ProviderDepartmentView, Boolean>() {
            @Override
            public void onChange(@NonNull ProviderDepartmentView observer, @Nullable Boolean oldValue, @NonNull Boolean newValue) {
                observer.showMoreButton.setVisibility(newValue ? VISIBLE : GONE);

                //Expose the show more button if the text has more lines than the max lines else expand the instruction label to occupy the space thats when the button hides
                //The default max lines set to max int and if the text has more lines than the max lines and the show more should be exposed then 4 max lines set
                observer.arrivalInstructionsLabel.setMaxLines(newValue ? 4 : Integer.MAX_VALUE);
            }
        });

        this.viewModel.departmentPhone.bindAndFire(this, new IPEChangeEventListener<ProviderDepartmentView, DisplayText>() {
            @Override
            public void onChange(@NonNull ProviderDepartmentView observer, @Nullable DisplayText oldValue, @Nullable DisplayText newValue) {

                ActivityUtils.setText(observer.departmentPhoneLabel, newValue == null ? null : newValue.getText(observer.getContext()));
            }
        });

        // A null model removes the listener, hides the call button and sets the phone label's
        // accessibility to AUTO. A non-null model shows the button with its text and icon and
        // marks the phone label not important for accessibility. Objects.requireNonNull throws if
        // the model yields no text.
        this.viewModel.callButtonModel.bindAndFire(this, new IPEChangeEventListener<ProviderDepartmentView, ActionButtonModel>() {
            @Override
            public void onChange(@NonNull final ProviderDepartmentView observer, @Nullable ActionButtonModel oldValue, @Nullable ActionButtonModel newValue) {
                if (newValue == null) {
                    observer.callButton.setOnClickListener(null);
                    observer.callButton.setVisibility(GONE);
                    observer.departmentPhoneLabel.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                    return;
                }

                observer.callButton.setVisibility(VISIBLE);
                observer.callButton.setText(Objects.requireNonNull(newValue.getText(getContext())));
                observer.callButton.setIcon(newValue.getIcon(getContext()));
                observer.departmentPhoneLabel.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);

                // The listener reads observer.viewModel at tap time, so after a later setViewModel
                // the tap reaches the current view model.
                observer.callButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (observer.viewModel == null) { return; }
                        observer.viewModel.onCallClick(observer.getContext());
                    }
                });
            }
        });

        // The content description comes from its own field, separate from the button model, so it
        // is set whether or not the button is shown.
        this.viewModel.callContentDescription.bindAndFire(this, new IPEChangeEventListener<ProviderDepartmentView, DisplayText>() {
            @Override
            public void onChange(@NonNull ProviderDepartmentView observer, @Nullable DisplayText oldValue, @Nullable DisplayText newValue) {
                observer.callButton.setContentDescription(newValue == null ? null : newValue.getText(observer.getContext()));
            }
        });

        // Mirrors the call button. A null model hides the map button and marks the address label
        // important for accessibility (YES here, where the phone label gets AUTO). A non-null
        // model shows the button and marks the address label not important.
        this.viewModel.mapButtonModel.bindAndFire(this, new IPEChangeEventListener<ProviderDepartmentView, ActionButtonModel>() {
            @Override
            public void onChange(@NonNull final ProviderDepartmentView observer, @Nullable ActionButtonModel oldValue, @Nullable ActionButtonModel newValue) {
                if (newValue == null) {
                    observer.mapButton.setVisibility(GONE);
                    observer.mapButton.setOnClickListener(null);
                    observer.departmentAddressLabel.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
                    return;
                }

                observer.mapButton.setVisibility(VISIBLE);
                observer.mapButton.setText(Objects.requireNonNull(newValue.getText(getContext())));
                observer.mapButton.setIcon(newValue.getIcon(getContext()));
                observer.departmentAddressLabel.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);

                observer.mapButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (observer.viewModel == null) { return; }

                        observer.viewModel.onMapClick(observer.getContext());
                    }
                });
            }
        });

        this.viewModel.mapContentDescription.bindAndFire(this, new IPEChangeEventListener<ProviderDepartmentView, DisplayText>() {
            @Override
            public void onChange(@NonNull ProviderDepartmentView observer, @Nullable DisplayText oldValue, @Nullable DisplayText newValue) {
                observer.mapButton.setContentDescription(newValue == null ? null : newValue.getText(observer.getContext()));
            }
        });

        // The photo is hidden when there is no image source. Otherwise its content description is
        // the current provider name, or an empty string when the name or its text is null. The
        // name is read only when the image changes, so a later name change does not update the
        // description.
        this.viewModel.providerImage.bindAndFire(this, new IPEChangeEventListener<ProviderDepartmentView, IProviderImageDataSource>() {
            @Override
            public void onChange(@NonNull ProviderDepartmentView observer, @Nullable IProviderImageDataSource oldValue, @Nullable IProviderImageDataSource newValue) {
                if (newValue == null) {
                    observer.providerImageView.setVisibility(GONE);
                    return;
                }
                observer.providerImageView.setVisibility(VISIBLE);
                DisplayText nameText = observer.viewModel == null ? null : observer.viewModel.providerName.getValue();
                String contentDescription = nameText == null ? null : nameText.getText(observer.getContext());
                observer.providerImageView.setImage(newValue, contentDescription != null ? contentDescription : "");
            }
        });
    }
}
