package epic.mychart.android.library.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.webkit.MimeTypeMap;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.permissions.PermissionGroup;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.file.FileUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.custominterfaces.FileLoadListener;
import epic.mychart.android.library.customobjects.FileAttachment;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.StoredFile;
import epic.mychart.android.library.prelogin.WebServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * A class that holds static methods for retrieving information about the current phone
 */
public final class DeviceUtil {

    private DeviceUtil() {}

    /**
     * Determines what hardware is missing on the device for creating a recorded video. Only the front camera and
     * the microphone are checked.
     * @param context The context to get the current PackageManager from
     * @return The specific missing hardware necessary for creating a recorded video
     */
    public static VideoMissingHardware getVideoMissingHardware(@NonNull Context context) {
        // Only the front camera counts, so a device with only a rear camera reports NO_CAMERA or
        // NO_CAMERA_OR_MICROPHONE.
        boolean hasCamera = hasFrontCamera(context);
        boolean hasMicrophone = hasMicrophone(context);

        if (hasCamera && hasMicrophone) {
            return VideoMissingHardware.ALL_HARDWARE_PRESENT;
        } else if (hasCamera) {
            return VideoMissingHardware.NO_MICROPHONE;
        } else if (hasMicrophone) {
            return VideoMissingHardware.NO_CAMERA;
        } else {
            return VideoMissingHardware.NO_CAMERA_OR_MICROPHONE;
        }
    }

    /**
     * Clears the temporary directories
     * @param context The context to get the temp directory
     */
    public static void clearTempFiles(@NonNull Context context) {
        FileUtil.clearTempDirectories(context);
    }

    /**
     * Checks to see if the device has a camera.
     * @param  context The context for checking the package manager
     * @return true if the device has a camera; false if it does not
     */
    public static boolean hasCamera(@NonNull Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * Checks to see if the device has a front camera (i.e. a camera facing the user).
     * @param  context The context for checking the package manager
     * @return true if the device has a front camera; false if it does not
     */
    public static boolean hasFrontCamera(@NonNull Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
    }

    /**
     * Determines whether the device has microphone hardware
     * @param context The context to check for microphone hardware from
     * @return true if the device has a microphone; false otherwise
     */
    public static boolean hasMicrophone(@NonNull Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
    }

    /**
     * Determines if the screen rotation is off
     * @param context The context needed for the content resolver
     * @return true if the screen rotation is off; false otherwise
     */
    public static boolean isAutoRotationOff(@NonNull Context context) {
        // A missing setting reads as 0, so a device without it is treated as having rotation off.
        int rotation = Settings.System.getInt(context.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0);
        return (rotation == 0);
    }

    /**
     * Returns whether the app is using the "phone" layout resources.
     * @param context The context used to access resources.
     * @return <code>true</code> if the app is using the "phone" layout resources.
     *         Otherwise, <code>false</code>.
     */
    public static boolean isPhoneLayout(@NonNull Context context) {
        return !isTablet(context);
    }

    /**
     * Determines if the device is currently a tablet (or is using the tablet resources)
     * @param context The context used to access resources
     * @return true if the device is a tablet (or is using the tablet resources); false otherwise
     */
    public static boolean isTablet(@NonNull Context context) {
        // The answer comes from a resource bool, so it follows the resource qualifiers chosen for
        // the current configuration, not the hardware itself.
        return context.getResources().getBoolean(R.bool.wp_is_tablet);
    }

    /* Checks if external storage is available for read and write */
    public static boolean isExternalStorageWritable() {
        // Only MEDIA_MOUNTED counts as writable; read-only and every other state return false.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return false;
        }
        return false;
    }

