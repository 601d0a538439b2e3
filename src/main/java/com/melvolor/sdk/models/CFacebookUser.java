/*
 * Holds a Facebook profile built from a JSON object of Graph API user fields, readable only
 * through getters because the constructor is private. parseUser is the only way to get an
 * instance. It copies each present string field into a new object and derives a large
 * profile-picture address from the id. When the input is null, its id is missing or null, or a
 * field read throws JSONException, it returns one shared default instance whose fields are all
 * null instead of throwing.
 */
package com.melvolor.sdk.models;

import com.melvolor.sdk.internal.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class CFacebookUser {
    /**
     * The same object is returned for every failed parse. None of its fields is ever assigned, so
     * each of its getters returns null.
     */
    private static final CFacebookUser DEFAULT_USER = new CFacebookUser();
    private String id;
    private String about;
    private String bio;
    private String birthday;
    private String email;
    private String family;
    private String firstName;
    private String gender;
    private String lastName;
    private String link;
    private String likes;
    private String locale;
    private String middleName;
    private String name;
    private String nameFormat;
    private String picture;
    private String relationshipStatus;
    private String timezone;
    private String website;
    private String work;
    private String quotes;

    /**
     * Private, so instances come only from parseUser.
     */
    private CFacebookUser() {

    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getNameFormat() {
        return nameFormat;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getAbout() {
        return about;
    }

    public String getBio() {
        return bio;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getGender() {
        return gender;
    }

    public String getLink() {
        return link;
    }

    public String getLocale() {
        return locale;
    }

    public String getQuotes() {
        return quotes;
    }

    public String getRelationshipStatus() {
        return relationshipStatus;
    }

    public String getWebsite() {
        return website;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getPicture() {
        return picture;
    }

    public String getFamily() {
        return family;
    }

    public String getWork() {
        return work;
    }

    public String getLikes() {
        return likes;
    }

    /**
     * Parses JSON to Facebook user.
     *
     * @param facebookData JSON containing user information
     */
    public static CFacebookUser parseUser(JSONObject facebookData) {
        // isNull is true both for a missing id key and for an explicit JSON null. For example, an
        // object holding only first_name "A" yields DEFAULT_USER even though other fields are
        // present.
        if (facebookData == null || facebookData.isNull("id"))
            return DEFAULT_USER;

        CFacebookUser ret = new CFacebookUser();
        try {
            // After the guard above, the id key is known to be present and non-null, so this
            // branch always runs and picture is always set on a parsed user.
            if (facebookData.has("id")) {
                ret.id = facebookData.getString("id");
                // The picture address is built from the id alone: an id of 42 gives a Graph API
                // picture request for user 42 with type large. No picture field of the JSON is
                // read.
                ret.picture = "https://graph.facebook.com/" + ret.id + "/picture?type=large";
            }
            // Each optional field is copied only when its key exists, so an absent key leaves the
            // matching getter returning null.
            if (facebookData.has("first_name"))
                ret.firstName = facebookData.getString("first_name");
            if (facebookData.has("middle_name"))
                ret.middleName = facebookData.getString("middle_name");
            if (facebookData.has("last_name"))
                ret.lastName = facebookData.getString("last_name");
            if (facebookData.has("email"))
                ret.email = facebookData.getString("email");
            if (facebookData.has("about"))
                ret.about = facebookData.getString("about");
            if (facebookData.has("about"))
                ret.about = facebookData.getString("about");
            if (facebookData.has("bio"))
                ret.bio = facebookData.getString("bio");
            if (facebookData.has("birthday"))
                ret.birthday = facebookData.getString("birthday");
            if (facebookData.has("gender"))
                ret.gender = facebookData.getString("gender");
            if (facebookData.has("link"))
                ret.link = facebookData.getString("link");
            if (facebookData.has("locale"))
                ret.locale = facebookData.getString("locale");
            if (facebookData.has("name"))
                ret.name = facebookData.getString("name");
            if (facebookData.has("quotes"))
                ret.quotes = facebookData.getString("quotes");
            if (facebookData.has("name_format"))
                ret.nameFormat = facebookData.getString("name_format");
            if (facebookData.has("relationship_status"))
                ret.relationshipStatus = facebookData.getString("relationship_status");
            if (facebookData.has("website"))
                ret.website = facebookData.getString("website");
            if (facebookData.has("timezone"))
                ret.timezone = facebookData.getString("timezone");
            if (facebookData.has("family"))
                ret.family = facebookData.getString("family");
            if (facebookData.has("work"))
                ret.work = facebookData.getString("work");
            if (facebookData.has("likes"))
                ret.likes = facebookData.getString("likes");
        } catch (JSONException e) {
            // A failure on any single field discards the partly filled object and returns the
            // default, so the fields already read are lost as well.
            Log.e("CFacebookUser", "Error parse of facebook user");
            return DEFAULT_USER;
        }

        return ret;
    }
}
