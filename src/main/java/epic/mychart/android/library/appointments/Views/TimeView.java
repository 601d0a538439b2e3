/*
 * Shows an upcoming appointment's arrival time, start time and duration, plus optional cancel and
 * calendar buttons, all filled in from a TimeViewModel. initViews inflates the layout once and
 * caches its child views; setViewModel relies on that and can be called again, since each branch
 * sets visibility and listeners in both directions. The model is kept in a field, and every click
 * listener reads that field at click time, so clicks go to whichever model was set last.
 * Start-time styling and the visibility of the arrival-info and button containers depend on which
 * pieces the model provides.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.TimeViewModel;
import epic.mychart.android.library.shared.ViewModels.ActionButtonModel;
import epic.mychart.android.library.utilities.ActivityUtils;

import java.util.Objects;

/**
 * A view that contains arrival time, start time, and duration information along with the time detail
 * action buttons (Cancel, Calendar)
 */
public class TimeView extends LinearLayout {

    private LinearLayout arrivalInfoContainer;
    private TextView arrivalTimeLabel;
    private ImageView earlyArrivalReasonButtonImageView;
    private TextView startTimeLabel;
    private TextView durationLabel;

    private LinearLayout iconButtonContainer;
    private CoreButton cancelButton;
    private CoreButton calendarButton;
    /**
     * The model last passed to setViewModel; null until the first call, which is why the click
     * listeners check it before use.
     */
    private TimeViewModel viewModel;

    /**
     * Constructor
     *
     * @param context - the current context
     */
    public TimeView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Sets up UI elements.
     */
    private void initViews() {
        View.inflate(getContext(), R.layout.wp_apt_future_appointment_time, this);
        arrivalInfoContainer = findViewById(R.id.wp_arrival_info_container);
        arrivalTimeLabel = findViewById(R.id.wp_arrival_time_label);
        earlyArrivalReasonButtonImageView = findViewById(R.id.wp_early_arrival_reason_button_image_view);
        startTimeLabel = findViewById(R.id.wp_start_time_label);
        durationLabel = findViewById(R.id.wp_duration_label);
        iconButtonContainer = findViewById(R.id.wp_icon_button_container);
        cancelButton = findViewById(R.id.wp_cancel_button);
        calendarButton = findViewById(R.id.wp_calendar_button);
        // Tints the early-arrival icon's drawable once at setup; later models only toggle its
        // visibility and listener.
        UiUtil.colorifyDrawable(getContext(), earlyArrivalReasonButtonImageView.getDrawable());
    }

    /**
     * Sets the viewmodel for this view.
     *
     * @param timeViewModel viewModel backing the view.
     */
    public void setViewModel(final TimeViewModel timeViewModel) {
        // Stored before any UI work so the listeners created below, which read this field, see
        // this model.
        this.viewModel = timeViewModel;
        final Context context = getContext();

        // The same arrival text feeds the label, the start-time styling and the container check
        // further down.
        String arrivalTime = timeViewModel.getArrivalTimeText(context);
        ActivityUtils.setTextOrHide(arrivalTimeLabel, arrivalTime);

        // Style based on availability of arrival time
        if (StringUtils.isNullOrWhiteSpace(arrivalTime)) {
            // Example: with no arrival time, the start time becomes the main line in Title3 with
            // the primary text color; with an arrival time it drops to secondary Callout styling.
            // setTextColor follows setTextAppearance because the appearance can also set a color,
            // which the explicit call then overrides.
            startTimeLabel.setTextAppearance(context, R.style.WP_Text_Title3);
            startTimeLabel.setTextColor(UiUtil.getColorFromAttribute(context, android.R.attr.textColorPrimary));
        } else {
            startTimeLabel.setTextAppearance(context, R.style.WP_Text_Callout_Secondary);
            startTimeLabel.setTextColor(UiUtil.getColorFromAttribute(context, android.R.attr.textColorSecondary));
        }

        // Set the visibility and onClickListener for the early arrival reason.
        if (timeViewModel.shouldShowEarlyArrivalReason(context)) {
            earlyArrivalReasonButtonImageView.setVisibility(VISIBLE);
            earlyArrivalReasonButtonImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the field rather than the timeViewModel parameter, so a click after a
                    // later setViewModel goes to the newer model.
                    TimeViewModel currentViewModel = viewModel;
                    if (currentViewModel != null) {
                        currentViewModel.showEarlyArrivalReason(context);
                    }
                }
            });

        } else {
            earlyArrivalReasonButtonImageView.setVisibility(GONE);
            // The listener is cleared as well as the icon hidden, so a hidden icon holds no click
            // handler from an earlier model.
            earlyArrivalReasonButtonImageView.setOnClickListener(null);
        }

        // Hide the arrival information container if there's no information currently available
        // (no arrival time or early arrival reason).
        if (StringUtils.isNullOrWhiteSpace(arrivalTime) && !timeViewModel.shouldShowEarlyArrivalReason(context)) {
            // Example: blank arrival time and no early-arrival reason gives GONE; a reason alone
            // keeps the container visible so its icon can show.
            arrivalInfoContainer.setVisibility(GONE);
        } else {
            arrivalInfoContainer.setVisibility(VISIBLE);
        }

        ActivityUtils.setTextOrHide(startTimeLabel, timeViewModel.getStartTimeText(context));
        ActivityUtils.setTextOrHide(durationLabel, timeViewModel.getDurationText(context));

        final ActionButtonModel cancelButtonModel = timeViewModel.getCancelButtonModel();
        if (cancelButtonModel == null) {
            cancelButton.setOnClickListener(null);
            cancelButton.setVisibility(GONE);
        } else {
            cancelButton.setVisibility(VISIBLE);
            // requireNonNull makes a model with a null title fail with NullPointerException here
            // rather than setting empty text.
            cancelButton.setText(Objects.requireNonNull(cancelButtonModel.getTitle(context)));
            cancelButton.setIcon(cancelButtonModel.getIcon(context));
            cancelButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    TimeViewModel currentViewModel = viewModel;
                    if (currentViewModel != null) {
                        currentViewModel.onCancelButtonClicked();
                    }
                }
            });
        }
        // Set whether or not a cancel model exists, so the description always follows the current
        // model.
        cancelButton.setContentDescription(timeViewModel.getCancelButtonContentDescription(context));

        final ActionButtonModel calendarButtonModel = timeViewModel.getCalendarButtonModel();
        if (calendarButtonModel == null) {
            calendarButton.setOnClickListener(null);
            calendarButton.setVisibility(GONE);
        } else {
            calendarButton.setVisibility(VISIBLE);
            calendarButton.setText(Objects.requireNonNull(calendarButtonModel.getTitle(context)));
            calendarButton.setIcon(calendarButtonModel.getIcon(context));
            calendarButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    TimeViewModel currentViewModel = viewModel;
                    if (currentViewModel != null) {
                        currentViewModel.onCalendarButtonClicked();
                    }
                }
            });
        }

        // Hide the icon button container if neither icon buttons are present.
        if (calendarButtonModel == null && cancelButtonModel == null) {
            // Example: only a calendar model still shows the container with one button; no models
            // at all hides the container entirely.
            iconButtonContainer.setVisibility(GONE);
        } else {
            iconButtonContainer.setVisibility(VISIBLE);
        }
    }

    /**
     * XML-inflation constructors; each runs initViews just as the one-argument constructor does.
     */
    public TimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }
}
