/*
 * Reads a server response object and yields a CResponse only when it carries an error field; the
 * returned anonymous CResponse reports that message through getError. A null element, or an object
 * without an error field, gives null, so a null result means no error was found.
 */
package com.melvolor.sdk.internal.api;

import com.melvolor.sdk.api.CResponse;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Gson deserializer
 */
public class CResponseDeserializer implements JsonDeserializer<CResponse> {

    @Override
    public CResponse deserialize(JsonElement json, Type typeOfT,
                                 JsonDeserializationContext context) throws JsonParseException {

        if (json == null || json.getAsJsonObject() == null) {
            return null;
        }

        JsonObject jsonObject = json.getAsJsonObject();
        if (jsonObject.has("error")) {
            final String error = jsonObject.get("error").getAsString();
            return new CResponse() {
                @Override
                public String getError() {
                    return error;
                }
            };
        }

        return null;
    }

}