    /* Checks if external storage is mounted */
    public static boolean isExternalStorageMounted() {
      return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Query the media cursor for info about the given uri
     * @param pickedFile    Uri of recently selected file
     * @param context       Context used to query mediaCursor
     *
     * @return cursor containing the meta data of the selected file
     */
    @WorkerThread
    public static Cursor queryMediaCursor(Uri pickedFile, @NonNull Context context) {
        String[] fileInfo = {MediaStore.Images.Media.DATA, MediaStore.MediaColumns._ID,
                MediaStore.Images.Media.MIME_TYPE, OpenableColumns.SIZE,
                MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.TITLE};

        Cursor c = null;
        try {
            // An IllegalArgumentException from the query becomes a null cursor instead of
            // propagating.
            c = context.getContentResolver().query(pickedFile, fileInfo, null, null, null);
        } catch( IllegalArgumentException ex ) {
            // handle the exception gracefully, set cursor to null
            c = null;
        }

        if (c != null) {
            // The moveToFirst result is ignored, so an empty result still comes back non-null with
            // no readable row.
            c.moveToFirst();
        }

        // Null when the query threw or returned null; otherwise the caller owns the cursor and
        // must close it.
        return c;
    }

    /**
     * Copies the attachment's uri into a StoredFile off the main thread; the listener may be null,
     * and each callback is skipped when it is.
     */
    public static void openStoredFileAsync(@NonNull final Activity activity, @NonNull FileAttachment attachment, @NonNull final FileUtil.FileType fileType, @Nullable final FileLoadListener listener) {
        new AsyncTask<FileAttachment, Void, FileAttachment>() {
            @Override
            protected FileAttachment doInBackground(FileAttachment... params) {
                Uri downloadedFileUri = params[0].getUri();
                StoredFile storedDownloadFile = StoredFile.fromUri(activity, fileType, downloadedFileUri);
                // A null or invalid StoredFile ends the task here, reporting failure with a null
                // IOException; returning null also keeps onFileReady from firing.
                if (storedDownloadFile == null || !storedDownloadFile.isValid()) {
                    if (listener != null) {
                        activity.runOnUiThread(() -> {
                            listener.onFileStoreFailed((IOException)null);
                        });
                    }
                    return null;
                }
                FileAttachment attachment = new FileAttachment(activity, storedDownloadFile);
                if (listener != null) {
                    // This is posted to the UI thread before doInBackground returns, so
                    // onFileStored runs ahead of onFileReady in onPostExecute.
                    activity.runOnUiThread(() -> {
                        listener.onFileStored(attachment);
                    });
                }
                return attachment;
            }

            @Override
            protected void onPostExecute(FileAttachment attachment) {
                if (attachment != null && listener != null) {
                    listener.onFileReady(attachment);
                }
            }
        }.execute(attachment);
    }

    /**
     * Reads the given file and offers to save its content on the device
     * @param context       Context in which the function was called
     * @param originalFileName        Name of the file we want to save ourselves
     * @param fileExtension File extension of the file
     * @param fromFile    The file to save
     * @param callback    Notified of the outcome
     */
    public static void saveFileToDevice(@NonNull MyChartActivity context, String originalFileName, String fileExtension, @NonNull File fromFile, @NonNull FileSaveCallback callback) {
        byte[] buffer = null;
        try {
            buffer = readFileBytes(fromFile);
        } catch (IOException e) {
            callback.onFailure();
        }
        // A read failure has already called onFailure and left buffer null, so nothing is offered
        // for saving.
        if (buffer != null) {
            saveBytesToDevice(context, null, originalFileName, fileExtension, buffer, callback);
        }
    }

    public static byte[] readFileBytes(File sourceFile) throws IOException {
        // The buffer is sized from the file length at this moment; a zero-length file gives an
        // empty array.
        byte[] buffer = new byte[(int) sourceFile.length()];
        FileInputStream fis = null;

        try {
            //convert file into array of bytes
            fis = new FileInputStream(sourceFile);
            fis.read(buffer);
        } catch (IOException e) {
            throw e;
        } finally {
            // The stream is closed whether or not the read throws, and the IOException still
            // reaches the caller.
            ActivityUtils.closeQuietly(fis);
        }

        return buffer;
    }

    /**
     * Same as requestStorageAndSave with the warning prompt enabled; resultLauncher may be null.
     */
    public static void saveBytesToDevice(@NonNull MyChartActivity activity,
                                         ActivityResultLauncher resultLauncher,
                                         @NonNull String originalFileName,
                                         @NonNull String fileExtension,
                                         @NonNull byte[] buffer,
                                         @NonNull FileSaveCallback callback) {
        requestStorageAndSave(activity, resultLauncher, originalFileName, fileExtension, buffer, false, callback);
    }

    /**
     * Storage permission is requested first; only onPermissionGranted continues, and the denied,
     * permanently denied and cancelled outcomes return without calling the callback.
     */
    public static void requestStorageAndSave(@NonNull final MyChartActivity activity,
                                              final ActivityResultLauncher resultLauncher,
                                              final String originalFileName,
                                              final String fileExtension,
                                              final byte[] buffer,
                                              final boolean skipConfirm,
                                              final FileSaveCallback callback) {
        PermissionUtil.requestPermission(activity, PermissionGroup.STORAGE, PermissionUtil.DeniedPermissionBehaviorEnum.SHOW_IF_NEVER_ASK_AGAIN,
                R.string.wp_storage_permission_error_title, R.string.wp_storage_permission_error_message, new PermissionUtil.PermissionResultListener() {
                    @Override public void onPermissionDenied() {}
                    @Override public void onPermissionPermanentlyDenied() {}
                    @Override public void onPermissionRequestCancelled() {}
                    @Override
                    public void onPermissionGranted() {
                        try {
                            confirmDownloadAndSave(activity, resultLauncher, originalFileName, fileExtension, buffer, skipConfirm, callback);
                        } catch(IllegalStateException ignored) {
                        }
                    }
                });
    }

    private static void confirmDownloadAndSave(@NonNull final Activity activity, final ActivityResultLauncher resultLauncher, String originalFileName, String fileExtension, byte[] buffer, boolean skipConfirm, FileSaveCallback callback) {
        // The warning is skipped when the stored don't-ask-again flag is set, when skipConfirm is
        // true, or when the activity cannot host a dialog fragment.
        if (!DeviceAuthManager.isStoredFlagSet() && activity instanceof FragmentActivity && !skipConfirm) {
            final String strWarning = activity.getString(R.string.wp_file_download_warning_message, MyChartManager.getApplicationName(activity));
            AlertUtil.AlertDialogFragment alertFragment = AlertUtil.makeAlertFragment(activity, ContextProvider.getThemeForCurrentOrganization(), "", strWarning, true);
            alertFragment.addPositiveButton(activity.getString(R.string.wp_generic_yes), (dialog, which) -> {
                launchCreateDocument(activity, resultLauncher, originalFileName, fileExtension, buffer, callback);
            });
            alertFragment.addNegativeButton(activity.getString(R.string.wp_generic_no), (dialog, which) -> {
                callback.onNoClicked();
            });
            // The flag is stored before launching, so later saves go straight to the picker.
            alertFragment.addNeutralButton(activity.getString(R.string.wp_file_download_warning_dont_ask_again), (dialog, which) -> {
                DeviceAuthManager.setStoredFlag(true);
                launchCreateDocument(activity, resultLauncher, originalFileName, fileExtension, buffer, callback);
            });
            // Dismissing the dialog is reported the same as pressing No.
            alertFragment.addCancelListener(dialog -> {
                callback.onNoClicked();
            });
            // The instanceof check above makes this cast hold.
            alertFragment.show(((FragmentActivity) activity).getSupportFragmentManager(), null);
        } else {
            launchCreateDocument(activity, resultLauncher, originalFileName, fileExtension, buffer, callback);
        }
    }

    /**
     * Outcome of a save request; onNoClicked means the user declined the warning, separate from
     * onFailure.
     */
    public interface FileSaveCallback {
        void onSuccess();
        void onFailure();
        void onNoClicked();
    }

    /**
     * Launch CREATE_DOCUMENT intent with proper MIME type and file-name
     *
     * @param activity               Context in which the function was called
     * @param resultLauncher         Launcher from the calling activity. This could be null if the calling activity is not registered via registerForActivityResult.
     * @param originalFileName       Name of the file we want to save ourselves
     * @param fileExtension          File extension of the file
     * @param buffer                 The bytes to be saved
     */
    public static void launchCreateDocument(@NonNull Activity activity, ActivityResultLauncher resultLauncher, @NonNull String originalFileName, @NonNull String fileExtension, byte[] buffer, FileSaveCallback callback) {
        // A null buffer or blank extension fails at once, before any picker is shown.
        if (buffer == null || StringUtils.isNullOrWhiteSpace(fileExtension)) {
            callback.onFailure();
            return;
        }
        // For example "report" with ".PDF" gives "report.PDF", while "report.pdf" with "pdf" stays
        // "report.pdf".
        String fileName = buildFileNameWithExtension(originalFileName, fileExtension);
        String mimeType = getMimeTypeForExtension(fileExtension);
        final Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_TITLE, fileName);
        // onSuccess is reported as soon as the picker is launched, before a location is chosen;
        // this method does not write buffer.
        if (resultLauncher != null) {
            resultLauncher.launch(intent);
            callback.onSuccess();
        } else {
            // Without a registered launcher the older result API is used, and the result reaches
            // the activity with request code 733.
            activity.startActivityForResult(intent, 733);
            callback.onSuccess();
        }
    }

