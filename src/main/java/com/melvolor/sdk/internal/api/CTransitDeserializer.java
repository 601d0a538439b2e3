/*
 * Builds a CTransit from a server JSON object. The transit links a row and column position on a
 * source image to a row and column position on a target image. The two image ids are stored
 * through the transit's from and to floor id setters, and the optional type and name fields get
 * defaults.
 */
package com.melvolor.sdk.internal.api;

import com.melvolor.sdk.models.CTransit;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Gson deserializer
 */
public class CTransitDeserializer implements JsonDeserializer<CTransit> {

    @Override
    public CTransit deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();

        long id = jsonObject.get("id").getAsLong();
        long fromImageId = jsonObject.get("from_image_id").getAsLong();
        long toImageId = jsonObject.get("to_image_id").getAsLong();
        int fromWaypointRow = jsonObject.get("from_waypoint_row").getAsInt();
        int fromWaypointColumn = jsonObject.get("from_waypoint_column").getAsInt();
        int toWaypointRow = jsonObject.get("to_waypoint_row").getAsInt();
        int toWaypointColumn = jsonObject.get("to_waypoint_column").getAsInt();

        // A JSON null entrance or garage name becomes an empty string, so neither setter receives
        // null from a null value. The key itself must still be present, or get returns null and
        // the call throws.
        String entranceName = jsonObject.get("entrance_name").isJsonNull() ? "" :
                jsonObject.get("entrance_name").getAsString();
        String garageName = jsonObject.get("garage_name").isJsonNull() ? "" :
                jsonObject.get("garage_name").getAsString();

        JsonElement jType = jsonObject.get("type");
        // The type key may be missing or null, and either case falls back to 0.
        int type = jType== null || jType.isJsonNull() ? 0 : jType.getAsInt();

        CTransit transit = new CTransit();
        transit.setServerId(id);
        transit.setFromFloorId(fromImageId);
        transit.setToFloorId(toImageId);
        transit.setFromWaypointRow(fromWaypointRow);
        transit.setFromWaypointColumn(fromWaypointColumn);
        transit.setToWaypointRow(toWaypointRow);
        transit.setToWaypointColumn(toWaypointColumn);
        transit.setType(type);
        transit.setEntranceName(entranceName);
        transit.setGarageName(garageName);

        return transit;
    }

}
