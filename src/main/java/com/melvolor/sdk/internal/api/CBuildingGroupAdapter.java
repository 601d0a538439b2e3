/*
 * Turns a JSON object with name and id into a CBuildingGroup, reusing the locally stored group for
 * that server id when one exists. A stored group gets the incoming name and is returned. Otherwise
 * a new group carrying the name and server id is returned.
 */
package com.melvolor.sdk.internal.api;

import com.melvolor.sdk.models.CBuildingGroup;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Gson deserializer
 */
public class CBuildingGroupAdapter implements JsonDeserializer<CBuildingGroup> {

    @Override
    public CBuildingGroup deserialize(JsonElement json, Type typeOfT,
                                      JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();

        String name = jsonObject.get("name").getAsString();
        long id = jsonObject.get("id").getAsLong();

        // A non-null result from this lookup by server id takes precedence over the new instance
        // built below.
        CBuildingGroup oldGroup = CBuildingGroup.load(id);
        CBuildingGroup group = new CBuildingGroup(name);
        group.setServerId(id);

        if (oldGroup != null) {
            oldGroup.setName(name);
            return oldGroup;
        }

        return group;
    }
}
