/*
 * Converts behaviors to and from JSON for Gson. Each behavior is wrapped as a string that holds a
 * JSON object with a type code and, for every type except current location, a data payload. When
 * reading, the factory picks the payload class from the type code.
 */
package com.melvolor.sdk.internal.positioning;

import android.text.TextUtils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

class BehaviorAdapter implements JsonDeserializer<CBehavior>, JsonSerializer<CBehavior> {

    private static final String EXTRA_TYPE = "type";
    private static final String EXTRA_DATA = "data";

    private final JsonParser parser = new JsonParser();

    @Override
    public CBehavior deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
        final JsonObject jsonObject;

        // Accepts both the string-wrapped form written by serialize and a plain JSON object; an
        // empty string yields null.
        if (json.isJsonPrimitive()) {
            if(json.isJsonNull() || TextUtils.isEmpty(json.getAsString())) return null;
            final JsonElement element = parser.parse(json.getAsString());
            jsonObject = element.getAsJsonObject();
        } else {
            jsonObject = json.getAsJsonObject();
        }

        final int type = jsonObject.get(EXTRA_TYPE).getAsInt();
        // The current-location type carries no data, so the factory receives null.
        final Object data = type != CBehaviorFactory.TYPE_CURRENT_LOCATION ? context.deserialize(jsonObject.get(EXTRA_DATA), CBehaviorFactory.getDataType(type)) : null;
        return CBehaviorFactory.create(type, data);
    }

    @Override
    public JsonElement serialize(final CBehavior val, final Type typeOfSrc, final JsonSerializationContext context) {
        final int type = val.getType();

        final JsonObject jsonObject = new JsonObject();
        jsonObject.add(EXTRA_TYPE, new JsonPrimitive(type));
        if (type != CBehaviorFactory.TYPE_CURRENT_LOCATION) {
            jsonObject.add(EXTRA_DATA, context.serialize(val.getData()));
        }

        // Returning the object's text as a primitive stores the behavior as a JSON string rather
        // than as a nested object.
        return new JsonPrimitive(jsonObject.toString());
    }
}
