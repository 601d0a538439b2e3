/*
 * Adds an image url, a width and a height to the region-bearing floor item, with column-name
 * constants for storing them. Subclasses pass themselves as T so that inherited methods return the
 * concrete type. copyFrom chains to the base first, then copies these three fields only when the
 * source is another CFloorItemIcon.
 */
package com.melvolor.sdk.models;

/**
 * Base for floor items drawn as an image (icons and employees): the image url and the item's size
 * on the map in metres.
 */
public abstract class CFloorItemIcon<T extends CFloorItemWithRegion<T>> extends CFloorItemWithRegion<T> {

    public static final String COLUMN_IMAGE_URL = "image_url";
    public static final String COLUMN_WIDTH = "width";
    public static final String COLUMN_HEIGHT = "height";

    private String imageUrl;
    /**
     * Width and height stay 0 until they are set.
     */
    private float width;
    private float height;

    public CFloorItemIcon(long floorId) {
        super(floorId);
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    @Override
    public void copyFrom(CMelvolorEntity entity) {
        super.copyFrom(entity);
        // This matches any icon subclass, so copying from a different subclass brings over the
        // image and size but not that subclass's own fields.
        if (entity instanceof CFloorItemIcon) {
            CFloorItemIcon icon = (CFloorItemIcon) entity;
            this.imageUrl = icon.imageUrl;
            this.width = icon.width;
            this.height = icon.height;
        }
    }
}
