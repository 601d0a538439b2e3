/*
 * Declares the Retrofit endpoints for user accounts and reporting: email sign-in and registration,
 * Facebook sign-in, looking users up by Facebook id, location or search text, password changes,
 * the images a user takes part in, and analytics events. Each method returns an unexecuted Call;
 * request bodies are built from the nested Data classes and replies are parsed by Gson into the
 * nested Response classes, most of which extend CResponse and add their own fields. JSON keys come
 * only from @SerializedName, so renaming a Java field does not change the wire format.
 */
package com.melvolor.sdk.internal.api.modules;

import com.melvolor.sdk.api.CListResponse;
import com.melvolor.sdk.api.CResponse;
import com.melvolor.sdk.internal.api.models.ImageMapInfo;
import com.melvolor.sdk.internal.api.models.User;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

/**
 * The users service: sign-in and registration, finding users, and the analytics events the SDK
 * reports.
 */
public interface IUsersModule {

    /**
     * Overloaded with the Facebook login below; Java picks the endpoint from the static type of
     * the body, so passing a LoginEmailData posts to users/login.
     */
    @POST("users/login")
    Call<LoginEmailResponse> login(@Body LoginEmailData data);

    @POST("users/register")
    Call<RegisterEmailResponse> register(@Body RegisterEmailData data);

    /**
     * Same method name as the email login but a different path and body; its reply carries the
     * session token under token rather than auth_token.
     */
    @POST("users/facebook/login")
    Call<RegisterFacebookResponse> login(@Body RegisterFacebookData data);

    /**
     * The Facebook ids travel in a POST body rather than the query string, and the reply is a list
     * of User.
     */
    @POST("users/facebook")
    Call<CListResponse<User>> facebook(@Body GetFacebookUsersData data);

    /**
     * Retrofit turns each value into a query parameter with its toString, so lat 51.5 is sent as
     * 51.5, while a tiny distance such as 0.0001 is sent as 1.0E-4.
     */
    @GET("users/nearby")
    Call<CListResponse<User>> nearby(@Query("user_id") long userId, @Query("lat") double lat, @Query("lng") double lng,
                                     @Query("distance") double distance, @Query("from_timestamp") long fromTimestamp);

    /**
     * offset and limit page through the results, e.g. offset 20 with limit 10 asks for the third
     * page of ten; a null query is left out of the URL by Retrofit.
     */
    @GET("users")
    Call<CListResponse<User>> all(@Query("query") String query, @Query("offset") int offset, @Query("limit") int limit);

    /**
     * Uses PUT rather than POST, and both passwords go in the JSON body, not the URL.
     */
    @PUT("users/password")
    Call<ChangePasswordResponse> changePassword(@Body ChangePasswordData data);

    /**
     * The reply lists ImageMapInfo entries, so participation is reported per image.
     */
    @GET("users/participation")
    Call<CListResponse<ImageMapInfo>> getParticipation(@Query("user_id") long userId);

    /**
     * Its reply type does not extend CResponse, so success is read from the status code in
     * CTrackEventResponse.
     */
    @POST("users/events")
    Call<CTrackEventResponse> trackEvent(@Body CTrackEventData data);

    class LoginEmailData {
        @Expose
        @SerializedName("email")
        private String email;

        @Expose
        @SerializedName("password")
        private String password;

        /**
         * Sent together with the credentials; the same device_token key appears in registration
         * and Facebook sign-in.
         */
        @Expose
        @SerializedName("device_token")
        private String deviceToken;

        /**
         * Stores the three values as given; no null or empty check is made here.
         */
        public LoginEmailData(String email, String password, String deviceToken) {
            this.email = email;
            this.password = password;
            this.deviceToken = deviceToken;
        }
    }

    /**
     * The signed-in user, or an error.
     */
    class LoginEmailResponse extends CResponse {
        /**
         * Gson fills these by reflection; a key missing from the reply leaves userId at 0 and the
         * strings null.
         */
        @Expose
        @SerializedName("user_id")
        private long userId;

        @Expose
        @SerializedName("first_name")
        private String firstName;

        @Expose
        @SerializedName("last_name")
        private String lastName;

        @Expose
        @SerializedName("username")
        private String username;

        @Expose
        @SerializedName("image_url")
        private String imageURL;

