/*
 * Gson deserializer that unwraps the RetailigenceAPIResult object of an inventory response. It
 * fills an RInventoriesResponse from that object's count, id, version and results members. The
 * results are handed back to the Gson context, so whichever deserializer that Gson instance uses
 * for RInventory shapes each item.
 */
package com.melvolor.sdk.api.modules.v1_1;

import com.melvolor.sdk.api.modules.v1_1.retailigence.RInventoriesResponse;
import com.melvolor.sdk.api.modules.v1_1.retailigence.RInventory;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

class RInventoriesResponseAdapter implements JsonDeserializer<RInventoriesResponse> {


    @Override
    public RInventoriesResponse deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context)
            throws JsonParseException {

        final RInventoriesResponse response = new RInventoriesResponse();
        // A missing wrapper makes get return null, and the call then fails with
        // NullPointerException; a root that is not an object throws IllegalStateException.
        final JsonObject object = json.getAsJsonObject().get("RetailigenceAPIResult")
                .getAsJsonObject();

        final JsonElement count = object.get("count");
        final JsonElement id = object.get("id");
        final JsonElement result = object.get("results");
        final JsonElement version = object.get("version");

        // Absent members are skipped and left unset. A member present as JSON null arrives as
        // JsonNull, and its getAs call throws.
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
            // The anonymous TypeToken subclass keeps the List<RInventory> element type, which
            // erasure would otherwise lose.
            final Type type = new TypeToken<List<RInventory>>() {
            }.getType();
            response.setResult(context.deserialize(result, type));
        }

        return response;
    }

}
