/*
 * Shows one upcoming appointment as a card in a list. The constructors inflate a fixed layout and
 * cache its child views, and setViewModel copies date, text, icons and accessibility text from a
 * FutureAppointmentViewModel into them. The model is also kept in a field, so the card and
 * community-icon click handlers act on whatever model is stored when they are tapped, not the one
 * present when they were attached. The icon row is cleared and rebuilt on every bind, so a reused
 * view never keeps icons from an earlier appointment. Until setViewModel runs, the labels show
 * only the layout's defaults.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentViewModel;
import epic.mychart.android.library.appointments.ViewModels.FutureAppointmentViewModel;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.shared.Views.DateView;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.ActivityUtils;

public class FutureAppointmentItemView extends FrameLayout implements AppointmentItemView {
    /**
     * Last model accepted by setViewModel, or null before any bind. Both click listeners and
     * addCommunityIcon read this field, so it must be assigned before updateIcons runs.
     */
    private FutureAppointmentViewModel viewModel;

    private CardView cardView;
    private DateView dateView;
    private TextView visitTitleLabel;
    private TextView providerNameLabel;
    private TextView departmentNameLabel;
    private TextView locationNameLabel;
    private TextView arriveTimeLabel;
    private TextView startTimeLabel;
    private LinearLayout iconLayout;

    /**
     * Each constructor ends in initView, so views created from XML and from code get the same
     * children.
     */
    public FutureAppointmentItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public FutureAppointmentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FutureAppointmentItemView(Context context) {
        super(context);
        initView();
    }

    /**
     * With this view passed as the root, inflate attaches the layout's children and returns this
     * FrameLayout itself, so the findViewById calls below search the newly added children.
     */
    private void initView() {
        // Inflate appointment item view
        View view = inflate(getContext(), R.layout.wp_apt_item_simple_future, this);

        cardView = view.findViewById(R.id.wp_future_appointment_card_view);
        dateView = view.findViewById(R.id.wp_future_appointment_date_view);
        visitTitleLabel = view.findViewById(R.id.wp_appointment_visit_title);
        providerNameLabel = view.findViewById(R.id.wp_provider_name_label);
        departmentNameLabel = view.findViewById(R.id.wp_department_name_label);
        locationNameLabel = view.findViewById(R.id.wp_location_name_label);
        arriveTimeLabel = view.findViewById(R.id.wp_arrive_time_label);
        startTimeLabel = view.findViewById(R.id.wp_start_time_label);
        iconLayout = view.findViewById(R.id.wp_appointment_icon_linear_layout);

        // When there is no theme for the current organization, the layout's own background is left
        // in place.
        if (ContextProvider.getThemeForCurrentOrganization() != null) {
            setBackgroundColor(ContextProvider.getThemeForCurrentOrganization().getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
    }

    @Override
    public void setViewModel(AppointmentViewModel viewModel) {
        // Models of any other AppointmentViewModel type are ignored, leaving both the display and
        // the stored model unchanged.
        if (!(viewModel instanceof FutureAppointmentViewModel)) {
            return;
        }
        FutureAppointmentViewModel futureViewModel = (FutureAppointmentViewModel)viewModel;
        // The field is stored before any UI work because updateIcons, through addCommunityIcon,
        // and both click listeners read it.
        this.viewModel = futureViewModel;
        Context context = getContext();
        // INVISIBLE rather than GONE keeps the date's space when there is no date, so the rest of
        // the row does not shift.
        if (futureViewModel.getDateViewModel() != null) {
            dateView.setViewModel(futureViewModel.getDateViewModel());
            dateView.setVisibility(VISIBLE);
        } else {
            dateView.setVisibility(INVISIBLE);
        }
        ActivityUtils.setLabelText(visitTitleLabel, futureViewModel.getVisitTitle(getContext()));
        ActivityUtils.setLabelText(providerNameLabel, futureViewModel.getProviderName(context));
        ActivityUtils.setLabelText(departmentNameLabel, futureViewModel.getDepartmentName(context));
        ActivityUtils.setLabelText(locationNameLabel, futureViewModel.getLocationName(context));
        ActivityUtils.setLabelText(arriveTimeLabel, futureViewModel.getArriveTime(getContext()));
        ActivityUtils.setLabelText(startTimeLabel, futureViewModel.getStartTime(getContext()));
        updateIcons(futureViewModel);
        DisplayText contentDescriptionDisplayText = futureViewModel.getAccessibilityText();
        // The description is cleared to null when the model has no text, so a reused card cannot
        // still announce an earlier appointment.
        if (contentDescriptionDisplayText != null) {
            cardView.setContentDescription(contentDescriptionDisplayText.getDisplayString(context));
        } else {
            cardView.setContentDescription(null);
        }
        // A selectable card is enabled and gets a listener and the button accessibility role. A
        // non-selectable card has its listener removed and is disabled, so a reused card that was
        // selectable before stops responding to taps.
        if (futureViewModel.isSelectable()) {
            cardView.setEnabled(true);
            cardView.setOnClickListener(view -> { //Click targets the whole item.
                // The field is read at tap time rather than the model captured here, so a tap
                // after a rebind goes to the newest model, and a tap with no stored model does
                // nothing.
                FutureAppointmentViewModel vm = this.viewModel;
                if (vm == null) {
                    return;
                }
                vm.onItemClicked();
            });
            AccessibilityUtil.setAccessibilityRole(cardView, AccessibilityUtil.Role.BUTTON);
        } else {
            cardView.setOnClickListener(null);
            cardView.setEnabled(false);
        }
    }

    /**
     * Appends one square, non-stretching icon to iconLayout. Its side and padding come from
     * dimension resources rounded to whole pixels; for example, a dimension of 23.6px gives 24.
     */
    private void addIcon(int iconResource) {
        ImageView imageView = new ImageView(getContext());
        int iconWidth = Math.round(getContext().getResources().getDimension(R.dimen.wp_linear_layout_icon_size));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iconWidth, iconWidth, 0);
        int iconMargin = Math.round(getContext().getResources().getDimension(R.dimen.wp_general_celliconpadding));

        imageView.setLayoutParams(params);
        imageView.setImageResource(iconResource);
        imageView.setPadding(iconMargin, iconMargin, iconMargin, iconMargin);
        iconLayout.addView(imageView);
    }

    /**
     * Rebuilds the icon row in a fixed order: one video icon, with the active icon taking
     * precedence over the disabled one, then the QR code, then the community icon. For example, a
     * model that reports both video flags and the QR code gets the active video icon followed by
     * the QR code.
     */
    private void updateIcons(FutureAppointmentViewModel viewModel) {
        iconLayout.removeAllViews();
        if (viewModel.showVideoVisitIcon()) {
            addIcon(R.drawable.wp_video_visit_list);
        } else if (viewModel.showDisabledVideoVisitIcon()) {
            addIcon(R.drawable.wp_video_visit_list_disabled);
        }

        if (viewModel.showQrCodeIcon()) {
            addIcon(R.drawable.qr_code);
        }

        if (viewModel.showCommunityIcon()) {
            addCommunityIcon(R.drawable.care_everywhere_gray);
        }
    }

    /**
     * Adds the community icon, which uses a larger touch-target size and padding than addIcon and
     * can be tapped. When a model is stored and community is enabled, the image is an organization
     * logo: the single organization's logo when exactly one is listed, otherwise whatever
     * setOrganizationLogo produces for a new default OrganizationInfo. In every other case the
     * given drawable is used.
     */
    private void addCommunityIcon(int iconResource) {
        ImageView iconImageView = new ImageView(getContext());
        int iconWidth = Math.round(getContext().getResources().getDimension(R.dimen.wp_external_image_touch_target_size));
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconWidth, iconWidth, 0);

        if ((viewModel != null) && CommunityUtil.isCommunityEnabled(ContextProvider.get().getContext())) {
            OrganizationInfo organizationInfo;
            if (viewModel.getOrganizations().size() == 1) {
                organizationInfo = viewModel.getOrganizations().get(0);
            } else {
                organizationInfo = new OrganizationInfo();
            }
            CommunityUtil.setOrganizationLogo(getContext(), organizationInfo, iconImageView);
        } else {
            iconImageView.setImageResource(iconResource);
        }

        iconImageView.setLayoutParams(iconParams);
        int iconMargin = Math.round(getContext().getResources().getDimension(R.dimen.wp_touch_target_icon_padding));
        iconImageView.setPadding(iconMargin, iconMargin, iconMargin, iconMargin);

        iconImageView.setClickable(true);

        // The accessibility label names the organization only when exactly one is listed. Zero or
        // several organizations, or no stored model, get the generic label.
        if (viewModel != null && viewModel.getOrganizations().size() == 1) {
            iconImageView.setContentDescription(getResources().getString(R.string.wp_community_outside_organization_name_label, viewModel.getOrganizations().get(0).getOrganizationName()));
        } else {
            iconImageView.setContentDescription(getResources().getString(R.string.wp_community_outside_organization_label));
        }

        // Reads the stored field at tap time, so the icon follows later binds. A tap before any
        // model is stored does nothing.
        iconImageView.setOnClickListener(v -> {
            FutureAppointmentViewModel vm = viewModel;
            if (vm == null) {
                return;
            }
            vm.onCommunityIconClicked();
        });

        iconLayout.addView(iconImageView);
    }
}
