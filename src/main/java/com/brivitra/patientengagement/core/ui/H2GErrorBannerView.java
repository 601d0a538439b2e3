/*
 * Builds an error banner in code: a horizontal row holding a weighted text view and a close icon,
 * on a fixed background colour. Taps on the close icon go to the listener's dismiss callback, and
 * taps anywhere else on the banner go to its selected callback; with no listener set, taps do
 * nothing. The base padding is read once from resources and kept, so updateInsets adds the
 * system-bar insets to it without piling them up over repeated calls.
 */
package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;

import com.brivitra.patientengagement.core.R;

/**
 * A banner telling that linked organizations' information could not be loaded: tapping it asks for
 * details, its close button dismisses it.
 */
public class H2GErrorBannerView extends LinearLayout {

    /** Told when the banner is tapped or dismissed. */
    public interface IH2GErrorBannerListener {
        void onDismissH2GErrorBanner();

        void onSelectedH2GErrorBanner();
    }

    private final TextView _bannerText;
    /**
     * Base padding kept so each updateInsets call starts from it rather than from the current
     * padding.
     */
    private final int _padding;
    @Nullable
    private IH2GErrorBannerListener _listener;

    public H2GErrorBannerView(Context context) {
        this(context, null);
    }

    public H2GErrorBannerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.parseColor("#FBEBEA"));
        _padding = getResources().getDimensionPixelSize(R.dimen.wp_general_padding_double);
        setPadding(_padding, _padding, _padding, _padding);

        _bannerText = new TextView(context);
        _bannerText.setTextColor(Color.parseColor("#333333"));
        // Width 0 with weight 1 gives the text all the width the close icon leaves, so long text
        // wraps instead of pushing the icon off.
        addView(_bannerText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        ImageView dismissButton = new ImageView(context);
        dismissButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        dismissButton.setContentDescription(context.getString(R.string.wp_core_close));
        // The icon has its own click listener, so taps on it are handled here and don't also
        // trigger the banner's listener below.
        dismissButton.setOnClickListener(v -> {
            if (_listener != null) {
                _listener.onDismissH2GErrorBanner();
            }
        });
        addView(dismissButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        setOnClickListener(v -> {
            if (_listener != null) {
                _listener.onSelectedH2GErrorBanner();
            }
        });
    }

    public void setBannerText(String text) {
        _bannerText.setText(text);
    }

    public void setListener(@Nullable IH2GErrorBannerListener listener) {
        _listener = listener;
    }

    /** Keeps the banner's content clear of the system bars at the screen's sides and bottom. */
    public void updateInsets(@Nullable WindowInsetsCompat insets) {
        // Null insets count as none, which restores the base padding.
        Insets bars = insets == null ? Insets.NONE : insets.getInsets(WindowInsetsCompat.Type.systemBars());
        // The top keeps the base padding; with 16 px base padding and a 48 px bar at the bottom,
        // the bottom padding becomes 64 px.
        setPadding(_padding + bars.left, _padding, _padding + bars.right, _padding + bars.bottom);
    }
}
