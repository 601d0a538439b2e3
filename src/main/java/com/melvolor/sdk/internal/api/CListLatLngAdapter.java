/*
 * Converts a CListLatLng to and from one JSON string of coordinate pairs, each written as latitude
 * comma longitude and ended by a semicolon. Deserializing splits on semicolons, then on commas,
 * and parses each part as a double. Serializing formats each point with the US locale, so the
 * decimal separator is always a dot and the output reads back through the same splits.
 */
package com.melvolor.sdk.internal.api;

import android.text.TextUtils;

import com.melvolor.sdk.models.CLatLng;
import com.melvolor.sdk.models.CListLatLng;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.Locale;

/**
 *
 * Gson deserializer
 */
public class CListLatLngAdapter
        implements JsonDeserializer<CListLatLng>, JsonSerializer<CListLatLng> {

    @Override
    public CListLatLng deserialize(JsonElement json, Type typeOfT,
                                      JsonDeserializationContext context) throws JsonParseException {

        String points = json.getAsString();

        String[] latLngs = points.split(";");
        CListLatLng latLngList = new CListLatLng();

        for (int i = 0; i < latLngs.length; i++) {
            // Empty pieces are skipped, so "1.5,2.5;;3,4" yields pieces "1.5,2.5", "" and "3,4"
            // but only two points.
            if (!TextUtils.isEmpty(latLngs[i])) {
                String[] latLng = latLngs[i].split(",");
                double lat = Double.parseDouble(latLng[0]);
                double lng = Double.parseDouble(latLng[1]);

                CLatLng cLatLng = new CLatLng(lat, lng);

                latLngList.add(cLatLng);
            }
        }

        return latLngList;
    }

    @Override
    public JsonElement serialize(CListLatLng src, Type typeOfSrc, JsonSerializationContext context) {
        StringBuilder points = new StringBuilder();

        Iterator<CLatLng> iterator = src.iterator();
        while (iterator.hasNext()) {
            CLatLng lat = iterator.next();
            // %f prints six decimals, so a latitude of 1.5 is written as "1.500000".
            points.append(String.format(Locale.US, "%1$f,%2$f", lat.latitude, lat.longitude));
            points.append(";");
        }

        return new JsonPrimitive(points.toString());
    }
}
