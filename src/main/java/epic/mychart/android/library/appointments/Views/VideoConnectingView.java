/*
 * A full-size white overlay with a spinner above a connecting label, centered as one block. Being
 * clickable, it takes the touches meant for the views beneath it for as long as it is shown.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import epic.mychart.android.library.R;

/**
 * Covers the appointment details while the app asks whether the provider is ready for the video
 * visit.
 */
public class VideoConnectingView extends FrameLayout {
    public VideoConnectingView(Context context) {
        this(context, null);
    }

    public VideoConnectingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
        // Clickable so that taps land on the overlay instead of passing through to the appointment
        // details it covers.
        setClickable(true);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.addView(new ProgressBar(context));
        TextView label = new TextView(context);
        label.setText(R.string.wp_videovisit_connecting);
        content.addView(label);
        // WRAP_CONTENT with CENTER gravity keeps the spinner and label together in the middle of
        // the overlay, whatever size the overlay is.
        addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
