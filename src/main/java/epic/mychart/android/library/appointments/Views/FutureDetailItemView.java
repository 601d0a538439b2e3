/*
 * Shows one row of a future appointment's details: a header line, a detail line, and an accessory
 * area that holds an action button, a loading spinner or a completion image. setViewModel removes
 * earlier bindings from this view and binds four observable values of the model with bindAndFire.
 * The state listener chooses which accessory is visible. The action-button listener fills in the
 * button's icon and text and, only while in the button state, adjusts the button's visibility.
 * currentAction records the accessory being shown, and taps on the button go to onActionClick,
 * which subclasses override.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.images.LocalImageDataSource;
import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentItemViewModel;
import epic.mychart.android.library.appointments.ViewModels.FutureDetailItemViewModel;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.shared.ViewModels.ActionButtonModel;

import java.util.Objects;

public class FutureDetailItemView extends FrameLayout implements ItemDetailView {
    private TextView headerLabel;
    private TextView detailLabel;
    private RelativeLayout accessoryContainer;
    private ImageView actionCompleteImage;
    private CoreButton actionButton;
    private ProgressBar loadingIndicator;

    private FutureDetailItemViewModel viewModel;
    /**
     * The accessory being shown: actionCompleteImage, loadingIndicator, actionButton, or null when
     * the area is hidden. The action-button listener compares against it so it does not set up the
     * button a second time.
     */
    private View currentAction;

    public FutureDetailItemView(Context context) {
        super(context);
        initView();
    }

    public FutureDetailItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FutureDetailItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.wp_future_appointment_detail_item_view, this);
        headerLabel = findViewById(R.id.wp_header_label);
        detailLabel = findViewById(R.id.wp_detail_label);
        actionCompleteImage = findViewById(R.id.wp_action_complete_image_view);
        actionButton = findViewById(R.id.wp_icon_text_button);
        loadingIndicator = findViewById(R.id.wp_loading_indicator);
        accessoryContainer = findViewById(R.id.wp_accessory_view_container);
    }

    /**
     * This method and showLoading each hide the other two accessories and remove the button's
     * click listener, so a hidden button cannot fire.
     */
    private void showActionComplete() {
        accessoryContainer.setVisibility(VISIBLE);
        actionButton.setVisibility(GONE);
        actionButton.setOnClickListener(null);
        loadingIndicator.setVisibility(GONE);
        actionCompleteImage.setVisibility(VISIBLE);
        currentAction = actionCompleteImage;
    }

    private void showLoading() {
        accessoryContainer.setVisibility(VISIBLE);
        actionButton.setVisibility(GONE);
        actionButton.setOnClickListener(null);
        actionCompleteImage.setVisibility(GONE);
        loadingIndicator.setVisibility(VISIBLE);
        currentAction = loadingIndicator;
    }

    /**
     * The accessory area is shown only when a model is stored and its action-button value is
     * non-null. Without a button the whole area becomes GONE rather than being left empty.
     */
    private void showActionButton() {
        boolean hasButton = viewModel != null && viewModel.getActionButton().getValue() != null;
        accessoryContainer.setVisibility(hasButton ? VISIBLE : GONE);
        actionCompleteImage.setVisibility(GONE);
        loadingIndicator.setVisibility(GONE);
        if (hasButton) {
            actionButton.setVisibility(VISIBLE);
            actionButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onActionClick();
                }
            });
            currentAction = actionButton;
        } else {
            actionButton.setVisibility(GONE);
            actionButton.setOnClickListener(null);
            currentAction = null;
        }
    }

    /**
     * Called when the action button is tapped. It is empty here, so on a plain
     * FutureDetailItemView the button does nothing.
     */
    protected void onActionClick() {
        //Override by child classes.
    }

    @Override
    public void setViewModel(AppointmentItemViewModel viewModel) {
        // Other model types are ignored, leaving the current bindings in place.
        if (!(viewModel instanceof FutureDetailItemViewModel)) {
            return;
        }
        setViewModel((FutureDetailItemViewModel) viewModel);
    }

    /**
     * Needs a non-null model: its getters are called right after the old bindings are removed.
     */
    public void setViewModel(FutureDetailItemViewModel newViewModel) {
        this.viewModel = newViewModel;

        // Clear the observer and re-bind to the new ViewModel
        PEBindingManager.removeBindingsFromObserver(this);

        newViewModel.getHeaderText().bindAndFire(this, new IPEChangeEventListener<FutureDetailItemView, DisplayText>() {
            @Override
            public void onChange(FutureDetailItemView view, DisplayText oldValue, DisplayText newValue) {
                // A null value clears the header label. Any other value is written in full each
                // time it changes.
                view.headerLabel.setText(newValue == null ? null : newValue.getText(view.getContext()));
            }
        });
        newViewModel.getDetailText().bindAndFire(this, new IPEChangeEventListener<FutureDetailItemView, DisplayText>() {
            @Override
            public void onChange(FutureDetailItemView view, DisplayText oldValue, DisplayText newValue) {
                view.detailLabel.setText(newValue == null ? null : newValue.getText(getContext()));
            }
        });
        newViewModel.getState().bindAndFire(this, new IPEChangeEventListener<FutureDetailItemView, FutureDetailItemViewModel.State>() {
            @Override
            public void onChange(FutureDetailItemView view, FutureDetailItemViewModel.State oldValue, FutureDetailItemViewModel.State newValue) {
                // A null state is handled the same as LOADING.
                if (newValue == null) {
                    view.showLoading();
                    return;
                }
                // A state not listed here leaves the accessory as it is.
                switch (newValue) {
                    case LOADING:
                        view.showLoading();
                        break;
                    case DISPLAYING_BUTTON:
                        view.showActionButton();
                        break;
                    case ACTION_COMPLETE:
                        view.showActionComplete();
                        break;
                }
            }
        });
        newViewModel.getActionButton().bindAndFire(this, new IPEChangeEventListener<FutureDetailItemView, ActionButtonModel>() {
            @Override
            public void onChange(FutureDetailItemView view, ActionButtonModel oldModel, ActionButtonModel newModel) {
                if (newModel != null) {
                    // A drawable from the model is used when there is one. Otherwise the model's
                    // bitmap is wrapped in a BitmapDrawable and passed in through
                    // LocalImageDataSource.
                    Drawable imageDrawable = newModel.getIconDrawable(getContext());
                    if (imageDrawable == null) {
                        Bitmap image = newModel.getIconBitmap();
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), image);
                        view.actionButton.setIcon(new LocalImageDataSource(bitmapDrawable), false, null);
                    } else {
                        view.actionButton.setIcon(imageDrawable);
                    }
                    // requireNonNull makes a missing button label throw, rather than leaving a
                    // button with no text.
                    view.actionButton.setText(Objects.requireNonNull(newModel.getText(getContext())));
                }

                // Visibility is changed only in the DISPLAYING_BUTTON state. In other states the
                // new icon and text sit on the hidden button until showActionButton shows it.
                // Example: in DISPLAYING_BUTTON, a model changing from null to a value finds
                // currentAction null, so the button is shown and given its listener.
                if (view.viewModel != null && view.viewModel.getState().getValue() == FutureDetailItemViewModel.State.DISPLAYING_BUTTON) {
                    if (newModel == null) {
                        view.accessoryContainer.setVisibility(GONE);
                        view.actionButton.setVisibility(GONE);
                        view.currentAction = null;
                    } else {
                        view.accessoryContainer.setVisibility(VISIBLE);
                        // The listener is skipped when the button is already the current
                        // accessory, as it is after showActionButton, so it is not set up twice.
                        if (view.currentAction != view.actionButton) {
                            view.actionButton.setVisibility(VISIBLE);
                            view.actionButton.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onActionClick();
                                }
                            });
                            view.currentAction = view.actionButton;
                        }
                    }
                }
            }
        });
    }
}
