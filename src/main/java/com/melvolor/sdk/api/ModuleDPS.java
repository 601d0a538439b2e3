/*
 * Beacon operations in blocking and callback forms: fetch the full list, or create one.
 */
package com.melvolor.sdk.api;

import com.melvolor.sdk.models.CBeacon;

import java.util.List;

public interface ModuleDPS {
    List<CBeacon> getAll();
    void create(final CBeacon parameters);
    void getAll(final Callback<List<CBeacon>> paramsCallback);
    void create(final CBeacon parameters, final Callback<Void> paramsCallback);
}
