package com.melvolor.sdk.api;

import androidx.core.util.Pair;

import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CFloor;
import com.melvolor.sdk.models.CImage360Degree;

import java.util.List;

/**
 * Provides access to 360 Degrees images
 */
public interface ModuleBase {

    // 360 Degrees Images

    /**
     * Get the details of a specific 360 Degrees image.
     *
     * @param id    unique ID number of the 360 Degrees image to return the details of
     * @return      data matching the ID of the specified image
     */
    CImage360Degree get(long id);

    /**
     * Asynchronously get the details of a specific 360 Degrees image.
     *
     * @param id                    unique ID number of the 360 Degrees image to return the details of
     * @param completionCallback    callback triggered on completion of the operation. The callback will be passed the details of the image
     *                              upon success.
     */
    void get(long id, final Callback<CImage360Degree> completionCallback);

    /**
     * Get a list of all 360 Degrees images associated with a building
     *
     * @param building  building to get images for
     * @return          list of all 360 Degrees images at the specified building
     */
    List<CImage360Degree> get(CBuilding building);

    /**
     * Asynchronously get a list of all 360 Degrees images associated with a building
     *
     * @param building              building to get images for
     * @param completionCallback    callback triggered on completion of the operation. The callback will be passed a list of all
     *                              360 Degrees images upon success.
     */
    void get(CBuilding building, final Callback<List<CImage360Degree>> completionCallback);

    /**
     * Get a list of all 360 Degrees images associated with a floor
     *
     * @param floor floor to get images for
     * @return      list of all 360 Degrees images on the specified floor
     */
    List<CImage360Degree> get(CFloor floor);

    /**
     * Asynchronously get a list of all 360 Degrees images associated with a floor
     *
     * @param floor                 floor to get images for
     * @param completionCallback    callback triggered on completion of the operation. The callback will be passed a list of all
     *                              360 Degrees images upon success.
     */
    void get(CFloor floor, final Callback<List<CImage360Degree>> completionCallback);

    /**
     * Upload a new 360 Degrees image
     *
     * @param localImagePath    path to a local 360 Degrees image on the device
     * @return                  the image's path on the server
     */
    String uploadImage(String localImagePath);

    /**
     * Asynchronously upload a new 360 Degrees image
     *
     * @param localImagePath        path to a local 360 Degrees image on the device
     * @param completionCallback    callback triggered on completion of the operation. The callback will be passed the image's path on
     *                              the server upon success.
     */
    void uploadImage(String localImagePath, final Callback<String> completionCallback);

    /**
     * Create a new 360 Degrees image
     *
     * @param image The 360 Degrees image to add
     * @return      the image's ID number in the database
     */
    Pair<Long, String> createImage360Degree(CImage360Degree image);

    /**
     * Asynchronously create a new 360 Degrees image
     *
     * @param image                 the 360 Degrees image to add
     * @param completionCallback    callback triggered on completion of the operation. The callback will be passed the image's ID number
     *                              in the database upon success.
     */
    void createImage360Degree(CImage360Degree image, final Callback<Pair<Long, String>> completionCallback);

    /**
     * Update the details of a 360 Degrees image
     *
     * @param image image to update
     * @return      updated URL
     */
    String updateImage360Degree(CImage360Degree image);

    /**
     * Asynchronously update the details of a 360 Degrees image
     *
     * @param image                 image to update
     * @param completionCallback    callback triggered on completion of the operation. The callback will be passed the new URL of the updated
     *                              image upon success.
     */
    void updateImage360Degree(CImage360Degree image, final Callback<String> completionCallback);

    /**
     * Update the location of a 360 Degrees image
     *
     * @param image image to update
     */
    void updateImage360DegreeLocation(CImage360Degree image);

    /**
     * Asynchronously update the location of a 360 Degrees image
     *
     * @param image                 image to update
     * @param completionCallback    callback triggered on completion of the operation.
     */
    void updateImage360DegreeLocation(CImage360Degree image, final Callback<Void> completionCallback);

    /**
     * Delete a specific 360 Degrees image
     *
     * @param id    unique ID number of the 360 Degrees image to delete
     */
    void deleteImage360Degree(long id);

    /**
     * Asynchronously delete a specific 360 Degrees image
     *
     * @param id                    unique ID number of the 360 Degrees image to delete
     * @param completionCallback    callback triggered on completion of the operation.
     */
    void deleteImage360Degree(long id, final Callback<Void> completionCallback);

}
