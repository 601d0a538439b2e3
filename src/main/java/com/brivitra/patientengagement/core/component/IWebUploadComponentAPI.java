package com.brivitra.patientengagement.core.component;

import android.app.Activity;
import android.net.Uri;
import android.webkit.ValueCallback;

/**
 * An {@link IComponentAPI} the host app gives to capture files that a web page asks to upload.
 */
public interface IWebUploadComponentAPI extends IComponentAPI {

    /**
     * @return true if the host app took over the capture and will answer the callback
     */
    boolean handleCapture(Activity activity, ValueCallback<Uri[]> filePathCallback, String[] requestedFileTypes);
}
