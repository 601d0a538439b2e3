package epic.mychart.android.library.custominterfaces;

/**
 * Told when a piece of work has finished.
 */
public interface CompletionCallback {
    void onComplete();
}
