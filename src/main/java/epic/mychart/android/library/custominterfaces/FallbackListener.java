package epic.mychart.android.library.custominterfaces;

/**
 * The screen that launched a feature, told how the launch went.
 */
public interface FallbackListener {
    /**
     * The feature was handed to another screen or app; the launching screen closes when the user
     * comes back to it.
     */
    void markFinishOnResume();

    /**
     * The feature cannot be opened here: the launching screen closes, telling the user when
     * showAlert is true.
     */
    void showUnsupportedAndFinish(boolean showAlert);
}
