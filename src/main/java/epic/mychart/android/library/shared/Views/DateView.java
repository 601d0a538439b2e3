/*
 * Builds, in code, a vertical stack of three centered labels and fills them from a DateViewModel.
 * The labels stay empty until setViewModel runs.
 */
package epic.mychart.android.library.shared.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import epic.mychart.android.library.shared.ViewModels.DateViewModel;

/**
 * A calendar leaf: the month over the day over the year.
 */
public class DateView extends LinearLayout {
    private final TextView month;
    private final TextView day;
    private final TextView year;

    public DateView(Context context) {
        this(context, null);
    }

    public DateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        month = addLabel(12);
        // The day label is larger than the month and year labels. The sizes are in scaled pixels,
        // the unit TextView.setTextSize takes by default.
        day = addLabel(22);
        year = addLabel(12);
    }

    private TextView addLabel(int textSizeSp) {
        TextView label = new TextView(getContext());
        label.setTextSize(textSizeSp);
        label.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return label;
    }

    public void setViewModel(DateViewModel viewModel) {
        month.setText(viewModel.getMonth());
        day.setText(viewModel.getDay());
        year.setText(viewModel.getYear());
        // Screen readers hear the three parts as one phrase, month, day and year separated by
        // spaces, instead of three separate labels.
        setContentDescription(viewModel.getMonth() + " " + viewModel.getDay() + " " + viewModel.getYear());
    }
}
