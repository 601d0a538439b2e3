/*
 * Behavior of type TYPE_CUSTOM_LOCATION whose serializable data pairs a CLatLng with a floor id,
 * written by Gson as location and floor_id.
 */
package com.melvolor.sdk.internal.positioning;

import com.melvolor.sdk.models.CLatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CBehaviorCustomLocation extends CBehavior<CBehaviorCustomLocation.CustomLocationData>{

    CBehaviorCustomLocation(CustomLocationData data) {
        super(CBehaviorFactory.TYPE_CUSTOM_LOCATION, data);
    }

    static class CustomLocationData implements Serializable {
        @Expose
        @SerializedName("location")
        private CLatLng location;

        @Expose
        @SerializedName("floor_id")
        private long floorId;

        public CLatLng getLocation() {
            return location;
        }

        public long getFloorId() {
            return floorId;
        }

        /**
         * Stores both values unchecked; the location may be null and the floor id may be any long.
         */
        public CustomLocationData(CLatLng location, long floorId) {
            this.location = location;
            this.floorId = floorId;
        }

  }
}
