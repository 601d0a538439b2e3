package com.melvolor.sdk.internal.api;

/**
 * Base of the API modules: holds the Retrofit service of type T that the module's calls go
 * through.
 */
public abstract class AbstractModule<T> {

    protected final T module;

    public AbstractModule(T module) {
        this.module = module;
    }
}
