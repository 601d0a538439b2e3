/*
 * Holds the text, font, size and visibility settings of a labelled floor item, on top of the
 * region data inherited from CFloorItemWithRegion, with a column-name constant for each stored
 * attribute. copyFrom first runs the parent copy, then copies the text attributes through the
 * setters, but only when the source is also a CFloorItemText. equals and hashCode add text and
 * index to the parent's result. compareTo and toString use text alone, so sorting ignores case and
 * goes by text only.
 */
package com.melvolor.sdk.models;

import com.melvolor.sdk.internal.ui.fragments.AddLabelFragment;

/**
 * CLabel passes itself as T, so inherited code typed on T works with the concrete subclass.
 */
public abstract class CFloorItemText<T extends CFloorItemWithRegion<T>> extends CFloorItemWithRegion<T> implements Comparable<CFloorItemText>{

    public static final String COLUMN_TEXT_STRING = "text_string";
    public static final String COLUMN_TEXT_COLOR = "text_color";
    public static final String COLUMN_TEXT_SIZE = "text_size";
    public static final String COLUMN_FONT_NAME = "font_name";
    public static final String COLUMN_FONT_COLOR = "font_color";
    public static final String COLUMN_FONT_LOCATION = "font_location";
    public static final String COLUMN_FONT_BACKGROUND_IMAGE = "font_background_image";
    public static final String COLUMN_WIDTH = "width";
    public static final String COLUMN_HEIGHT = "height";
    public static final String COLUMN_IS_STATIC = "is_static";
    public static final String COLUMN_SHOW_ON_MAP = "show_on_map";
    public static final String COLUMN_ASSOCIATED_BUILDING = "associated_building";
    public static final String COLUMN_IMAGE_URL = "image_url";

    private String text;
    private float textSize;
    private int color;
    private String fontName;
    private int fontColor;
    private String fontLocation;
    private String fontBackgroundImage;
    private float width;
    private float height;
    private boolean isStatic;
    /**
     * Starts true, so an item counts as shown on the map until setShowOnMap(false) is called;
     * couldBeShown(float) branches on it.
     */
    private boolean showOnMap = true;
    private String associatedBuilding;

    /**
     * Takes part in equals and hashCode together with text, but copyFrom leaves it unchanged.
     */
    private int index;
    /**
     * Defaults to SKIP and, like index, is not copied by copyFrom.
     */
    private AddLabelFragment.ZoomMode zoomMode = AddLabelFragment.ZoomMode.SKIP;
    private String imageUrl;

    public CFloorItemText(long floorId) {
        super(floorId);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setFontColor(int fontColor) {
        this.fontColor = fontColor;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public int getFontColor() {
        return fontColor;
    }

    public void setFontColor(int fontColor, int defaultFontColor) {
        this.fontColor = fontColor;
    }

    public String getFontLocation() {
        return fontLocation;
    }

    public void setFontLocation(String fontLocation) {
        this.fontLocation = fontLocation;
    }

    public String getFontBackgroundImage() {
        return fontBackgroundImage;
    }

    public void setFontBackgroundImage(String fontBackgroundImage) {
        this.fontBackgroundImage = fontBackgroundImage;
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

    public boolean isStatic() {
        return isStatic;
    }

    public void setStatic(boolean aStatic) {
        isStatic = aStatic;
    }

    public boolean showOnMap() {
        return showOnMap;
    }

    public void setShowOnMap(boolean showOnMap) {
        this.showOnMap = showOnMap;
    }

    public void setColor(int color, int defaultColor) {
        this.color = color;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Runs the parent copy first, so region and base item data are set before the text fields.
     */
    @Override
    public void copyFrom(CMelvolorEntity entity) {
        super.copyFrom(entity);
        // A source of another type contributes only what the parents copy. index and zoomMode are
        // not touched in either case, so the target keeps its own values.
        if (entity instanceof CFloorItemText) {
            CFloorItemText floorItemText = (CFloorItemText)entity;
            setText(floorItemText.getText());
            setTextSize(floorItemText.getTextSize());
            setColor(floorItemText.getColor());
            setFontName(floorItemText.getFontName());
            setFontColor(floorItemText.getFontColor());
            setFontLocation(floorItemText.getFontLocation());
            setFontBackgroundImage(floorItemText.getFontBackgroundImage());
            setWidth(floorItemText.getWidth());
            setHeight(floorItemText.getHeight());
            setStatic(floorItemText.isStatic());
            setShowOnMap(floorItemText.showOnMap());
            setAssociatedBuilding(floorItemText.getAssociatedBuilding());
            setImageUrl(floorItemText.getImageUrl());
        }
    }

    /**
     * Compares lower-cased text, so "Cafe" and "cafe" tie at 0 and "apple" sorts before "Banana".
     * Both texts must be non-null, since toLowerCase is called on each.
     */
    @Override
    public int compareTo(CFloorItemText another) {
        return text.toLowerCase().compareTo(another.text.toLowerCase());
    }

    /**
     * Returns the raw text, which is null until setText or copyFrom sets it.
     */
    @Override
    public String toString() {
        return text;
    }

    /**
     * When showOnMap is false the result is true at any zoom level. Only when showOnMap is true
     * does the parent's zoom rule decide.
     */
    @Override
    public boolean couldBeShown(float zoomLevel) {
        return !showOnMap || super.couldBeShown(zoomLevel);
    }

    /**
     * Objects compare equal only if they have exactly the same runtime class and pass the parent's
     * checks. Then index must match and text must be equal, with two null texts counting as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        CFloorItemText that = (CFloorItemText) o;

        if (index != that.index) return false;
        return text != null ? text.equals(that.text) : that.text == null;

    }

    /**
     * Mixes in the same fields equals uses, in this order: parent hash, then text, then index,
     * multiplying by 31 at each step so equal objects hash alike. A null text adds 0.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (text != null ? text.hashCode() : 0);
        result = 31 * result + index;
        return result;
    }

    public AddLabelFragment.ZoomMode getZoomMode() {
        return zoomMode;
    }

    public void setZoomMode(AddLabelFragment.ZoomMode zoomMode) {
        this.zoomMode = zoomMode;
    }

    public String getAssociatedBuilding() {
        return associatedBuilding;
    }

    public void setAssociatedBuilding(String associatedBuilding) {
        this.associatedBuilding = associatedBuilding;
    }
}
