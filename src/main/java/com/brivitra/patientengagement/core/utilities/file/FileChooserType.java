/*
 * Lists five ways of capturing or choosing a file, and each carries an integer code, a button
 * label and a permission-error message. The integer code is used as the permission request code,
 * and fromValue maps it back to its constant. getMissingPermissions compares the permissions a
 * type needs (storage for choosers, camera for takers) with those the context already holds.
 * hasNecessaryHardware requires mounted external storage, plus any camera for the two takers.
 */
package com.brivitra.patientengagement.core.utilities.file;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.permissions.PermissionGroup;

import java.util.ArrayList;
import java.util.List;

public enum FileChooserType {

    /**
     * The codes 10 to 14 must match the cases in fromValue, so a new constant needs a matching
     * case there.
     */
    ImageTaker(10, R.string.wp_core_filechooser_takenewphoto, R.string.wp_core_permissions_photo_take_error_message),
    ImageChooser(11, R.string.wp_core_filechooser_choosephoto, R.string.wp_core_permissions_photo_select_error_message),
    VideoTaker(12, R.string.wp_core_filechooser_takenewvideo, R.string.wp_core_permissions_video_take_error_message),
    VideoChooser(13, R.string.wp_core_filechooser_choosevideo, R.string.wp_core_permissions_video_select_error_message),
    FileChooser(14, R.string.wp_core_filechooser_choosefile, R.string.wp_core_permissions_file_select_error_message);

    private final int _value;
    private final int _buttonText;
    private final int _permissionErrorMessage;

    FileChooserType(int value, int buttonText, int permissionErrorMessage) {
        _value = value;
        _buttonText = buttonText;
        _permissionErrorMessage = permissionErrorMessage;
    }

    /**
     * Any code outside 10 to 14 gives null, which callers read as a permission result that belongs
     * to no file chooser.
     */
    public static FileChooserType fromValue(int value) {
        switch(value) {
            case 10:
                return ImageTaker;
            case 11:
                return ImageChooser;
            case 12:
                return VideoTaker;
            case 13:
                return VideoChooser;
            case 14:
                return FileChooser;
            default:
                return null;
        }
    }

    public int getValue() {
        return _value;
    }

    @StringRes
    int getButtonText() {
        return _buttonText;
    }

    /**
     * The title is the same for every constant; only the message differs per type.
     */
    @StringRes
    int getPermissionErrorTitle() {
        return R.string.wp_core_permissions_error_title;
    }

    @StringRes
    int getPermissionErrorMessage() { return _permissionErrorMessage; }

    /**
     * A null context or null required list gives an empty array, which callers treat as nothing
     * missing and so proceed as though access were granted.
     */
    String[] getMissingPermissions(Context context) {
        String[] neededPermissions = getRequiredPermissions();
        List<String> missingPermissions = new ArrayList<>();
        if (context == null || neededPermissions == null) {
            return missingPermissions.toArray(new String[0]);
        }

        for (String permission : neededPermissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }

        return missingPermissions.toArray(new String[0]);
    }

    @SuppressWarnings("SimplifiableIfStatement")
    boolean hasNecessaryHardware(Context context) {
        // Choosers never touch the context, so only ImageTaker and VideoTaker need a non-null one
        // here.
        switch(this) {
            case ImageChooser:
            case VideoChooser:
            case FileChooser:
                return Environment.getExternalStorageState().equals((Environment.MEDIA_MOUNTED));
            case ImageTaker:
            case VideoTaker:
                return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY) &&
                        Environment.getExternalStorageState().equals((Environment.MEDIA_MOUNTED));
        }
        return false;
    }

    /**
     * The trailing null is reached by no current constant; getMissingPermissions guards against it
     * anyway.
     */
    private String[] getRequiredPermissions() {
        switch(this) {
            case ImageChooser:
            case VideoChooser:
            case FileChooser:
                return PermissionGroup.STORAGE.getPermissions();
            case ImageTaker:
            case VideoTaker:
                return PermissionGroup.CAMERA.getPermissions();
        }
        return null;
    }
}
