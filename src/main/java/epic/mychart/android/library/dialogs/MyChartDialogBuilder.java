package epic.mychart.android.library.dialogs;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

/**
 * An alert dialog builder that can put a spinning progress indicator above the message.
 */
public class MyChartDialogBuilder extends AlertDialog.Builder {
    public MyChartDialogBuilder(Context context) {
        super(context);
    }

    /**
     * Shows an indeterminate progress indicator in the dialog when true.
     */
    public MyChartDialogBuilder setShowProgress(boolean showProgress) {
        if (showProgress) {
            Context context = getContext();
            LinearLayout layout = new LinearLayout(context);
            int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
            layout.setPadding(padding, padding, padding, 0);
            layout.addView(new ProgressBar(context));
            setView(layout);
        }
        return this;
    }
}
