/*
 * Gson adapter that writes each condition as an object with a numeric "type" and, except for
 * birthday conditions, a "data" object, then returns that object as a JSON string. Reading accepts
 * either that string or a plain object. It looks up the data class for the type in
 * CNotificationConditionFactory and builds the condition through the factory, so both directions
 * depend on the same type codes.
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

class CNotificationConditionAdapter implements JsonDeserializer<CNotificationCondition>,
        JsonSerializer<CNotificationCondition> {

    private static final String EXTRA_TYPE = "type";
    private static final String EXTRA_DATA = "data";

    // birthday conditions carry no data
    private static final int TYPE_BIRTHDAY_CONDITION = 7;

    @SuppressWarnings("unchecked")
    @Override
    public CNotificationCondition deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context)
            throws JsonParseException {
        // An empty string stands for no condition and deserializes to null.
        if (jsonElement.isJsonPrimitive() && TextUtils.isEmpty(jsonElement.getAsString())) {
            return null;
        }

        JsonObject json;
        // The string form written by serialize is parsed back into an object. A string that is not
        // a JSON object throws.
        if (jsonElement.isJsonPrimitive()) {
            json = parser.parse(jsonElement.getAsString()).getAsJsonObject();
        } else {
            json = jsonElement.getAsJsonObject();
        }
        int conditionType = json.get(EXTRA_TYPE).getAsInt();
        CConditionData conditionData = null;
        // Type 7 has no data, so the factory receives null.
        if (conditionType != TYPE_BIRTHDAY_CONDITION) {
            JsonElement data = json.get(EXTRA_DATA).getAsJsonObject();
            // The class that data is read into depends only on the type code.
            Class<?> dataType = CNotificationConditionFactory.getDataType(conditionType);
            if (data.isJsonPrimitive()) {
                conditionData = context.deserialize(parser.parse(data.getAsString()), dataType);
            } else {
                conditionData = context.deserialize(data, dataType);
            }
        }

        return CNotificationConditionFactory.create(conditionType, conditionData);
    }

    /**
     * A single parser instance is shared by every deserialize call on this adapter.
     */
    private final JsonParser parser = new JsonParser();

    @Override
    public JsonElement serialize(CNotificationCondition src, Type typeOfSrc, JsonSerializationContext context) {
        final int type = src.getType();
        final JsonObject json = new JsonObject();
        json.add(EXTRA_TYPE, new JsonPrimitive(type));
        if (type != TYPE_BIRTHDAY_CONDITION) {
            final JsonElement data = context.serialize(src.getData());
            json.add(EXTRA_DATA, data);
        }

        // Returns the object as a string primitive; a birthday condition becomes "{\"type\":7}".
        // This string form is why deserialize also accepts primitives.
        return new JsonPrimitive(json.toString());
    }
}
