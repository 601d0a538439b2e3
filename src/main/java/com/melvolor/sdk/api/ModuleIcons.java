package com.melvolor.sdk.api;

import com.melvolor.sdk.models.CIcon;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * CRUD operations for map icons.
 */
public interface ModuleIcons {
    /**
     * Creates a new icon.
     * @param label Icon to create.
     * @param iconImagePath Path to the icon image to use.
     * @return Response containing URL to the new icon.
     */
    CreateIconResponse create(CIcon label, String iconImagePath);

    /** Asynchronous version of {@link #create(CIcon, String) #create}. */
    void create(CIcon label, String iconImagePath, final Callback<CreateIconResponse> cb);

    /**
     * Updates the provided icon.
     * @return Response containing new URL to the updated icon.
     */
    CreateIconResponse update(CIcon label, String iconImagePath);

    /** Asynchronous version of {@link #update(CIcon, String) #update}. */
    void update(CIcon label, String iconImagePath, final Callback<CreateIconResponse> cb);

    /** Updates the latitude and longitude of the provided icon.  */
    void updateLocation(long labelId, LatLng latLng);

    /** Asynchronous version of {@link #updateLocation(long, LatLng) #updateLocation}. */
    void updateLocation(long labelId, LatLng latLng, final Callback<Void> cb);

    /**
     * Deletes an icon.
     * @param labelId Id of the icon to delete.
     */
    void delete(long labelId);

    /** Asynchronous version of {@link #delete(long) #delete}. */
    void delete(long labelId, final Callback<Void> cb);

    /**
     * Response model for icon creation or update.
     */
    public static class CreateIconResponse extends CResponse
    {
        /**
         * Gson maps this field from the "savemap_pin_labels_id" key, so that string must match the
         * server response exactly; the Java field name can change freely. If the key is missing,
         * the field keeps the long default of 0.
         */
        @Expose
        @SerializedName("savemap_pin_labels_id")
        private long serverId;

        /**
         * Mapped from the "url" key. If the key is missing, this stays null, so callers reading
         * getImageUrl() must handle null.
         */
        @Expose
        @SerializedName("url")
        private String imageUrl;

        /** The server ID of the icon. */
        public long getServerId() { return serverId; }

        /** The image URL of the icon attached/updated. */
        public String getImageUrl() { return imageUrl; }
    }
}
