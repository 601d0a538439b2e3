/*
 * A single process-wide instance holds a map of extra header fields, and readers only ever get a
 * copy of it.
 */
package com.brivitra.patientengagement.core.mychartweb;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The extra HTTP header fields sent with every MyChart web page the app loads.
 */
public final class HttpHeaderFieldsManager {
    private static final HttpHeaderFieldsManager INSTANCE = new HttpHeaderFieldsManager();

    private final Map<String, String> _headerFields = new HashMap<>();

    private HttpHeaderFieldsManager() {
    }

    @NonNull
    public static HttpHeaderFieldsManager getInstance() {
        return INSTANCE;
    }

    @NonNull
    public synchronized Map<String, String> getAllHttpHeaderFields() {
        // Copies the map under the instance lock and wraps the copy as unmodifiable. Callers can
        // then iterate it safely while the stored map changes, but can't alter it.
        return Collections.unmodifiableMap(new HashMap<>(_headerFields));
    }
}
