/*
 * Describes an advertising display placed on a floor, with a mode, an orientation, a maximum
 * update rate and a name, each stored as a plain value. Mode and orientation are int codes that
 * the name getters turn into labels, falling back to Static and Vertical. The display keeps two ad
 * lists. advertisements is filled from the database by loadItems through the stored link rows and
 * written back by saveAllModels. advertisementsToDisplay is a separate list whose contents are
 * swapped under its own lock. loadItems and loadItemsForce lock on the display, and saveAllModels
 * copies its list under that same lock, so a save never reads a list that is half refilled.
 */
package com.melvolor.sdk.models;

import com.melvolor.sdk.CApplication;

import java.util.ArrayList;
import java.util.List;

public class CAdaptiveDisplay extends CBaseFloorItem<CAdaptiveDisplay> {
    public static final String TABLE_NAME = "adaptive_display";
    public static final String COLUMN_MODE = "mode";
    public static final String COLUMN_UPDATE_RATE = "update_rate";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_ORIENTATION = "orientation";

    public static final int ORIENTATION_VERTICAL = 0;
    public static final int ORIENTATION_HORIZONTAL = 1;

    /**
     * Stays null until it is set or loaded; loadItems clears and refills an existing list in
     * place, so references that callers already hold see the new contents.
     */
    private List<CAd> advertisements;

    /**
     * This list object is never replaced, only its contents; code that iterates it while another
     * thread calls the setter needs to lock on the same list.
     */
    private List<CAd> advertisementsToDisplay = new ArrayList<>();

    public static final int MODE_STATIC = 0;
    public static final int MODE_DYNAMIC = 1;
    public static final int MODE_TARGETED = 2;
    public static final int MODE_TARGET_NEAREST_USER = 3;

    /**
     * Set once loadItems finishes, so later loadItems calls do no database work until this is
     * reset.
     */
    private boolean itemsLoaded;

    /**
     * Floor id 0 means no floor is assigned.
     */
    @Deprecated
    public CAdaptiveDisplay() {
        super(0L);
    }

    /**
     * Expected to hold one of the MODE_ codes; setMode stores any int without checking.
     */
    private int mode;

    public CAdaptiveDisplay(long floorId) {
        super(floorId);
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    private int maximumUpdateRate;

    public int getMaximumUpdateRate() {
        return maximumUpdateRate;
    }

    public void setMaximumUpdateRate(int maximumUpdateRate) {
        this.maximumUpdateRate = maximumUpdateRate;
    }

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private int orientation;

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Any code outside the four modes reads as "Static"; for example, mode 7 gives "Static".
     */
    public String getModeName() {
        switch (this.mode) {
            case MODE_DYNAMIC:
                return "Dynamic";
            case MODE_STATIC:
                return "Static";
            case MODE_TARGETED:
                return "Targeted";
            case MODE_TARGET_NEAREST_USER:
                return "Target: Nearest Users";
            default:
                return "Static";
        }
    }

    /**
     * Only ORIENTATION_HORIZONTAL reads as "Horizontal"; 0, or any unknown value such as 5, gives
     * "Vertical".
     */
    public String getOrientationName() {
        switch (this.orientation) {
            case ORIENTATION_HORIZONTAL:
                return "Horizontal";
            default:
                return "Vertical";
        }
    }

    public List<CAd> getAdvertisements() {
        return advertisements;
    }

    public void setAdvertisements(List<CAd> advertisements) {
        this.advertisements = advertisements;
    }

    public List<CAd> getAdvertisementsToDisplay() {
        return advertisementsToDisplay;
    }

    public void setAdvertisementsToDisplay(List<CAd> advertisementsToDisplay) {
        // The copy is taken first because callers may pass this same list back; clearing it before
        // copying would leave it empty. A null argument throws here.
        List<CAd> copy = new ArrayList<>(advertisementsToDisplay);
        synchronized (this.advertisementsToDisplay) {
            this.advertisementsToDisplay.clear();
            this.advertisementsToDisplay.addAll(copy);
        }
    }

    /**
     * Copies only the display settings; the ad lists and itemsLoaded keep this object's values.
     */
    @Override
    public void copyFrom(CMelvolorEntity item) {
        super.copyFrom(item);
        if(item instanceof CAdaptiveDisplay) {
            CAdaptiveDisplay typedItem = (CAdaptiveDisplay)item;
            this.name = typedItem.getName();
            this.mode = typedItem.getMode();
            this.orientation = typedItem.getOrientation();
            this.maximumUpdateRate = typedItem.getMaximumUpdateRate();
        }
    }

    // Stores the advertisements and their links to this display on a background thread.
    public void saveAllModels() {
        // The thread reads the advertisements field when it runs, not when this is called, and the
        // method returns before anything is written. Each ad is inserted before the link that
        // refers to it. The display in each link is re-read from the database by server id; the
        // link row holds the ad's and this display's server ids.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<CAd> snapshot;
                // Uses the same monitor as loadItems, so the copy is never taken while that method
                // is clearing or refilling the list.
                synchronized (CAdaptiveDisplay.this) {
                    snapshot = advertisements == null ? null : new ArrayList<>(advertisements);
                }
                if(snapshot != null) {
                    // One display record, looked up by this display's server id, is shared by
                    // every link created in the loop.
                    CAdaptiveDisplay adaptiveDisplay = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).adaptiveDisplayDao().get(getServerId());
                    for (CAd ad : snapshot) {
                        MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).adDao().insert(ad);
                        CAdAdaptiveDisplay adAdaptive = new CAdAdaptiveDisplay(ad, adaptiveDisplay);
                        adAdaptive.setAdId(ad.getServerId());
                        adAdaptive.setAdaptiveId(getServerId());
                        MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).adAdaptiveDisplayDao().add(adAdaptive);
                    }
                }
            }
        }).start();
    }

    /**
     * Clearing the flag inside the same lock makes loadItems reread the links even if they were
     * loaded before.
     */
    public synchronized void loadItemsForce() {
        itemsLoaded = false;
        loadItems();
    }

    /**
     * Returns at once when the items are already loaded. Otherwise it reads the link rows by this
     * display's server id and rebuilds the list from them. If an ad load throws part way, the flag
     * stays false and the list holds only the ads read so far, so the next call tries again.
     */
    public synchronized void loadItems() {
        if(itemsLoaded) {
            return;
        }
        List<CAdAdaptiveDisplay> ads = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).adAdaptiveDisplayDao().get(getServerId());
        if(advertisements == null) {
            advertisements = new ArrayList<>();
        } else {
            advertisements.clear();
        }
        for(CAdAdaptiveDisplay item : ads) {

            // A link row holds the advertisement's server id; the advertisement is read from its
            // table, where it is stored before its link. A missing one throws.
            CAd ad = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).adDao().load(item.getAdId());
            // Gives each loaded ad a back-reference to this display, readable through
            // CAd.getAdaptiveDisplay.
            ad.setAdaptiveDisplay(this);
            advertisements.add(ad);
        }
        itemsLoaded = true;
    }

    /**
     * Not synchronized; setting false makes the next loadItems reload from the database.
     */
    public void setItemsLoaded(boolean itemsLoaded) {
        this.itemsLoaded = itemsLoaded;
    }

    @Override
    protected CAdaptiveDisplay getThis() {
        return this;
    }
}
