package epic.mychart.android.library.custominterfaces;

/**
 * Told when the images of a page have not finished loading in time.
 */
public interface ImagesLoadedListener {
    void onTimeout();
}
