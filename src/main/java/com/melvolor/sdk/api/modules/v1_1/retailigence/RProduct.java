/*
 * Product record with descriptive fields, images, links, a type list, price, stock text, and an
 * optional location and distance. Unlike the other models in this package, its fields carry no
 * Gson annotations. Setters return the instance for chaining, and isInStock works out availability
 * from the stock text.
 */
package com.melvolor.sdk.api.modules.v1_1.retailigence;

import android.text.TextUtils;

import java.util.Locale;

public class RProduct {

    private String name;
    private String model;
    private String id;
    private String sku;
    private String brand;
    private String descriptionLong;
    private String descriptionShort;
    private String smallImage;
    private String largeImage;
    /**
     * May be null; getProductType hides that from callers.
     */
    private String[] productType;
    private String externalProductId;
    private String inventoryUrl;
    private String productUrl;
    private RLocation location;
    private RDistance distance;
    private String currency;
    private String quantityText;
    /**
     * A primitive, so it reads 0.0 until set, and a zero price looks the same as an unset one.
     */
    private double price;

    public String getSmallImage() {
        return smallImage;
    }

    public String getLargeImage() {
        return largeImage;
    }

    public String getDescriptionLong() {
        return descriptionLong;
    }

    public String getDescriptionShort() {
        return descriptionShort;
    }

    public String getInventoryUrl() {
        return inventoryUrl;
    }

    public String getProductUrl() {
        return productUrl;
    }

    public String getExternalProductId() {
        return externalProductId;
    }

    public String getName() {
        return name;
    }

    public String getModel() {
        return model;
    }

    public String getId() {
        return id;
    }

    public String getSku() {
        return sku;
    }

    public String getBrand() {
        return brand;
    }

    /**
     * Returns a new empty array when none is set, so callers can loop without a null check;
     * otherwise it returns the stored array itself, and changes to that array change this product.
     */
    public String[] getProductType() {
        if (productType == null) {
            return new String[0];
        }
        return productType;
    }

    public double getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    public RLocation getLocation() {
        return location;
    }

    public RDistance getDistance() {
        return distance;
    }

    public String getQuantityText() {
        return quantityText;
    }

    /**
     * Each setter sets one field and returns this, so a product can be built in one chained
     * expression.
     */
    public RProduct setSmallImage(String smallImage) {
        this.smallImage = smallImage;
        return this;
    }

    public RProduct setLargeImage(String largeImage) {
        this.largeImage = largeImage;
        return this;
    }

    public RProduct setDescriptionLong(String descriptionLong) {
        this.descriptionLong = descriptionLong;
        return this;
    }

    public RProduct setDescriptionShort(String descriptionShort) {
        this.descriptionShort = descriptionShort;
        return this;
    }

    public RProduct setInventoryUrl(String inventoryUrl) {
        this.inventoryUrl = inventoryUrl;
        return this;
    }

    public RProduct setProductUrl(String productUrl) {
        this.productUrl = productUrl;
        return this;
    }

    public RProduct setExternalProductId(String externalProductId) {
        this.externalProductId = externalProductId;
        return this;
    }

    public RProduct setName(String name) {
        this.name = name;
        return this;
    }

    public RProduct setModel(String model) {
        this.model = model;
        return this;
    }

    public RProduct setId(String id) {
        this.id = id;
        return this;
    }

    public RProduct setSku(String sku) {
        this.sku = sku;
        return this;
    }

    public RProduct setBrand(String brand) {
        this.brand = brand;
        return this;
    }

    /**
     * Stores the given array reference without copying it, so later changes by the caller show
     * through getProductType.
     */
    public RProduct setProductType(String[] productType) {
        this.productType = productType;
        return this;
    }

    public RProduct setPrice(double price) {
        this.price = price;
        return this;
    }

    public RProduct setCurrency(String currency) {
        this.currency = currency;
        return this;
    }

    public RProduct setLocation(RLocation location) {
        this.location = location;
        return this;
    }

    public RProduct setDistance(RDistance distance) {
        this.distance = distance;
        return this;
    }

    public RProduct setQuantityText(String quantityText) {
        this.quantityText = quantityText;
        return this;
    }

    /**
     * Null and empty text both become "" and so count as out of stock; any other text is
     * lowercased before the comparison.
     */
    public boolean isInStock() {
        String quantityText = this.quantityText;
        if(TextUtils.isEmpty(quantityText)) {
            quantityText = "";
        } else {
            // Lowercasing uses the root locale, independent of the device.
            quantityText = quantityText.toLowerCase(Locale.ROOT);
        }

        // Only two exact phrases count, whatever their case: "In Stock" gives true, but " in
        // stock" with a leading space or "in stock now" gives false, because nothing is trimmed or
        // searched.
        return TextUtils.equals(quantityText, "expect availability") || TextUtils.equals(quantityText, "in stock");
    }

}
