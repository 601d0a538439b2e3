package epic.mychart.android.library.customactivities;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Lays a screen out edge to edge: the placeholder views for the status bar and the action bar take
 * the system bars' sizes, and the moving part of the content keeps clear of the navigation bar.
 */
public final class ActivityLayoutHelper {
    private ActivityLayoutHelper() {
    }

    /**
     * @param statusBar     placeholder under the status bar, sized to it
     * @param actionBar     placeholder for the action bar, shown only when the activity has one
     * @param rootView      the screen's root; the window's insets are read from it
     * @param mainContent   the part below the bars
     * @param layoutToMove  the part that keeps clear of the navigation bar (may be the main content)
     */
    /**
     * The name some screens give {@link #setUpLayout}.
     */
    public static void applyLayout(Activity activity, @Nullable View statusBar, @Nullable View actionBar, @Nullable View rootView,
                                   @Nullable View mainContent, @Nullable View layoutToMove) {
        setUpLayout(activity, statusBar, actionBar, rootView, mainContent, layoutToMove);
    }

    /**
     * The name some screens give {@link #setUpLayout}.
     */
    public static void setUpSudoLayout(Activity activity, @Nullable View statusBar, @Nullable View actionBar, @Nullable View rootView,
                                       @Nullable View mainContent, @Nullable View layoutToMove) {
        setUpLayout(activity, statusBar, actionBar, rootView, mainContent, layoutToMove);
    }

    /**
     * The name some screens give {@link #setUpLayout}.
     */
    public static void configureLayout(Activity activity, @Nullable View statusBar, @Nullable View actionBar, @Nullable View rootView,
                                       @Nullable View mainContent, @Nullable View layoutToMove) {
        setUpLayout(activity, statusBar, actionBar, rootView, mainContent, layoutToMove);
    }

    /**
     * The name some screens give {@link #setUpLayout}.
     */
    public static void adjustViewsForSystemBars(Activity activity, @Nullable View statusBar, @Nullable View actionBar, @Nullable View rootView,
                                                @Nullable View mainContent, @Nullable View layoutToMove) {
        setUpLayout(activity, statusBar, actionBar, rootView, mainContent, layoutToMove);
    }

    public static void setUpLayout(Activity activity, @Nullable View statusBar, @Nullable View actionBar, @Nullable View rootView,
                                   @Nullable View mainContent, @Nullable View layoutToMove) {
        if (actionBar != null && activity instanceof MyChartActivity) {
            actionBar.setVisibility(((MyChartActivity) activity).shouldShowActionBar() ? View.VISIBLE : View.GONE);
        }
        if (rootView == null) {
            return;
        }
        final View moving = layoutToMove != null ? layoutToMove : mainContent;
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (view, windowInsets) -> {
            Insets bars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            if (statusBar != null) {
                ViewGroup.LayoutParams params = statusBar.getLayoutParams();
                params.height = bars.top;
                statusBar.setLayoutParams(params);
            }
            if (moving != null) {
                moving.setPadding(bars.left, moving.getPaddingTop(), bars.right, bars.bottom);
            }
            return windowInsets;
        });
        ViewCompat.requestApplyInsets(rootView);
    }
}
