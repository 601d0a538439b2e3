package com.brivitra.patientengagement.homepage.header;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.homepage.R;

/**
 * The search page's overlay: a spinner until the page shows its results, then the page (in the
 * container {@code wp_search_webview_container}), kept above the keyboard.
 */
public class SearchOverlayView extends FrameLayout {

    private final FrameLayout webViewContainer;
    private final ProgressBar loadingView;
    private int bottomInset;

    public SearchOverlayView(Context context, int backgroundColor) {
        super(context);
        setBackgroundColor(backgroundColor);
        webViewContainer = new FrameLayout(context);
        webViewContainer.setId(R.id.wp_search_webview_container);
        webViewContainer.setVisibility(INVISIBLE);
        addView(webViewContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        loadingView = new ProgressBar(context);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
    }

    /**
     * Shows the search page in place of the spinner.
     */
    public void transitionToWebView() {
        loadingView.setVisibility(View.GONE);
        webViewContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Keeps the page clear of the keyboard or navigation bar of the given height (null keeps the
     * last one). With the fix applied the page is resized instead of scrolled, for TalkBack.
     */
    public void updateBottomInset(@Nullable Integer inset, boolean applyFix) {
        if (inset != null) {
            bottomInset = inset;
        }
        setPadding(0, 0, 0, applyFix ? bottomInset : 0);
        LayoutParams params = (LayoutParams) webViewContainer.getLayoutParams();
        params.bottomMargin = applyFix ? 0 : bottomInset;
        webViewContainer.setLayoutParams(params);
    }
}
