/*
 * Layout that holds one InlineWebView, hidden behind a centered progress bar while HTML loads.
 * loadHtml shows the progress bar, clears the loaded flag, starts an 8-second timer and loads the
 * HTML. onTimeout is reached either from the web view's images-loaded console message or from the
 * timer. Whichever arrives first reveals the view: the timer is cancelled, the progress bar
 * removed, and the web view fades in before growing to full height. After that, each layout pass
 * re-runs the page's scrollableDiv scroll handlers.
 */
package epic.mychart.android.library.customviews;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.custominterfaces.ImagesLoadedListener;

import java.util.Timer;
import java.util.TimerTask;

public class InlineWebViewContainer extends RelativeLayout implements ImagesLoadedListener {
    private InlineWebView webView;
    private ProgressBar progressBar;
    private Timer timer;
    private boolean webViewLoaded;
    private boolean openExternally;
    private String orgName;
    private String orgId;
    private String orgUrl;

    public InlineWebViewContainer(Context context) {
        super(context);

        initWebView();
    }

    private void showProgress() {
        if (progressBar == null) {
            progressBar = new ProgressBar(getContext());
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(CENTER_IN_PARENT);
            progressBar.setLayoutParams(layoutParams);
            // Index 1 places the progress bar after the web view, which sits at index 0, so it
            // draws on top.
            addView(progressBar, 1);
        }
        // INVISIBLE rather than GONE keeps the web view in the layout so its content can still
        // load and lay out.
        webView.setVisibility(INVISIBLE);
    }

    private void fadeInWebView() {
        final ViewGroup.LayoutParams wrapContentLayoutParams = webView.getLayoutParams();

        // A 400 ms fade from alpha 0 to 1. Only after the fade ends does the height change from
        // the fixed 60dp to MATCH_PARENT.
        webView.animate().setDuration(400).alpha(1).withEndAction(() -> {
            wrapContentLayoutParams.height = LayoutParams.MATCH_PARENT;
            webView.setLayoutParams(wrapContentLayoutParams);
        });
    }

    private void hideProgress() {
        webView.setVisibility(VISIBLE);
        if (progressBar != null) {
            removeView(progressBar);
            progressBar = null;
        }
    }

    private void initWebView() {
        // The web view reads openExternally and the organization fields here, so each constructor
        // must assign them before calling this method; the plain Context and AttributeSet
        // constructors pass false and nulls.
        webView = new InlineWebView(getContext(), this, openExternally, orgName, orgId, orgUrl);
        webView.setFocusable(false); // Set focusable to false so that other fields can be focused first
        webView.getSettings().setLoadWithOverviewMode(true);
        // Set the layout of the webview so that it is positioned initially at the top
        int height = (int)UiUtil.convertDPtoPX(getContext(), 60);
        webView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height));
        webView.setAlpha(0);
        addView(webView, 0);
    }

    private void startTimeout() {
        // Cancelling first means each loadHtml call restarts the 8-second countdown instead of
        // leaving an older timer running.
        cancelTimeout();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Context context = getContext();
                // The TimerTask runs on a background thread, so onTimeout is posted to the UI
                // thread; with a non-Activity context it is never posted, and only the
                // images-loaded message can reveal the view.
                if (context instanceof Activity) {
                    ((Activity)context).runOnUiThread(InlineWebViewContainer.this::onTimeout);
                }
            }
        }, 8000);
    }

    public InlineWebViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);

        initWebView();
    }

    public InlineWebViewContainer(Context context, boolean openExternally) {
        super(context);
        this.openExternally = openExternally;
        initWebView();
    }

    public InlineWebViewContainer(Context context, boolean openExternally, String orgName, String orgId, String orgUrl) {
        super(context);
        this.openExternally = openExternally;
        this.orgName = orgName;
        this.orgId = orgId;
        this.orgUrl = orgUrl;
        initWebView();
    }

    private void cancelTimeout() {
        if (timer == null) {
            return;
        }
        timer.cancel();
        timer = null;
    }

    public void loadHtml(String html) {
        if (webView != null) {
            showProgress();
            // The flag is cleared before the load starts, so the next timer or images signal is
            // accepted again.
            webViewLoaded = false;
            startTimeout();
            webView.loadData(html, "text/html", null);
        }
    }

    @Override
    protected void onLayout (boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Once the content is revealed, each layout pass invokes the onscroll handler of every
        // element with class scrollableDiv, without reading the script's result.
        if (webViewLoaded) {
            String javascript = "var scrollableDivs = document.getElementsByClassName('scrollableDiv');"
                    + "for (var i=0; i<scrollableDivs.length; i++) {"
                    + "scrollableDivs[i].onscroll();"
                    + "} 1;";
            webView.evaluateJavascript(javascript, null);
        }
    }

    @Override
    public void onTimeout() {
        // The timer and the images-loaded message can both arrive for the same load; this guard
        // lets only the first one reveal the view.
        if (webViewLoaded) {
            return;
        }

        webViewLoaded = true;

        cancelTimeout();
        hideProgress();
        fadeInWebView();
    }

}
