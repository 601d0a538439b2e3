package com.brivitra.patientengagement.core.mychartweb;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IWebUploadComponentAPI;
import com.brivitra.patientengagement.core.permissions.PermissionGroup;
import com.brivitra.patientengagement.core.permissions.PermissionUtil;
import com.brivitra.patientengagement.core.permissions.WebkitPermissionRequestHandler;
import com.brivitra.patientengagement.core.utilities.LocationUtil;
import com.brivitra.patientengagement.core.utilities.file.FileChooserType;
import com.brivitra.patientengagement.core.utilities.file.FileUtil;

import java.util.Set;

/**
 * Class to set up WebChromeClient inside of any fragment level webview.  
 *
 * @param <WebFragment> the type of fragment hosting the webview, must derive from {@link Fragment} and implement {@link FileUtil.FileChooserTypeSelectionListener}
 */
public class MyChartChromeClient<WebFragment extends Fragment & FileUtil.FileChooserTypeSelectionListener> extends WebChromeClient {

    private final WebFragment _webFragment;
    /**
     * The page's pending file input answer. WebView expects exactly one onReceiveValue call per
     * chooser, so it is cleared right after being answered in onFileReceived or cancelUpload. A
     * new chooser request overwrites it.
     */
    private ValueCallback<Uri[]> _uploadFilePathCallback;
    private final MyChartChromeClient<WebFragment>.GeolocationPermissions _geolocationPermissions; 
    /**
     * Target file for the last camera capture. onFileReceived hands this URI back for the taker
     * types instead of reading the result intent.
     */
    private Uri _tempMediaUri;
    private String[] _requestedFileTypes;

    private WebkitPermissionRequestHandler webkitPermissionInstance; 

    /**
     * One launcher serves every webkit permission request. Its result goes to whichever handler
     * onPermissionRequest stored last.
     */
    private ActivityResultLauncher<String[]> resultLauncher ;

    /**
     * This represents all of the logic needed to support Geolocation webview permissions 
     */
    private class GeolocationPermissions {
        private String _origin = null;
        private android.webkit.GeolocationPermissions.Callback _callback = null;
        /**
         * Wall-clock milliseconds of the last system prompt. 0 means no prompt has been shown yet.
         */
        private long _lastRequestTimeStamp = 0;
        private ActivityResultLauncher<String[]> _requestPermissionLauncher;

        GeolocationPermissions() {
            if (null!=_webFragment && _webFragment.getActivity()!=null
                    && !_webFragment.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) { // The permission launcher can only be registered before the fragment is started
                _requestPermissionLauncher = _webFragment.registerForActivityResult(
                        new ActivityResultContracts.RequestMultiplePermissions(), isGranted -> {
                            // Handle Location permission result
                            if (_origin != null && _callback != null) {
                                Context context = _webFragment.getContext();
                                boolean hasAccess = context != null && LocationUtil.isLocationEnabled(context) && PermissionUtil.areAllPermissionsGranted(isGranted);
                                // Retain is false, so WebView does not remember the answer and
                                // asks again on the next request. Granted permissions with
                                // location services switched off still answer false.
                                _callback.invoke(_origin, hasAccess, false);
                            }
                        });
            }
        }
    }

