/*
 * Floor icon model with tags, people, description and url, stored through the icon DAO of
 * MelvolorDatabase. save and clearTable run their DAO call on a new thread and return at once.
 * Every load overload queries on the calling thread and returns the result. copyFrom(CMapItem)
 * adds the icon's own fields after the parent copy.
 */
package com.melvolor.sdk.models;

import com.melvolor.sdk.CApplication;

import java.util.List;

public class CIcon extends CFloorItemIcon<CIcon> {

    /**
     * copyFrom does not copy this flag, so the target keeps its own value.
     */
    private boolean isStatic;
    private String tags;
    private String people;
    private String description;
    private String url;

    @Deprecated
    public CIcon() {
        super(0);
    }

    public CIcon(long floorId) {
        super(floorId);
    }

    @Override
    protected CIcon getThis() {
        return this;
    }

    public boolean isStatic() {
        return isStatic;
    }

    public void setStatic(boolean aStatic) {
        isStatic = aStatic;
    }

    public String getTags() {
        return tags;
    }

    public String getPeople() {
        return people;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The insert runs on a new thread, so a load right after save may not yet see this icon, and
     * any exception stays on that thread.
     */
    public void save() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).iconDao().add(CIcon.this);
            }
        }).start();
    }

    public String getUrl() {
        return url;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setPeople(String people) {
        this.people = people;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Queries on the caller's thread and returns whatever the DAO gives back.
     */
    public static List<CIcon> load() {
        return MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).iconDao().getAll();
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * An overload taking CMapItem rather than an override. The icon fields are copied only when
     * the source is a CIcon.
     */
    public void copyFrom(CMapItem item) {
        super.copyFrom(item);
        if (item instanceof CIcon) {
            CIcon mapItem = (CIcon) item;
            this.tags = mapItem.tags;
            this.people = mapItem.people;
            this.description = mapItem.description;
            this.url = mapItem.url;
        }
    }

    /**
     * Looks icons up by the floor's server id, so floor must be non-null.
     */
    public static List<CIcon> load(CFloor floor) {
        return MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).iconDao().getByFloor(floor.getServerId());
    }

    public static CIcon load(long serverId) {
        return MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).iconDao().get(serverId);
    }

    /**
     * Deletes on its own thread, like save, and gives the caller no signal when it is done.
     */
    public static void clearTable() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).iconDao().delete();
            }
        }).start();
    }
}
