/*
 * Stores a CRegionData as a JSON object whose text is wrapped in a JSON string. Serializing builds
 * an object with bounds and optional holes and returns its text as a string primitive.
 * Deserializing parses that text back into an object. Bounds and holes go through the Gson
 * context, so each CListLatLng is handled by whatever adapter that Gson instance has registered
 * for the type.
 */
package com.melvolor.sdk.internal.api;

import com.melvolor.sdk.models.CListLatLng;
import com.melvolor.sdk.models.CRegion.CRegionData;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Gson deserializer
 */
public class CRegionDataAdapter
        implements JsonSerializer<CRegionData>, JsonDeserializer<CRegionData> {

    @Override
    public CRegionData deserialize(JsonElement json, Type typeOfT,
                                   JsonDeserializationContext context) throws JsonParseException {

        String jsonString = json.getAsString();
        // The incoming element is a string holding JSON text, so it is parsed a second time to
        // reach the fields.
        JsonObject jsonData = new JsonParser().parse(jsonString).getAsJsonObject();
        CRegionData data = new CRegionData();

        if (jsonData.has("bounds")) {
            CListLatLng bounds = context.deserialize(jsonData.get("bounds"), CListLatLng.class);
            data.setBounds(bounds);
        }

        if (jsonData.has("holes")) {
            // The TypeToken keeps the list's element type, so each entry is read as a CListLatLng
            // rather than as a generic map.
            List<CListLatLng> holes = context.deserialize(jsonData.get("holes"),
                new TypeToken<List<CListLatLng>>(){}.getType());
            data.setHoles(holes);
        }

        return data;
    }

    @Override
    public JsonElement serialize(CRegionData src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.add("bounds", context.serialize(src.getBounds()));
        // The holes key is written only for a non-empty list, and deserializing leaves holes unset
        // when the key is absent.
        if (!src.getHoles().isEmpty()) {
            jsonObject.add("holes", context.serialize(src.getHoles()));
        }
        return new JsonPrimitive(jsonObject.toString());
    }
}
