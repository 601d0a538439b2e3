/*
 * Turns a venue JSON object into an RVenueDetails for Gson. Each string field is copied only when
 * its key is present. The coordinates value is a string holding a JSON array of pairs, and
 * org.json parses it into a LatLng list. An absent key leaves that property as the RVenueDetails
 * constructor set it.
 */
package com.melvolor.sdk.api.modules.v1_1.ruckus.adapters;

import com.melvolor.sdk.api.modules.v1_1.ruckus.RVenueDetails;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class RVenueDetailsAdapter implements JsonDeserializer<RVenueDetails> {
  @Override
  public RVenueDetails deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
    RVenueDetails venueDetailsResponse = new RVenueDetails();
    JsonObject obj = json.getAsJsonObject();
    JsonElement jId = obj.get("venue_id");
    JsonElement jName = obj.get("name");
    JsonElement jExteriorImageUrl = obj.get("exterior_image_url");
    JsonElement jStreetAddress = obj.get("street_address");
    JsonElement jLocality = obj.get("locality");
    JsonElement jRegion = obj.get("region");
    JsonElement jPostalCode = obj.get("postal_code");
    JsonElement jCountryName = obj.get("country_name");
    JsonElement jCoordinates = obj.get("coordinates");
    JsonElement jTimeZoneId = obj.get("time_zone_id");
    if (jId != null) {
      venueDetailsResponse.setVenueId(jId.getAsString());
    }
    if (jName != null) {
      venueDetailsResponse.setName(jName.getAsString());
    }
    if (jExteriorImageUrl != null) {
      venueDetailsResponse.setExteriorImageUrl(jExteriorImageUrl.getAsString());
    }
    if (jStreetAddress != null) {
      venueDetailsResponse.setStreetAddress(jStreetAddress.getAsString());
    }
    if (jLocality != null) {
      venueDetailsResponse.setLocality(jLocality.getAsString());
    }
    if (jRegion != null) {
      venueDetailsResponse.setRegion(jRegion.getAsString());
    }
    if (jPostalCode != null) {
      venueDetailsResponse.setPostalCode(jPostalCode.getAsString());
    }
    if (jCountryName != null) {
      venueDetailsResponse.setCountryName(jCountryName.getAsString());
    }
    // Unlike the string fields, coordinates also skip an explicit JSON null. The value must be a
    // string such as "[[40.7,-74.0],[40.8,-74.1]]", which yields two points in array order.
    if (jCoordinates != null && !jCoordinates.isJsonNull()) {
      List<LatLng> results = new ArrayList<>();
      try {
        JSONArray jsonArray = new JSONArray(jCoordinates.getAsString());
        for (int i = 0; i < jsonArray.length(); i++) {
          JSONArray location = jsonArray.getJSONArray(i);
          // Index 0 of each pair becomes the latitude and index 1 the longitude, which is the
          // LatLng constructor order.
          LatLng r = new LatLng(location.getDouble(0), location.getDouble(1));
          results.add(r);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
      // An empty array, or a failure on the first pair, leaves coordinates unset rather than set
      // to an empty list.
      if (!results.isEmpty()) {
        venueDetailsResponse.setCoordinates(results);
      }
    }
    if (jTimeZoneId != null) {
      venueDetailsResponse.setTimeZoneId(jTimeZoneId.getAsString());
    }
    return venueDetailsResponse;
  }
}