    /**
     * Both launchers are registered here, and registerForActivityResult is only allowed before the
     * fragment is started. This client therefore has to be created during the fragment's setup,
     * before onStart.
     */
    public MyChartChromeClient(WebFragment webFragment) {
        super();
        _webFragment = webFragment;
        _geolocationPermissions = new MyChartChromeClient<WebFragment>.GeolocationPermissions();
        resultLauncher =  _webFragment.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), isGranted -> {
            if (null!= webkitPermissionInstance){
                webkitPermissionInstance.handleResult();
            }
        });
    }


    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, android.webkit.GeolocationPermissions.Callback callback) {
        if (_webFragment == null || _webFragment.getContext() == null || _geolocationPermissions._requestPermissionLauncher == null) {
            return;
        }

        // Requests arriving within a short time of the last request are denied
        // right away unless the location permission has been granted.

        // Were the permissions already requested recently?
        boolean hasRequestedPermissionRecently = _geolocationPermissions._lastRequestTimeStamp!=0 && 
              ((System.currentTimeMillis() - _geolocationPermissions._lastRequestTimeStamp) < 3000);

        // Does the user currently have permission to use client Geolocation?
        boolean userHasGeoLocationPermission = ContextCompat.checkSelfPermission(_webFragment.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        // If the user has recently answered this request ensure the permission lines-up with the users last answer
        if (hasRequestedPermissionRecently && !userHasGeoLocationPermission) {
            // For example, a prompt at t=10000 ms followed by a request at t=12500 ms falls inside
            // the 3000 ms window. It is denied here without showing the system dialog again, so a
            // page that retries after a denial cannot loop the prompt.
            callback.invoke(origin, false, false );
            return;
        }

        // Store call back for later after permissions have been enabled
        _geolocationPermissions._lastRequestTimeStamp = System.currentTimeMillis();
        // Only one origin and callback are kept. A later request overwrites them, so the launcher
        // result answers only the latest one.
        _geolocationPermissions._origin = origin;
        _geolocationPermissions._callback = callback;
        PermissionUtil.Companion.requestPermission(_webFragment.getContext(), PermissionGroup.LOCATION, _geolocationPermissions._requestPermissionLauncher);
    }

    @Override
    public void onPermissionRequest(PermissionRequest permissionRequest){
        if (null != _webFragment && null!=_webFragment.getActivity() && _webFragment.getActivity() instanceof AppCompatActivity){
            // This replaces any earlier handler. A result still outstanding for an older request
            // is reported to the newest handler only.
            this.webkitPermissionInstance = PermissionUtil.handleWebkitPermissionRequest((AppCompatActivity) _webFragment.getActivity(), permissionRequest, resultLauncher);
        }
    }

    /**
     * The web fragment is incapable of launching the needed activities to handle
     * the file upload, so instead we store all the needed values and notify our listener
     * to trigger the desired activity. The listener will callback to
     * the proper handling function, onFileReceived, when the activity finishes.
     */
    @Override
    public boolean onShowFileChooser (WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        if (_webFragment.getContext() == null)
            return false; //Shouldnt be ever null, but if it is, just fail so that the click does nothing

        // Stored before any early return so that cancelUpload and onFileReceived have something to
        // answer.
        _uploadFilePathCallback = filePathCallback;
        _requestedFileTypes = fileChooserParams.getAcceptTypes();
        if (null == _requestedFileTypes) {
            // Without the accepted MIME types no file chooser options can be offered, so drop the callback and decline
            _uploadFilePathCallback = null;

            // Returning false tells WebView no chooser was shown, and WebView does not wait for
            // this callback.
            return false;
        }

        // Handle capturing in the scenario where UI action capture is desired so that we don't want to show a file picker.
        IWebUploadComponentAPI webUploadBridge = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.WebUploadBridging, IWebUploadComponentAPI.class);
        if (webUploadBridge!=null) {
            // The bridge receives the callback itself. When it reports true, it owns answering it.
            boolean handledCapture = webUploadBridge.handleCapture(_webFragment.getActivity(), _uploadFilePathCallback, _requestedFileTypes);
            if (handledCapture) {
                return true;
            }
        }

        Set<FileChooserType> types = FileUtil.fileChooserTypesForAllowedMIMETypes(_requestedFileTypes);

        //Ask the fragment to notify its listener to handle the type selection from its options
        FileUtil.getFileChooserTypeSelectionForFragment(_webFragment, types);

        // Returning true promises an answer later, through onFileUploadActivityFinished or
        // cancelUpload.
        return true;
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        // Returning true stops WebView from showing its own dialog for beforeunload.
        result.confirm(); //Prevent dialog from interrupting page load
        return true;
    }

    /**
     * Formats an Intent which will handle file uploading in response to the webview's file request
     * @param fileChooserType The type of file chosen from the upload options menu shown through #onShowFileChooser
     * @return An Intent which will handle the file chosen, or null if none could be made
     */
    public Intent getUploadIntent(FileChooserType fileChooserType) {
        Context context = _webFragment.getContext();
        if (context == null)
            return null; //Shouldnt be ever null, but if it is, just fail so that the click does nothing

        switch (fileChooserType) {
            case ImageChooser:
                return FileUtil.getImageChooserIntent(_requestedFileTypes); //Just a simple image chooser intent

            case ImageTaker:
                // Kept in a field because the taker result is matched back to this URI in
                // onFileReceived.
                _tempMediaUri = FileUtil.makeTempImageFile(context); //For taking a picture, we need a temp file to start
                if (_tempMediaUri != null) {
                    return FileUtil.getImageTakerIntent(_tempMediaUri); //Formatted target file
                } else {
                    cancelUpload(); //Notify the filepathcallback that the upload has canceled
                    return null; //This taker requires the media file above to be non-null
                }

            case VideoChooser:
                return FileUtil.getVideoChooserIntent(_requestedFileTypes); //Just a simple video chooser intent

            case VideoTaker:
                _tempMediaUri = FileUtil.makeTempVideoFile(context); //For taking a video, we need a temp file to start
                if (_tempMediaUri != null) {
                    return FileUtil.getVideoTakerIntent(_tempMediaUri); //Formatted target file
                } else {
                    cancelUpload(); //Notify the filepathcallback that the upload has canceled
                    return null; //This taker requires the media file above to be non-null
                }

            case FileChooser:
                return FileUtil.getFileChooserIntent();
        }
        return null;
    }

    /**
     * Based on whether the user backs out or completes their selection,
     * we notify the filePathCallback accordingly.
     * @param result Data containing the chosen file locator
     * @param fileChooserType The file source chosen from the upload options menu shown through #onShowFileChooser and retrieved through #getUploadIntent
     */
    public void onFileUploadActivityFinished (ActivityResult result, @Nullable FileChooserType fileChooserType) {
        // Any result other than RESULT_OK, or a missing type, cancels the upload, so the page's
        // callback is still answered.
        if (result.getResultCode() == Activity.RESULT_OK && fileChooserType!=null) {
            onFileReceived(fileChooserType, result.getData());
        }
        else {
            cancelUpload();
        }
    }

    /**
     * If the user completed their file selection, we now populate the
     * filePathCallback accordingly.
     * @param type The file source chosen from the upload options menu shown through #onShowFileChooser
     * @param fileLocator Data containing the chosen file locator
     */
    void onFileReceived(FileChooserType type, Intent fileLocator) {
        Uri retVal = null;

        // Reached when the callback was already answered or never set, for example after
        // cancelUpload.
        if (_uploadFilePathCallback == null) {
            Toast.makeText(_webFragment.getContext(), R.string.wp_core_filechooser_attachmenterror, Toast.LENGTH_SHORT).show();
            return;
        }

        // Taker results ignore fileLocator entirely and rely on the temp URI from getUploadIntent.
        if (type == FileChooserType.ImageTaker || type == FileChooserType.VideoTaker) 
            retVal = _tempMediaUri; //When taking media, use the temp uri used to create the target file
        else if (fileLocator != null)
            retVal = fileLocator.getData(); //The uri of the chosen file

        if (retVal != null) {
            _uploadFilePathCallback.onReceiveValue(new Uri[] { retVal }); //Use as single item array
        } else {
            // An empty array, rather than null, is how the page learns the selection was
            // cancelled.
            _uploadFilePathCallback.onReceiveValue(new Uri[] { }); //Notify the callback that we're canceling
        }

        // Cleared so a second result for the same chooser cannot answer the callback twice.
        // _tempMediaUri is left as is.
        _uploadFilePathCallback = null;
        _requestedFileTypes = null;
    }

    /**
     * If the user cancels a file-choice of any sort, this tells the filepath callback
     */
    public void cancelUpload() {
        // The null check makes repeated cancels do nothing beyond clearing the requested types.
        if (_uploadFilePathCallback != null) {
            _uploadFilePathCallback.onReceiveValue(new Uri[] { });
            _uploadFilePathCallback = null;
        }

        _requestedFileTypes = null;
    }
}
