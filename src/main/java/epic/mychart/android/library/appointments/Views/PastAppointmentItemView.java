package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentViewModel;
import epic.mychart.android.library.appointments.ViewModels.PastAppointmentViewModel;
import epic.mychart.android.library.shared.ViewModels.DateViewModel;
import epic.mychart.android.library.shared.Views.DateView;
import epic.mychart.android.library.shared.Views.HorizontalIconTextButton;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.ActivityUtils;
import epic.mychart.android.library.utilities.CommunityUtil;

/**
 * An element in a list to express a past appointment.
 */
public class PastAppointmentItemView extends FrameLayout implements AppointmentItemView {

    private View unreadView;
    private DateView dateView;
    private TextView visitNameLabel;
    private TextView visitStatusLabel;
    private TextView dischargeDateLabel;
    private LinearLayout clickableView;
    private TextView providerExternalLabel;
    private TextView departmentLabel;
    private HorizontalIconTextButton notesButton;
    private View notesSpacer;
    private HorizontalIconTextButton avsButton;
    private View avsSpacer;
    private HorizontalIconTextButton qnrButton;
    private LinearLayout iconLayout;

    private PastAppointmentViewModel viewModel;

    public PastAppointmentItemView(Context context) {
        super(context);
        initView();
    }

    public PastAppointmentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PastAppointmentItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @Override
    public void setViewModel(AppointmentViewModel itemViewModel) {
        // Models that are not PastAppointmentViewModel are ignored, and the current bindings and
        // listeners stay as they are.
        if (!(itemViewModel instanceof PastAppointmentViewModel)) {
            return;
        }

        this.viewModel = (PastAppointmentViewModel)itemViewModel;
        // Removes bindings this view registered for an earlier model, so that model's unread
        // changes no longer restyle this row.
        PEBindingManager.removeBindingsFromObserver(this);

        final Context context = getContext();
        DateViewModel itemDateViewModel = this.viewModel.getDateViewModel();
        // INVISIBLE rather than GONE, so the date keeps its space and rows without a date stay
        // aligned.
        if (itemDateViewModel == null) {
            dateView.setVisibility(INVISIBLE);
        } else {
            dateView.setVisibility(VISIBLE);
            dateView.setViewModel(itemDateViewModel);
        }
        String visitNameText = this.viewModel.getVisitNameText(context);
        ActivityUtils.setTextAndVisibility(visitNameLabel, visitNameText);
        String visitStatusText = this.viewModel.getVisitStatusText(context);
        ActivityUtils.setTextAndVisibility(visitStatusLabel, visitStatusText);
        String dischargeDateText = this.viewModel.getDischargeDateText(context);
        ActivityUtils.setTextAndVisibility(dischargeDateLabel, dischargeDateText);
        String providerExternalText = this.viewModel.getProviderExternalText(context);
        ActivityUtils.setTextAndVisibility(providerExternalLabel, providerExternalText);
        String departmentText = this.viewModel.getDepartmentText(context);
        ActivityUtils.setTextAndVisibility(departmentLabel, departmentText);
        bindOrganizationIcons(this.viewModel);

        // This binding must come before the content description below, because that description
        // reads the unreadView visibility this listener sets.
        this.viewModel.getIsUnread().bindAndFire(this, new IPEChangeEventListener<PastAppointmentItemView, Boolean>() {
            @Override
            public void onChange(PastAppointmentItemView pView, Boolean oldIsUnread, Boolean newIsUnread) {
                int primaryTextColor = UiUtil.getColorFromAttribute(context, android.R.attr.textColorPrimary);
                int secondaryTextColor = UiUtil.getColorFromAttribute(context, android.R.attr.textColorSecondary);

                // A null unread value is treated as read.
                boolean isUnread = false;
                if (newIsUnread != null) {
                    isUnread = newIsUnread;
                }
                notesButton.setUnread(isUnread);
                avsButton.setUnread(isUnread);

                if (isUnread) {
                    unreadView.setVisibility(VISIBLE);
                    visitNameLabel.setTypeface(null, Typeface.BOLD);
                    visitStatusLabel.setTypeface(null, Typeface.BOLD);
                    dischargeDateLabel.setTextColor(primaryTextColor);
                    dischargeDateLabel.setTypeface(null, Typeface.BOLD);
                    providerExternalLabel.setTextColor(primaryTextColor);
                    providerExternalLabel.setTypeface(null, Typeface.BOLD);
                    departmentLabel.setTextColor(primaryTextColor);
                    departmentLabel.setTypeface(null, Typeface.BOLD);
                } else {
                    unreadView.setVisibility(INVISIBLE);
                    visitNameLabel.setTypeface(null, Typeface.NORMAL);
                    visitStatusLabel.setTypeface(null, Typeface.NORMAL);
                    dischargeDateLabel.setTextColor(secondaryTextColor);
                    dischargeDateLabel.setTypeface(null, Typeface.NORMAL);
                    providerExternalLabel.setTextColor(secondaryTextColor);
                    providerExternalLabel.setTypeface(null, Typeface.NORMAL);
                    departmentLabel.setTextColor(secondaryTextColor);
                    departmentLabel.setTypeface(null, Typeface.NORMAL);
                }
            }
        });

        // The accessibility description is the visit date text, followed by the discharge text on
        // a new line when that text is not blank.
        String visitDateText = null;
        if (this.viewModel.getVisitDateDisplay() != null) {
            visitDateText = this.viewModel.getVisitDateDisplay().getText(context);
        }
        String notifText = this.viewModel.getDischargeDateText(getContext());
        if (!StringUtils.isNullOrWhiteSpace(notifText)) {
            visitDateText = visitDateText + '\n' + notifText;
        }

        String contentDesc;
        // The unread description comes first so it is announced before the date.
        if (unreadView.getVisibility() == VISIBLE) {
            //add unread desc (first in row) to string
            contentDesc = unreadView.getContentDescription() + "\n" + visitDateText;
        } else {
            contentDesc = visitDateText;
        }

        clickableView.setContentDescription(contentDesc);

        // Only rows with an after visit summary get a click listener and are announced as buttons.
        if (this.viewModel.hasAfterVisitSummary()) {
            clickableView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listeners read the field rather than the model captured at bind time, so
                    // a tap acts on whichever model is bound at that moment.
                    if (viewModel == null) {
                        return;
                    }
                    viewModel.openAfterVisitSummary();
                }
            });
            AccessibilityUtil.setAccessibilityRole(clickableView, AccessibilityUtil.Role.BUTTON);
            avsButton.setVisibility(VISIBLE);
            avsButton.setViewModel(this.viewModel.getAfterVisitSummaryButtonViewModel());
            avsButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewModel != null) {
                        viewModel.openAfterVisitSummary();
                    }
                }
            });
        } else {
            // With no click listener, the row is made focusable so accessibility still reads its
            // description as a group.
            clickableView.setFocusable(true);
            AccessibilityUtil.setAccessibilityRole(clickableView, AccessibilityUtil.Role.VIEW_GROUP);
            avsButton.setVisibility(GONE);
        }


        if (this.viewModel.hasNotes()) {
            notesButton.setVisibility(VISIBLE);
            notesButton.setViewModel(this.viewModel.getNotesButtonViewModel());
            notesButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewModel != null) {
                        viewModel.openNotes();
                    }
                }
            });
        } else {
            notesButton.setVisibility(GONE);
        }

        // The spacer after the summary button is shown only when another button follows it.
        if (this.viewModel.hasAfterVisitSummary() && (this.viewModel.hasNotes() || this.viewModel.hasQuestionnaires())) {
            avsSpacer.setVisibility(VISIBLE);
        } else { 
            avsSpacer.setVisibility(GONE);
        }

        if (this.viewModel.hasQuestionnaires()) {
            qnrButton.setVisibility(VISIBLE);
            qnrButton.setViewModel(this.viewModel.getQuestionnaireButtonViewModel());
            qnrButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewModel != null) {
                        viewModel.openQuestionnaires();
                    }
                }
            });
        } else {
            qnrButton.setVisibility(GONE);
        }

        // The middle spacer is shown only when both the notes and questionnaire buttons are
        // visible.
        if (this.viewModel.hasNotes() && this.viewModel.hasQuestionnaires()) {
            notesSpacer.setVisibility(VISIBLE);
        } else {
            notesSpacer.setVisibility(GONE);
        }
    }

    private void bindOrganizationIcons(final PastAppointmentViewModel viewModel) {
        // Clears icons from a previous binding so they do not pile up when the view is bound
        // again.
        iconLayout.removeAllViews();

        if (viewModel.isFromOutsideOrganization()) {
            addIconView(R.drawable.care_everywhere_gray);
        }
    }

    private void addIconView(int drawable) {
        ImageView view = new ImageView(getContext());

        // The icon is sized to the touch-target dimension, and the padding below shrinks the drawn
        // image inside it.
        int iconSize = Math.round(getContext().getResources().getDimension(R.dimen.wp_external_image_touch_target_size));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(iconSize, iconSize, 0);
        int touchPadding = Math.round(getContext().getResources().getDimension(R.dimen.wp_touch_target_icon_padding));

        // When community is enabled, the organization logo is loaded instead of the given
        // drawable. With zero or several organizations, a new empty OrganizationInfo is passed.
        if (viewModel != null && CommunityUtil.isCommunityEnabled(ContextProvider.get().getContext())) {
            OrganizationInfo organization;

            if (viewModel.getOrganizations().size() == 1) {
                organization = viewModel.getOrganizations().get(0);
            } else {
                organization = new OrganizationInfo();
            }

            CommunityUtil.loadOrganizationLogo(getContext(), organization, view);
        } else {
            view.setImageResource(drawable);
        }

        view.setLayoutParams(layoutParams);
        view.setPadding(touchPadding, touchPadding, touchPadding, touchPadding);
        view.setClickable(true);
        // The organization is named in the description only when there is exactly one; otherwise a
        // generic label is used.
        if (viewModel != null && viewModel.getOrganizations().size() == 1) {
            view.setContentDescription(getResources().getString(R.string.wp_community_outside_organization_name_label, viewModel.getOrganizations().get(0).getOrganizationName()));
        } else {
            view.setContentDescription(getResources().getString(R.string.wp_community_outside_organization_label));
        }
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewModel == null) {
                    return;
                }

                viewModel.showOrganizationInfo();
            }
        });

        iconLayout.addView(view);
    }

    private void initView() {
        // Inflated with this view as the root, so the layout's children are attached directly to
        // this frame.
        View view = View.inflate(getContext(), R.layout.wp_apt_item_simple_past, this);
        unreadView = view.findViewById(R.id.wp_unread_accessibility_view);
        dateView = view.findViewById(R.id.wp_past_appointment_date_view);
        visitNameLabel = view.findViewById(R.id.wp_appointment_visit_name_label);
        visitStatusLabel = view.findViewById(R.id.wp_appointment_visit_status_label);
        providerExternalLabel = view.findViewById(R.id.wp_provider_external_label);
        departmentLabel = view.findViewById(R.id.wp_department_label);
        iconLayout = view.findViewById(R.id.wp_appointment_icon_linear_layout);
        clickableView = view.findViewById(R.id.wp_past_appointment_clickable_view);
        dischargeDateLabel = view.findViewById(R.id.wp_appointment_discharge_date_label);
        notesButton = view.findViewById(R.id.wp_past_appointment_notes_icon_text_button);
        notesSpacer = view.findViewById(R.id.wp_notes_button_spacer_middle);
        avsButton = view.findViewById(R.id.wp_past_appointment_avs_icon_text_button);
        avsSpacer = view.findViewById(R.id.wp_avs_button_spacer_middle);
        qnrButton = view.findViewById(R.id.wp_past_appointment_qnr_icon_text_button);

        // A null theme leaves the default background.
        final IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
    }
}