        @Expose
        @SerializedName("email")
        private String email;

        /**
         * The session token arrives under auth_token here, but under token in the Facebook and
         * password-change replies.
         */
        @Expose
        @SerializedName("auth_token")
        private String authToken;

        public long getUserId() {
            return userId;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getUsername() {
            return username;
        }

        public String getImageURL() {
            return imageURL;
        }

        public String getEmail() {
            return email;
        }

        public String getAuthToken() {
            return authToken;
        }
    }

    class RegisterEmailData {
        @Expose
        @SerializedName("username")
        private String username;

        @Expose
        @SerializedName("email")
        private String email;

        @Expose
        @SerializedName("password")
        private String password;

        @Expose
        @SerializedName("device_token")
        private String deviceToken;

        /**
         * The photo is sent inline as a string under photo_string inside the JSON body, not as a
         * separate upload.
         */
        @Expose
        @SerializedName("photo_string")
        private String imageBase64;

        public RegisterEmailData(String username, String email, String password, String deviceToken, String imageBase64) {
            this.username = username;
            this.email = email;
            this.password = password;
            this.deviceToken = deviceToken;
            this.imageBase64 = imageBase64;
        }
    }

    /**
     * Adds only user_id to the fields CResponse already maps.
     */
    class RegisterEmailResponse extends CResponse {
        @Expose
        @SerializedName("user_id")
        private long userId;
    }

    /**
     * Request body that signs in (or registers) a Facebook user with their profile.
     */
    class RegisterFacebookData {
        @Expose
        @SerializedName("facebook_id")
        private String facebookId;

        @Expose
        @SerializedName("first_name")
        private String firstName;

        @Expose
        @SerializedName("last_name")
        private String lastName;

        @Expose
        @SerializedName("email")
        private String email;

        @Expose
        @SerializedName("image_url")
        private String imageUrl;

        @Expose
        @SerializedName("device_token")
        private String deviceToken;

        @Expose
        @SerializedName("wifi_mac")
        private String wifiMac;

        /**
         * Boxed Double, so latitude and longitude can be null; with Gson's default settings a null
         * field is left out of the JSON, whereas a primitive would always send 0.
         */
        @Expose
        @SerializedName("lat")
        private Double latitude;

        @Expose
        @SerializedName("lng")
        private Double longitude;

        /**
         * The fb_* fields start null and are set only through the chained setters below.
         */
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
        @SerializedName("fb_gender")
        private String fbGender;

        @Expose
        @SerializedName("fb_link")
        private String fbLink;

        @Expose
        @SerializedName("fb_locale")
        private String fbLocale;

        @Expose
        @SerializedName("fb_middle_name")
        private String fbMiddleName;

        @Expose
        @SerializedName("fb_name")
        private String fbName;

        @Expose
        @SerializedName("fb_quotes")
        private String fbQuotes;

        @Expose
        @SerializedName("fb_name_format")
        private String fbNameFormat;

        @Expose
        @SerializedName("fb_relationship_status")
        private String fbRelationshipStatus;

        @Expose
        @SerializedName("fb_website")
        private String fbWebsite;

        /**
         * Boxed Float like the coordinates, so an unset timezone stays null rather than 0.
         */
        @Expose
        @SerializedName("fb_timezone")
        private Float fbTimezone;

