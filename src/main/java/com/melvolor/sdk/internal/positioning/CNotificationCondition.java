package com.melvolor.sdk.internal.positioning;

import java.io.Serializable;

/**
 * A rule that decides whether a notification may be shown: a type from
 * CNotificationConditionFactory and the data that tests a value of type V.
 */
public abstract class CNotificationCondition<D extends CConditionData<V>, V> implements Serializable {
    private final int type;
    private final D data;

    CNotificationCondition(int type, D data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public D getData() {
        return data;
    }

    public boolean isConditionsMet(V value) {
        return data != null && data.isConditionsMet(value);
    }
}
