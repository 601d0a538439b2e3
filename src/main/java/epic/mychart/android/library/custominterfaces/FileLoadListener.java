package epic.mychart.android.library.custominterfaces;

import androidx.annotation.Nullable;

import java.io.IOException;

import epic.mychart.android.library.customobjects.FileAttachment;

/**
 * Told how copying a file for opening goes: stored, then ready, or failed.
 */
public interface FileLoadListener {
    void onFileStored(FileAttachment attachment);

    void onFileReady(FileAttachment attachment);

    void onFileStoreFailed(@Nullable IOException exception);
}
