/*
 * Receives an asynchronous result through success, or its error through failure.
 */
package com.melvolor.sdk.api;

public interface Callback<T> {
    void success(T o);
    void failure(Throwable throwable);
}
