/*
 * Describes a request to show a point on the map. It holds building and floor ids, camera zoom and
 * rotation, and a coordinate. It can also hold a product, a shared user, a path-drawing flag, a
 * highlighted region or label, a mode, a URL, a search-origin flag, a floor item and a home flag.
 * The base four-argument constructor fills the camera fields, and the other camera constructors
 * chain to it, each adding one extra. The product constructor sets no zoom. Most of the other
 * fields are filled through setters, some of which return this for chaining.
 */
package com.melvolor.sdk.internal.events;

import com.melvolor.sdk.internal.api.models.ProductWrapper;
import com.melvolor.sdk.models.CFloorItem;
import com.melvolor.sdk.models.CUser;
import com.google.android.gms.maps.model.LatLng;

public class ShowPoiEvent {

    /**
     * No constructor assigns NONE. The mode field stays null unless the draw-path constructor, the
     * seven-argument constructor or setMode sets it.
     */
    public enum ShowPOIMode {
        NONE,
        SHOW_SELECT_FROM_LABEL_LIST,
        SHOW_FROM_DIRECTION_MENU,
        SHOW_WITH_DRAW_PATH_EVENT
    }

    private long buildingId;
    private long floorId;
    private float zoom;
    /**
     * Stays 0 unless a rotation constructor or setRotation sets it.
     */
    private double rotation;
    private LatLng position;
    private ProductWrapper model;
    private boolean shareLocation;
    private CUser user;
    private boolean drawPath;
    /**
     * The region and label ids stay 0 unless their chaining setters set them.
     */
    private long highlightRegion;
    private long highlightLabel;
    private ShowPOIMode mode;
    private String url;
    private boolean isBySearch = false;
    private DrawPathEvent drawPathEvent;
    private CFloorItem floorItem;
    /**
     * isHome is false unless the six-argument boolean constructor or setHome sets it.
     */
    private boolean isHome = false;

    public ShowPoiEvent(long buildingId, long floorId, float zoom, LatLng position) {
        this.buildingId = buildingId;
        this.floorId = floorId;
        this.zoom = zoom;
        this.position = position;
    }

    /**
     * Does not chain to the base constructor, so zoom and rotation stay 0 and only the product is
     * added to the ids and coordinate.
     */
    public ShowPoiEvent(long buildingId, long floorId, ProductWrapper model, LatLng position) {
        this.buildingId = buildingId;
        this.floorId = floorId;
        this.position = position;
        this.model = model;
    }

    public ShowPoiEvent(long buildingId, long floorId, float zoom, LatLng position, double rotation) {
        this(buildingId, floorId, zoom, position);
        this.rotation = rotation;
    }

    public ShowPoiEvent(long buildingId, long floorId, float zoom, LatLng position, double rotation, boolean isHome) {
        this(buildingId, floorId, zoom, position, rotation);
        this.isHome = isHome;
    }

    public ShowPoiEvent(long buildingId, long floorId, float zoom, LatLng position, double rotation, CFloorItem item) {
        this(buildingId, floorId, zoom, position, rotation);
        floorItem = item;
    }

    /**
     * Sets mode to SHOW_WITH_DRAW_PATH_EVENT together with the nested draw-path event. Calling
     * setDrawPathEvent alone leaves mode unchanged.
     */
    public ShowPoiEvent(long buildingId, long floorId, float zoom, LatLng position, DrawPathEvent drawPathEvent) {
        this(buildingId, floorId, zoom, position);
        this.drawPathEvent = drawPathEvent;
        this.mode = ShowPOIMode.SHOW_WITH_DRAW_PATH_EVENT;
    }

    /**
     * Passing a user sets shareLocation to true. Only the two user constructors set it, and it has
     * no setter.
     */
    public ShowPoiEvent(long buildingId, long floorId, float zoom, LatLng position, CUser user) {
        this(buildingId, floorId, zoom, position);
        this.user = user;
        shareLocation = true;
    }

    /**
     * Works like the user constructor, plus a caller-chosen mode and URL. The mode may be any
     * ShowPOIMode value, or null.
     */
    public ShowPoiEvent(long buildingId, long floorId, float zoom, LatLng position, CUser user, ShowPOIMode mode, String url) {
        this(buildingId, floorId, zoom, position);
        this.user = user;
        shareLocation = true;
        this.mode = mode;
        this.url = url;
    }

    public long getBuildingId() {
        return buildingId;
    }

    public long getFloorId() {
        return floorId;
    }

    public float getZoom() {
        return zoom;
    }

    public LatLng getPosition() {
        return position;
    }

    public ProductWrapper getProduct() {
        return model;
    }

    public boolean isShareLocation() {
        return shareLocation;
    }

    public CUser getUser() {
        return user;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    /**
     * Path drawing is off by default and is turned on only here; shouldDrawPath reads the flag
     * back.
     */
    public ShowPoiEvent setDrawPath(boolean drawPath) {
        this.drawPath = drawPath;
        return this;
    }

    public boolean shouldDrawPath() {
        return drawPath;
    }

    /**
     * Replaces any product given to the product constructor.
     */
    public ShowPoiEvent setProduct(ProductWrapper product) {
        this.model = product;
        return this;
    }

    public long getHighlightRegion() {
        return highlightRegion;
    }

    public ShowPoiEvent setHighlightRegion(long highlightRegion) {
        this.highlightRegion = highlightRegion;
        return this;
    }

    public long getHighlightLabel() {
        return highlightLabel;
    }

    public ShowPoiEvent setHighlightLabel(long highlightLabel) {
        this.highlightLabel = highlightLabel;
        return this;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public ShowPOIMode getMode() {
        return mode;
    }

    public void setMode(ShowPOIMode mode) {
        this.mode = mode;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isBySearch() {
        return isBySearch;
    }

    public void setBySearch(boolean bySearch) {
        isBySearch = bySearch;
    }

    public DrawPathEvent getDrawPathEvent() {
        return drawPathEvent;
    }

    public void setDrawPathEvent(DrawPathEvent drawPathEvent) {
        this.drawPathEvent = drawPathEvent;
    }

    public CFloorItem getFloorItem() {
        return floorItem;
    }

    public void setFloorItem(CFloorItem floorItem) {
        this.floorItem = floorItem;
    }

    public boolean isHome() {
        return isHome;
    }

    public void setHome(boolean home) {
        isHome = home;
    }

    public double getRotation() {
        return rotation;
    }

    public void setRotation(double rotation) {
        this.rotation = rotation;
    }
}
