package com.melvolor.sdk.api;

import com.melvolor.sdk.models.CLabel;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.Map;

/**
 * Module for CRUD operations related to mapping labels.
 */
public interface ModuleLabels {

    /**
     * Search map labels.
     * @param params Filters to apply to the label search.
     * @return Labels that match specified search criteria.
     */
    List<CLabel> search(Map<String, String> params);

    /** Asynchronous version of {@link #search(Map) #search}. */
    void search(Map<String, String> params, final Callback<List<CLabel>> cb);

    /**
     * A cancelable version of the labels search that asynchronously finds labels
     * based on the provided filters.
     * @param params Filters to apply to the label search.
     * @param cb Call that will be invoked when the asynchronous label search is either
     *           completed or encounters an error.
     * @return A task that can be canceled if found labels are no longer needed.
     */
    CancelableTask searchTask(Map<String, String> params, final Callback<List<CLabel>> cb);

    /** Updates the latitude and longitude of the provided label.  */
    void updateLocation(long labelId, LatLng latLng);

    /** Asynchronous version of {@link #updateLocation(long, LatLng) #updateLocation}. */
    void updateLocation(long labelId, LatLng latLng, final Callback<Void> cb);

    /**
     * Creates a new label.
     * @param label New label.
     * @return Id of created label.
     */
    long create(CLabel label);

    /** Asynchronous version of {@link #create(CLabel) #create}. */
    void create(CLabel label, final Callback<Long> cb);

    /** Updates an existing label. */
    void update(CLabel label);

    /** Asynchronous version of {@link #update(CLabel) #update}. */
    void update(CLabel label, final Callback<Void> cb);

    /**
     * Deletes a label.
     * @param labelId Label Id to delete.
     */
    void delete(long labelId);

    /** Asynchronous version of {@link #delete(long) #delete}. */
    void delete(long labelId, final Callback<Void> cb);
}
