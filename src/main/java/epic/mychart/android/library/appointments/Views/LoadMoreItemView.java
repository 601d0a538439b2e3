/*
 * Shows a tappable row with a centered, padded "load more" text that asks its bound load-more
 * model to fetch more appointments. All three constructors build the same child text view through
 * initView. setViewModel keeps a model only when it is a LoadMoreViewModel, so taps before such a
 * binding do nothing. The text color follows the current organization's tint when a theme is
 * available.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentViewModel;
import epic.mychart.android.library.appointments.ViewModels.LoadMoreViewModel;

/**
 * Button for loading more appointments in the appointment list.
 */
public class LoadMoreItemView extends FrameLayout implements AppointmentItemView {

    /**
     * Null until a LoadMoreViewModel is bound. The click listener reads it at tap time, so
     * rebinding changes which model gets later taps.
     */
    private LoadMoreViewModel viewModel;

    public LoadMoreItemView(Context context) {
        super(context);
        initView();
    }

    public LoadMoreItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LoadMoreItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @Override
    public void setViewModel(AppointmentViewModel viewModel) {
        // A model of any other type is ignored, and the earlier model, possibly null, stays in
        // place.
        if(viewModel instanceof LoadMoreViewModel) {
            this.viewModel = (LoadMoreViewModel)viewModel;
        }
    }

    private void initView() {
        TextView textView = new TextView(getContext());
        String message = getContext().getString(R.string.wp_generic_load_more_message);
        textView.setText(message);
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        Resources resources = getContext().getResources();
        // getDimension returns pixels as a float, so 15.6 would round to 16 px of padding on every
        // side.
        int padding = Math.round(resources.getDimension(R.dimen.wp_general_padding));
        textView.setPadding(padding, padding, padding, padding);

        // The text fills the row's width and wraps its height, so the row is as tall as the text
        // plus its padding.
        LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        addView(textView, frameLayoutParams);

        // The listener is set on the whole frame, so a tap anywhere on the row counts, not only a
        // tap on the text.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that come before a matching model is bound are dropped.
                if (viewModel == null) {
                    return;
                }

                viewModel.loadMore();
            }
        });

        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        // Without a theme, the text keeps its default color.
        if (theme != null) {
            textView.setTextColor(theme.getBrandedColor(
                    getContext(), IPETheme.BrandedColor.TINT_COLOR));
        }
    }
}
