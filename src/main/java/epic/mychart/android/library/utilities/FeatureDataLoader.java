package epic.mychart.android.library.utilities;

import android.content.Context;

import java.util.List;

import epic.mychart.android.library.springboard.CustomFeature;

/**
 * Gets the organization's features ready to show and tells its listener when they are, unless the
 * screen that asked is gone by then.
 */
public class FeatureDataLoader {

    public interface FeatureDataLoaderListener {
        boolean isCancelled();

        void onLoadFinished();
    }

    private final FeatureDataLoaderListener listener;

    public FeatureDataLoader(FeatureDataLoaderListener listener) {
        this.listener = listener;
    }

    /**
     * The features carry what they show (title and link), so they are ready at once.
     */
    public void load(Context context, List<CustomFeature> features) {
        if (!listener.isCancelled()) {
            listener.onLoadFinished();
        }
    }
}
