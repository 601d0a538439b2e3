/*
 * Maps a user record from JSON through Gson, each field tied to its JSON key by SerializedName,
 * and is Serializable so it can be stored or passed whole. The basic profile fields have getters
 * and setters, while the fb-prefixed fields have only getters and are filled by deserialization.
 * Users sort by a display title taken from the first non-empty value among first name, last name,
 * username and email.
 */
package com.melvolor.sdk.internal.api.models;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class User implements Serializable, Comparable<User> {
    /**
     * Expose is on every field, so when Gson is built to skip unannotated fields, all of these are
     * still read and written.
     */
    @Expose
    @SerializedName("user_id")
    private long userId;

    @Expose
    @SerializedName("username")
    private String username;

    @Expose
    @SerializedName("first_name")
    private String firstName;

    @Expose
    @SerializedName("last_name")
    private String lastName;

    @Expose
    @SerializedName("email_address")
    private String emailAddress;

    @Expose
    @SerializedName("image_url")
    private String imageUrl;

    @Expose
    @SerializedName("device_token")
    private String deviceToken;

    /**
     * A primitive double, so a record without lat or lng leaves 0.0 here rather than null.
     */
    @Expose
    @SerializedName("lat")
    private double lat;

    @Expose()
    @SerializedName("lng")
    private double lng;

    @Expose
    @SerializedName("fb_id")
    private String facebookId;

    @Expose
    @SerializedName("fb_name")
    private String fbName;

    @Expose
    @SerializedName("fb_name_format")
    private String fbNameFormat;

    @Expose
    @SerializedName("fb_about")
    private String fbAbout;

    @Expose
    @SerializedName("fb_bio")
    private String fbBio;

    @Expose
    @SerializedName("fb_birthday")
    private String fbBirthday;

    @Expose
    @SerializedName("fb_link")
    private String fbLink;

    @Expose
    @SerializedName("fb_locale")
    private String fbLocale;

    @Expose
    @SerializedName("fb_quotes")
    private String fbQuotes;

    @Expose
    @SerializedName("fb_relationship_status")
    private String fbRelationshipStatus;

    @Expose
    @SerializedName("fb_website")
    private String fbWebsite;

    @Expose
    @SerializedName("fb_gender")
    private String fbGender;

    @Expose
    @SerializedName("fb_middle_name")
    private String fbMiddleName;

    /**
     * Integer rather than int, so a missing timezone stays null instead of reading as 0.
     */
    @Expose
    @SerializedName("fb_timezone")
    private Integer fbTimezone;

    public long getUserId() {
        return userId;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String userName) {
        this.username = userName;
    }

    public String getFacebookId() {
        return facebookId;
    }

    /**
     * Compares titles with String.compareTo, which is case-sensitive, so uppercase titles sort
     * before lowercase ones. For example, a user with an empty first name and last name "b"
     * compares greater than one with first name "a", because their titles are "b" and "a".
     */
    @Override
    public int compareTo(User another) {
        String thisTitle = userTitle(this);
        String anotherTitle = userTitle(another);
        return thisTitle.compareTo(anotherTitle);
    }

    /**
     * Takes the first field with text in the order first name, last name, username, email;
     * TextUtils.isEmpty treats null and empty alike. A user with none of them gets a single space,
     * which sorts before any letter or digit.
     */
    private String userTitle(User user) {
        if (!TextUtils.isEmpty(user.firstName)) {
            return user.firstName;
        } else if (!TextUtils.isEmpty(user.lastName)) {
            return user.lastName;
        } else if (!TextUtils.isEmpty(user.username)) {
            return user.username;
        } else if (!TextUtils.isEmpty(user.emailAddress)) {
            return user.emailAddress;
        }
        return " ";
    }

    public String getFbAbout() {
        return fbAbout;
    }

    public String getFbBio() {
        return fbBio;
    }

    public String getFbBirthday() {
        return fbBirthday;
    }

    public String getFbGender() {
        return fbGender;
    }

    public String getFbLink() {
        return fbLink;
    }

    public String getFbLocale() {
        return fbLocale;
    }

    public String getFbMiddleName() {
        return fbMiddleName;
    }

    public String getFbName() {
        return fbName;
    }

    public String getFbQuotes() {
        return fbQuotes;
    }

    public String getFbNameFormat() {
        return fbNameFormat;
    }

    public String getFbRelationshipStatus() {
        return fbRelationshipStatus;
    }

    public String getFbWebsite() {
        return fbWebsite;
    }

    public Integer getFbTimezone() {
        return fbTimezone;
    }

    public void setFacebookId(String id) {
        this.facebookId = id;
    }
}
