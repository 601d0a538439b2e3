/*
 * Label model for a point of interest on a floor. It combines the text from CFloorItemText with
 * schedule, category, tag, people, description and url fields, several linked ids, and column-name
 * constants. Two couldBeShown overloads decide visibility: one checks a timestamp against the
 * start, end and day-bitmask fields via MarkerUtil, the other matches a PoiFilter on description,
 * name, tags and people. Storage goes through the label DAO: save and clearTable run on new
 * threads, while the load methods query on the caller's thread.
 */
package com.melvolor.sdk.models;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.api.modules.v1_1.tms.TMovie;
import com.melvolor.sdk.internal.interfaces.ILabelModel;
import com.melvolor.sdk.internal.models.PoiFilter;
import com.melvolor.sdk.internal.utils.MarkerUtil;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class CLabel extends CFloorItemText<CLabel> implements ILabelModel {

    public static final String TABLE_NAME = "floor_item_labels";
    public static final String FLOOR_CONNECTION_ID = "floor_connection_id";
    public static final String EPIC_DEPARTMENT_ID = "epic_identifier";

    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_ENTRANCE_ID = "entrance_id";
    public static final String COLUMN_GARAGE_ID = "garage_id";
    public static final String COLUMN_END_TIME = "end_time";
    public static final String COLUMN_END_TIME_DAYS = "end_time_days";
    public static final String COLUMN_PEOPLE = "people";
    public static final String COLUMN_START_TIME_DAYS = "start_time_days";
    public static final String COLUMN_BITMASK = "bitmask";
    public static final String COLUMN_START_TIME = "start_time";
    public static final String COLUMN_TAGS = "tags";
    public static final String COLUMN_URL = "url";
    public static final String COLUMN_CATEGORY_1 = "category_1";
    public static final String COLUMN_CATEGORY_2 = "category_2";
    public static final String COLUMN_IS_AVAILABLE_VIA_TEXT_SEARCH = "is_available_via_text_search";
    public static final String COLUMN_IS_SHOWN_IN_DIRECTORY = "is_show_in_directory";
    public  static final String COLUMN_IS_REFERENCED_IN_TURNBYTURNDIRECTIONS
            = "is_referenced_in_turnbyturndirections";

    private String category1;
    private String category2;
    /**
     * Boxed Longs, so the schedule values can be null and are passed to MarkerUtil as they are.
     */
    private Long startTime;
    private Long endTime;
    private Long startTimeDays;
    private Long endTimeDays;
    private String daysBitmask;
    private String tags;
    private String people;
    private String description;
    private String url;

    private long entranceId;
    private long garageId;
    private long floorConnectionId;
    private String epicDepartmentId;
    /**
     * Stored as ints rather than booleans. copyFrom copies them, but nothing in this class reads
     * their values.
     */
    private int availableViaTextSearch;
    private int shownInDirectory;
    private int referencedInTurnByTurnDirections;

    /**
     * Neither movie nor isMoview is written by copyFrom.
     */
    private TMovie movie;
    private boolean isMoview;

    /**
     * Builds a label with floor id 0.
     */
    @Deprecated
    public CLabel() {
        super(0);
    }

    public CLabel(long floorId) {
        super(floorId);
    }

    @Override
    protected CLabel getThis() {
        return this;
    }

    @Override
    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }


    /**
     * Returns the associated building from CFloorItemText, so it is null until
     * setAssociatedBuilding or copyFrom sets it.
     */
    @Override
    public String getBuildingName() {
        return getAssociatedBuilding();
    }

    /**
     * Looks a label up by garage id on the caller's thread.
     */
    public static CLabel loadFromTransit(long garageId) {
        return MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).labelDao().getByGarageId(garageId);
    }

    @Override
    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    @Override
    public Long getStartTimeDays() {
        return startTimeDays;
    }

    public void setStartTimeDays(Long startTimeDays) {
        this.startTimeDays = startTimeDays;
    }

    @Override
    public Long getEndTimeDays() {
        return endTimeDays;
    }

    public void setEndTimeDays(Long endTimeDays) {
        this.endTimeDays = endTimeDays;
    }

    @Override
    public String getDaysBitmask() {
        return daysBitmask;
    }

    public void setDaysBitmask(String daysBitmask) {
        this.daysBitmask = daysBitmask;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getCategory1() {
        return category1;
    }

    public void setCategory1(String category1) {
        this.category1 = category1;
    }

    public String getCategory2() {
        return category2;
    }

    public void setCategory2(String category2) {
        this.category2 = category2;
    }

    public String getPeople() {
        return people;
    }

    public void setPeople(String people) {
        this.people = people;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public static List<CLabel> load() {
        return MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).labelDao().getAll();
    }

    /**
     * Queries by url, not by server id. The String parameter type selects this overload over
     * load(long).
     */
    public static CLabel load(String url) {
        return MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).labelDao().getByUrl(url);
    }

    /**
     * Labels always return null here, so ILabelModel callers must handle a null address.
     */
    @Override
    public String getAddress() {
        return null;
    }

    /**
     * Always null for labels, like getAddress.
     */
    @Override
    public String getBusinessName() {
        return null;
    }

    /**
     * An overload on a long timestamp, separate from couldBeShown(float zoomLevel). Labels with
     * isAlwaysShow() true pass at once. If daysBitmask equals the all-zero string, only startTime
     * and endTime go to shouldBeShownByTimestamp, with -1L and false as the other arguments. Any
     * other bitmask goes to shouldBeShownByTimeMachine with the day fields; this includes null,
     * since TextUtils.equals treats null as unequal to a string.
     */
    public boolean couldBeShown(long timestamp) {
        if (isAlwaysShow()) {
            return true;
        }
        if (TextUtils.equals("0000000", daysBitmask)) {
            return MarkerUtil.shouldBeShownByTimestamp(timestamp, -1L, startTime, endTime, false);
        } else {
            return MarkerUtil.shouldBeShownByTimeMachine(timestamp, startTime, endTime, daysBitmask, startTimeDays, endTimeDays);
        }
    }

    /**
     * A null filter shows every label. Otherwise isAlwaysShow() decides first, and failing that
     * all four tests must pass. The lower-cased description and text must contain the filter's
     * lower-cased description and name fragments, and tags and people must satisfy
     * shouldBeShownByArray. For example, text "Main Lobby" matches the name fragment "lobby", and
     * an empty fragment is contained in any string.
     */
    @Override
    public boolean couldBeShown(PoiFilter poiFilter) {
        if (poiFilter == null) {
            return true;
        }
        return isAlwaysShow() || (MarkerUtil.getNonEmpty(description).toLowerCase().contains(MarkerUtil.getNonEmpty(poiFilter.getDescriptionContains()).toLowerCase()) &&
                MarkerUtil.getNonEmpty(getText()).toLowerCase().contains(MarkerUtil.getNonEmpty(poiFilter.getNameContains()).toLowerCase()) &&
                MarkerUtil.shouldBeShownByArray(tags, poiFilter.getTags()) &&
                MarkerUtil.shouldBeShownByArray(people, poiFilter.getPeople()));
    }

    public boolean isMoview() {
        return isMoview;
    }

    public void setIsMoview(boolean isMoview) {
        this.isMoview = isMoview;
    }

    public TMovie getMovie() {
        return movie;
    }

    public void setMovie(TMovie movie) {
        this.movie = movie;
    }

    /**
     * This is an overload taking CMapItem, not the copyFrom(CMelvolorEntity) override. Label
     * fields are copied only from another CLabel. floorConnectionId, epicDepartmentId, movie and
     * isMoview keep their own values.
     */
    public void copyFrom(CMapItem item) {
        super.copyFrom(item);
        if (item instanceof CLabel) {
            CLabel label = (CLabel)item;
            this.startTime = label.startTime;
            this.startTimeDays = label.startTimeDays;

            this.endTime = label.endTime;
            this.endTimeDays = label.endTimeDays;

            this.daysBitmask = label.daysBitmask;

            this.tags = label.tags;
            this.people = label.people;
            this.description = label.description;
            this.url = label.url;

            this.category1 = label.category1;
            this.category2 = label.category2;

            this.availableViaTextSearch = label.getAvailableViaTextSearch();
            this.shownInDirectory = label.getShownInDirectory();
            this.referencedInTurnByTurnDirections = label.getReferencedInTurnByTurnDirections();

            this.garageId = label.getGarageId();
            this.entranceId = label.getEntranceId();

            this.setAssociatedBuilding(label.getAssociatedBuilding());
        }
    }

    /**
     * Clears on a background thread and returns before the DAO call finishes.
     */
    public static void clearTable() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).labelDao().clear();
            }
        }).start();
    }

    /**
     * The insert runs on a new thread, so a load issued right after save may not see this label
     * yet.
     */
    public void save() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).labelDao().add(CLabel.this);
            }
        }).start();
    }

    /**
     * Looks a label up by server id through getById, on the caller's thread.
     */
    public static CLabel load(long serverId) {
        return MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).labelDao().getById(serverId);
    }
    /**
     * Runs the query, then calls handleMessage directly. The handler code therefore runs
     * synchronously on the calling thread instead of being queued on the handler's looper. handler
     * must be non-null.
     */
    public static void load(long serverId, final Handler handler) {
        final CLabel id = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).labelDao().getById(serverId);
        Message message = new Message();
        message.obj = id;
        handler.handleMessage(message);
    }

    /**
     * Matches by latitude, longitude and the floor's server id, so both latLng and floor must be
     * non-null.
     */
    public static CLabel load(LatLng latLng, CFloor floor) {
        return MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).labelDao().getByPosition(latLng.latitude, latLng.longitude, floor.getServerId());
    }

    public long getGarageId() {
        return garageId;
    }

    public void setGarageId(long garageId) {
        this.garageId = garageId;
    }

    public long getEntranceId() {
        return entranceId;
    }

    public void setEntranceId(long entranceId) {
        this.entranceId = entranceId;
    }

    public long getFloorConnectionId() {
        return floorConnectionId;
    }

    public void setFloorConnectionId(long floorConnectionId) {
        this.floorConnectionId = floorConnectionId;
    }

    public String getEpicDepartmentId() {
        return epicDepartmentId;
    }

    public void setEpicDepartmentId(String epicDepartmentId) {
        this.epicDepartmentId = epicDepartmentId;
    }

    public int getAvailableViaTextSearch() {
        return availableViaTextSearch;
    }

    public void setAvailableViaTextSearch(int availableViaTextSearch) {
        this.availableViaTextSearch = availableViaTextSearch;
    }

    public int getShownInDirectory() {
        return shownInDirectory;
    }

    public void setShownInDirectory(int shownInDirectory) {
        this.shownInDirectory = shownInDirectory;
    }

    public int getReferencedInTurnByTurnDirections() {
        return referencedInTurnByTurnDirections;
    }

    public void setReferencedInTurnByTurnDirections(int referencedInTurnByTurnDirections) {
        this.referencedInTurnByTurnDirections = referencedInTurnByTurnDirections;
    }

}
