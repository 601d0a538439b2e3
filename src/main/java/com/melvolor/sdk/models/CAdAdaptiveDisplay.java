/*
 * Links one advertisement to one adaptive display, holding the two server ids and, when known, the
 * objects themselves. Each constructor fills only one of the two forms: the id constructor leaves
 * the objects null, and the object constructor leaves the ids at 0 until the setters are called.
 * CAdaptiveDisplay stores these links and reads them back by display id to rebuild its
 * advertisement list.
 */
package com.melvolor.sdk.models;

import java.io.Serializable;

public class CAdAdaptiveDisplay implements Serializable {
    private static final String UNIQUE_GROUP = "uniq_group";
    public static final String COLUMN_ADAPTIVE_DISPLAY = "adaptive_display";
    public static final String COLUMN_ADVERTISEMENT = "advertisement";

    private long id;

    /**
     * Holds the advertisement's server id, which CAdaptiveDisplay.loadItems uses to load the ad.
     */
    private long adId;

    private long adaptiveId;

    private CAd advertisement;

    private CAdaptiveDisplay adaptiveDisplay;

    public CAdAdaptiveDisplay() {

    }

    public CAdAdaptiveDisplay(long adId, long adaptiveId) {
        this.adId = adId;
        this.adaptiveId = adaptiveId;
    }

    /**
     * The ids stay 0 here; saveAllModels sets both right after this call and before it stores the
     * link.
     */
    public CAdAdaptiveDisplay(CAd advertisement, CAdaptiveDisplay adaptiveDisplay) {
        this.advertisement = advertisement;
        this.adaptiveDisplay = adaptiveDisplay;
    }

    public CAd getAdvertisement() {
        return advertisement;
    }

    public CAdaptiveDisplay getAdaptiveDisplay() {
        return adaptiveDisplay;
    }

    public void setAdvertisement(CAd advertisement) {
        this.advertisement = advertisement;
    }

    public void setAdaptiveDisplay(CAdaptiveDisplay adaptiveDisplay) {
        this.adaptiveDisplay = adaptiveDisplay;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getAdId() {
        return adId;
    }

    public void setAdId(long adId) {
        this.adId = adId;
    }

    public long getAdaptiveId() {
        return adaptiveId;
    }

    public void setAdaptiveId(long adaptiveId) {
        this.adaptiveId = adaptiveId;
    }
}
