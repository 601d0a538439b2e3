package com.brivitra.patientengagement.core.ui;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IComponentFragment;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.webview.CoreWebViewClient;

import java.util.List;

/**
 * This internal fragment provides a video using a WebView.
 */
public class EmbeddedVideoFragment extends DialogFragment implements IComponentFragment
{
    /**
     * Insets are passed to every other IComponentFragment in the activity's fragment manager; this
     * fragment takes no action on them itself.
     */
    @Override
    public void handleWindowInsets(@Nullable WindowInsetsCompat insets, @Nullable View rootView) {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity == null) { return; }
        // In the case that a fragment was layered over other fragment(s), we want the handling of window insets
        // to recurse through all the old fragments.
        FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
        // The list includes this fragment, so it is skipped; calling itself would recurse without
        // end.
        for(Fragment fragment : fragmentManager.getFragments()) {
            if (fragment != this && fragment instanceof IComponentFragment) {
                IComponentFragment componentFragment = (IComponentFragment) fragment;
                componentFragment.handleWindowInsets(insets, rootView);
            }
        }
    }

    @Override
    public boolean handleBackNavigation() {
        // Back navigation is never consumed here.
        return false;
    }

    @Override
    public boolean shouldHandleWindowInsets() {
        // Returns true only when some other IComponentFragment wants to handle insets; on its own
        // this fragment returns false.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // If another fragment should handle window insets, we want to allow that fragment to do it
            // instead of handling it in this fragment.
            List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
            for(Fragment f : fragments) {
                // Skipping this fragment keeps the query from calling itself forever.
                if (f != this && f instanceof IComponentFragment && ((IComponentFragment)f).shouldHandleWindowInsets()) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void onRetainedConfigurationChange() {

    }

    // Keys for the retained bundle info
    private static final String KEY_VIDEO_URL = "Video_VideoURL";

    // Video format constants
    private static final double _screenScaling = .75;
    /**
     * Lower bound in pixels for the derived side of the video (width in portrait, height in
     * landscape).
     */
    private static final int _screenDimensionMinSize = 180;

    // The views for this fragment
    private RelativeLayout _mainView;
    private WebView _webView;
    private CardView _cardView;

    // The video url
    private String _videoURL;

    /**
     * Creates a new instance of the fragment, only containing the video and an ok button.
     * @param videoURL The contents of the video as a URI.
     * @return The created fragment.
     */
    public static EmbeddedVideoFragment getInstance(String videoURL)
    {
        // The URL goes into the arguments bundle, so a fragment rebuilt by the framework can read
        // it back in getArgs.
        EmbeddedVideoFragment fragment = new EmbeddedVideoFragment();
        Bundle bundle = putArgs(videoURL);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Creates the retained bundle for this fragment.
     * @param videoURL The contents of the video as a URI.
     * @return The created bundle.
     */
    private static Bundle putArgs(String videoURL)
    {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_VIDEO_URL, videoURL);
        return bundle;
    }

    // Resize the video to the new screen dimensions.
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // sizeVideo returns early when the view has not been created yet.
        sizeVideo();
    }

    /**
     * Called when the view for this fragment is created.
     * @param inflater The inflater to use.
     * @param container The conainter for the fragment.
     * @param savedInstanceState The saved information the last time this fragment was shown.
     * @return The root view of the created view, to add into the parent component's hierarchy.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Create the main view, get the args, and extract the controls.
        _mainView = (RelativeLayout) inflater.inflate(R.layout.wp_embedded_video_fragment, container, false);
        // Must run before loadVideo, which reads _videoURL.
        getArgs();
        _cardView = _mainView.findViewById(R.id.wp_embedded_video_container);
        _webView = _mainView.findViewById(R.id.wp_embedded_video_player);
        final CoreButton closeButton = _mainView.findViewById(R.id.wp_video_close_button);

        // Intialize the web view.
        _webView.getSettings().setJavaScriptEnabled(true);

        // A WebChromeClient is needed to receive the player's fullscreen view; that view is shown
        // inside _mainView, not in a separate window.
        _webView.setWebChromeClient(new WebChromeClient() {
            private View customView;

            @SuppressWarnings("ConstantConditions")
            @Override
            public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
                // Kept so onHideCustomView removes the same view that was added.
                customView = view;
                // Set to fullscreen
                onVideoFullScreenEnabled(view);
                // Hide the small video player
                _cardView.setVisibility(View.GONE);
            }

            @SuppressWarnings({"deprecation", "ConstantConditions"})
            @Override
            public void onHideCustomView() {
                // Do not do anything if the custom view is null.
                if (customView == null) { return; }

                // Remove full screen, and show the small screen again.
                onVideoFullScreenDisabled(customView);
                _cardView.setVisibility(View.VISIBLE);
            }
        });

        _webView.setWebViewClient(new CoreWebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap icon) {
                // The player and the close button stay hidden while a page loads and reappear in
                // onPageFinished.
                _webView.setVisibility(View.INVISIBLE);
                closeButton.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                _webView.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.VISIBLE);
            }
        });

        // Initialize the close button.
        closeButton.setText(getResources().getString(R.string.wp_generic_ok));
        // The close button only dismisses the dialog.
        closeButton.setOnClickListener(view -> dismiss());

        // Size the video according to the current screen orientation, and load the URL.
        sizeVideo();
        loadVideo();
        return _mainView;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Stop the idle timer while the video is showing.
        IApplicationComponentAPI appAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (appAPI != null)
        {
            // Paired with startIdleTimer in onPause, so the timer is stopped only while this
            // fragment is resumed.
            appAPI.stopIdleTimer();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Restart the idle timer once the video is no longer showing.
        IApplicationComponentAPI appAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (appAPI != null)
        {
            appAPI.startIdleTimer();
        }
    }

    // Gets the arguments variables out of the retained bundle.
    private void getArgs()
    {
        Bundle args = getArguments();
        if (args != null)
        {
            _videoURL = args.getString(KEY_VIDEO_URL);
        }
    }

    // Make the video fullscreen.
    private void onVideoFullScreenEnabled(View view) {
        Dialog d = getDialog();
        if (d != null && d.getWindow() != null) {
            // Get rid of dialog borders so the video is full screen.
            ColorDrawable background = new ColorDrawable(Color.BLACK);
            d.getWindow().setBackgroundDrawable(background);
        }

        // Add the video view to the fullscreen container.
        _mainView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setVisibility(View.VISIBLE);
        // Moves the fullscreen view above the card view, which is hidden separately.
        _mainView.bringChildToFront(view);
    }

    // Remove the full screen video view from the container.
    private void onVideoFullScreenDisabled(View view) {
        view.setVisibility(View.GONE);
        _mainView.removeView(view);
    }

    // Sizes the video for the current screen dimensions.
    private void sizeVideo()
    {
        // If there is no web view yet, there is nothing to size, so just return.
        if (_webView == null) { return; }

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int videoHeight;
        int videoWidth;
        // If we are in portrait, derive the height from the width.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            // Width is the smaller of 75% of the screen width and a 9:16 share of 75% of the
            // height; height is then 16/9 of the width. Example: 1080x1920 gives min(810, 810) =
            // 810 wide and 1440 high.
            videoWidth = (int)Math.min( ((double)metrics.widthPixels) * _screenScaling, (((double)metrics.heightPixels) * _screenScaling) * (9.0 / 16.0) );
            // On very small screens the 180 floor can push the video past the 75% bounds; the 16:9
            // ratio still holds because height is derived after the clamp.
            videoWidth = Math.max(videoWidth, _screenDimensionMinSize);
            videoHeight = (int)((double)videoWidth * (16.0 / 9.0));
        }
        // If in landscape, derive the width from the height.
        else
        {
            // Mirrors portrait with the axes swapped: it sets the height and derives a 16:9 width.
            // Example: 1920x1080 gives min(810, 810) = 810 high and 1440 wide.
            videoHeight = (int)Math.min( ((double)metrics.heightPixels) * _screenScaling, (((double)metrics.widthPixels) * _screenScaling) * (9.0 / 16.0) );
            videoHeight = Math.max(videoHeight, _screenDimensionMinSize);
            videoWidth = (int)((double)videoHeight * (16.0 / 9.0 ));
        }

        // Set the new video height and width
        ViewGroup.LayoutParams params = _webView.getLayoutParams();
        params.height = videoHeight;
        params.width = videoWidth;
        // The layout params must be set again for the new size to take effect.
        _webView.setLayoutParams(params);
    }

    // Parse and load the video
    private void loadVideo()
    {
        // If there is no web view yet, there is nothing to load into, so just return.
        if (_webView == null) { return; }

        // Foramt the parsed URI as an embedded video.
        String data =
                "<body style=\"margin: 0; padding: 0\">" +
                        "<iframe width=\"100%\" height=\"100%\" " +
                        "src=\"" + (_videoURL.contains("?") ? _videoURL + "&" : _videoURL + "?") + "w=100%&h=100%&cc_load_policy=1\" " +
                        "frameborder=\"0\" allow=\"accelerometer; autoplay; encrypted-media; gyroscope; picture-in-picture\" " +
                        "allowfullscreen>" +
                        "</iframe>" +
                        "</body>";

        // Load the embedded video and scale it up by a factor of 3.
        _webView.loadData(data, "text/html", "utf-8");
        // The value is a percentage, so 300 means 300%.
        _webView.setInitialScale(300);
    }
}
