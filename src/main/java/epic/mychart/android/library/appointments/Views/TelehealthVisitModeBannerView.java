/*
 * Shows a themed banner whose label states how a telehealth appointment takes place, with an
 * optional icon before the text. The constructors inflate the banner and color its background.
 * setViewModel accepts only a TelehealthVisitModeViewModel, clears earlier bindings, and binds its
 * text and icon-resource fields so that each one updates the label at once and on every change.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentSectionViewModel;
import epic.mychart.android.library.appointments.ViewModels.TelehealthVisitModeViewModel;
import epic.mychart.android.library.customobjects.DisplayText;

/**
 * A View to display a banner showing the visit mode of a telehealth appointment.
 */
public class TelehealthVisitModeBannerView extends FrameLayout implements DetailItemView {

    /**
     * The only child reference kept, since both the text and the icon are set on this label.
     */
    private TextView visitModeLabel;

    public TelehealthVisitModeBannerView(Context context) {
        super(context);
        initViews();
    }

    public TelehealthVisitModeBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TelehealthVisitModeBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        // Inflated without a parent and added full width with wrap-content height.
        View rowView = View.inflate(getContext(), R.layout.wp_future_appointment_video_indicator_view, null);
        addView(rowView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        visitModeLabel = rowView.findViewById(R.id.wp_video_visit_indicator_label);

        // Theme the background color to the tint color (or do nothing).
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        // Without a theme, the background from the layout stays.
        if (theme != null) {
            rowView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        }
    }

    @Override
    public void setViewModel(final AppointmentSectionViewModel viewModel) {
        // Other section view model types are ignored, and earlier bindings remain.
        if (!(viewModel instanceof TelehealthVisitModeViewModel)) {
            return;
        }

        final TelehealthVisitModeViewModel visitModeViewModel = (TelehealthVisitModeViewModel) viewModel;

        PEBindingManager.removeBindingsFromObserver(this);
        visitModeViewModel.text.bindAndFire(this, new IPEChangeEventListener<TelehealthVisitModeBannerView, DisplayText>() {
            @Override
            public void onChange(@NonNull TelehealthVisitModeBannerView observer, @Nullable DisplayText oldValue, @Nullable DisplayText newValue) {
                // Without a context the DisplayText cannot be resolved, so the update is skipped.
                if (observer.getContext() == null) { return; }

                String text = newValue == null ? null : newValue.getText(observer.getContext());
                observer.visitModeLabel.setText(text);
            }
        });

        visitModeViewModel.iconResId.bindAndFire(this, new IPEChangeEventListener<TelehealthVisitModeBannerView, Integer>() {
            @Override
            public void onChange(@NonNull TelehealthVisitModeBannerView observer, @Nullable Integer oldIconResId, @Nullable Integer newIconResId) {
                // The drawable stays null when the id is 0, and passing null below clears any icon
                // shown before.
                Drawable drawable = null;

                if (observer.getContext() == null) { return; }

                // Android never hands out 0 as a resource id, so 0 serves as "no icon".
                if (newIconResId != 0) { // A valid icon to display.
                    drawable = observer.getContext().getResources().getDrawable(newIconResId);
                    // Compound drawables set this way are drawn at their own bounds, so a fixed 90
                    // by 90 pixel box is assigned before use.
                    drawable.setBounds(0, 0, 90, 90);
                    // Tint the icon white.
                    drawable.setTint(getResources().getColor(R.color.wp_White));
                }

                // Relative placement puts the icon at the start side, which is the left in
                // left-to-right layouts and the right in right-to-left layouts.
                observer.visitModeLabel.setCompoundDrawablesRelative(drawable, null, null, null);
            }
        });
    }
}
