package com.melvolor.sdk.internal.positioning;

import java.io.Serializable;

/**
 * What a beacon notification does when tapped: a type from CBehaviorFactory and its payload.
 */
public abstract class CBehavior<T> implements Serializable {
    private final int type;
    private final T data;

    CBehavior(int type) {
        this(type, null);
    }

    CBehavior(int type, T data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public T getData() {
        return data;
    }
}
