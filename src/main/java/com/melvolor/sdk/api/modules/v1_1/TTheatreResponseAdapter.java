/*
 * Gson deserializer for a theatre listing whose JSON root is a bare array. Each element is
 * deserialized through the Gson context as TTheatre, and the resulting list is stored in a
 * TTheatresResponse.
 */
package com.melvolor.sdk.api.modules.v1_1;

import com.melvolor.sdk.api.modules.v1_1.tms.TTheatre;
import com.melvolor.sdk.api.modules.v1_1.tms.TTheatresResponse;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

class TTheatreResponseAdapter implements JsonDeserializer<TTheatresResponse> {

    @Override
    public TTheatresResponse deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context)
            throws JsonParseException {

        final TTheatresResponse response = new TTheatresResponse();
        // A root that is not an array, such as an object, makes getAsJsonArray throw
        // IllegalStateException.
        final JsonArray array = json.getAsJsonArray();

        if (array != null) {
            // The TypeToken keeps the TTheatre element type through erasure; an empty array yields
            // an empty list.
            final Type type = new TypeToken<List<TTheatre>>() {
            }.getType();
            response.setResult(context.deserialize(array, type));
        }

        return response;
    }

}
