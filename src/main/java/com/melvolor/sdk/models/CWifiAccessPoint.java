/*
 * Stores one WiFi access point placed on a floor as an entity of MelvolorDatabase; the COLUMN_
 * constants also name its fields as Gson JSON keys. Instances come from the database or JSON, from
 * copyFrom, or from parseScanResult, which maps a live Android ScanResult. save writes on a new
 * background thread, while load and hasNearby query the shared database on the caller's thread.
 * rssi and isAvailable carry no @Expose and copyFrom skips them, so they hold only per-scan
 * values.
 */
package com.melvolor.sdk.models;

import android.net.wifi.ScanResult;

import androidx.sqlite.db.SimpleSQLiteQuery;

import com.melvolor.sdk.CApplication;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CWifiAccessPoint extends CFloorItemWithRegion<CWifiAccessPoint> {

    public static final String TABLE_NAME = "floor_item_wifi_access_points";

    public static final float WIRELESS_SIZE = 2.0f;

    public static final String COLUMN_LABEL_TEXT = "label_text";
    public static final String COLUMN_WIDTH = "width";
    public static final String COLUMN_HEIGHT = "height";
    public static final String COLUMN_80211_MC_ENABLED = "mc80211_enabled";
    public static final String COLUMN_MAC_ADDRESS = "mac_address";
    public static final String COLUMN_MANUFACTURER = "manufacturer";
    public static final String COLUMN_SSID = "ssid";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_GOOGLE_FLOOR = "google_floor";

    public static final String COLUMN_SHOW_IN_SEARCH = "show_in_search";

    @Expose
    @SerializedName(COLUMN_LABEL_TEXT)
    private String labelText;

    @Expose
    @SerializedName(COLUMN_WIDTH)
    private float width;

    @Expose
    @SerializedName(COLUMN_HEIGHT)
    private float height;

    @Expose
    @SerializedName(COLUMN_80211_MC_ENABLED)
    private boolean mc80211Enabled;

    @Expose
    @SerializedName(COLUMN_MAC_ADDRESS)
    private String macAddress;

    @Expose
    @SerializedName(COLUMN_MANUFACTURER)
    private String manufacturer;

    @Expose
    @SerializedName(COLUMN_SSID)
    private String ssid;

    @Expose
    @SerializedName(COLUMN_DESCRIPTION)
    private String description;

    @Expose
    @SerializedName(COLUMN_GOOGLE_FLOOR)
    private String googleFloor;

    @Expose
    @SerializedName(COLUMN_SHOW_IN_SEARCH)
    private boolean showInSearch = true;

    /**
     * Signal level taken from ScanResult.level by parseScanResult.
     */
    private int rssi;


    /**
     * Starts true and changes only through setIsAvailable.
     */
    private boolean isAvailable = true;

    /**
     * Passes floor id 0L to the base type.
     */
    @Deprecated
    public CWifiAccessPoint() {
        super( 0L );
    }

    public CWifiAccessPoint( final long floorId ) {
        super(floorId);
    }

    /**
     * Returns at once, because each call starts a new thread that hands this object to the DAO's
     * add. The caller gets no completion signal and sees no error raised on that thread, and
     * fields changed meanwhile may or may not be written.
     */
    public void save(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).wiFiAccessPointDao().add(CWifiAccessPoint.this);
            }
        }).start();
    }

    public String getLabelText( ) {
        return labelText;
    }

    public void setLabelText( final String labelText ) {
        this.labelText = labelText;
    }

    public float getWidth( ) {
        return width;
    }

    public void setWidth( final float width ) {
        this.width = width;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi( int rssi) {
        this.rssi = rssi;
    }

    public float getHeight( ) {
        return height;
    }

    public void setHeight( final float height ) {
        this.height = height;
    }

    public boolean isMc80211Enabled( ) {
        return mc80211Enabled;
    }

    public void setMc80211Enabled( final boolean mc80211Enabled ) {
        this.mc80211Enabled = mc80211Enabled;
    }

    public String getMacAddress( ) {
        return macAddress;
    }

    public void setMacAddress( final String macAddress ) {
        this.macAddress = macAddress;
    }

    public String getManufacturer( ) {
        return manufacturer;
    }

    public void setManufacturer( final String manufacturer ) {
        this.manufacturer = manufacturer;
    }

    public String getSsid( ) {
        return ssid;
    }

    public void setSsid( final String ssid ) {
        this.ssid = ssid;
    }

    public String getDescription( ) {
        return description;
    }

    public void setDescription( final String description ) {
        this.description = description;
    }

    public String getGoogleFloor( ) {
        return googleFloor;
    }

    public void setGoogleFloor( final String googleFloor ) {
        this.googleFloor = googleFloor;
    }

    public boolean isShowInSearch( ) {
        return showInSearch;
    }

    public void setShowInSearch( final boolean showInSearch ) {
        this.showInSearch = showInSearch;
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    public void setIsAvailable( final boolean isAvailable ) {
        this.isAvailable = isAvailable;
    }

    @Override
    protected CWifiAccessPoint getThis( ) {
        return this;
    }

    @Override
    public void copyFrom( final CMelvolorEntity archiveRecord ) {
        super.copyFrom( archiveRecord );
        if( ! ( archiveRecord instanceof CWifiAccessPoint ) ) {
            return;
        }
        final CWifiAccessPoint wAP = ( CWifiAccessPoint ) archiveRecord;

        this.labelText = wAP.getLabelText();
        this.width = wAP.getWidth();
        this.height = wAP.getHeight();
        this.mc80211Enabled = wAP.isMc80211Enabled();
        this.macAddress = wAP.getMacAddress();
        this.manufacturer = wAP.getManufacturer();
        this.ssid = wAP.getSsid();
        this.description = wAP.getDescription();
        this.googleFloor = wAP.getGoogleFloor();
        this.showInSearch = wAP.isShowInSearch();
    }

    /**
     * Queries synchronously on the caller's thread, which the database permits even on the main
     * thread.
     */
    public static CWifiAccessPoint load( final long marketServerId ) {
        return MelvolorDatabase.getDatabase( CApplication.instance().getApplicationContext() ).wiFiAccessPointDao().get( marketServerId );
    }

    /**
     * A null position returns false without touching the database. The WHERE clause from
     * getWhereDistanceStatement is joined into raw SQL, and every matching row is loaded only to
     * test whether the list is non-empty.
     */
    public static boolean hasNearby( final LatLng latLng, final double radius ) {
        if( latLng == null ) {
            return false;
        }
        final List< CWifiAccessPoint > list =
                MelvolorDatabase
                        .getDatabase( CApplication.instance().getApplicationContext() )
                        .wiFiAccessPointDao()
                        .loadItems( new SimpleSQLiteQuery( "Select * from " + TABLE_NAME + " where " + getWhereDistanceStatement( latLng, radius ) ) );

        return list.size() > 0;
    }

    /**
     * Builds an unsaved point with floor id 0. BSSID becomes the MAC address, and SSID fills ssid,
     * label and manufacturer alike. Width, height and the 802.11mc flag keep their defaults.
     */
    public static CWifiAccessPoint parseScanResult(ScanResult result){
        CWifiAccessPoint cwap = new CWifiAccessPoint(0L);
        cwap.setMacAddress(result.BSSID);
        cwap.setSsid(result.SSID);
        cwap.setLabelText(result.SSID);
        cwap.setManufacturer(result.SSID);
        cwap.setShowInSearch( true );
        cwap.setRssi(result.level);
        return cwap;
    }

    /**
     * The MAC address alone is the key, so two scan results with the same BSSID match; it is null
     * until a MAC is set.
     */
    public String getUniqueCombination() {
        return macAddress;
    }
}
