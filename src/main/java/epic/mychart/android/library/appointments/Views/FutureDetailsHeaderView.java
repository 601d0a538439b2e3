/*
 * Shows the header of an appointment's details page: the visit type, the date, and an optional
 * organization label with an icon for an external organization. The layout is inflated, added at
 * full width and content height, and its text is colored from the current organization's theme
 * when one exists. setViewModel accepts only a DetailsHeaderViewModel, removes this view's earlier
 * bindings, and binds five observable fields, each of whose listeners updates one part of the
 * header.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.HeaderViewModel;
import epic.mychart.android.library.appointments.ViewModels.DetailsHeaderViewModel;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.customviews.ExternalDataCompoundLabel;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.ActivityUtils;

public class FutureDetailsHeaderView extends FrameLayout implements DetailItemView {
    private TextView visitTypeLabel;
    private TextView dateLabel;
    private ExternalDataCompoundLabel organizationLabel;

    public FutureDetailsHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public FutureDetailsHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FutureDetailsHeaderView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // The layout is inflated with no parent and then added with explicit MATCH_PARENT width
        // and WRAP_CONTENT height, because the size attributes of a root inflated without a parent
        // are not applied.
        View view = inflate(getContext(), R.layout.wp_future_details_header_view, null);
        addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        visitTypeLabel = view.findViewById(R.id.wp_future_details_header_visit_type_label);
        dateLabel = view.findViewById(R.id.wp_future_details_header_date_label);
        organizationLabel = view.findViewById(R.id.wp_future_details_organization_compound_label);
        // The large logo size is set once here, and rebinding does not change it.
        organizationLabel.setImageSizeResource(R.dimen.wp_external_image_large_size);

        // When there is no theme, both labels keep the text color from the layout.
        if (ContextProvider.getThemeForCurrentOrganization() != null) {
            int textColor = ContextProvider.getThemeForCurrentOrganization().getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR);
            visitTypeLabel.setTextColor(textColor);
            dateLabel.setTextColor(textColor);
        }
    }

    @Override
    public void setViewModel(HeaderViewModel viewModel) {
        if (!(viewModel instanceof DetailsHeaderViewModel)) {
            return;
        }
        DetailsHeaderViewModel headerModel = (DetailsHeaderViewModel)viewModel;

        // Removing the old bindings first stops a reused header from still taking updates from its
        // previous model.
        PEBindingManager.removeBindingsFromObserver(this);
        headerModel.visitTypeText.bindAndFire(this, new IPEChangeEventListener<FutureDetailsHeaderView, DisplayText>() {
            @Override
            public void onChange(FutureDetailsHeaderView obj, DisplayText oldValue, DisplayText newValue) {
                ActivityUtils.setLabelText(obj.visitTypeLabel, newValue == null ? null : newValue.getDisplayString(obj.getContext()));
            }
        });
        headerModel.dateText.bindAndFire(this, new IPEChangeEventListener<FutureDetailsHeaderView, DisplayText>() {
            @Override
            public void onChange(FutureDetailsHeaderView obj, DisplayText oldValue, DisplayText newValue) {
                ActivityUtils.setLabelText(obj.dateLabel, newValue == null ? null : newValue.getDisplayString(obj.getContext()));
            }
        });
        headerModel.organizationText.bindAndFire(this, new IPEChangeEventListener<FutureDetailsHeaderView, DisplayText>() {
            @Override
            public void onChange(FutureDetailsHeaderView obj, DisplayText oldValue, DisplayText newValue) {
                // The text is set with the same tertiary body style on every change, and a null
                // value is passed straight through.
                obj.organizationLabel.setTextWithStyle(newValue == null ? null : newValue.getDisplayString(obj.getContext()), R.style.WP_Text_Body_Tertiary);
            }
        });
        headerModel.isOrganizationVisible.bindAndFire(this, new IPEChangeEventListener<FutureDetailsHeaderView, Boolean>() {
            @Override
            public void onChange(FutureDetailsHeaderView obj, Boolean oldValue, Boolean newValue) {
                // A null flag hides the label the same as false. The external icon is switched on
                // when the label is shown but is never switched off here.
                if (newValue != null && newValue) {
                    obj.organizationLabel.setShowExternalIcon(true);
                    obj.organizationLabel.setVisibility(VISIBLE);
                } else {
                    obj.organizationLabel.setVisibility(GONE);
                }
            }
        });
        headerModel.organizationInfo.bindAndFire(this, new IPEChangeEventListener<FutureDetailsHeaderView, OrganizationInfo>() {
            @Override
            public void onChange(FutureDetailsHeaderView obj, OrganizationInfo oldValue, OrganizationInfo newValue) {
                // The icon changes only for a non-null external organization. In all other cases
                // the icon set earlier stays.
                if (newValue != null && newValue.isExternal()) {
                    obj.organizationLabel.setIcon(newValue);
                }
            }
        });
    }
}
