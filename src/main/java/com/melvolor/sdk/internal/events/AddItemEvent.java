/*
 * Describes an add operation for one kind of map item: whether it is starting, the item's Type, an
 * item id, an optional parent category id and a copy flag. Five constructors fill different
 * subsets of these fields and leave the rest at Java defaults.
 */
package com.melvolor.sdk.internal.events;

public class AddItemEvent {

    private Type type;
    private boolean start;
    private boolean copy;
    private long itemId;
    private long parentCategoryId;

    /**
     * itemId and parentCategoryId stay 0 here.
     */
    public AddItemEvent(boolean start, Type type) {
        this.start = start;
        this.type = type;
        copy = false;
    }

    /**
     * parentCategoryId stays 0.
     */
    public AddItemEvent(boolean start, Type type, long itemId) {
        this.start = start;
        this.type = type;
        this.itemId = itemId;
        copy = false;
    }

    public AddItemEvent(boolean start, Type type, long itemId, boolean copy) {
        this.start = start;
        this.type = type;
        this.itemId = itemId;
        this.copy = copy;
    }

    /**
     * Sets parentCategoryId but fixes copy to false; use the five-argument form to set both.
     */
    public AddItemEvent(boolean start, Type type, long itemId, long parentCategoryId) {
        this.start = start;
        this.type = type;
        this.itemId = itemId;
        copy = false;
        this.parentCategoryId = parentCategoryId;
    }

    public AddItemEvent(boolean start, Type type, long itemId, long parentCategoryId, boolean copy) {
        this.start = start;
        this.type = type;
        this.itemId = itemId;
        this.copy = copy;
        this.parentCategoryId = parentCategoryId;
    }

    public Type getType() {
        return type;
    }

    public long getItemId() {
        return itemId;
    }

    public long getParentCategoryId() {
        return parentCategoryId;
    }

    public boolean isStart() {
        return start;
    }

    public boolean isCopy() {
        return copy;
    }

    /**
     * Names which kind of map item the event concerns.
     */
    public enum Type {
        LABEL,
        CONTAINER,
        EMPLOYEE,
        BEACON,
        PIN,
        BUILDING,
        FLOOR,
        REGION,
        WIRELESS,
        IMAGE_360_DEGREE,
        HEATMARKER,
        ADAPTIVE_DISPLAY,
        TRANSIT
    }
}
