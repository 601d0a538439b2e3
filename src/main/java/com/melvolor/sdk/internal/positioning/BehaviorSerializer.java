/*
 * Round-trips behaviors through a String using a Gson instance with the behavior adapter
 * registered. serialize yields a JSON string literal whose content is the behavior's object text,
 * and deserialize reverses this; null maps to null both ways.
 */
package com.melvolor.sdk.internal.positioning;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class BehaviorSerializer {

    private static final BehaviorAdapter adapter = new BehaviorAdapter();
    private final Gson gson = registerAdapter(new GsonBuilder()).create();

    /**
     * Lets other Gson builders register the same shared adapter.
     */
    public static GsonBuilder registerAdapter(final GsonBuilder gsonBuilder) {
        return gsonBuilder.registerTypeAdapter(CBehavior.class, adapter);
    }

    public Class<?> getDeserializedType() {
        return CBehavior.class;
    }

    public Class<?> getSerializedType() {
        return String.class;
    }

    public Object serialize(final Object obj) {
        if (obj == null) return null;
        final CBehavior behavior = (CBehavior)obj;
        return gson.toJson(behavior);
    }

    public Object deserialize(final Object serialized) {
        if (serialized == null) return null;
        return gson.fromJson((String) serialized, CBehavior.class);
    }
}
