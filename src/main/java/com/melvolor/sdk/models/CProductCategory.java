/*
 * Models a product category as a node in a tree: it holds its own id, name, building and parent
 * id, and builds its set of child categories from the database on demand. loadItems reads every
 * category row through the DAO, keeps those whose parent id equals this id and recurses into each
 * child it adds, so one call fills the whole subtree; itemsLoaded turns later calls into no-ops
 * until loadItemsForce clears it. equals and hashCode use name, building and parent, compareTo
 * orders by name alone, and loadByName and clearTable are static ways into the stored table.
 */
package com.melvolor.sdk.models;

import com.melvolor.sdk.CApplication;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@SuppressWarnings("deprecation")
public class CProductCategory implements Serializable, Comparable<CProductCategory> {

    public static final String TABLE_NAME = "product_categories";

    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_BUILDING = "building";
    public static final String COLUMN_PARENT = "parent";

    private long id;

    private String name;

    private long buildingId;
    /**
     * building and buildingId are held separately: setBuilding copies the server id across, but
     * setBuildingId never touches building.
     */
    private CBuilding building;

    private long parentId;
    private CProductCategory parent;

    /**
     * Filled only by loadItems; membership goes by equals and hashCode, so children equal in name,
     * building and parent share one entry.
     */
    private Set<CProductCategory> subCategories = new HashSet<CProductCategory>();

    /**
     * Lets loadItems skip the database on repeat calls; only loadItemsForce resets it.
     */
    private boolean itemsLoaded;

    @Deprecated
    public CProductCategory(){

    }

    /**
     * Chains to the no-arg constructor so any setup added there also runs here, then records the
     * building by id without setting the building object.
     */
    public CProductCategory(final long buildingId){
        this();
        this.buildingId = buildingId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public CBuilding getBuilding() {
        return building;
    }

    public void setBuilding(CBuilding building) {
        this.building = building;
        // A null building clears the reference but leaves the previous buildingId in place.
        if (building != null) {
            this.buildingId = building.getServerId();
        }
    }

    public CProductCategory getParent() {
        return parent;
    }

    public void setParent(CProductCategory parent) {
        this.parent = parent;
    }

    /**
     * Clearing the flag first makes loadItems reload even after an earlier load; both methods lock
     * this instance, so the nested call re-enters the same lock without blocking.
     */
    public synchronized void loadItemsForce(){
        itemsLoaded = false;
        loadItems();
    }

    public synchronized void loadItems(){
        if(itemsLoaded){
            return;
        }

        // Every category row is fetched, not just this node's children, and each recursive child
        // call fetches them all again, so loading a tree of n nodes reads the table n times.
        List<CProductCategory> subCategories = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).productCategoryDao().getAll();

        this.subCategories.clear();
        for (CProductCategory subCategory : subCategories) {
            // Only rows whose parentId equals this id count as children; e.g. with id 5, rows with
            // parentId 5 are kept and all others are skipped.
            if(subCategory.getParentId() != id){
                continue;
            }
            // Recursion happens only when add returns true, so a row equal to one already in the
            // set is neither added nor loaded.
            if(this.subCategories.add(subCategory)){
                subCategory.loadItems();
            }
        }
        // Set only after the loop finishes, so an exception thrown while loading leaves the flag
        // false and the next call tries again.
        itemsLoaded = true;
    }

    /**
     * name and building are dereferenced without null checks, so both must be set on this object
     * before equals or hashCode is used; parent may be null.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CProductCategory that = (CProductCategory) o;

        if (!name.equals(that.name)) {
            return false;
        }
        if (!building.equals(that.building)) {
            return false;
        }
        // Null-safe parent match; comparing parents calls their equals in turn, so the comparison
        // walks up each chain of parents.
        return !(parent != null ? !parent.equals(that.parent) : that.parent != null);

    }

    /**
     * Folds the same three fields as equals with 31 * result + h, so objects that are equal also
     * hash alike; parent counts as 0 when null.
     */
    public int hashCode() {
        int result = 0;
        result = 31 * result + name.hashCode();
        result = 31 * result + building.hashCode();
        result = 31 * result + (parent != null ? parent.hashCode() : 0);
        return result;
    }

    /**
     * Clears the table on a new thread and returns at once; nothing waits for the clear or reports
     * its outcome.
     */
    public static void clearTable(){
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).productCategoryDao().clear();
            }
        });
        t.start();
    }

    public Set<CProductCategory> getSubCategories() {
        return subCategories;
    }

    /**
     * Orders by name ignoring case via toLowerCase, which uses the default locale; e.g. "apple"
     * against "Banana" compares "apple" with "banana" and gives a negative result.
     */
    @Override
    public int compareTo(CProductCategory another) {
        return name.toLowerCase().compareTo(another.name.toLowerCase());
    }

    public String toString(){
        return name;
    }

    /**
     * Looks the category up by name on the calling thread and, when one is found, loads its whole
     * subtree before returning it.
     */
    public static CProductCategory loadByName(final String name){
        CProductCategory productCategory = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).productCategoryDao().getByName(name);
        if(productCategory != null){
            productCategory.loadItems();
        }
        return productCategory;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(long buildingId) {
        this.buildingId = buildingId;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }
}