        /**
         * Takes the nine core fields; the optional fb_* fields are added afterwards, e.g. new
         * RegisterFacebookData(...).setFbName(n).setFbLocale(l).
         */
        public RegisterFacebookData(String facebookId, String firstName, String lastName, String email, String imageUrl, String deviceToken, String wifiMac, Double latitude, Double longitude) {
            this.facebookId = facebookId;
            this.firstName = firstName;
            this.lastName = lastName;
            this.email = email;
            this.imageUrl = imageUrl;
            this.deviceToken = deviceToken;
            this.wifiMac = wifiMac;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        /**
         * Each setter returns this so calls can be chained; calling the same setter twice keeps
         * only the last value.
         */
        public RegisterFacebookData setFbAbout(String fbAbout) {
            this.fbAbout = fbAbout;
            return this;
        }

        public RegisterFacebookData setFbBio(String fbBio) {
            this.fbBio = fbBio;
            return this;
        }

        public RegisterFacebookData setFbBirthday(String fbBirthday) {
            this.fbBirthday = fbBirthday;
            return this;
        }

        public RegisterFacebookData setFbGender(String fbGender) {
            this.fbGender = fbGender;
            return this;
        }

        public RegisterFacebookData setFbLink(String fbLink) {
            this.fbLink = fbLink;
            return this;
        }

        public RegisterFacebookData setFbLocale(String fbLocale) {
            this.fbLocale = fbLocale;
            return this;
        }

        public RegisterFacebookData setFbMiddleName(String fbMiddleName) {
            this.fbMiddleName = fbMiddleName;
            return this;
        }

        public RegisterFacebookData setFbName(String fbName) {
            this.fbName = fbName;
            return this;
        }

        public RegisterFacebookData setFbQuotes(String fbQuotes) {
            this.fbQuotes = fbQuotes;
            return this;
        }

        public RegisterFacebookData setFbNameFormat(String fbNameFormat) {
            this.fbNameFormat = fbNameFormat;
            return this;
        }

        public RegisterFacebookData setFbRelationshipStatus(String fbRelationshipStatus) {
            this.fbRelationshipStatus = fbRelationshipStatus;
            return this;
        }

        public RegisterFacebookData setFbWebsite(String fbWebsite) {
            this.fbWebsite = fbWebsite;
            return this;
        }

        public RegisterFacebookData setFbTimezone(Float fbTimezone) {
            this.fbTimezone = fbTimezone;
            return this;
        }
    }

    class RegisterFacebookResponse extends CResponse {
        @Expose
        @SerializedName("user_id")
        private long userId;

        @Expose
        @SerializedName("first_name")
        private String firstName;

        @Expose
        @SerializedName("last_name")
        private String lastName;

        /**
         * Unlike LoginEmailResponse, the email arrives under email_address, and there is no
         * username field.
         */
        @Expose
        @SerializedName("email_address")
        private String emailAddress;

        @Expose
        @SerializedName("image_url")
        private String imageURL;

        /**
         * The session token for this sign-in, read from the token key.
         */
        @Expose
        @SerializedName("token")
        private String token;

        public long getUserId() {
            return userId;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getEmailAddress() {
            return emailAddress;
        }

        public String getImageURL() {
            return imageURL;
        }

        public String getToken() {
            return token;
        }
    }

    /**
     * Wraps the id list so the body becomes a JSON object with one facebook_ids array; the list is
     * stored as passed, not copied.
     */
    class GetFacebookUsersData {
        @Expose
        @SerializedName("facebook_ids")
        private List<String> fbIds;

        public GetFacebookUsersData(List<String> fbIds) {
            this.fbIds = fbIds;
        }
    }

    /**
     * The old and new passwords are sent side by side with user_id in one body.
     */
    class ChangePasswordData {
        @Expose
        @SerializedName("user_id")
        private long userId;

        @Expose
        @SerializedName("old_password")
        private String oldPassword;

        @Expose
        @SerializedName("new_password")
        private String newPassword;

        public ChangePasswordData(long userId, String oldPassword, String newPassword) {
            this.userId = userId;
            this.oldPassword = oldPassword;
            this.newPassword = newPassword;
        }
    }

    /**
     * The user's new auth token.
     */
    class ChangePasswordResponse extends CResponse {
        @Expose
        @SerializedName("token")
        private String token;

        public String getToken() {
            return token;
        }
    }

    /**
     * One analytics event.
     */
    class CTrackEventData {
        /**
         * All four strings are sent exactly as given, each under the key of the same name.
         */
        @Expose
        @SerializedName("domain")
        private String domain;

        @Expose
        @SerializedName("category")
        private String category;

        @Expose
        @SerializedName("action")
        private String action;

        @Expose
        @SerializedName("label")
        private String label;

        public CTrackEventData(String domain, String category, String action, String label) {
            this.domain = domain;
            this.category = category;
            this.action = action;
            this.label = label;
        }
    }

    /**
     * statusCode is 200 when the event was recorded.
     */
    class CTrackEventResponse {
        /**
         * Read from status_code; stays 0 if the reply lacks that key, since Gson leaves missing
         * fields at their defaults.
         */
        @Expose
        @SerializedName("status_code")
        private int statusCode;

        public int getStatusCode() {
            return statusCode;
        }
    }
}
