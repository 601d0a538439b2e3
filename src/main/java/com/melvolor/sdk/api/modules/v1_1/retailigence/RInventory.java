/*
 * Gson model of one inventory entry: which product is at which location of which retailer, with
 * price, currency, stock text and product name. Each field is read through its @SerializedName
 * key, and each setter returns the instance so values can be set in one chain.
 */
package com.melvolor.sdk.api.modules.v1_1.retailigence;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RInventory {

	@Expose
	@SerializedName("productId")
	private String productId;

	@Expose
	@SerializedName("locationId")
	private String locationId;

	@Expose
	@SerializedName("retailerId")
	private String retailerId;

	/**
	 * Stays 0.0 when the key is absent, so a zero price can't be told apart from a missing one.
	 */
	@Expose
	@SerializedName("price")
	private double price;

	@Expose
	@SerializedName("currency")
	private String currency;

	/**
	 * Kept as text, not a number; nothing in this class parses it.
	 */
	@Expose
	@SerializedName("quantityText")
	private String quantityText;

	@Expose
	@SerializedName("productName")
	private String productName;

	public String getProductId() {
		return productId;
	}

	public String getLocationId() {
		return locationId;
	}

	public String getRetailerId() {
		return retailerId;
	}

	public double getPrice() {
		return price;
	}

	public String getCurrency() {
		return currency;
	}

	public String getQuantityText() {
		return quantityText;
	}

	public String getProductName() {
		return productName;
	}

	public RInventory setProductId(String productId) {
		this.productId = productId;
		return this;
	}

	public RInventory setLocationId(String locationId) {
		this.locationId = locationId;
		return this;
	}

	public RInventory setRetailerId(String retailerId) {
		this.retailerId = retailerId;
		return this;
	}

	public RInventory setPrice(double price) {
		this.price = price;
		return this;
	}

	public RInventory setCurrency(String currency) {
		this.currency = currency;
		return this;
	}

	public RInventory setQuantityText(String quantityText) {
		this.quantityText = quantityText;
		return this;
	}

	public RInventory setProductName(String productName) {
		this.productName = productName;
		return this;
	}
}
