/*
 * Holds one advertisement: its name, image URL, audience targeting (gender, age range, children,
 * marital status), a selection flag, the adaptive display it was loaded for, and the building it
 * belongs to. The building is kept as a server id and as a cached object, and the object is
 * fetched from the database only when it is first asked for. Targeting values are nullable
 * wrappers, so null means "not set"; the int age getters turn null into 0. copyFrom carries over
 * only the descriptive and targeting fields.
 */
package com.melvolor.sdk.models;

import com.melvolor.sdk.CApplication;

public class CAd extends CMelvolorEntity<CAd> {
    public static final String COLUMN_IMAGE_URL = "image_url";
    public static final String COLUMN_GENDER = "gender";
    public static final String COLUMN_LOWER_AGE = "lower_age";
    public static final String COLUMN_UPPER_AGE = "upper_age";
    public static final String COLUMN_HAS_KIDS = "has_kids";
    public static final String COLUMN_IS_MARRIED = "is_married";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_BUILDING = "building";

    /**
     * Possible values for gender; setGender does not check its argument against them.
     */
    public static final String GENDER_MALE = "male";
    public static final String GENDER_FEMALE = "female";

    private String name;

    /**
     * Reads the ad with this id through the ad DAO of the shared database, on the calling thread.
     */
    public static CAd load(long id) {

        return MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).adDao().load(id);
    }

    private Boolean hasKids;

    private String imageUrl;

    private String gender;

    private Integer lowerAgeTarget;

    private Integer upperAgeTarget;

    private Boolean isMarried;

    private CBuilding building;

    /**
     * A value of 0 or less means no building, so getBuilding then returns whatever was set with
     * setBuilding, or null.
     */
    private long buildingId;

    /**
     * Not copied by copyFrom, so a refreshed ad keeps its current selection.
     */
    private boolean isSelected = false;

    private CAdaptiveDisplay adaptiveDisplay;

    /**
     * Leaves buildingId at 0, so getBuilding never loads a building for an ad made this way.
     */
    @Deprecated
    public CAd() {
        this(0L);
    }

    public CAd(long buildingId) {
        this.buildingId = buildingId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getGender() {

        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public Integer getLowerAgeTarget() {
        return lowerAgeTarget;
    }

    /**
     * Null becomes 0, so callers cannot tell an unset lower age from an explicit 0;
     * getLowerAgeTarget keeps that difference.
     */
    public int getIntLowerAgeTarget() {
        if (lowerAgeTarget == null) {
            return 0;
        }
        return lowerAgeTarget;
    }

    public void setLowerAgeTarget(Integer lowerAgeTarget) {
        this.lowerAgeTarget = lowerAgeTarget;
    }

    public Integer getUpperAgeTarget() {
        return upperAgeTarget;
    }

    /**
     * As with the lower bound, null reads as 0, so an unset range reads as 0 to 0.
     */
    public int getIntUpperAgeTarget() {
        if (upperAgeTarget == null) {
            return 0;
        }
        return upperAgeTarget;
    }

    public void setUpperAgeTarget(Integer upperAgeTarget) {
        this.upperAgeTarget = upperAgeTarget;
    }

    /**
     * May return null for "not set"; unboxing it to boolean throws a NullPointerException.
     */
    public Boolean hasKids() {
        return hasKids;
    }

    public void setHasKids(Boolean hasKids) {
        this.hasKids = hasKids;
    }

    public Boolean isMarried() {
        return isMarried;
    }

    public void setIsMarried(Boolean isMarried) {
        this.isMarried = isMarried;
    }

    public String getName() {

        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public CBuilding getBuilding() {
        // An ad made for a building id alone finds its building when first asked.
        if (building == null && buildingId > 0) {
            building = CBuilding.load(buildingId);
        }
        return building;
    }

    @Override
    protected CAd getThis() {
        return this;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public CAdaptiveDisplay getAdaptiveDisplay() {
        return adaptiveDisplay;
    }

    public void setAdaptiveDisplay(CAdaptiveDisplay adaptiveDisplay) {
        this.adaptiveDisplay = adaptiveDisplay;
    }

    /**
     * The base fields are always copied; the ad fields only when the source is a CAd. Building,
     * buildingId, isSelected and adaptiveDisplay keep this object's values either way.
     */
    @Override
    public void copyFrom(CMelvolorEntity item) {
        super.copyFrom(item);
        if(item instanceof CAd) {
            CAd ad = (CAd)item;
            this.name = ad.name;
            this.gender = ad.gender;
            this.imageUrl = ad.imageUrl;
            this.hasKids = ad.hasKids;
            this.isMarried = ad.isMarried;
            this.lowerAgeTarget = ad.lowerAgeTarget;
            this.upperAgeTarget = ad.upperAgeTarget;
        }
    }

    public long getBuildingId() {
        return buildingId;
    }

    /**
     * Changing the id drops the cached building so the next getBuilding loads the new one; for
     * example 5 to 7 clears it, while setting 5 again keeps it.
     */
    public void setBuildingId(long buildingId) {
        if (this.buildingId != buildingId) {
            this.building = null;
        }
        this.buildingId = buildingId;
    }

    /**
     * Leaves buildingId unchanged; passing null while buildingId is positive makes the next
     * getBuilding load it from the database again.
     */
    public void setBuilding(CBuilding building) {
        this.building = building;
    }
}
