/*
 * Holds one product as Gson maps it from the JSON keys named by @SerializedName, plus two local
 * values, floorNumber and the isRetailigence flag, that carry no @Expose. Most String fields start
 * as "", so when Gson builds the object through the implicit no-argument constructor, a key
 * missing from the JSON leaves an empty string rather than null. Several fields have two accessor
 * spellings that reach the same field. Identity rests on business_name and idProduct alone,
 * through equals and hashCode.
 */
package com.melvolor.sdk.internal.api.models;

import com.melvolor.sdk.api.modules.v1.V1;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.List;

public class Product implements Serializable {
    @Expose
    @SerializedName("number")
    private int number;
    @Expose
    @SerializedName("label_text")
    private String labelText = "";
    @Expose
    @SerializedName("item_name")
    private String item_name = "";
    @Expose
    @SerializedName("business_name")
    private String business_name = "";
    /**
     * The JSON "id" is read as a String and, with business_name, forms the key used by equals and
     * hashCode.
     */
    @Expose
    @SerializedName("id")
    private String idProduct = "";
    @Expose
    @SerializedName("url")
    private String url = "";

    /**
     * Unlike its neighbours it has no initializer and starts at 0, and it has no setter, so only
     * Gson fills it.
     */
    @Expose
    @SerializedName("company_item_id")
    private long company_item_id;
    @Expose
    @SerializedName("category1")
    private String category1 = "";
    @Expose
    @SerializedName("category2")
    private String category2 = "";
    @Expose
    @SerializedName("price")
    private String price = "";
    @Expose
    @SerializedName("description")
    private String description = "";

    @Expose
    @SerializedName("model")
    private String model = "";
    @Expose
    @SerializedName("mfr")
    private String mfr = "";
    @Expose
    @SerializedName("upc")
    private String upc = "";
    @Expose
    @SerializedName("shipping_info")
    private String shipping_info = "";
    @Expose
    @SerializedName("free_store_pickup")
    private String free_store_pickup = "";
    @Expose
    @SerializedName("detailed_description")
    private String detailed_description = "";
    @Expose
    @SerializedName("image1url")
    private String image1url = "";
    @Expose
    @SerializedName("specifications")
    private String specifications = "";

    public int floorNumber = 1;

    public String getImage1Url(){
        return image1url;
    }
    public void setImage1Url(String image1Url){
        this.image1url = image1Url;
    }

    /**
     * getItemName/setItemName and getItem_name/setItem_name all access the same item_name field.
     */
    public String getItemName() {
        return item_name;
    }
    public void setItemName(String item_name) {
        this.item_name = item_name;
    }

    public int getNumber() {
        return number;
    }
    public void setNumber(int number) {
        this.number = number;
    }

    public String getLabelText() {
        return labelText;
    }
    public void setLabelText(String labelText) {
        this.labelText = labelText;
    }

    public String getItem_name() {
        return item_name;
    }
    public void setItem_name(String item_name) {
        this.item_name = item_name;
    }

    public String getBusiness_name() {
        return business_name;
    }
    public void setBusiness_name(String business_name) {
        this.business_name = business_name;
    }

    public String getIdProduct() {
        return idProduct;
    }
    public void setIdProduct(String id) {
        this.idProduct = id;
    }

    public String getUrl() {
        return url;
    }
    public void setUrl(String url) {
        this.url = url;
    }

    public String getCategory1() {
        return category1;
    }
    public void setCategory1(String category1) {
        this.category1 = category1;
    }

    public String getCategory2() {
        return category2;
    }
    public void setCategory2(String category2) {
        this.category2 = category2;
    }

    public String getPrice() {
        return price;
    }
    public void setPrice(String price) {
        this.price = price;
    }

    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Reads the same field as getDetailed_description.
     */
    public String getDetailedDescription() { return detailed_description;    }

