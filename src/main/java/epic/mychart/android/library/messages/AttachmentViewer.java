package epic.mychart.android.library.messages;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.brivitra.patientengagement.core.utilities.file.FileUtil;

import epic.mychart.android.library.customviews.PdfViewerActivity;
import epic.mychart.android.library.utilities.ActivityUtils;

import java.io.File;

/**
 * Opens a fetched attachment (see {@link Attachment#prepare}): a PDF in the app's own viewer when a
 * preview is wanted, any other file in an app of the device that views its type.
 */
public final class AttachmentViewer {
    private AttachmentViewer() {
    }

    /**
     * Told whether the attachment could be opened.
     */
    public interface OpenCallback {
        void onOpened(boolean success);
    }

    /**
     * Hands the attachment to an app of the device that views its type.
     */
    public static void openAttachment(Attachment attachment, Context context, OpenCallback callback) {
        Uri file = attachment.getData() == null ? null : ActivityUtils.createTempFileUri(context, attachment.getData());
        boolean opened = false;
        if (file != null) {
            Uri uri = FileProvider.getUriForFile(context, FileUtil.getMyChartAuthority(context), new File(file.getPath()));
            Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, attachment.getMimeType())
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                context.startActivity(intent);
                opened = true;
            } catch (ActivityNotFoundException e) {
                opened = false;
            }
        }
        callback.onOpened(opened);
    }

    /**
     * Shows a PDF in the app's viewer (where the user may also save it); other files open as
     * {@link #openAttachment} opens them.
     */
    public static void openAttachmentWithPreview(Attachment attachment, Context context, OpenCallback callback) {
        if (attachment.getType() != Attachment.AttachmentType.PDF || attachment.getData() == null) {
            openAttachment(attachment, context, callback);
            return;
        }
        context.startActivity(PdfViewerActivity.createIntent(context, attachment.getData(), attachment.getName(), true, true, attachment.getId()));
        callback.onOpened(true);
    }
}
