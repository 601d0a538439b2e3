/*
 * Converts a CTourWaypoint to and from JSON, linking one waypoint to its neighbours by id.
 * Deserializing reads the server id and the current, next and previous waypoint ids, treating a
 * missing key or a JSON null as null. Serializing writes those three ids plus the owning tour's
 * server id, and leaves out the waypoint's own id.
 */
package com.melvolor.sdk.internal.api;

import com.melvolor.sdk.models.CTourWaypoint;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Gson deserializer
 */

public class CTourWaypointDeserializer implements JsonDeserializer<CTourWaypoint>,
         JsonSerializer<CTourWaypoint> {

    @Override
    public CTourWaypoint deserialize(JsonElement json, Type typeOfT,
                                     JsonDeserializationContext context) throws JsonParseException {

        JsonObject jsonObject = json.getAsJsonObject();

        // Only the waypoint's own id is required; reading it throws if the key is absent.
        long id = jsonObject.get("tour_waypoint_id").getAsLong();
        JsonElement jCurrent = jsonObject.get("current_waypoint_id");
        // The null check covers an absent key and isJsonNull covers an explicit null, so both end
        // as a Java null instead of an exception.
        String currentWaypointId = jCurrent == null || jCurrent.isJsonNull() ? null : jCurrent.getAsString();

        JsonElement jNext = jsonObject.get("next_waypoint_id");
        String nextWaypointId = jNext == null || jNext.isJsonNull() ? null : jNext.getAsString();

        JsonElement jPrevious = jsonObject.get("previous_waypoint_id");
        String previousWaypointId = jPrevious == null || jPrevious.isJsonNull() ? null : jPrevious.getAsString();

        CTourWaypoint tourWaypoint = new CTourWaypoint();
        tourWaypoint.setServerId(id);
        tourWaypoint.setCurrentWaypointId(currentWaypointId);
        tourWaypoint.setNextWaypointId(nextWaypointId);
        tourWaypoint.setPreviousWaypointId(previousWaypointId);

        return tourWaypoint;
   }

    @Override
    public JsonElement serialize(CTourWaypoint src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();

        // Waypoint ids may be null (e.g. first or last waypoint), addProperty stores them as JSON null
        jsonObject.addProperty("current_waypoint_id", src.getCurrentWaypointId());
        jsonObject.addProperty("next_waypoint_id", src.getNextWaypointId());
        jsonObject.addProperty("previous_waypoint_id", src.getPreviousWaypointId());
        // A waypoint without a tour gets no tour_id key at all, rather than a JSON null.
        if (src.getTour() != null) {
            jsonObject.add("tour_id", new JsonPrimitive(src.getTour().getServerId()));
        }

        return jsonObject;
    }
}
