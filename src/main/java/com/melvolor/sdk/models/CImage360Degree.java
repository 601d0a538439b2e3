/*
 * Model for a 360-degree image placed on a floor, with url, location and an image string on top of
 * the region data, plus table and column name constants. save stores the item through the
 * image360Degree DAO on a new thread. load(serverId) reads an item back synchronously. copyFrom
 * runs the parent chain and then copies the three own fields when the source has the same type.
 */
package com.melvolor.sdk.models;

import com.melvolor.sdk.CApplication;

public class CImage360Degree extends CFloorItemWithRegion<CImage360Degree>{

    public static final String TABLE_NAME = "floor_item_degree_image";
    public static final float IMAGE_SIZE = 2f;

    public static final String COLUMN_URL = "url";
    public static final String COLUMN_LOCATION = "location";
    public static final String COLUMN_IMAGE_STRING = "image_string";

    private String url;
    private String location;
    private String imageString;

    /**
     * Builds an item with floor id 0.
     */
    @Deprecated
    public CImage360Degree() {
        super(0);
    }

    public CImage360Degree(long floorId) {
        super(floorId);
    }

    @Override
    protected CImage360Degree getThis() {
        return this;
    }

    /**
     * Returns before the insert finishes. The thread keeps a reference to this object until the
     * DAO call completes.
     */
    public void save() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).image360DegreeDao().add(CImage360Degree.this);
            }
        }).start();
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getImageString() {
        return imageString;
    }

    public void setImageString(String imageString) {
        this.imageString = imageString;
    }

    /**
     * Overrides copyFrom(CMelvolorEntity), so the region fields come from the parent chain before
     * the url, location and image string.
     */
    @Override
    public void copyFrom(CMelvolorEntity entity) {
        super.copyFrom(entity);
        if (entity instanceof CImage360Degree) {
            CImage360Degree image360Degree = (CImage360Degree) entity;
            this.url = image360Degree.url;
            this.location = image360Degree.location;
            this.imageString = image360Degree.imageString;
        }
    }

    /**
     * Queries on the caller's thread.
     */
    public static CImage360Degree load(long serverId) {
        return MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).image360DegreeDao().get(serverId);
    }
}