    // --- Helper Methods ---
    @NonNull
    private static String buildFileNameWithExtension(@NonNull String fileName, @NonNull String rawExtension) {
        // A blank name yields an empty title whatever the extension.
        if (StringUtils.isNullOrWhiteSpace(fileName)) {
            return "";
        }
        if (StringUtils.isNullOrWhiteSpace(rawExtension)) {
            return fileName;
        }
        // The blank check above guarantees a first character; one leading dot is dropped, so
        // ".pdf" and "pdf" behave alike.
        final String cleanedExtension = rawExtension.charAt(0) == '.' ? rawExtension.substring(1) : rawExtension;
        String lowerFileName = fileName.toLowerCase();
        String dotLowerExt = "." + cleanedExtension.toLowerCase();

        // The match ignores case, but the original casing of name and extension is kept in the
        // result.
        if (!lowerFileName.endsWith(dotLowerExt)) {
            return fileName + "." + cleanedExtension;
        }
        return fileName;
    }

    @NonNull
    private static String getMimeTypeForExtension(@NonNull String rawExtension) {
        if (StringUtils.isNullOrWhiteSpace(rawExtension)) {
            return "*/*";
        }
        final String cleanedExtension = rawExtension.charAt(0) == '.' ? rawExtension.substring(1) : rawExtension;
        final String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(cleanedExtension.toLowerCase());
        return (mimeType == null) ? "*/*" : mimeType;
    }

    /**
     * An enum for enumerating the current needs for creating video recordings.
     */
    public enum VideoMissingHardware {
        ALL_HARDWARE_PRESENT,
        NO_CAMERA_OR_MICROPHONE,
        NO_CAMERA,
        NO_MICROPHONE
    }
}
