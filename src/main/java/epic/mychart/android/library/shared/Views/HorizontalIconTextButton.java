/*
 * Lays out, in code, a square icon and a text label in a vertically centered horizontal row,
 * filled by setViewModel from resource ids. setUnread changes only the label's weight.
 */
package epic.mychart.android.library.shared.Views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import epic.mychart.android.library.shared.ViewModels.IconTextButtonViewModel;

/**
 * A button that shows an icon beside its text; the text is bold while what it opens is unread.
 */
public class HorizontalIconTextButton extends LinearLayout {
    private final ImageView icon;
    private final TextView text;

    public HorizontalIconTextButton(Context context) {
        this(context, null);
    }

    public HorizontalIconTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Clickable, so the row itself receives taps rather than only its children.
        setClickable(true);
        icon = new ImageView(context);
        // This is 24 dp converted to pixels and rounded; at a density of 2.75, each side is 66
        // pixels.
        int size = Math.round(24 * getResources().getDisplayMetrics().density);
        addView(icon, new LayoutParams(size, size));
        text = new TextView(context);
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setViewModel(IconTextButtonViewModel viewModel) {
        icon.setImageResource(viewModel.icon);
        text.setText(viewModel.text);
    }

    public void setUnread(boolean unread) {
        // A null typeface with a style keeps the default font family and only switches bold on or
        // off.
        text.setTypeface(null, unread ? Typeface.BOLD : Typeface.NORMAL);
    }
}
