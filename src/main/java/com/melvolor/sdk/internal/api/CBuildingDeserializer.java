/*
 * Builds a new CBuilding from a JSON object's name, address, id, lat and lng, and attaches the
 * category that CBuildingCategory.load returns for category_id.
 */
package com.melvolor.sdk.internal.api;

import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CBuildingCategory;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class CBuildingDeserializer implements JsonDeserializer<CBuilding> {

  @Override
  public CBuilding deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
      throws JsonParseException {
    JsonObject jsonObject = json.getAsJsonObject();
    // name, address, id, lat and lng must all be present; for a missing key get returns null and
    // the call fails.
    String name = jsonObject.get("name").getAsString();
    String address = jsonObject.get("address").getAsString();

    long serverId = jsonObject.get("id").getAsLong();
    double lat = jsonObject.get("lat").getAsDouble();
    double lng = jsonObject.get("lng").getAsDouble();

    JsonElement categoryJson = jsonObject.get("category_id");
    CBuildingCategory category = null;
    // The category stays null when category_id is absent, JSON null or not a primitive, such as an
    // object or an array.
    if (categoryJson != null && !categoryJson.isJsonNull() && categoryJson.isJsonPrimitive()) {
      category = CBuildingCategory.load(categoryJson.getAsLong());
    }

    CBuilding building = new CBuilding();
    building.setServerId(serverId);
    building.setName(name);
    building.setAddress(address);
    // The coordinates are used as read, latitude first, with no range check.
    building.setPosition(new LatLng(lat, lng));
    building.setCategory(category);

    return building;
  }
}
