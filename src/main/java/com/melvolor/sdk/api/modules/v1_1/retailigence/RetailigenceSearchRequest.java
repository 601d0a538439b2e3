/*
 * Collects product-search parameters through a Builder whose setters write straight into one
 * request object and return the builder for chaining. build() returns that same object, so setting
 * more fields after build() still changes the request already handed out, and two build() calls
 * give one instance. Example: new Builder().setKeywords("shoes").setPage(2).build() has page 2,
 * pageSize 0, brand null and minPrice 0.0.
 */
package com.melvolor.sdk.api.modules.v1_1.retailigence;

/**
 * A product search: keywords, the page wanted, how far to look, and optional filters. Built with
 * the Builder; unset text filters are null and unset numbers 0.
 */
public class RetailigenceSearchRequest {

    private String keywords;
    private int page;
    private int pageSize;
    private int range;
    private String units;
    private String brand;
    private String size;
    private String color;
    private String category;
    private String[] retailerIds;
    private int maxPerRetailer;
    private double minPrice;
    private double maxPrice;

    /**
     * Private, so the Builder is the only way to get an instance.
     */
    private RetailigenceSearchRequest() {
    }

    public String getKeywords() {
        return keywords;
    }

    public int getPage() {
        return page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getRange() {
        return range;
    }

    public String getUnits() {
        return units;
    }

    public String getBrand() {
        return brand;
    }

    public String getSize() {
        return size;
    }

    public String getColor() {
        return color;
    }

    public String getCategory() {
        return category;
    }

    public String[] getRetailerIds() {
        return retailerIds;
    }

    public int getMaxPerRetailer() {
        return maxPerRetailer;
    }

    public double getMinPrice() {
        return minPrice;
    }

    public double getMaxPrice() {
        return maxPrice;
    }

    public static class Builder {
        /**
         * Made once per Builder; every setter changes this one instance.
         */
        private final RetailigenceSearchRequest request = new RetailigenceSearchRequest();

        /**
         * Each setter overwrites any earlier value, so the last call for a field wins.
         */
        public Builder setKeywords(String keywords) {
            request.keywords = keywords;
            return this;
        }

        public Builder setPage(int page) {
            request.page = page;
            return this;
        }

        public Builder setPageSize(int pageSize) {
            request.pageSize = pageSize;
            return this;
        }

        public Builder setRange(int range) {
            request.range = range;
            return this;
        }

        public Builder setUnits(String units) {
            request.units = units;
            return this;
        }

        public Builder setBrand(String brand) {
            request.brand = brand;
            return this;
        }

        public Builder setSize(String size) {
            request.size = size;
            return this;
        }

        public Builder setColor(String color) {
            request.color = color;
            return this;
        }

        public Builder setCategory(String category) {
            request.category = category;
            return this;
        }

        /**
         * The array itself is kept, not copied, so later changes to it by the caller show in
         * getRetailerIds().
         */
        public Builder setRetailerIds(String[] retailerIds) {
            request.retailerIds = retailerIds;
            return this;
        }

        public Builder setMaxPerRetailer(int maxPerRetailer) {
            request.maxPerRetailer = maxPerRetailer;
            return this;
        }

        public Builder setMinPrice(double minPrice) {
            request.minPrice = minPrice;
            return this;
        }

        public Builder setMaxPrice(double maxPrice) {
            request.maxPrice = maxPrice;
            return this;
        }

        /**
         * Returns the builder's own request rather than a copy; reusing the Builder for a second
         * search changes the first request too.
         */
        public RetailigenceSearchRequest build() {
            return request;
        }
    }
}
