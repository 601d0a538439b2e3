/*
 * Immutable set of search parameters for a buildings query, assembled through the nested Builder
 * and read back through getters. The Builder's setters store each value and return the builder for
 * chaining. build copies the current values into a new request, so one builder can produce several
 * requests.
 */
package com.melvolor.sdk.api.modules.v1;

import com.google.android.gms.maps.model.LatLng;

/**
 * No value is validated. Unset fields stay null, false, 0 or 0.0, so a request with limit 0 and no
 * position is accepted.
 */
public class AllBuildingsRequest {

    private String businessName;
    private boolean exactMatch;
    private int offset;
    private int limit;
    private LatLng position;
    private double radius;

    /**
     * Later changes to the builder do not affect this request, though the LatLng reference is
     * shared with the builder.
     */
    private AllBuildingsRequest(final Builder builder) {
        this.businessName = builder.businessName;
        this.exactMatch = builder.exactMatch;
        this.offset = builder.offset;
        this.limit = builder.limit;
        this.position = builder.position;
        this.radius = builder.radius;
    }

    public String getBusinessName() {
        return businessName;
    }

    public boolean isExactMatch() {
        return exactMatch;
    }

    public int getOffset() {
        return offset;
    }

    public int getLimit() {
        return limit;
    }

    public LatLng getPosition() {
        return position;
    }

    public double getRadius() {
        return radius;
    }

    public static class Builder {

        private String businessName;
        private boolean exactMatch;
        private int offset;
        private int limit;
        private LatLng position;
        private double radius;

        public Builder setBusinessName(String businessName) {
            this.businessName = businessName;
            return this;
        }

        public Builder setExactMatch(boolean exactMatch) {
            this.exactMatch = exactMatch;
            return this;
        }

        public Builder setOffset(int offset) {
            this.offset = offset;
            return this;
        }

        public Builder setLimit(int limit) {
            this.limit = limit;
            return this;
        }

        public Builder setPosition(LatLng position) {
            this.position = position;
            return this;
        }

        public Builder setRadius(double radius) {
            this.radius = radius;
            return this;
        }

        public AllBuildingsRequest build() {
            return new AllBuildingsRequest(this);
        }

    }

}
