/*
 * Callback that receives a single value of type T through onGet.
 */
package com.melvolor.sdk.internal.ui.fragments;

public interface ConditionCallback<T> {
    void onGet(T param);
}
