/*
 * Gson deserializer that builds one RProduct from a search result wrapped in SearchResult. Product
 * details come from the nested product object. Price, currency, quantityText, distance and
 * location are read at the SearchResult level, and distance and location are delegated to the Gson
 * context as RDistance and RLocation. Each member is optional and is skipped when absent.
 */
package com.melvolor.sdk.api.modules.v1_1;

import android.text.TextUtils;

import com.melvolor.sdk.api.modules.v1_1.retailigence.RDistance;
import com.melvolor.sdk.api.modules.v1_1.retailigence.RLocation;
import com.melvolor.sdk.api.modules.v1_1.retailigence.RProduct;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

class RProductAdapter implements JsonDeserializer<RProduct> {

    @Override
    public RProduct deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context)
            throws JsonParseException {

        final RProduct product = new RProduct();
        // getAsJsonObject(name) returns null when SearchResult is absent, so the next get throws
        // NullPointerException.
        final JsonObject object = json.getAsJsonObject().getAsJsonObject("SearchResult");
        final JsonElement productInfo = object.get("product");
        final JsonElement price = object.get("price");
        final JsonElement currency = object.get("currency");
        final JsonElement distance = object.get("distance");
        final JsonElement location = object.get("location");
        final JsonElement quantityText = object.get("quantityText");

        // Every product-level field is set inside this block. Without a product member, only the
        // SearchResult-level values are filled.
        if (productInfo != null) {
            final JsonObject productObj = productInfo.getAsJsonObject();
            final JsonElement images = productObj.get("images");
            final JsonElement descriptionLong = productObj.get("descriptionLong");
            final JsonElement descriptionShort = productObj.get("descriptionShort");
            final JsonElement inventoryLink = productObj.get("inventory");
            final JsonElement productLink = productObj.get("url");
            final JsonElement externalId = productObj.get("externalproductid");
            final JsonElement name = productObj.get("name");
            final JsonElement model = productObj.get("model");
            final JsonElement id = productObj.get("id");
            final JsonElement sku = productObj.get("sku");
            final JsonElement brand = productObj.get("brand");
            final JsonElement productType = productObj.get("productType");

            if (images != null) {
                // Each image element is wrapped in ImageInfo, and its imageName carries the size
                // label. Only SMALL and LARGE are kept, matched case-sensitively; other labels and
                // entries without imageName are ignored.
                for (JsonElement element : images.getAsJsonArray()) {
                    JsonObject imageInfo = element.getAsJsonObject().get("ImageInfo")
                            .getAsJsonObject();
                    final JsonElement imageSize = imageInfo.get("imageName");
                    if (imageSize != null) {
                        final String imageSizeValue = imageSize.getAsString();
                        if (TextUtils.equals(imageSizeValue, "SMALL")) {
                            // When several entries share a label, the later one wins because each
                            // overwrites the previous link. An entry without a link member throws
                            // NullPointerException.
                            product.setSmallImage(imageInfo.get("link").getAsString());
                        } else if (TextUtils.equals(imageSizeValue, "LARGE")) {
                            product.setLargeImage(imageInfo.get("link").getAsString());
                        }
                    }
                }
            }

            if (descriptionLong != null) {
                product.setDescriptionLong(descriptionLong.getAsString());
            }

            if (descriptionShort != null) {
                product.setDescriptionShort(descriptionShort.getAsString());
            }

            if (inventoryLink != null) {
                product.setInventoryUrl(inventoryLink.getAsString());
            }

            if (productLink != null) {
                product.setProductUrl(productLink.getAsString());
            }

            if (externalId != null) {
                product.setExternalProductId(externalId.getAsString());
            }

            if (name != null) {
                product.setName(name.getAsString());
            }

            if (model != null) {
                product.setModel(model.getAsString());
            }

            if (id != null) {
                product.setId(id.getAsString());
            }

            if (sku != null) {
                product.setSku(sku.getAsString());
            }

            if (brand != null) {
                product.setBrand(brand.getAsString());
            }

            // Copies productType into a String[] of the same length, in array order. An empty
            // array gives an empty String[], and a non-array value throws IllegalStateException.
            if (productType != null) {
                final JsonArray array = productType.getAsJsonArray();
                final int size = array.size();
                final String[] types = new String[size];
                for (int i = 0; i < size; i++) {
                    types[i] = array.get(i).getAsString();
                }
                product.setProductType(types);
            }

        }

        // getAsDouble accepts a JSON number and also a numeric string such as "9.99".
        if (price != null) {
            product.setPrice(price.getAsDouble());
        }

        if (currency != null) {
            product.setCurrency(currency.getAsString());
        }

        if (distance != null) {
            // The explicit type argument matches the Class passed, so the result is assigned
            // without a cast.
            product.setDistance(context.<RDistance>deserialize(distance, RDistance.class));
        }

        if (location != null) {
            product.setLocation(context.<RLocation>deserialize(location, RLocation.class));
        }

        if (quantityText != null) {
            product.setQuantityText(quantityText.getAsString());
        }

        return product;
    }

}
