package com.brivitra.patientengagement.core.utilities.file;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.permissions.PermissionUtil;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.GenericUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class FileUtil {

    /**
     * These sets decide which types pass the filters, so a type outside them is never offered. For
     * example, "image/gif" is dropped because "gif" is not listed.
     */
    private static Set<String> _imageExtensionSet = new HashSet<>(Arrays.asList("jpg", "jpeg", "png", "bmp", "tif", "tiff"));

    private static Set<String> _videoExtensionSet = new HashSet<>(Arrays.asList("mov", "mp4", "3gp", "3gpp"));
    private static Set<String> _docExtensionSet = new HashSet<>(Arrays.asList("doc", "docx", "pdf"));

    /**
     * Preference key marking that the one-time cleanup of the imageDir folder has been done.
     */
    private static String HAS_CLEARED_ORPHANED_FILES = "HAS_CLEARED_ORPHANED_FILES";

    /**
     * Must equal the authority of the app's declared FileProvider. The package name prefix keeps
     * it distinct for each app that includes this code.
     */
    public static String getMyChartAuthority(Context context) {
        return context.getPackageName() + ".epic.mychart.android.library.fileprovider";
    }

    public static void clearTempDirectories(Context context) {
        if (context == null) {
            return;
        }

        // The two top folders are kept, but everything inside them goes, including the cache
        // "shared" subfolder and the temp files from makeTempFile.
        deleteFilesInDirectory(getDirectory(context, FileType.MYCHART_EXTERNAL_TEMPORARY));
        deleteFilesInDirectory(getDirectory(context, FileType.MYCHART_INTERNAL_CACHE));
    }

    public static void clearOrphanedTempFiles(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("_sys", Context.MODE_PRIVATE);
        // Runs once per install, because the flag in the "_sys" preferences is set only after the
        // folder has been deleted.
        if (sharedPreferences.getBoolean(HAS_CLEARED_ORPHANED_FILES, false) == false) {
            // getDir creates the folder if it does not exist, so it is deleted afterwards rather
            // than left behind empty.
            File file = context.getDir("imageDir", Context.MODE_PRIVATE);
            deleteDirectory(file, true);
            file.delete();

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(HAS_CLEARED_ORPHANED_FILES, true);
            editor.apply();
        }
    }

    private static void deleteFilesInDirectory(File file) {
        deleteDirectory(file, false);
    }

    /**
     * Children are deleted before their folder because File.delete fails on a non-empty directory.
     * listFiles returns null on an I/O error, and that folder is then left as is.
     */
    private static void deleteDirectory(File file, boolean deleteParent) {
        if (file == null) {
            return;
        }

        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    deleteDirectory(child, true);
                }
            }
        }

        if (deleteParent) {
            file.delete();
        }
    }

    public static File getDirectory(Context context, FileType fileType) {
        File file = fileType.getPath(context);
        // mkdir creates only the last path segment and its result is ignored, so the returned
        // folder may not exist if its parent is missing.
        file.mkdir();
        return file;
    }

    /**
     * Get a File with the given name inside the directory for the given FileType.
     * The directory is created if it does not exist yet.
     */
    public static File getFilePath(Context context, FileType fileType, String name) {
        File dir = getDirectory(context, fileType);

        return new File(dir, name);
    }

    /**
     * Create and show the file chooser dialog if the user's device has the necessary hardware to fulfill fileChooserTypes
     * @param fragment the fragment which is currently displayed and in foreground
     * @param fileChooserTypes the unique set of FileChooserType objects that we want to produce options for.
     */
    public static <T extends Fragment & FileChooserTypeSelectionListener> void getFileChooserTypeSelectionForFragment(T fragment,
                                                                                               Set<FileChooserType> fileChooserTypes) {
        Context context = fragment.getContext();
        if (context == null) {
            return;
        }
        // Types without the needed hardware are removed from the caller's own set, so the set must
        // be mutable and is changed after the call.
        Iterator<FileChooserType> iter = fileChooserTypes.iterator();
        while(iter.hasNext()) {
            FileChooserType fileChooserType = iter.next();
            //If we don't have the hardware requirements to show this option, no use showing it to the user.
            if (!fileChooserType.hasNecessaryHardware(context)) {
                iter.remove();
            }
        }

        if (fileChooserTypes.size() < 1) {
            return; //Without any options, this method call is moot
        }
        else if(fileChooserTypes.size() == 1) {
            //If we only have one option, no need to show a dialog, just go with that option
            checkForPermissionsForFragment(fragment, fileChooserTypes.toArray(new FileChooserType[0])[0]);
        } else {
            FragmentManager fm = fragment.getFragmentManager();
            if (fm == null) {
                return;
            }
            // With two or more options the user picks one in a dialog, and the fragment is passed
            // in to receive that choice.
            FileChooserTypeSelectionDialogFragment dialogFragment =
                    FileChooserTypeSelectionDialogFragment.newInstance(fileChooserTypes, fragment);
            dialogFragment.show(fm, null);
        }

    }

    /**
     * Create and show the file chooser dialog if the user's device has the necessary hardware to fulfill fileChooserTypes
     *
     * @param fileChooserTypes the unique set of FileChooserType objects that we want to produce options for.
     */
    public static <T extends FragmentActivity & FileChooserTypeSelectionListener>
        void getFileChooserTypeSelectionForActivity(T activity, Set<FileChooserType> fileChooserTypes) {
        // Removes unsupported types from the caller's set, as in the fragment variant.
        Iterator<FileChooserType> iter = fileChooserTypes.iterator();
        while(iter.hasNext()) {
            FileChooserType fileChooserType = iter.next();
            //If we don't have the hardware requirements to show this option, no use showing it to the user.
            if (!fileChooserType.hasNecessaryHardware(activity)) {
                iter.remove();
            }
        }

        if (fileChooserTypes.size() < 1) {
            return; //Without any options, this method call is moot
        }
        else if(fileChooserTypes.size() == 1) {
            //If we only have one option, no need to show a dialog, just go with that option
            checkForPermissionsForActivity(activity, fileChooserTypes.toArray(new FileChooserType[0])[0]);
        } else {
            FragmentManager fm = activity.getSupportFragmentManager();
            if (fm == null) {
                return;
            }
            FileChooserTypeSelectionDialogFragment dialogFragment =
                    FileChooserTypeSelectionDialogFragment.newInstance(fileChooserTypes);
            dialogFragment.show(fm, null);
        }
    }

    /**
     * Creates a set of FileChooserType's that represent all valid forms of writing to the file system that are allowed
     * via the passed in array of MIME types. An empty array or a blank first entry allows every type.
     * @param allowedMIMETypes MIME Type strings, wildcards (where the file extension would be) are allowed
     * @return a set of FileChooserType's that are valid based on the MIME Types passed in
     */
    @NonNull public static Set<FileChooserType> fileChooserTypesForAllowedMIMETypes(@NonNull String[] allowedMIMETypes) {
        Set<FileChooserType> retval = new HashSet<>();

        // Only the first entry is checked for blankness, so {"", "pdf"} still counts as a wildcard
        // and enables every type.
        boolean wildcard = allowedMIMETypes.length == 0 || StringUtils.isNullOrWhiteSpace(allowedMIMETypes[0]);

        // For example, {"image/jpeg"} adds only the two image types, and {"pdf"} adds only
        // FileChooser.
        if (wildcard || getImageTypes(allowedMIMETypes).length > 0) {
            retval.add(FileChooserType.ImageTaker);
            retval.add(FileChooserType.ImageChooser);
        }

        if (wildcard || getVideoTypes(allowedMIMETypes).length > 0) {
            retval.add(FileChooserType.VideoTaker);
            retval.add(FileChooserType.VideoChooser);
        }
        if (wildcard || containsFileTypes(allowedMIMETypes)) {
            retval.add(FileChooserType.FileChooser);
        }

        return retval;
    }

    /**
     * Should be called when the permissions requested for a file chooser type are returned to a Fragment.
     *
     * If all permissions were granted, the fragment is told which type was chosen. Otherwise the
     * selection is canceled, and a dialog pointing to the app settings is shown when a permission
     * was permanently denied.
     *
     * @param requestCode is used to uniquely identify this permission request
     * @param permissions name as declared in the manifest for the related permission.
     * @param grantResults given to us by the user.
     * @param fragment which needs to request the file chooser operations.
     * @param userContext the user context
     */
    public static <T extends Fragment & FileChooserTypeSelectionListener>
        void onRequestPermissionsResultForFragment(int requestCode, @NonNull String[] permissions,
                                                @NonNull int[] grantResults, T fragment, UserContext userContext) {
        // The request code is the FileChooserType value passed in checkForPermissionsForFragment,
        // so an unknown code means the result belongs to some other request.
        FileChooserType type = FileChooserType.fromValue(requestCode);
        if (type == null) {
            return;  //This dialog was not requesting permissions
        }
        //If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0) {
            boolean allGranted = true;
            boolean somePermanentlyDenied = false;
            for (int i = 0; i < grantResults.length; ++i) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;

                    //These flags can be used to figure way to properly communicate to the user exactly what they just did wrong
                    //The simplest thing to do though is message that they either changed their mind about the file chooser
                    //or they need to grant the app the permissions.
                    if (!fragment.shouldShowRequestPermissionRationale(permissions[i])) {
                        somePermanentlyDenied = true;
                    }
                }
            }

            // A permanent denial takes priority. The settings dialog is shown and the selection is
            // still reported as canceled, so onUserChoseType is never called in this case.
            if (somePermanentlyDenied) {
                Context context = fragment.getContext();
                FragmentManager fragmentManager = fragment.getFragmentManager();
                if (context != null && fragmentManager != null) {
                    DialogFragment dialog = getSettingsDialog(context, userContext, type);
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    ft.add(dialog, null);
                    // Permission results can arrive after the fragment's state was saved, and at
                    // that point a plain commit would throw an IllegalStateException.
                    ft.commitAllowingStateLoss();
                }
                fragment.onUserCanceledTypeSelection();
            } else if (allGranted) {
                fragment.onUserChoseType(type);
            } else {
                fragment.onUserCanceledTypeSelection();
            }

        } else {
            // User cancelled.
            fragment.onUserCanceledTypeSelection();
        }
    }

    /**
     * Should be called when the permissions requested for a file chooser type are returned to an Activity.
     *
     * If all permissions were granted, the activity is told which type was chosen. Otherwise the
     * selection is canceled, and a dialog pointing to the app settings is shown when a permission
     * was permanently denied.
     *
     * @param requestCode is used to uniquely identify this permission request
     * @param permissions name as declared in the manifest for the related permission.
     * @param grantResults given to us by the user.
     * @param activity which needs to request the file chooser operations.
     * @param userContext the user context
     */
    public static <T extends FragmentActivity & FileChooserTypeSelectionListener>
        void onRequestPermissionsResultForActivity(int requestCode, @NonNull String[] permissions,
                                                @NonNull int[] grantResults, T activity, UserContext userContext) {
        // Same mapping as the fragment variant: the request code is the FileChooserType value from
        // checkForPermissionsForActivity.
        FileChooserType type = FileChooserType.fromValue(requestCode);
        if (type == null) {
            return;  //This dialog was not requesting permissions
        }

        //If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0) {
            boolean allGranted = true;
            boolean somePermanentlyDenied = false;
            for (int i = 0; i < grantResults.length; ++i) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;

                    //These flags can be used to figure way to properly communicate to the user exactly what they just did wrong
                    //The simplest thing to do though is message that they either changed their mind about the file chooser
                    //or they need to grant the app the permissions.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                        somePermanentlyDenied = true;
                    }
                }
            }

            if (somePermanentlyDenied) {
                FragmentManager fm = activity.getSupportFragmentManager();
                DialogFragment dialog = getSettingsDialog(activity, userContext, type);
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(dialog, null);
                // Allows state loss for the same reason as the fragment variant, since results may
                // arrive after the activity saved its state.
                ft.commitAllowingStateLoss();
                activity.onUserCanceledTypeSelection();
            } else if (allGranted) {
                activity.onUserChoseType(type);
            } else {
                activity.onUserCanceledTypeSelection();
            }

        } else {
            // User cancelled.
            activity.onUserCanceledTypeSelection();
        }
    }

    @Nullable
    public static Uri makeTempImageFile(Context context) {
        return makeTempFile(context, ".jpg");
    }

    @Nullable
    public static Uri makeTempVideoFile(Context context) {
        return makeTempFile(context, ".mp4");
    }

    /**
     * Creates a temporary file using the timestamp as a filename, and returns a URI
     * in the application's sandboxed file system
     * @param context - In order to grab the cache directory
     * @param suffix - The suffix of the file you want to create
     * @return The URI of a temp file, or null if it could not be created. Can be used with intents.
     */
    @Nullable
    public static Uri makeTempFile(Context context, String suffix) {
        String timeStamp = String.valueOf(System.currentTimeMillis());
        // getDirectory creates only the last folder level, and the mkdirs below covers the case
        // where that did not happen.
        File sharedDirectory = getDirectory(context, FileType.MYCHART_INTERNAL_CACHE_SHARED);

        if (!sharedDirectory.exists()) {
            if (!sharedDirectory.mkdirs()) {
                return null;
            }
        }

        File retFile;
        try {
            // createTempFile appends random characters to the timestamp prefix, so two calls in
            // the same millisecond still get distinct files. The millisecond string also meets the
            // three character minimum for the prefix.
            retFile = File.createTempFile(timeStamp, suffix, sharedDirectory);
            retFile.deleteOnExit();
        } catch (IOException e) {
            return null;
        }

        // The authority must match a FileProvider declared for the app whose paths include the
        // cache "shared" folder, otherwise getUriForFile throws IllegalArgumentException.
        return androidx.core.content.FileProvider.getUriForFile(context, getMyChartAuthority(context), retFile);
    }

    /**
     * Should be called before launching the intent to get a single picture from the device's
     * camera service.
     *
     * @param fileLocation a filePath is required to store the picture that is about to be captured.
     */
    public static Intent getImageTakerIntent(Uri fileLocation) {
        // Without EXTRA_OUTPUT the camera app returns only a small thumbnail in the result, not
        // the full image file.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // pass in the file that we want the picture to be stored in.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileLocation);

        return intent;
    }

    /**
     * Should be called before launching the intent to get a single picture from the device's
     * file storage. With no types given, any image can be picked.
     */
    public static Intent getImageChooserIntent(String... allowedMIMETypes) {
        String[] mimeTypes = getImageTypes(allowedMIMETypes);

        // If it is not a wildcard and we don't have anything to filter with, we might as well put the general image filter
        if (allowedMIMETypes.length > 0 && mimeTypes.length == 0) {
            mimeTypes = getImageTypes(_imageExtensionSet.toArray(new String[0]));
        }

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        if (mimeTypes.length > 0) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        }

        intent.setType("image/*");
        intent.putExtra("android.intent.extra.LOCAL_ONLY", false);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        return intent;
    }

    /**
     * Should be called before launching the intent to get a single video from the device's
     * video recording service.
     *
     * @param fileLocation the location of the temporary file that we have created so that our
     *                     video can be stored there.
     */
    public static Intent getVideoTakerIntent(Uri fileLocation) {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

        // A quality of 0 requests low quality capture, and 1 would request high quality.
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileLocation);

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        return intent;
    }

    /**
     * Should be called before launching the intent to get a single video from the device's
     * file storage.
     *
     * @param allowedMIMETypes the list of MIME formatted type Strings we will (should) filter the video options by
     */
    public static Intent getVideoChooserIntent(String[] allowedMIMETypes) {
        String[] videoTypes = getVideoTypes(allowedMIMETypes);

        // If it is not a wildcard and we don't have anything to filter with, we might as well put the general video filter
        if (allowedMIMETypes.length > 0 && videoTypes.length == 0) {
            videoTypes = getVideoTypes(_videoExtensionSet.toArray(new String[0]));
        }

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        if (videoTypes.length > 0) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, videoTypes);
        }

        intent.setType("video/*");
        intent.putExtra("android.intent.extra.LOCAL_ONLY", true);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        return intent;
    }

    /**
     * Should be called before launching the intent to get a single file from the device's
     * file storage.
     */
    public static Intent getFileChooserIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intent.putExtra("android.intent.extra.LOCAL_ONLY", true);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    /**
     * Writes an array of bytes to the given ParcelFileDescriptor.
     *
     * @param file where the data will be written.
     * @param imageData the image data.
     */
    public static void writeDataToFile(ParcelFileDescriptor file, byte[] imageData) {
        // Null or empty data leaves the descriptor untouched. Write errors are swallowed, so
        // callers cannot tell whether anything was written.
        if (file == null || imageData == null || imageData.length == 0) {
            return;
        }

        FileOutputStream outputStream = null;

        try {
            outputStream = new FileOutputStream(file.getFileDescriptor());
            outputStream.write(imageData);
            outputStream.flush();
        } catch (IOException e) {
            /* do nothing. should not crash. */
        } finally {
            GenericUtil.closeCloseable(outputStream);
        }
    }

    static <T extends Fragment & FileChooserTypeSelectionListener> void checkForPermissionsForFragment(T fragment, FileChooserType type) {
        // When nothing is missing the choice is reported at once with no request. A null context
        // also yields no missing permissions.
        String[] missingPermissions = type.getMissingPermissions(fragment.getContext());
        if (missingPermissions.length == 0) {
            fragment.onUserChoseType(type);
        } else {
            // The type value becomes the request code, which onRequestPermissionsResultForFragment
            // maps back with FileChooserType.fromValue.
            PermissionUtil.Companion.requestPermissionForFragment(fragment, missingPermissions, type.getValue());
        }
    }
    static <T extends FragmentActivity &FileChooserTypeSelectionListener> void checkForPermissionsForActivity(T activity, FileChooserType type) {
        String[] missingPermissions = type.getMissingPermissions(activity);
        if (missingPermissions.length == 0) {
            activity.onUserChoseType(type);
        } else {
            // The type value becomes the request code, which onRequestPermissionsResultForActivity
            // maps back with FileChooserType.fromValue.
            PermissionUtil.Companion.requestPermissionForActivity(activity, missingPermissions, type.getValue());
        }
    }

    /**
     * Filters the MIME Types stored in fileFilter, so that only ones pertaining to Images will be returned.
     * In theory, if any of fileFilter are valid image MIME types or are recognized extensions of an image file,
     * then they will be described in the return value. This search is case insensitive.
     * @param fileFilter an array of MIME Types
     * @return an array of MIME Types, the type of each being an image
     */
    @NonNull private static String[] getImageTypes(String[] fileFilter) {
        List<String> retval = new ArrayList<>();
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        for (String mimeType : fileFilter) {
            // Dots are stripped and each entry is split on commas, so ".PNG,.jpg" yields "PNG" and
            // "jpg".
            for (String extensionType : mimeType.replaceAll("\\.","").split(",")) {
                if (extensionType.equals("image/*")) {
                    retval.add(extensionType);
                } else {
                    String extensionMimeType = extensionType;
                    // A known MIME type is turned into its extension and back, so "image/jpeg"
                    // becomes "jpg" and is added as "image/jpeg". A bare extension such as "PNG"
                    // is lowercased and added as "image/png".
                    if (mimeTypeMap.hasMimeType(extensionMimeType)) {
                        extensionType = mimeTypeMap.getExtensionFromMimeType(extensionMimeType);
                    }
                    if (extensionType != null) {
                        extensionMimeType = extensionType.toLowerCase().trim();
                        if (_imageExtensionSet.contains(extensionMimeType)) {
                            retval.add(mimeTypeMap.getMimeTypeFromExtension(extensionMimeType));
                        }
                    }
                }
            }
        }
        return retval.toArray(new String[0]);
    }

    /**
     * Filters the MIME Types stored in fileFilter, so that only ones pertaining to video will be returned.
     * In theory, if any of fileFilter are valid video MIME types or are recognized extensions of a video file,
     * then they will be described in the return value. This search is case insensitive.
     * @param fileFilter an array of MIME Types
     * @return an array of MIME Types, the type of each being a video
     */
    @NonNull
    private static String[] getVideoTypes(String[] fileFilter) {
        List<String> retval = new ArrayList<>();
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        for (String mimeType : fileFilter) {
            for (String extensionType : mimeType.replaceAll("\\.","").split(",")) {
                if (extensionType.equals("video/*")) {
                    retval.add(extensionType);
                } else {
                    String extensionMimeType = extensionType;
                    // Same conversion as in getImageTypes. For example, ".MP4" becomes "mp4" and
                    // is added as "video/mp4".
                    if (mimeTypeMap.hasMimeType(extensionMimeType)) {
                        extensionType = mimeTypeMap.getExtensionFromMimeType(extensionMimeType);
                    }
                    if (extensionType != null) {
                        extensionMimeType = extensionType.toLowerCase().trim();
                        if (_videoExtensionSet.contains(extensionMimeType)) {
                            retval.add(mimeTypeMap.getMimeTypeFromExtension(extensionMimeType));
                        }
                    }
                }
            }
        }
        return retval.toArray(new String[0]);
    }

    /**
     * Searches through the allowedMIMETypes passed in and determines if any are of a valid file type.
     * Found types are described in the _docExtensionSet, and are case insensitive.
     * @param allowedMIMETypes an array of MIME Types
     * @return true if at least one of allowedMIMETypes' elements are a valid file type, false otherwise
     */
    private static boolean containsFileTypes(@NonNull String[] allowedMIMETypes) {
        for (String mimeType : allowedMIMETypes) {
            // Only bare extensions match here, so "pdf" or ".DOCX" count, while a MIME string such
            // as "application/pdf" does not.
            for (String extensionType : mimeType.replaceAll("\\.","").split(",")) {
                extensionType = extensionType.toLowerCase().trim();
                if (_docExtensionSet.contains(extensionType)) {
                    return true;
                }
            }
        }
        return false;
    }

    @NonNull
    private static DialogFragment getSettingsDialog(final Context context, UserContext userContext, FileChooserType type) {
        // The title is the same for all types, while the message is specific to the chooser type
        // that was refused.
        String dialogTitle = context.getString(type.getPermissionErrorTitle());
        String dialogMessage = context.getString(type.getPermissionErrorMessage());
        String buttonText1 = context.getString(R.string.wp_core_permissions_set_permissions_button);
        String buttonText2 = context.getString(R.string.wp_core_permissions_nevermind_button);

        AlertUtil.AlertDialogFragment dialog = AlertUtil.makeAlertFragment(context, userContext, dialogTitle, dialogMessage, true);
        DialogInterface.OnClickListener listener1 = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                launchSettingsApp(context);
            }
        };
        dialog.addPositiveButton(buttonText1, listener1);
        dialog.addNegativeButton(buttonText2, null);
        return dialog;
    }

    /**
     * Opens this app's details page in system settings, where a permanently denied permission can
     * be turned back on.
     */
    private static void launchSettingsApp(Context context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

        // package:xxx where xxx is the Android package name of our app.
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(intent);
    }


    /**
     * After a permission request completes, exactly one of these is called. Neither is called when
     * no type has the needed hardware.
     */
    public interface FileChooserTypeSelectionListener {
        void onUserChoseType(FileChooserType fileChooserType);
        void onUserCanceledTypeSelection();
    }

    /**
     * Each constant resolves its folder from the given context, and getDirectory creates the
     * folder on demand.
     */
    public enum FileType {
        /** MyChart file folder on external storage.
         *  To get a file in it use {@link FileUtil#getFilePath }
         */
        MYCHART_EXTERNAL_PERMANENT {
            public File getPath(Context context) {
                return new File(context.getExternalFilesDir(null), "mychartperm");
            }
        },

        /** MyChart temporary folder on external storage.
         *  To get a file in it use {@link FileUtil#getFilePath }
         */
        MYCHART_EXTERNAL_TEMPORARY {
            public File getPath(Context context) {
                return new File(context.getExternalFilesDir(null), "mycharttemp");
            }
        },

        /** MyChart file folder on internal storage.
         *  To get a file in it use {@link FileUtil#getFilePath }
         */
        MYCHART_INTERNAL_PERMANENT {
            public File getPath(Context context) {
                return context.getFilesDir();
            }
        },

        /** MyChart folder used by Android.
         *  This is not user visible, but can be used to store images as opposed to internal storage
         *  Corresponds to Context#getCacheDir()
         */
        MYCHART_INTERNAL_CACHE {
            public File getPath(Context context) {
                return context.getCacheDir();
            }
        },

        /** MyChart sub-folder in the Android cache folder.
         *  This is not user visible, but can be used to store images as opposed to internal storage
         *  Corresponds to Context#getCacheDir() + "shared"
         */
        MYCHART_INTERNAL_CACHE_SHARED {
            public File getPath(Context context) {
                return new File(context.getCacheDir(), "shared");
            }
        },
        ;

        /**
         * @param context in order to grab various folder locations
         * @return The correct files location set up by this enum
         */
        public abstract File getPath(Context context);
    }
}
