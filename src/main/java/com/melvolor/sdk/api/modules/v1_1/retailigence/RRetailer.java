/*
 * Retailer model used both as Gson data and with column-name constants for storage; the retailer
 * id key also serves as a column name.
 */
package com.melvolor.sdk.api.modules.v1_1.retailigence;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RRetailer {

    private static final String UNIQUE_INDEX = "name_retailer_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_RETAILER_ID = "retailer_id";

    private long id;

    @Expose
    @SerializedName ("logosq")
    private String logoSquare;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("logo")
    private String logo;

    @Expose
    @SerializedName("phs")
    private int phs;

    /**
     * One constant names both the JSON key and the column, so changing it changes both.
     */
    @Expose
    @SerializedName(COLUMN_RETAILER_ID)
    private String retailerId;

    public String getLogoSquare() {
        return logoSquare;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public int getPhs() {
        return phs;
    }

    public String getRetailerId() {
        return retailerId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRetailerId(String retailerId) {
        this.retailerId = retailerId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
