/*
 * Converts CNotificationCondition objects to and from JSON strings through a Gson built with one
 * shared custom type adapter. registerAdapter can also be applied to another GsonBuilder so it
 * reads and writes conditions the same way.
 */
package com.melvolor.sdk.internal.positioning;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class NotificationConditionListSerializer {

    private static final CNotificationConditionAdapter adapter = new CNotificationConditionAdapter();

    /**
     * Returns the same builder it was given, so the call can sit inside a builder chain.
     */
    public static GsonBuilder registerAdapter(GsonBuilder gsonBuilder) {
        gsonBuilder.registerTypeAdapter(CNotificationCondition.class, adapter);
        return gsonBuilder;
    }

    private final Gson gson;

    public NotificationConditionListSerializer() {
        this.gson = registerAdapter(new GsonBuilder()).create();
    }

    public Class<?> getDeserializedType() {
        return CNotificationCondition.class;
    }

    public Class<?> getSerializedType() {
        return String.class;
    }

    /**
     * Null passes through as null; any other input is cast, so a non-condition throws
     * ClassCastException.
     */
    public Object serialize(Object o) {
        if (o == null) {
            return null;
        }
        CNotificationCondition condition = (CNotificationCondition) o;
        return gson.toJson(condition);
    }

    /**
     * Null passes through as null; any input other than a String throws ClassCastException.
     */
    public Object deserialize(Object o) {
        if (o == null) {
            return null;
        }
        String serialized = (String) o;
        return gson.fromJson(serialized, CNotificationCondition.class);
    }
}
