/*
 * Builds a CTour from a server JSON object by reading eight fields and copying them onto a new
 * tour through its setters.
 */
package com.melvolor.sdk.internal.api;

import com.melvolor.sdk.models.CTour;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Gson deserializer
 */
public class CTourDeserializer implements JsonDeserializer<CTour> {

    @Override
    public CTour deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Every key is read with get followed by a getAs call, so a missing key or a JSON null
        // throws instead of leaving a default. Unlike the waypoint reader, no field here is
        // treated as optional.
        JsonObject jsonObject = json.getAsJsonObject();

        long id = jsonObject.get("tour_id").getAsLong();
        long createdBy = jsonObject.get("created_by").getAsLong();
        String category = jsonObject.get("tour_category").getAsString();
        String description = jsonObject.get("tour_description").getAsString();
        String name = jsonObject.get("tour_name").getAsString();
        String privacy = jsonObject.get("tour_privacy").getAsString();
        // The start and end waypoint ids are kept as strings, while the tour id and creator id are
        // read as longs.
        String startWaypointId = jsonObject.get("start_waypoint_id").getAsString();
        String endWaypointId = jsonObject.get("end_waypoint_id").getAsString();

        CTour tour = new CTour();
        tour.setServerId(id);
        tour.setCreatedBy(createdBy);
        tour.setName(name);
        tour.setDescription(description);
        tour.setCategory(category);
        tour.setPrivacy(privacy);
        tour.setStartWaypointId(startWaypointId);
        tour.setEndWaypointId(endWaypointId);

        return tour;
    }
}
