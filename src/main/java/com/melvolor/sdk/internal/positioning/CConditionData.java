/*
 * Serializable base for condition data, in which each subclass decides whether a given value
 * satisfies it.
 */
package com.melvolor.sdk.internal.positioning;

import java.io.Serializable;

public abstract class CConditionData<T> implements Serializable {
    CConditionData() {
    }

    public abstract boolean isConditionsMet(T value);
}
