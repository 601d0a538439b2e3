/*
 * Category tree node for a retailer, linked to its parent and its retailer both as objects and as
 * numeric ids. Static helpers fetch categories through the app's database, and getPath builds a
 * dotted name from the root down. The objects and the ids are kept separately, and only
 * setRetailer copies an id from one to the other.
 */
package com.melvolor.sdk.api.modules.v1_1.retailigence;

import android.text.TextUtils;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.models.MelvolorDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RRetailerCategory {

    private long id;

    private String name;

    private long parentId;

    private long retailerId;

    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_PARENT = "parent";
    public static final String COLUMN_RETAILER = "retailer";

    /**
     * Shared instance built with no name, parent or retailer; its ids are all 0.
     */
    public static final RRetailerCategory VIEW_ALL = new RRetailerCategory();
    private RRetailerCategory parent;

    private RRetailer retailer;

    @Deprecated
    public RRetailerCategory() {
    }

    /**
     * Stores only the links; retailerId and parentId stay 0 until setRetailer or the id setters
     * set them.
     */
    public RRetailerCategory(RRetailer retailer, RRetailerCategory parent) {
        this.retailer = retailer;
        this.parent = parent;
    }

    public void setName(String name) {
        this.name = name;
    }


    /**
     * Sets the parent object but leaves parentId unchanged.
     */
    public RRetailerCategory setParent(RRetailerCategory parent) {
        this.parent = parent;
        return this;
    }

    public String getName() {
        return name;
    }
    public RRetailerCategory getParent() {
        return parent;
    }

    public RRetailer getRetailer() {
        return retailer;
    }

    /**
     * Also copies the retailer's numeric id into retailerId, so retailer must not be null.
     */
    public RRetailerCategory setRetailer(RRetailer retailer) {
        this.retailer = retailer;
        this.retailerId = retailer.getId();
        return this;
    }

    /**
     * Each call gets the database through the application context and asks its DAO for the
     * children of that parent id.
     */
    public static List<RRetailerCategory> getSubcategories(long parentId) {
        MelvolorDatabase database = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext());
        return database.retailerCategoryDao().get(parentId);
    }

    public static List<RRetailerCategory> getCategories(String... retailerNames) {
        MelvolorDatabase database = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext());
        return database.retailerCategoryDao().get(retailerNames);
    }

    /**
     * Returns the name, or an empty text for none, as for VIEW_ALL, since a list's filter reads
     * every row's text.
     */
    @Override
    public String toString() {
        return name != null ? name : "";
    }

    /**
     * For OLED under TV under Electronics, the names are gathered leaf first as [OLED, TV,
     * Electronics], then reversed, then joined as "Electronics.TV.OLED".
     */
    public String getPath() {
        List<String> list = new ArrayList<>();
        getPath(list, this);
        Collections.reverse(list);

        return TextUtils.join(".", list);
    }

    /**
     * Follows parent links until one is null; a cycle in that chain would make the recursion run
     * forever.
     */
    private static void getPath(List<String> list, RRetailerCategory category) {
        if (category != null) {
            list.add(category.getName());
            if (category.getParent() != null) {
                getPath(list, category.getParent());
            }
        }
    }

   public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getRetailerId() {
		return retailerId;
	}

	public void setRetailerId(long retailerid) {
		this.retailerId = retailerid;
	}

	public long getParentId() {
		return parentId;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}
}
