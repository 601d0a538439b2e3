/*
 * Declares the REST endpoints for advertisements, with their request and response bodies. Outgoing
 * writes wrap a CAd model in AdHttpRequest. Incoming ads arrive as AdHttpResponse, and getAd turns
 * them back into a CAd tied to a building. Gender is a string in the model and an integer on the
 * wire: "male" maps to 0, and any other non-empty gender maps to 1. A 0 from the server becomes
 * "male" and any other number becomes "female".
 */
package com.melvolor.sdk.internal.api.modules;

import android.text.TextUtils;

import com.melvolor.sdk.api.CListResponse;
import com.melvolor.sdk.api.CResponse;
import com.melvolor.sdk.models.CAd;
import com.melvolor.sdk.models.CBuilding;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface IAdsModule {

    /**
     * Lists ads for one business, passed as the business_name query parameter.
     */
    @GET("ads")
    Call<CListResponse<AdHttpResponse>> get(@Query("business_name") String businessName);

    /**
     * Every targeting criterion is sent as an int query parameter, including the married and kids
     * flags, which come back as Booleans in AdHttpResponse.
     */
    @GET("ads/filter")
    Call<CListResponse<AdHttpResponse>> getByFilter(@Query("gender") int genderTarget, @Query("is_married") int isMarried,
                                                    @Query("age_from") int lowerAgeTarget, @Query("age_to") int upperAgeTarget, @Query("has_kids") int hasKids);

    /**
     * Same path with no query parameters, so the server applies no client-side criteria.
     */
    @GET("ads/filter")
    Call<CListResponse<AdHttpResponse>> getByFilter();

    @POST("ads")
    Call<CreateResponse> create(@Body AdHttpRequest ad);

    @PUT("ads")
    Call<CResponse> update(@Body AdHttpRequest ad);

    @DELETE("ads")
    Call<CResponse> delete(@Query("id") long adId);

    /**
     * Shared by the ad and adaptive-display create calls to read back the new record's "id".
     */
    class CreateResponse extends CResponse {

        @SerializedName("id") @Expose long id;

        public long getId() {
            return id;
        }
    }

    /**
     * The targeting fields are boxed types, so a key missing from the JSON stays null instead of
     * becoming 0 or false.
     */
    class AdHttpResponse extends CResponse {
        @SerializedName("id") @Expose long id;
        @SerializedName("name") @Expose String name;
        @SerializedName("image_url") @Expose String imageUrl;
        @SerializedName("business_name") @Expose String businessName;
        @SerializedName("gender_target") @Expose Integer genderTarget;
        @SerializedName("is_married") @Expose Boolean isMarried;
        @SerializedName("lower_age_target") @Expose Integer lowerAgeTarget;
        @SerializedName("upper_age_target") @Expose Integer upperAgeTarget;
        @SerializedName("has_kids") @Expose Boolean hasKids;

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getBusinessName() {
            return businessName;
        }

        public Integer getGenderTarget() {
            return genderTarget;
        }

        public Boolean getIsMarried() {
            return isMarried;
        }

        public Integer getLowerAgeTarget() {
            return lowerAgeTarget;
        }

        public Integer getUpperAgeTarget() {
            return upperAgeTarget;
        }

        public Boolean getHasKids() {
            return hasKids;
        }

        /**
         * The building's server id goes to the CAd constructor, and the building object is also
         * attached. businessName is not copied. For gender, null stays null, 0 gives "male", and
         * any other value, for example 1 or 2, gives "female".
         */
        public CAd getAd(CBuilding building) {
            CAd ad = new CAd(building.getServerId());
            ad.setBuilding(building);
            ad.setName(name);
            ad.setImageUrl(imageUrl);
            ad.setGender(genderTarget == null ? null : genderTarget == 0 ? "male" : "female");
            ad.setLowerAgeTarget(lowerAgeTarget);
            ad.setUpperAgeTarget(upperAgeTarget);
            ad.setHasKids(hasKids);
            ad.setIsMarried(isMarried);
            ad.setServerId(id);
            return ad;
        }

        /**
         * Returns the same value as getId().
         */
        public long getServerId() {
            return id;
        }
    }

    /**
     * Body for both create and update, and the same keys as AdHttpResponse.
     */
    class AdHttpRequest {
        @SerializedName("id") @Expose long id;
        @SerializedName("name") @Expose String name;
        @SerializedName("image_url") @Expose String imageUrl;
        @SerializedName("business_name") @Expose String businessName;
        @SerializedName("gender_target") @Expose Integer genderTarget;
        @SerializedName("is_married") @Expose Boolean isMarried;
        @SerializedName("lower_age_target") @Expose Integer lowerAgeTarget;
        @SerializedName("upper_age_target") @Expose Integer upperAgeTarget;
        @SerializedName("has_kids") @Expose Boolean hasKids;

        /**
         * getBuilding() is dereferenced, so the ad must have a building. Its name fills
         * business_name.
         */
        public AdHttpRequest(CAd ad) {
            this.id = ad.getServerId();
            this.name = ad.getName();
            this.businessName = ad.getBuilding().getName();
            // A null or empty gender gives null. An exact, case-sensitive match of "male" gives 0,
            // and any other text, for example "female", gives 1.
            this.genderTarget = TextUtils.isEmpty(ad.getGender()) ? null : TextUtils.equals("male", ad.getGender()) ? 0 : 1;
            this.hasKids = ad.hasKids();
            this.isMarried = ad.isMarried();
            this.lowerAgeTarget = ad.getLowerAgeTarget();
            this.upperAgeTarget = ad.getUpperAgeTarget();
            this.imageUrl = ad.getImageUrl();
        }

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getBusinessName() {
            return businessName;
        }

        public Integer getGenderTarget() {
            return genderTarget;
        }

        public Boolean getIsMarried() {
            return isMarried;
        }

        public Integer getLowerAgeTarget() {
            return lowerAgeTarget;
        }

        public Integer getUpperAgeTarget() {
            return upperAgeTarget;
        }

        public Boolean getHasKids() {
            return hasKids;
        }
    }

}
