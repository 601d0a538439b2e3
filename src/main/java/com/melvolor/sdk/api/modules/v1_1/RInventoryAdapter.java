/*
 * Gson deserializer that turns one inventory entry, wrapped in a ProductLocation object, into an
 * RInventory. It reads seven members by name and passes them through the chained setters.
 */
package com.melvolor.sdk.api.modules.v1_1;

import com.melvolor.sdk.api.modules.v1_1.retailigence.RInventory;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

class RInventoryAdapter implements JsonDeserializer<RInventory> {

    @Override
    public RInventory deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context)
            throws JsonParseException {

        // A missing ProductLocation makes get return null, and the call fails with
        // NullPointerException.
        final JsonObject productLocation = json.getAsJsonObject().get("ProductLocation")
                .getAsJsonObject();

        final JsonElement productId = productLocation.get("productId");
        final JsonElement price = productLocation.get("price");
        final JsonElement locationId = productLocation.get("locationId");
        final JsonElement currency = productLocation.get("currency");
        final JsonElement retailerId = productLocation.get("retailerId");
        final JsonElement quantityText = productLocation.get("quantityText");
        final JsonElement productName = productLocation.get("productName");

        // An absent member becomes null, or 0.0 for price. For example, an entry holding only
        // productId yields that id, every other text field null and a price of 0.0. A member given
        // as explicit JSON null throws from its getAs call instead.
        return new RInventory()
                .setProductId(productId == null ? null : productId.getAsString())
                .setPrice(price == null ? 0D : price.getAsDouble())
                .setLocationId(locationId == null ? null : locationId.getAsString())
                .setCurrency(currency == null ? null : currency.getAsString())
                .setRetailerId(retailerId == null ? null : retailerId.getAsString())
                .setQuantityText(quantityText == null ? null : quantityText.getAsString())
                .setProductName(productName == null ? null : productName.getAsString());

    }

}
