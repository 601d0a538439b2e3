package com.melvolor.sdk.playservices;

import android.location.Address;
import android.location.Geocoder;

import com.google.gson.JsonObject;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mapsserver.MapsServer;

/**
 * Stands in for the device's geocoder (Android's Geocoder asks a network service that Robolectric
 * lacks): a place's name finds the street addresses of the campus buildings that the maps
 * stand-in holds, each at its building's position. A position finds no address, as Robolectric's
 * own geocoder answers.
 */
@Implements(Geocoder.class)
public class ShadowStreetGeocoder {

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return new ArrayList<>();
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        List<Address> found = new ArrayList<>();
        String wanted = locationName.trim().toLowerCase(Locale.US);
        for (JsonObject image : MapsServer.shared().data().all("images")) {
            String street = image.has("address") && !image.get("address").isJsonNull() ? image.get("address").getAsString() : "";
            if (image.get("parent_id").getAsLong() == 0 && !wanted.isEmpty()
                    && street.toLowerCase(Locale.US).contains(wanted) && found.size() < maxResults) {
                Address address = new Address(Locale.US);
                String[] lines = street.split(", ");
                for (int i = 0; i < lines.length; i++) {
                    address.setAddressLine(i, lines[i]);
                }
                address.setCountryName("United States");
                address.setLatitude(image.get("lat").getAsDouble());
                address.setLongitude(image.get("lng").getAsDouble());
                found.add(address);
            }
        }
        return found;
    }
}
