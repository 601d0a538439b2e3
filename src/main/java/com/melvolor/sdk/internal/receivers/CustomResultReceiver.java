/*
 * A ResultReceiver that forwards each result to a replaceable OnResultReceiver callback, falling
 * back to the base class handling when no callback is set.
 */
package com.melvolor.sdk.internal.receivers;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * 自定义的接收器
 */
public class CustomResultReceiver extends ResultReceiver {

    /**
     * Null when the single-argument constructor is used, until setResultReceiver is called.
     */
    private OnResultReceiver resultReceiver;

    public CustomResultReceiver(Handler handler) {
        super(handler);
    }

    public CustomResultReceiver(Handler handler, OnResultReceiver resultReceiver) {
        super(handler);
        this.resultReceiver = resultReceiver;
    }

    /**
     * The setter and delivery share the instance lock, so a callback cannot be swapped in the
     * middle of a delivery.
     */
    public synchronized void setResultReceiver(OnResultReceiver resultReceiver) {
        this.resultReceiver = resultReceiver;
    }

    @Override
    protected synchronized void onReceiveResult(int resultCode, Bundle resultData) {
        if (resultReceiver != null) {
            resultReceiver.onReceiveResult(resultCode, resultData);
        } else {
            super.onReceiveResult(resultCode, resultData);
        }
    }

    public interface OnResultReceiver {

        void onReceiveResult(int resultCode, Bundle resultData);

    }

}
