/*
 * Gson deserializer that unwraps RetailigenceSearchResult and fills an RProductsResponse from its
 * count, id, version and results members. The results list goes back through the context as
 * List<RProduct>, so each element is shaped by whatever RProduct deserializer the Gson instance
 * uses.
 */
package com.melvolor.sdk.api.modules.v1_1;

import com.melvolor.sdk.api.modules.v1_1.retailigence.RProduct;
import com.melvolor.sdk.api.modules.v1_1.retailigence.RProductsResponse;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

class RProductsResponseAdapter implements JsonDeserializer<RProductsResponse> {


    @Override
    public RProductsResponse deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context)
            throws JsonParseException {

        final RProductsResponse response = new RProductsResponse();
        // A missing wrapper leads to NullPointerException; a root that is not an object throws
        // IllegalStateException.
        final JsonObject object = json.getAsJsonObject().get("RetailigenceSearchResult")
                .getAsJsonObject();

        final JsonElement count = object.get("count");
        final JsonElement id = object.get("id");
        final JsonElement result = object.get("results");
        final JsonElement version = object.get("version");

        // Absent members are left unset, and a member present as JSON null throws from its getAs
        // call.
        if (count != null) {
            response.setCount(count.getAsInt());
        }

        if (id != null) {
            response.setId(id.getAsString());
        }

        if (version != null) {
            response.setVersion(version.getAsString());
        }

        if (result != null) {
            // The TypeToken subclass keeps the RProduct element type, which erasure would
            // otherwise lose.
            final Type type = new TypeToken<List<RProduct>>() {
            }.getType();
            response.setResult(context.deserialize(result, type));
        }

        return response;
    }

}
