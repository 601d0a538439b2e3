/*
 * Holds one user's role on one image as three strings. It is Serializable, so it can pass through
 * Java serialization. Expose and SerializedName let Gson read and write user_id, image_id and
 * role.
 */
package com.melvolor.sdk.internal.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ImageMapUser implements Serializable {

    @SerializedName("user_id")
    @Expose
    private String user_id;

    @SerializedName("image_id")
    @Expose
    private String image_id;

    @SerializedName("role")
    @Expose
    private String role;

    /**
     * Leaves all three fields null until they are set.
     */
    public ImageMapUser() {

    }

    public ImageMapUser(String user_id, String image_id, String role) {
        this.user_id = user_id;
        this.image_id = image_id;
        this.role = role;
    }

    /**
     * The accessor names mix styles, getUserId and getImage_id, so each must be looked up by its
     * exact name.
     */
    public String getUserId() {
        return user_id;
    }

    public void setUserId(String userId) {
        this.user_id = userId;
    }

    public String getImage_id() {
        return image_id;
    }

    public void setImage_id(String image_id) {
        this.image_id = image_id;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    @Override
    public String toString() {
        return "ImageMapUser{" +
                "user_id='" + user_id + '\'' +
                ", image_url='" + image_id + '\'' +
                ", role='" + role + '\'' +
                '}';
    }
}
