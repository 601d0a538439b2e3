/*
 * Renders an upcoming appointment's check-in status card: title, body, title color, card
 * background color, status icon and an optional action button, each driven by one observable
 * property of an UpcomingAppointmentArrivalViewModel. setViewModel stores the model, removes
 * bindings registered for this view, then binds one listener per property, and each listener
 * updates only its own widget. A null value leaves the title color, background, icon and button
 * label as they were, while a null title or body passes null text to the text helper and a null
 * show flag hides the button. Clicks on the action button go to whichever model is stored at click
 * time.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentSectionViewModel;
import epic.mychart.android.library.appointments.ViewModels.UpcomingAppointmentArrivalViewModel;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.utilities.ActivityUtils;

import java.util.Objects;

/**
 * A view showing information pertaining to the "arrival" of an upcoming appointment, for example,
 * the status of the check-in.
 */
public class UpcomingAppointmentArrivalView extends FrameLayout implements ViewModelBindingView {
    private LinearLayout checkInStatusRootLayout;
    private TextView checkInStatusTitle;
    private TextView checkInStatusBody;
    private CoreButton actionButton;
    private ImageView statusIcon;
    /**
     * Last accepted model; read by the action button's click listener when clicked, not captured
     * when the listener is made.
     */
    private UpcomingAppointmentArrivalViewModel viewModel;

    /**
     * Constructor
     *
     * @param context - the current context
     */
    public UpcomingAppointmentArrivalView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Initialize the view hierarchy for this view.
     */
    private void initViews() {
        // Inflates into this FrameLayout so the lookups below find the card's children; the
        // listeners in setViewModel use all five of them.
        View.inflate(getContext(), R.layout.wp_upcoming_appt_arrival_view, this);
        checkInStatusRootLayout = findViewById(R.id.wp_check_in_status_root_linearlayout);
        checkInStatusTitle = findViewById(R.id.wp_check_in_status_title);
        checkInStatusBody = findViewById(R.id.wp_check_in_status_body);
        actionButton = findViewById(R.id.wp_check_in_status_action_button);
        statusIcon = findViewById(R.id.wp_check_in_status_icon);
    }

    @Override
    public void setViewModel(AppointmentSectionViewModel sectionViewModel) {
        // Other section types return early, so viewModel and the existing bindings stay as they
        // were.
        if (!(sectionViewModel instanceof UpcomingAppointmentArrivalViewModel)) {
            return;
        }
        viewModel = (UpcomingAppointmentArrivalViewModel) sectionViewModel;
        // Runs after viewModel is replaced but before any new binding, so only bindings from
        // earlier calls can be removed here.
        PEBindingManager.removeBindingsFromObserver(this);

        viewModel.title.bindAndFire(this, new IPEChangeEventListener<UpcomingAppointmentArrivalView, DisplayText>() {
            @Override
            public void onChange(UpcomingAppointmentArrivalView target, DisplayText oldValue, DisplayText newValue) {
                // A null DisplayText becomes null text; otherwise the text is resolved against the
                // view's context.
                ActivityUtils.setTextOrHide(checkInStatusTitle, newValue == null ? null : newValue.getText(target.getContext()));
            }
        });
        viewModel.body.bindAndFire(this, new IPEChangeEventListener<UpcomingAppointmentArrivalView, DisplayText>() {
            @Override
            public void onChange(UpcomingAppointmentArrivalView target, DisplayText oldValue, DisplayText newValue) {
                ActivityUtils.setTextOrHide(checkInStatusBody, newValue == null ? null : newValue.getText(target.getContext()));
            }
        });
        viewModel.titleColor.bindAndFire(this, new IPEChangeEventListener<UpcomingAppointmentArrivalView, Integer>() {
            @Override
            public void onChange(UpcomingAppointmentArrivalView target, Integer oldValue, Integer newValue) {
                // Null leaves the previous title color in place rather than resetting it.
                if (newValue != null) {
                    checkInStatusTitle.setTextColor(newValue);
                }
            }
        });

        viewModel.backgroundColor.bindAndFire(this, new IPEChangeEventListener<UpcomingAppointmentArrivalView, Integer>() {
            @Override
            public void onChange(UpcomingAppointmentArrivalView target, Integer oldValue, Integer newValue) {
                Drawable backgroundDrawable = checkInStatusRootLayout.getBackground();
                // The color is applied by changing the existing background drawable, so it only
                // takes effect when the layout's background is a GradientDrawable; any other
                // background is left alone.
                if (backgroundDrawable instanceof GradientDrawable) {
                    GradientDrawable gradientDrawable = (GradientDrawable) backgroundDrawable;
                    if (newValue != null) {
                        gradientDrawable.setColor(newValue);
                    }
                }
            }
        });

        viewModel.icon.bindAndFire(this, new IPEChangeEventListener<UpcomingAppointmentArrivalView, Integer>() {
            @Override
            public void onChange(UpcomingAppointmentArrivalView target, Integer oldValue, Integer newValue) {
                if(newValue != null) {
                    // The value is used as a drawable resource id.
                    statusIcon.setImageResource(newValue);
                }
            }
        });

        viewModel.showActionButton.bindAndFire(this, new IPEChangeEventListener<UpcomingAppointmentArrivalView, Boolean>() {
            @Override
            public void onChange(UpcomingAppointmentArrivalView pcl, Boolean oldValue, Boolean newValue) {
                // A null Boolean counts as false, so the button stays hidden until the model
                // explicitly asks to show it.
                if(newValue != null && newValue){
                    actionButton.setVisibility(VISIBLE);
                    actionButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Copied into a local before the null check so the same reference is
                            // both checked and called.
                            UpcomingAppointmentArrivalViewModel currentViewModel = viewModel;
                            if (currentViewModel == null) {
                                return;
                            }
                            currentViewModel.onActionButtonClicked();
                        }
                    });
                } else {
                    actionButton.setVisibility(GONE);
                }
            }
        });

        viewModel.actionButtonText.bindAndFire(this, new IPEChangeEventListener<UpcomingAppointmentArrivalView, DisplayText>() {
            @Override
            public void onChange(UpcomingAppointmentArrivalView target, DisplayText oldValue, DisplayText newValue) {
                // Null leaves the button's last label; a DisplayText that resolves to null text
                // throws NullPointerException through requireNonNull.
                if(newValue != null)
                    actionButton.setText(Objects.requireNonNull(newValue.getText(target.getContext())));
            }
        });
    }

    /**
     * XML-inflation constructors; each runs initViews just as the one-argument constructor does.
     */
    public UpcomingAppointmentArrivalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public UpcomingAppointmentArrivalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }
}
