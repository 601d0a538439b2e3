/*
 * Holds one product's display fields in a single Parcelable shape, filled either from a
 * retailer-search RProduct or from a Product model, so both kinds can pass between Android
 * components the same way. The two source constructors fill different subsets of fields, and the
 * rest stay null, except categories, which starts as an empty list. writeToParcel and the Parcel
 * constructor must keep exactly the same field order, because the parcel carries no field names.
 * getHeatmarker then uses the stored containers to locate the product inside a building's floors.
 */
package com.melvolor.sdk.internal.api.models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.melvolor.sdk.api.modules.v1.V1;
import com.melvolor.sdk.api.modules.v1_1.retailigence.RProduct;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CContainer;
import com.melvolor.sdk.models.CFloor;
import com.melvolor.sdk.models.CHeatmarker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProductWrapper implements Parcelable {
    private String id;
    private String locationId;
    private String name;
    private String imageUrl;
    private String price;
    private String businessName;
    private String upc;
    private String companyItemId;
    /**
     * Starts empty so both source constructors can append without a null check; after unparcelling
     * it is the list rebuilt from the parcel.
     */
    private List<String> categories = new ArrayList<>();
    /**
     * True only when built from an RProduct; the Product constructor leaves it false, and it
     * travels through the parcel as a single byte.
     */
    private boolean retailigence;
    private String description;
    private String detailedDescription;
    private String mfr;
    private String model;
    private String freeStorePickup;
    private String shippingInfo;
    private String specifications;
    private String url;
    /**
     * Set only by the Product constructor; the RProduct constructor leaves it null, which makes
     * getHeatmarker return null for such products.
     */
    private List<V1.Container> containers;
    /**
     * Not filled by either source constructor; it is set afterwards through setLastSearchIntent
     * and carried along in the parcel.
     */
    private Bundle lastSearchData;
    private String inventory;

    /**
     * Fills the fields an RProduct offers and marks the wrapper as retailigence, while upc,
     * description, free-pickup, shipping, specifications and containers stay null. getLocation()
     * is dereferenced twice, so the product must carry a location that has a retailer.
     */
    public ProductWrapper(RProduct product) {
        this.id = product.getId();
        this.name = product.getName();
        this.locationId = product.getLocation().getId();
        if (product.getProductType() != null) {
            // Each product type entry becomes one category; a null type array leaves categories
            // empty.
            categories.addAll(Arrays.asList(product.getProductType()));
        }
        this.imageUrl = product.getLargeImage();
        // Concatenating with an empty string stores the price as text, whatever type getPrice
        // returns.
        this.price = "" + product.getPrice();
        this.businessName = product.getLocation().getRetailer().getName();
        this.retailigence = true;
        this.companyItemId = product.getExternalProductId();
        this.detailedDescription = product.getDescriptionLong();
        this.model = product.getModel();
        this.mfr = product.getBrand();
        this.url = product.getProductUrl();
        this.inventory = product.getQuantityText();

    }

    /**
     * Copies the Product fields; locationId and inventory stay null and retailigence stays false.
     */
    public ProductWrapper(Product product) {
        this.id = product.getIdProduct();
        this.name = product.getItemName();
        // The first category is always added, even when empty, while the second is added only when
        // it has text, so the list holds one or two entries.
        this.categories.add(product.getCategory1());
        if (!TextUtils.isEmpty(product.getCategory2())) {
            this.categories.add(product.getCategory2());
        }
        this.imageUrl = product.getImageUrl();
        this.price = product.getPrice();
        this.businessName = product.getBusinessName();
        // Concatenation stores the item id as text, whatever type getCompanyItemId returns.
        this.companyItemId = "" + product.getCompanyItemId();
        this.upc = product.getUpc();
        this.description = product.getDescription();
        this.detailedDescription = product.getDetailedDescription();
        this.mfr = product.getMfr();
        this.model = product.getModel();
        this.freeStorePickup = product.getFree_store_pickup();
        this.shippingInfo = product.getShipping_info();
        this.specifications = product.getSpecifications();
        this.url = product.getUrl();
        this.containers = product.getContainers();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; moving or adding a field on one
     * side only shifts every later read onto the wrong value.
     */
    protected ProductWrapper(Parcel in) {
        id = in.readString();
        locationId = in.readString();
        name = in.readString();
        imageUrl = in.readString();
        price = in.readString();
        businessName = in.readString();
        upc = in.readString();
        companyItemId = in.readString();
        description = in.readString();
        detailedDescription = in.readString();
        mfr = in.readString();
        model = in.readString();
        freeStorePickup = in.readString();
        shippingInfo = in.readString();
        specifications = in.readString();
        url = in.readString();
        categories = in.createStringArrayList();
        retailigence = in.readByte() != 0;
        // A fresh list is needed because readList appends into the list it is given; the class
        // loader lets the parcel rebuild Container objects.
        containers = new ArrayList<>();
        in.readList(containers, V1.Container.class.getClassLoader());
        lastSearchData = in.readBundle();
        inventory = in.readString();
    }

    public static final Creator<ProductWrapper> CREATOR = new Creator<ProductWrapper>() {
        @Override
        public ProductWrapper createFromParcel(Parcel in) {
            return new ProductWrapper(in);
        }

        @Override
        public ProductWrapper[] newArray(int size) {
            return new ProductWrapper[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getLocationId() {
        return locationId;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPrice() {
        return price;
    }

    public String getBusinessName() {
        return businessName;
    }

    public String getUpc() {
        return upc;
    }

    public String getCompanyItemId() {
        return companyItemId;
    }

    /**
     * Returns the internal list itself, so a caller's changes show up in this wrapper and in any
     * later parcel.
     */
    public List<String> getCategories() {
        return categories;
    }

    public boolean isRetailigence() {
        return retailigence;
    }

    public String getDescription() {
        return description;
    }

    public String getDetailedDescription() {
        return detailedDescription;
    }

    public String getMfr() {
        return mfr;
    }

    public String getModel() {
        return model;
    }

    public String getFreeStorePickup() {
        return freeStorePickup;
    }

    public String getShippingInfo() {
        return shippingInfo;
    }

    public String getSpecifications() {
        return specifications;
    }

    public String getUrl() {
        return url;
    }

    public List<V1.Container> getContainers() {
        return containers;
    }

    public Bundle getLastSearchData() {
        return lastSearchData;
    }

    /**
     * Returns this so the call can be chained straight after a constructor.
     */
    public ProductWrapper setLastSearchIntent(Bundle searchData) {
        this.lastSearchData = searchData;
        return this;
    }

    public ProductWrapper setInventory(String inventory) {
        this.inventory = inventory;
        return this;
    }

    public String getInventory() {
        return inventory;
    }

    @Override
    public int describeContents() {
        // Zero signals that no file descriptors are among the written values.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(locationId);
        dest.writeString(name);
        dest.writeString(imageUrl);
        dest.writeString(price);
        dest.writeString(businessName);
        dest.writeString(upc);
        dest.writeString(companyItemId);
        dest.writeString(description);
        dest.writeString(detailedDescription);
        dest.writeString(mfr);
        dest.writeString(model);
        dest.writeString(freeStorePickup);
        dest.writeString(shippingInfo);
        dest.writeString(specifications);
        dest.writeString(url);
        dest.writeStringList(categories);
        // The flag goes out as 1 or 0 and is read back as true for any nonzero byte.
        dest.writeByte((byte) (retailigence ? 1 : 0));
        dest.writeList(containers);
        dest.writeBundle(lastSearchData);
        dest.writeString(inventory);
    }

    /**
     * Get {@link CHeatmarker} from {@link CBuilding} for current product
     *
     * @return {@link CHeatmarker} if not found null
     */
    public CHeatmarker getHeatmarker(CBuilding building) {
        if (building == null) {
            return null;
        }
        List<V1.Container> containers = getContainers();
        if (containers == null
                || containers.isEmpty()) {
            return null;
        }
        // Only the first container counts; any others are ignored, so a product listed in several
        // places maps to one heatmarker.
        V1.Container container = containers.get(0);
        // The container's floor id selects the floor; a building without that floor makes
        // findContainer return null, so a missing floor and a missing container both end in a null
        // result.
        CFloor floor = building.getFloor(container.getFloorId());
        CContainer cContainer = findContainer(floor, container);
        return cContainer != null
                ? cContainer.getNearestHeatmarker()
                : null;
    }

    /**
     * Looks up the container by its id on the given floor, treating a missing floor as not found.
     */
    private CContainer findContainer(CFloor floor, V1.Container container) {
        if (floor == null) {
            return null;
        } else {
            return floor.getContainer(container.getContainerId());
        }
    }
}
