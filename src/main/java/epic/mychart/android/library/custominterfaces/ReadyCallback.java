package epic.mychart.android.library.custominterfaces;

/**
 * Told when something that was loading is ready.
 */
public interface ReadyCallback {
    void onReady();
}
