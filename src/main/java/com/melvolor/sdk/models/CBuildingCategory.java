/*
 * Named building category entity whose equality and hash depend only on its name. OTHER is read
 * from the database with id 1 when the class is initialised, and load returns it whenever an id
 * has no row; loadNullable gives the raw result. save writes on a background thread.
 */
package com.melvolor.sdk.models;

import com.melvolor.sdk.CApplication;

import java.util.List;

public class CBuildingCategory extends CMelvolorEntity<CBuildingCategory> {
    public static final String COLUMN_NAME = "name";

    private String name;

    /**
     * Evaluated once during class initialisation, doing a database read on whichever thread first
     * touches the class; it is null if there is no row with id 1.
     */
    public static final CBuildingCategory OTHER = MelvolorDatabase.getDatabase(CApplication.instance()
        .getApplicationContext()).buildingsCategoryDao()
        .get(1L);

    public CBuildingCategory() {
    }

    public CBuildingCategory(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns before the write completes, because the DAO call runs on a new thread.
     */
    public void save() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).buildingsCategoryDao()
                    .add(CBuildingCategory.this);
            }
        }).start();
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        CBuildingCategory category = (CBuildingCategory) o;

        // Only names are compared, so two categories with different ids but the same name are
        // equal, and the hash code matches this.
        return name != null ? name.equals(category.name) : category.name == null;
    }

    @Override
    public int hashCode() {
        return name != null ? name.hashCode() : 0;
    }

    /**
     * Never null unless OTHER itself is null, since a missing row falls back to OTHER.
     */
    public static CBuildingCategory load(long id) {
        CBuildingCategory cbc = loadNullable(id);
        return cbc == null ? OTHER : cbc;
    }

    public static CBuildingCategory loadNullable(long id) {
        return MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).buildingsCategoryDao()
            .get(id);
    }

    public static List<CBuildingCategory> all() {
        return MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).buildingsCategoryDao()
            .getAll();
    }

    @Override
    protected CBuildingCategory getThis() {
        return this;
    }
}
