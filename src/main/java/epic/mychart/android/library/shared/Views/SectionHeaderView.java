/*
 * Inflates a layout into this frame and sets its title label from a SectionHeaderViewModel. Both
 * constructors run init, so the label exists before setViewModel is called.
 */
package epic.mychart.android.library.shared.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.shared.ViewModels.SectionHeaderViewModel;

/**
 * The title above a section.
 */
public class SectionHeaderView extends FrameLayout {
    private TextView titleLabel;

    public SectionHeaderView(Context context) {
        super(context);
        init();
    }

    public SectionHeaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Inflating with this view as the root attaches the layout's views directly, so
        // findViewById can find the title label on the next line.
        inflate(getContext(), R.layout.wp_section_header_view, this);
        titleLabel = findViewById(R.id.wp_section_header_title);
    }

    public void setViewModel(SectionHeaderViewModel viewModel) {
        titleLabel.setText(viewModel.getTitle() == null ? null : viewModel.getTitle().getText(getContext()));
    }
}
