package epic.mychart.android.library.customviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import epic.mychart.android.library.R;

/**
 * A button of the library's screens: it takes a style (a negative action is red), and it can look
 * disabled while it still takes taps, so a tap can tell the user what is missing.
 */
public class CustomButton extends AppCompatButton {
    public enum ButtonStyle {
        NEGATIVE
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setButtonStyle(Context context, ButtonStyle style) {
        if (style == ButtonStyle.NEGATIVE) {
            setBackgroundColor(ContextCompat.getColor(context, R.color.wp_button_negative));
        }
    }

    /**
     * Shows the button enabled or greyed out; either way it stays tappable.
     */
    public void setPseudoEnabled(boolean enabled) {
        setAlpha(enabled ? 1f : 0.5f);
    }
}