    public long getCompanyItemId() {
        return company_item_id;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getMfr() {
        return mfr;
    }

    public void setMfr(String mfr) {
        this.mfr = mfr;
    }

    public String getUpc() {
        return upc;
    }

    public void setUpc(String upc) {
        this.upc = upc;
    }

    public String getShipping_info() {
        return shipping_info;
    }

    public void setShipping_info(String shipping_info) {
        this.shipping_info = shipping_info;
    }

    public String getFree_store_pickup() {
        return free_store_pickup;
    }

    public void setFree_store_pickup(String free_store_pickup) {
        this.free_store_pickup = free_store_pickup;
    }

    public String getDetailed_description() {
        return detailed_description;
    }

    public void setDetailed_description(String detailed_description) {
        this.detailed_description = detailed_description;
    }

    public String getImage1url() {
        return image1url;
    }

    public void setImage1url(String image1url) {
        this.image1url = image1url;
    }

    public String getSpecifications() {
        return specifications;
    }

    public void setSpecifications(String specifications) {
        this.specifications = specifications;
    }

    public int getFloorNumber() {
        return floorNumber;
    }

    public void setFloorNumber(int floorNumber) {
        this.floorNumber = floorNumber;
    }

    public String getBusinessName() {
        return business_name;
    }

    /**
     * Returns image1url, the same value as getImage1Url and getImage1url.
     */
    public String getImageUrl() {
        return this.image1url;
    }

    /**
     * Has no initializer, so it is null when the JSON carries no "containers" key.
     */
    @Expose
    @SerializedName("containers")
    List<V1.Container> containers;
    public List<V1.Container> getContainers() {
        return containers;
    }

    /**
     * Shared by every Product. It follows the default locale, and the static block fixes exactly
     * two fraction digits, so 3.5 formats as "3.50" and 12 as "12.00".
     */
    public static final DecimalFormat CURRENCY_FORMAT = (DecimalFormat) DecimalFormat.getInstance();

    static {
        // Minimum and maximum are both set to 2, so shorter values are padded with zeros and
        // longer ones are rounded to two places.
        CURRENCY_FORMAT.setMinimumFractionDigits(2);
        CURRENCY_FORMAT.setMaximumFractionDigits(2);
    }

    /**
     * Lists the mapped scalar fields and floorNumber but leaves out containers and isRetailigence.
     */
    @Override
    public String toString() {
        return "ProductModel{" +
                "number=" + number +
                ", labelText='" + labelText + '\'' +
                ", item_name='" + item_name + '\'' +
                ", business_name='" + business_name + '\'' +
                ", idProduct='" + idProduct + '\'' +
                ", url='" + url + '\'' +
                ", company_item_id='" + company_item_id + '\'' +
                ", category1='" + category1 + '\'' +
                ", category2='" + category2 + '\'' +
                ", price='" + price + '\'' +
                ", description='" + description + '\'' +
                ", model='" + model + '\'' +
                ", mfr='" + mfr + '\'' +
                ", upc='" + upc + '\'' +
                ", shipping_info='" + shipping_info + '\'' +
                ", free_store_pickup='" + free_store_pickup + '\'' +
                ", detailed_description='" + detailed_description + '\'' +
                ", image1url='" + image1url + '\'' +
                ", specifications='" + specifications + '\'' +
                ", floorNumber=" + floorNumber +
                '}';
    }

    /**
     * Local flag with no JSON mapping; false unless setIsRetailigence sets it.
     */
    private boolean isRetailigence;

    public boolean isRetailigence() {
        return isRetailigence;
    }

    /**
     * Returns this so the call can be chained, e.g. new Product().setIsRetailigence(true).
     */
    public Product setIsRetailigence(boolean isRetailigence) {
        this.isRetailigence = isRetailigence;
        return this;
    }

    /**
     * Uses getClass, so a subclass instance never equals a plain Product. Only business_name and
     * idProduct are compared through String.equals, which needs this object's two values to be
     * non-null; the "" initializers give that unless a setter or the JSON stores null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Product product = (Product) o;

        if (!business_name.equals(product.business_name)) return false;
        if (!idProduct.equals(product.idProduct)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same two fields as equals with the multiplier 31, so equal products get
        // equal hashes. For example, two "" values give 31*0 + 0 = 0.
        int result = business_name.hashCode();
        result = 31 * result + idProduct.hashCode();
        return result;
    }
}
