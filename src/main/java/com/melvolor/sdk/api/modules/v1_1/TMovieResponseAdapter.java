/*
 * Gson deserializer for a movie listing whose JSON root is a bare array rather than an object. The
 * array is deserialized element by element through the Gson context as TMovie, and the resulting
 * list is stored in a TMoviesResponse.
 */
package com.melvolor.sdk.api.modules.v1_1;

import com.melvolor.sdk.api.modules.v1_1.tms.TMovie;
import com.melvolor.sdk.api.modules.v1_1.tms.TMoviesResponse;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

class TMovieResponseAdapter implements JsonDeserializer<TMoviesResponse> {

    @Override
    public TMoviesResponse deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context)
            throws JsonParseException {

        final TMoviesResponse response = new TMoviesResponse();
        // A root that is not an array, such as an object, makes getAsJsonArray throw
        // IllegalStateException.
        final JsonArray array = json.getAsJsonArray();

        if (array != null) {
            // The TypeToken keeps the TMovie element type through erasure; an empty array yields
            // an empty list.
            final Type type = new TypeToken<List<TMovie>>() {
            }.getType();
            response.setResult(context.deserialize(array, type));
        }

        return response;
    }

}
