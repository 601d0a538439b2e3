/*
 * Declares the Retrofit endpoints that create, calculate, list, update and delete heatmarkers on
 * the server, together with the Gson-mapped bodies those calls send and receive. A CHeatmarker
 * model is flattened into CreateHeatmarkerData, or into UpdateHeatmarkerData, which adds the
 * server id, and sent as the JSON body of create or update. The list endpoints return Heatmarker
 * records whose getters turn the server's 0/1 integers and lowercase select-type text back into
 * booleans and SelectType values. SelectType's two static converters map between the enum and that
 * text in both directions. Each interface method only builds a Retrofit Call, and nothing reaches
 * the server until the caller executes or enqueues it. CalculateHeatmarkerRequest is a chainable
 * holder for a heatmarker id and ten where flags.
 */
package com.melvolor.sdk.internal.api.modules;

import com.melvolor.sdk.api.CListResponse;
import com.melvolor.sdk.api.CResponse;
import com.melvolor.sdk.models.CHeatmarker;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Methods to manage heatmarkers over the server.
 */
public interface IHeatmarkersModule {

	/**
	 * Create a new heatmarker.
	 * @param data - Creation data.
	 * @return New heatmarker response.
	 */
	@POST("heatmarkers/create")
	Call<CreateHeatmarkerResponse> create(
			@Body CreateHeatmarkerData data);

	/**
	 * Calculate the result of a heatmarker.
	 * @param heatmarkerId - ID of the heatmarker to calculate.
	 * @param options - Additional query options.
	 * @return Result of the heatmarker.
	 */
	@GET("heatmarkers/calculate")
	Call<CResponseValue> calculate(
			@Query("heatmarker_id") long heatmarkerId,
			@QueryMap Map<String, Integer> options);

	/**
	 * Get all heatmarkers.
	 * @return List of heatmarkers.
	 */
	@GET("heatmarkers/all")
	Call<CListResponse<Heatmarker>> getAll();

	/**
	 * Get all heatmarkers from a building.
	 * @param parentImageId - ID of the building (parent image).
	 * @return List of heatmarkers.
	 */
	@GET("heatmarkers/byBuilding")
	Call<CListResponse<Heatmarker>> getByBuilding(
			@Query("parent_image_id") long parentImageId);

	/**
	 * Get all heatmarkers from a floor (map image).
	 * @param imageId - ID of the map image.
	 * @return List of heatmarkers (held by the map image).
	 */
	@GET("heatmarkers/byImage")
	Call<CListResponse<Heatmarker>> getByFloor(
			@Query("image_id") long imageId);

	/**
	 * Get all heatmarkers from a venue.
	 * @param venueId - ID of the venue.
	 * @return List of heatmarkers (located in the venue).
	 */
	@GET("heatmarkers/byVenue")
	Call<CListResponse<Heatmarker>> getByVenue(
			@Query("venue_id") long venueId);

	/**
	 * Get all heatmarkers from a region.
	 * @param regionId - ID of the region.
	 * @return List of heatmarkers.
	 */
	@GET("heatmarkers/byRegion")
	Call<CListResponse<Heatmarker>> getByRegion(
			@Query("region_id") long regionId);

	/**
	 * Update the properties of a heatmarker.
	 * @param heatmarkerId - ID of the heatmarker to update.
	 * @param data - Update data (and properties).
	 * @return General response from the server.
	 */
	@PUT("heatmarkers/edit")
	Call<CResponse> update(
			@Query("heatmarker_id") long heatmarkerId,
			@Body UpdateHeatmarkerData data);

	/**
	 * Delete a heatmarker.
	 * @param heatmarkerId - ID of the heatmarker to delete.
	 * @return General response from the server.
	 */
	@DELETE("heatmarkers/delete")
	Call<CResponse> delete(
			@Query("heatmarker_id") long heatmarkerId);

	/**
	 * Response from the server with the ID of the new created heatmarker.
	 */
	class CreateHeatmarkerResponse extends CResponse
	{
		/**
		 * Read from the create reply's heatmarker_id key. If the server omits the key, the
		 * primitive keeps its default, so the getter returns 0 rather than failing.
		 */
		@SerializedName("heatmarker_id")
		@Expose
		private long heatmarkerId;

		/**
		 * Gives the server-assigned id that later calculate, update and delete calls pass as their
		 * heatmarker_id query value.
		 */
		public long getHeatmarkerId() {
			return heatmarkerId;
		}
	}

	/**
	 * This class involves all the data required to create a new heatmarker.
	 */
	class CreateHeatmarkerData
	{
		/**
		 * Holds the floor's server id, taken from CHeatmarker.getFloor() in the constructor. It is
		 * sent under the same image_id name that getByFloor uses as its query key.
		 */
		@SerializedName("image_id")
		@Expose
		private long imageId;
		/**
		 * The coordinates are copied from the latitude and longitude fields of the model's
		 * position object and sent as plain doubles.
		 */
		@SerializedName("lat")
		@Expose
		private double lat;
		@SerializedName("lng")
		@Expose
		private double lng;
		/**
		 * Rotation, width and height are floats, so the model values pass through unchanged as
		 * long as the model getters return float or a narrower type.
		 */
		@SerializedName("rotation")
		@Expose
		private float rotation;
		@SerializedName("width")
		@Expose
		private float width;
		@SerializedName("height")
		@Expose
		private float height;
		/**
		 * All five gradient slots are sent as strings. The constructor builds each one with
		 * String.valueOf, so whatever the model stores is serialized as text.
		 */
		@SerializedName("colorgradient1")
		@Expose
		private String colorgradient1;
		@SerializedName("colorgradient2")
		@Expose
		private String colorgradient2;
		@SerializedName("colorgradient3")
		@Expose
		private String colorgradient3;
		@SerializedName("colorgradient4")
		@Expose
		private String colorgradient4;
		@SerializedName("colorgradient5")
		@Expose
		private String colorgradient5;
		/**
		 * The five image URL fields are copied from the model exactly as they are, with no check
		 * or conversion.
		 */
		@SerializedName("imageurl1")
		@Expose
		private String imageurl1;
		@SerializedName("imageurl2")
		@Expose
		private String imageurl2;
		@SerializedName("imageurl3")
		@Expose
		private String imageurl3;
		@SerializedName("imageurl4")
		@Expose
		private String imageurl4;
		@SerializedName("imageurl5")
		@Expose
		private String imageurl5;
		@SerializedName("custom_text")
		@Expose
		private String customText;
		/**
		 * venue_id travels as a string in this body, while getByVenue takes its venue_id query
		 * value as a long.
		 */
		@SerializedName("venue_id")
		@Expose
		private String venueId;
		@SerializedName("zone_name")
		@Expose
		private String zoneName;
		@SerializedName("zone_map_name")
		@Expose
		private String zoneMapName;
		/**
		 * These are filled from getMinZoom and getMaxZoom. The model getter names differ from the
		 * min_visible_zoom and max_visible_zoom JSON keys, so renaming either side does not rename
		 * the other.
		 */
		@SerializedName("min_visible_zoom")
		@Expose
		private float minVisibleZoom;
		@SerializedName("max_visible_zoom")
		@Expose
		private float maxVisibleZoom;
		@SerializedName("google_floor")
		@Expose
		private String googleFloor;
		@SerializedName("privacy")
		@Expose
		private String privacy;
		/**
		 * An int, not a boolean: the constructor writes 1 for true and 0 for false.
		 * Heatmarker.isShowOnMap reads the same key back by testing for exactly 1.
		 */
		@SerializedName("show_on_map")
		@Expose
		private int showOnMap;
		/**
		 * regionIds is free text passed through from the model, separate from the single numeric
		 * regionId that follows.
		 */
		@SerializedName("region_ids")
		@Expose
		private String regionIds;
		/**
		 * The constructor sets this only when the model has a region. Otherwise it stays at the
		 * long default 0, and 0 is sent as region_id.
		 */
		@SerializedName("region_id")
		@Expose
		private long regionId;
		/**
		 * Same 0/1 encoding as showOnMap, filled from the model's isRuckus flag.
		 */
		@SerializedName("is_ruckus")
		@Expose
		private int isRuckus;
		/**
		 * There are five numeric thresholds. The first and fifth keys carry min_value and
		 * max_value suffixes; the middle three have no suffix. All are doubles, so an unset model
		 * value is sent as whatever the model returns, not omitted.
		 */
		@SerializedName("numeric_threshold_1_min_value")
		@Expose
		private double numericThreshold1MinValue;
		@SerializedName("numeric_threshold_2")
		@Expose
		private double numericThreshold2;
		@SerializedName("numeric_threshold_3")
		@Expose
		private double numericThreshold3;
		@SerializedName("numeric_threshold_4")
		@Expose
		private double numericThreshold4;
		@SerializedName("numeric_threshold_5_max_value")
		@Expose
		private double numericThreshold5MaxValue;
		/**
		 * Five message thresholds run parallel to the numeric ones, use the same suffix pattern
		 * and are sent as strings.
		 */
		@SerializedName("message_threshold_1_min_value")
		@Expose
		private String messageThreshold1MinValue;
		@SerializedName("message_threshold_2")
		@Expose
		private String messageThreshold2;
		@SerializedName("message_threshold_3")
		@Expose
		private String messageThreshold3;
		@SerializedName("message_threshold_4")
		@Expose
		private String messageThreshold4;
		@SerializedName("message_threshold_5_max_value")
		@Expose
		private String messageThreshold5MaxValue;
		/**
		 * With the select type and join fields below, these name tables and columns on the server
		 * side. They are forwarded verbatim, and none is checked here.
		 */
		@SerializedName("select_primary_table_name")
		@Expose
		private String selectPrimaryTableName;
		@SerializedName("select_primary_column_name")
		@Expose
		private String selectPrimaryColumnName;
		/**
		 * Holds the lowercase text produced by SelectType.convertToString, not the enum itself, so
		 * the JSON carries count, sum, average or median.
		 */
		@SerializedName("select_type")
		@Expose
		private String selectType;
		/**
		 * The three join fields are copied from the model without change. An empty or null value
		 * is sent as it stands.
		 */
		@SerializedName("join_primary_by_column_name")
		@Expose
		private String joinPrimaryByColumnName;
		@SerializedName("join_dependent_table_name")
		@Expose
		private String joinDependentTableName;
		@SerializedName("join_dependent_by_column_name")
		@Expose
		private String joinDependentByColumnName;
		/**
		 * The where fields come in ten numbered groups, each made of table, column, comparison and
		 * value. Each group is filled from the model getters with the same number.
		 */
		@SerializedName("where_1_table")
		@Expose
		private String where1Table;
		@SerializedName("where_1_column")
		@Expose
		private String where1Column;
		@SerializedName("where_1_comparison")
		@Expose
		private String where1Comparison;
		@SerializedName("where_1_value")
		@Expose
		private String where1Value;
		@SerializedName("where_2_table")
		@Expose
		private String where2Table;
		@SerializedName("where_2_column")
		@Expose
		private String where2Column;
		@SerializedName("where_2_comparison")
		@Expose
		private String where2Comparison;
		@SerializedName("where_2_value")
		@Expose
		private String where2Value;
		@SerializedName("where_3_table")
		@Expose
		private String where3Table;
		@SerializedName("where_3_column")
		@Expose
		private String where3Column;
		@SerializedName("where_3_comparison")
		@Expose
		private String where3Comparison;
		@SerializedName("where_3_value")
		@Expose
		private String where3Value;
		@SerializedName("where_4_table")
		@Expose
		private String where4Table;
		@SerializedName("where_4_column")
		@Expose
		private String where4Column;
		@SerializedName("where_4_comparison")
		@Expose
		private String where4Comparison;
		@SerializedName("where_4_value")
		@Expose
		private String where4Value;
		@SerializedName("where_5_table")
		@Expose
		private String where5Table;
		@SerializedName("where_5_column")
		@Expose
		private String where5Column;
		@SerializedName("where_5_comparison")
		@Expose
		private String where5Comparison;
		@SerializedName("where_5_value")
		@Expose
		private String where5Value;
		@SerializedName("where_6_table")
		@Expose
		private String where6Table;
		@SerializedName("where_6_column")
		@Expose
		private String where6Column;
		@SerializedName("where_6_comparison")
		@Expose
		private String where6Comparison;
		@SerializedName("where_6_value")
		@Expose
		private String where6Value;
		@SerializedName("where_7_table")
		@Expose
		private String where7Table;
		@SerializedName("where_7_column")
		@Expose
		private String where7Column;
		@SerializedName("where_7_comparison")
		@Expose
		private String where7Comparison;
		@SerializedName("where_7_value")
		@Expose
		private String where7Value;
		@SerializedName("where_8_table")
		@Expose
		private String where8Table;
		@SerializedName("where_8_column")
		@Expose
		private String where8Column;
		@SerializedName("where_8_comparison")
		@Expose
		private String where8Comparison;
		@SerializedName("where_8_value")
		@Expose
		private String where8Value;
		@SerializedName("where_9_table")
		@Expose
		private String where9Table;
		@SerializedName("where_9_column")
		@Expose
		private String where9Column;
		@SerializedName("where_9_comparison")
		@Expose
		private String where9Comparison;
		@SerializedName("where_9_value")
		@Expose
		private String where9Value;
		@SerializedName("where_10_table")
		@Expose
		private String where10Table;
		@SerializedName("where_10_column")
		@Expose
		private String where10Column;
		@SerializedName("where_10_comparison")
		@Expose
		private String where10Comparison;
		@SerializedName("where_10_value")
		@Expose
		private String where10Value;

        /**
         * Create new data from a heatmarker.
         * @param heatmarker - Heatmarker to create.
         */
		public CreateHeatmarkerData(CHeatmarker heatmarker)
        {
            // Chains getFloor().getServerId() with no null check, unlike the region below, so the
            // model must have a floor or the constructor throws NullPointerException.
            imageId = heatmarker.getFloor().getServerId();
            // Reads the latitude and longitude fields of the object returned by getPosition().
            // That position must be non-null too.
            lat = heatmarker.getPosition().latitude;
            lng = heatmarker.getPosition().longitude;
            rotation = heatmarker.getRotation();
            width = heatmarker.getWidth();
            height = heatmarker.getHeight();
            // Through String.valueOf, each gradient becomes its text form; an int such as 16711680
            // becomes the string "16711680".
            colorgradient1 = String.valueOf(heatmarker.getColorgradient1());
            colorgradient2 = String.valueOf(heatmarker.getColorgradient2());
            colorgradient3 = String.valueOf(heatmarker.getColorgradient3());
            colorgradient4 = String.valueOf(heatmarker.getColorgradient4());
            colorgradient5 = String.valueOf(heatmarker.getColorgradient5());
            imageurl1 = heatmarker.getImageurl1();
            imageurl2 = heatmarker.getImageurl2();
            imageurl3 = heatmarker.getImageurl3();
            imageurl4 = heatmarker.getImageurl4();
            imageurl5 = heatmarker.getImageurl5();
            customText = heatmarker.getCustomText();
            venueId = heatmarker.getVenueId();
            zoneName = heatmarker.getZoneName();
            zoneMapName = heatmarker.getZoneMapName();
            // Zoom limits cross from the model's getMinZoom and getMaxZoom into the *VisibleZoom
            // fields.
            minVisibleZoom = heatmarker.getMinZoom();
            maxVisibleZoom = heatmarker.getMaxZoom();
            googleFloor = heatmarker.getGoogleFloor();
            privacy = heatmarker.getPrivacy();
            // The boolean is folded to the server's integer flag: true gives 1, false gives 0.
            showOnMap = heatmarker.isShowOnMap() ? 1 : 0;
            regionIds = heatmarker.getRegionIds();
            // The region is optional. With no region the assignment is skipped and regionId stays
            // 0. A region whose server id is 42 sends region_id 42.
            if (heatmarker.getRegion() != null)
                regionId = heatmarker.getRegion().getServerId();
            // Same boolean-to-1/0 folding as showOnMap.
            isRuckus = heatmarker.isRuckus() ? 1 : 0;
            numericThreshold1MinValue = heatmarker.getNumericThreshold1MinValue();
            numericThreshold2 = heatmarker.getNumericThreshold2();
            numericThreshold3 = heatmarker.getNumericThreshold3();
            numericThreshold4 = heatmarker.getNumericThreshold4();
            numericThreshold5MaxValue = heatmarker.getNumericThreshold5MaxValue();
            messageThreshold1MinValue = heatmarker.getMessageThreshold1MinValue();
            messageThreshold2 = heatmarker.getMessageThreshold2();
            messageThreshold3 = heatmarker.getMessageThreshold3();
            messageThreshold4 = heatmarker.getMessageThreshold4();
            messageThreshold5MaxValue = heatmarker.getMessageThreshold5MaxValue();
            selectPrimaryTableName = heatmarker.getSelectPrimaryTableName();
            selectPrimaryColumnName = heatmarker.getSelectPrimaryColumnName();
            // The model's enum is turned into server text here; a model holding SUM sends "sum". A
            // null select type makes convertToString throw, because Java throws when it switches
            // on a null enum.
            selectType = SelectType.convertToString(heatmarker.getSelectType());
            joinPrimaryByColumnName = heatmarker.getJoinPrimaryByColumnName();
            joinDependentTableName = heatmarker.getJoinDependentTableName();
            joinDependentByColumnName = heatmarker.getJoinDependentByColumnName();
            // The forty where assignments copy the model getters group by group with no filtering,
            // so empty groups are sent as whatever the model returns for them.
            where1Table = heatmarker.getWhere1Table();
            where1Column = heatmarker.getWhere1Column();
            where1Comparison = heatmarker.getWhere1Comparison();
            where1Value = heatmarker.getWhere1Value();
            where2Table = heatmarker.getWhere2Table();
            where2Column = heatmarker.getWhere2Column();
            where2Comparison = heatmarker.getWhere2Comparison();
            where2Value = heatmarker.getWhere2Value();
            where3Table = heatmarker.getWhere3Table();
            where3Column = heatmarker.getWhere3Column();
            where3Comparison = heatmarker.getWhere3Comparison();
            where3Value = heatmarker.getWhere3Value();
            where4Table = heatmarker.getWhere4Table();
            where4Column = heatmarker.getWhere4Column();
            where4Comparison = heatmarker.getWhere4Comparison();
            where4Value = heatmarker.getWhere4Value();
            where5Table = heatmarker.getWhere5Table();
            where5Column = heatmarker.getWhere5Column();
            where5Comparison = heatmarker.getWhere5Comparison();
            where5Value = heatmarker.getWhere5Value();
            where6Table = heatmarker.getWhere6Table();
            where6Column = heatmarker.getWhere6Column();
            where6Comparison = heatmarker.getWhere6Comparison();
            where6Value = heatmarker.getWhere6Value();
            where7Table = heatmarker.getWhere7Table();
            where7Column = heatmarker.getWhere7Column();
            where7Comparison = heatmarker.getWhere7Comparison();
            where7Value = heatmarker.getWhere7Value();
            where8Table = heatmarker.getWhere8Table();
            where8Column = heatmarker.getWhere8Column();
            where8Comparison = heatmarker.getWhere8Comparison();
            where8Value = heatmarker.getWhere8Value();
            where9Table = heatmarker.getWhere9Table();
            where9Column = heatmarker.getWhere9Column();
            where9Comparison = heatmarker.getWhere9Comparison();
            where9Value = heatmarker.getWhere9Value();
            where10Table = heatmarker.getWhere10Table();
            where10Column = heatmarker.getWhere10Column();
            where10Comparison = heatmarker.getWhere10Comparison();
            where10Value = heatmarker.getWhere10Value();
        }
	}

	/**
	 * This class involves the data needed to update a heatmarker.
	 */
	class UpdateHeatmarkerData extends CreateHeatmarkerData
	{
		@SerializedName("heatmarker_id")
		@Expose
		private long heatmarkerId;

		/**
		 * Create new data from a heatmarker to update.
		 * @param heatmarker - Modified heatmarker.
		 */
		public UpdateHeatmarkerData(CHeatmarker heatmarker)
        {
			// super copies every create field first. This subclass then adds only the id, so the
			// update body is the full create body plus heatmarker_id.
			super(heatmarker);
			// The same id is sent twice on update: in this JSON body and as the heatmarker_id
			// query parameter of IHeatmarkersModule.update. The id lives only in this subclass;
			// declaring another heatmarker_id field in CreateHeatmarkerData would make Gson reject
			// the class for a duplicate JSON name.
			heatmarkerId = heatmarker.getServerId();
        }
	}

	/**
	 * Type of the result that the heatmarker will return.
	 */
	enum SelectType
	{
		/** Count rows or registers. */
		COUNT,
		/** Add column values together. */
		SUM,
		/** Calculate the average of column values. */
		AVERAGE,
		/** Calculate the median of column values. */
		MEDIAN;

		/**
		 * Convert the type to the string sent to the server when creating a heatmarker.
		 * @param selectType - Select type to convert (enum).
		 * @return Server type (string).
		 */
		public static String convertToString(SelectType selectType) {
			// Maps each constant to its lowercase server name. Switching on a null argument throws
			// NullPointerException before any case is tried.
			switch (selectType) {
				case COUNT:
					return "count";
				case AVERAGE:
					return "average";
				case MEDIAN:
					return "median";
				case SUM:
					return "sum";
				// Any constant not listed above falls back to "count", the same fallback
				// convertToType uses for unknown text.
				default:
					return "count";
			}
		}

		/**
		 * Convert a select type value in string to an acceptable enum type.
		 * @param selectType - Select type (in string).
		 * @return Enum value of the select type, COUNT if unknown.
		 */
		public static SelectType convertToType(String selectType) {
			// COUNT is preset, so text matching no case below, such as "total" or an empty string,
			// comes back as COUNT.
			SelectType enumType = COUNT;

			// The input is lowercased with the default locale before matching, so "SUM" and
			// "Average" resolve to SUM and AVERAGE. A null argument throws NullPointerException at
			// the toLowerCase call.
			switch (selectType.toLowerCase()) {
				case "average":
					enumType = AVERAGE;
					break;
				case "sum":
					enumType = SUM;
					break;
				case "median":
					enumType = MEDIAN;
					break;
				// This case repeats the preset default. Removing it would not change the result
				// for "count".
				case "count":
					enumType = COUNT;
					break;
			}

			// Passing convertToString output back in always returns the original constant, because
			// the four strings it emits match the four cases here.
			return enumType;
		}
	}

	/**
	 * Response when calculating the value of a heatmarker.
	 */
	class CResponseValue extends CResponse
	{
		/**
		 * The calculated result is read from the reply's data key, not from a key named value. A
		 * missing key leaves 0.0, which cannot be told apart from a real zero result.
		 */
		@SerializedName("data")
		@Expose
		private double value;

		/**
		 * Returns the double parsed from data in the calculate reply.
		 */
		public double getValue() {
			return value;
		}
	}

	/**
	 * Class with the information returned from the server for each heatmarker.
	 */
	class Heatmarker
	{
		/**
		 * Each list entry carries the server id under heatmarker_id, the key UpdateHeatmarkerData
		 * adds and the key the calculate, update and delete queries use.
		 */
		@SerializedName("heatmarker_id")
		@Expose
		private long heatmarkerId;
		/**
		 * The remaining fields repeat the JSON keys of CreateHeatmarkerData one for one, so a
		 * record read here has the same keys that a create body sends.
		 */
		@SerializedName("image_id")
		@Expose
		private long imageId;
		@SerializedName("lat")
		@Expose
		private double lat;
		@SerializedName("lng")
		@Expose
		private double lng;
		@SerializedName("rotation")
		@Expose
		private float rotation;
		@SerializedName("width")
		@Expose
		private float width;
		@SerializedName("height")
		@Expose
		private float height;
		/**
		 * As in the create body, gradients arrive as strings and are handed out unchanged. Any
		 * numeric meaning has to be parsed by the caller.
		 */
		@SerializedName("colorgradient1")
		@Expose
		private String colorgradient1;
		@SerializedName("colorgradient2")
		@Expose
		private String colorgradient2;
		@SerializedName("colorgradient3")
		@Expose
		private String colorgradient3;
		@SerializedName("colorgradient4")
		@Expose
		private String colorgradient4;
		@SerializedName("colorgradient5")
		@Expose
		private String colorgradient5;
		@SerializedName("imageurl1")
		@Expose
		private String imageurl1;
		@SerializedName("imageurl2")
		@Expose
		private String imageurl2;
		@SerializedName("imageurl3")
		@Expose
		private String imageurl3;
		@SerializedName("imageurl4")
		@Expose
		private String imageurl4;
		@SerializedName("imageurl5")
		@Expose
		private String imageurl5;
		@SerializedName("custom_text")
		@Expose
		private String customText;
		/**
		 * venue_id is held as a string here as well, matching the create body rather than the long
		 * used by getByVenue.
		 */
		@SerializedName("venue_id")
		@Expose
		private String venueId;
		@SerializedName("zone_name")
		@Expose
		private String zoneName;
		@SerializedName("zone_map_name")
		@Expose
		private String zoneMapName;
		@SerializedName("min_visible_zoom")
		@Expose
		private float minVisibleZoom;
		@SerializedName("max_visible_zoom")
		@Expose
		private float maxVisibleZoom;
		@SerializedName("google_floor")
		@Expose
		private String googleFloor;
		@SerializedName("privacy")
		@Expose
		private String privacy;
		/**
		 * Stored as the raw integer. isShowOnMap turns it into a boolean.
		 */
		@SerializedName("show_on_map")
		@Expose
		private int showOnMap;
		@SerializedName("region_ids")
		@Expose
		private String regionIds;
		/**
		 * A heatmarker with no region comes back with whatever the server sends, and 0 if the key
		 * is absent.
		 */
		@SerializedName("region_id")
		@Expose
		private long regionId;
		/**
		 * Raw integer flag; isRuckus converts it.
		 */
		@SerializedName("is_ruckus")
		@Expose
		private int isRuckus;
		@SerializedName("numeric_threshold_1_min_value")
		@Expose
		private double numericThreshold1MinValue;
		@SerializedName("numeric_threshold_2")
		@Expose
		private double numericThreshold2;
		@SerializedName("numeric_threshold_3")
		@Expose
		private double numericThreshold3;
		@SerializedName("numeric_threshold_4")
		@Expose
		private double numericThreshold4;
		@SerializedName("numeric_threshold_5_max_value")
		@Expose
		private double numericThreshold5MaxValue;
		@SerializedName("message_threshold_1_min_value")
		@Expose
		private String messageThreshold1MinValue;
		@SerializedName("message_threshold_2")
		@Expose
		private String messageThreshold2;
		@SerializedName("message_threshold_3")
		@Expose
		private String messageThreshold3;
		@SerializedName("message_threshold_4")
		@Expose
		private String messageThreshold4;
		@SerializedName("message_threshold_5_max_value")
		@Expose
		private String messageThreshold5MaxValue;
		@SerializedName("select_primary_table_name")
		@Expose
		private String selectPrimaryTableName;
		@SerializedName("select_primary_column_name")
		@Expose
		private String selectPrimaryColumnName;
		/**
		 * The raw server text is stored here. getSelectType converts it again on every call
		 * instead of caching an enum.
		 */
		@SerializedName("select_type")
		@Expose
		private String selectType;
		@SerializedName("join_primary_by_column_name")
		@Expose
		private String joinPrimaryByColumnName;
		@SerializedName("join_dependent_table_name")
		@Expose
		private String joinDependentTableName;
		@SerializedName("join_dependent_by_column_name")
		@Expose
		private String joinDependentByColumnName;
		/**
		 * The ten where groups are stored exactly as received, with no check on which groups are
		 * filled.
		 */
		@SerializedName("where_1_table")
		@Expose
		private String where1Table;
		@SerializedName("where_1_column")
		@Expose
		private String where1Column;
		@SerializedName("where_1_comparison")
		@Expose
		private String where1Comparison;
		@SerializedName("where_1_value")
		@Expose
		private String where1Value;
		@SerializedName("where_2_table")
		@Expose
		private String where2Table;
		@SerializedName("where_2_column")
		@Expose
		private String where2Column;
		@SerializedName("where_2_comparison")
		@Expose
		private String where2Comparison;
		@SerializedName("where_2_value")
		@Expose
		private String where2Value;
		@SerializedName("where_3_table")
		@Expose
		private String where3Table;
		@SerializedName("where_3_column")
		@Expose
		private String where3Column;
		@SerializedName("where_3_comparison")
		@Expose
		private String where3Comparison;
		@SerializedName("where_3_value")
		@Expose
		private String where3Value;
		@SerializedName("where_4_table")
		@Expose
		private String where4Table;
		@SerializedName("where_4_column")
		@Expose
		private String where4Column;
		@SerializedName("where_4_comparison")
		@Expose
		private String where4Comparison;
		@SerializedName("where_4_value")
		@Expose
		private String where4Value;
		@SerializedName("where_5_table")
		@Expose
		private String where5Table;
		@SerializedName("where_5_column")
		@Expose
		private String where5Column;
		@SerializedName("where_5_comparison")
		@Expose
		private String where5Comparison;
		@SerializedName("where_5_value")
		@Expose
		private String where5Value;
		@SerializedName("where_6_table")
		@Expose
		private String where6Table;
		@SerializedName("where_6_column")
		@Expose
		private String where6Column;
		@SerializedName("where_6_comparison")
		@Expose
		private String where6Comparison;
		@SerializedName("where_6_value")
		@Expose
		private String where6Value;
		@SerializedName("where_7_table")
		@Expose
		private String where7Table;
		@SerializedName("where_7_column")
		@Expose
		private String where7Column;
		@SerializedName("where_7_comparison")
		@Expose
		private String where7Comparison;
		@SerializedName("where_7_value")
		@Expose
		private String where7Value;
		@SerializedName("where_8_table")
		@Expose
		private String where8Table;
		@SerializedName("where_8_column")
		@Expose
		private String where8Column;
		@SerializedName("where_8_comparison")
		@Expose
		private String where8Comparison;
		@SerializedName("where_8_value")
		@Expose
		private String where8Value;
		@SerializedName("where_9_table")
		@Expose
		private String where9Table;
		@SerializedName("where_9_column")
		@Expose
		private String where9Column;
		@SerializedName("where_9_comparison")
		@Expose
		private String where9Comparison;
		@SerializedName("where_9_value")
		@Expose
		private String where9Value;
		@SerializedName("where_10_table")
		@Expose
		private String where10Table;
		@SerializedName("where_10_column")
		@Expose
		private String where10Column;
		@SerializedName("where_10_comparison")
		@Expose
		private String where10Comparison;
		@SerializedName("where_10_value")
		@Expose
		private String where10Value;

		/**
		 * Use this id when calling calculate, update or delete for this record.
		 */
		public long getHeatmarkerId() {
			return heatmarkerId;
		}

		public void setHeatmarkerId(long heatmarkerId) {
			this.heatmarkerId = heatmarkerId;
		}

		/**
		 * This is the floor's image id, the same value getByFloor takes.
		 */
		public long getImageId() {
			return imageId;
		}

		public void setImageId(long imageId) {
			this.imageId = imageId;
		}

		/**
		 * Latitude and longitude stay separate doubles; nothing here combines them into a position
		 * object.
		 */
		public double getLat() {
			return lat;
		}

		public void setLat(double lat) {
			this.lat = lat;
		}

		public double getLng() {
			return lng;
		}

		public void setLng(double lng) {
			this.lng = lng;
		}

		public float getRotation() {
			return rotation;
		}

		public void setRotation(float rotation) {
			this.rotation = rotation;
		}

		public float getWidth() {
			return width;
		}

		public void setWidth(float width) {
			this.width = width;
		}

		public float getHeight() {
			return height;
		}

		public void setHeight(float height) {
			this.height = height;
		}

		/**
		 * Returns the gradient text as received, with no conversion.
		 */
		public String getColorgradient1() {
			return colorgradient1;
		}

		public void setColorgradient1(String colorgradient1) {
			this.colorgradient1 = colorgradient1;
		}

		public String getColorgradient2() {
			return colorgradient2;
		}

		public void setColorgradient2(String colorgradient2) {
			this.colorgradient2 = colorgradient2;
		}

		public String getColorgradient3() {
			return colorgradient3;
		}

		public void setColorgradient3(String colorgradient3) {
			this.colorgradient3 = colorgradient3;
		}

		public String getColorgradient4() {
			return colorgradient4;
		}

		public void setColorgradient4(String colorgradient4) {
			this.colorgradient4 = colorgradient4;
		}

		public String getColorgradient5() {
			return colorgradient5;
		}

		public void setColorgradient5(String colorgradient5) {
			this.colorgradient5 = colorgradient5;
		}

		public String getImageurl1() {
			return imageurl1;
		}

		public void setImageurl1(String imageurl1) {
			this.imageurl1 = imageurl1;
		}

		public String getImageurl2() {
			return imageurl2;
		}

		public void setImageurl2(String imageurl2) {
			this.imageurl2 = imageurl2;
		}

		public String getImageurl3() {
			return imageurl3;
		}

		public void setImageurl3(String imageurl3) {
			this.imageurl3 = imageurl3;
		}

		public String getImageurl4() {
			return imageurl4;
		}

		public void setImageurl4(String imageurl4) {
			this.imageurl4 = imageurl4;
		}

		public String getImageurl5() {
			return imageurl5;
		}

		public void setImageurl5(String imageurl5) {
			this.imageurl5 = imageurl5;
		}

		public String getCustomText() {
			return customText;
		}

		public void setCustomText(String customText) {
			this.customText = customText;
		}

		/**
		 * Returns the venue id as text even though venue queries take a long, so callers must
		 * parse it to query by venue.
		 */
		public String getVenueId() {
			return venueId;
		}

		public void setVenueId(String venueId) {
			this.venueId = venueId;
		}

		public String getZoneName() {
			return zoneName;
		}

		public void setZoneName(String zoneName) {
			this.zoneName = zoneName;
		}

		public String getZoneMapName() {
			return zoneMapName;
		}

		public void setZoneMapName(String zoneMapName) {
			this.zoneMapName = zoneMapName;
		}

		/**
		 * The visible-zoom pair is returned exactly as stored, and nothing checks that the minimum
		 * is below the maximum.
		 */
		public float getMinVisibleZoom() {
			return minVisibleZoom;
		}

		public void setMinVisibleZoom(float minVisibleZoom) {
			this.minVisibleZoom = minVisibleZoom;
		}

		public float getMaxVisibleZoom() {
			return maxVisibleZoom;
		}

		public void setMaxVisibleZoom(float maxVisibleZoom) {
			this.maxVisibleZoom = maxVisibleZoom;
		}

		public String getGoogleFloor() {
			return googleFloor;
		}

		public void setGoogleFloor(String googleFloor) {
			this.googleFloor = googleFloor;
		}

		public String getPrivacy() {
			return privacy;
		}

		public void setPrivacy(String privacy) {
			this.privacy = privacy;
		}

		/**
		 * True only when the stored value is exactly 1. A value of 0, 2 or -1 all read as false.
		 */
		public boolean isShowOnMap() {
			return showOnMap == 1;
		}

		/**
		 * Takes the raw integer rather than a boolean. Calling setShowOnMap(2) makes isShowOnMap
		 * return false.
		 */
		public void setShowOnMap(int showOnMap) {
			this.showOnMap = showOnMap;
		}

		/**
		 * Same rule as isShowOnMap: only exactly 1 counts as true.
		 */
		public boolean isRuckus() {
			return isRuckus == 1;
		}

		/**
		 * Raw integer setter, paired with the boolean isRuckus getter above.
		 */
		public void setIsRuckus(int isRuckus) {
			this.isRuckus = isRuckus;
		}

		/**
		 * Returns the free-text region list, kept apart from the numeric regionId.
		 */
		public String getRegionIds() {
			return regionIds;
		}

		public void setRegionIds(String regionIds) {
			this.regionIds = regionIds;
		}

		/**
		 * The five numeric thresholds are returned as doubles. An absent key reads as 0.0.
		 */
		public double getNumericThreshold1MinValue() {
			return numericThreshold1MinValue;
		}

		public void setNumericThreshold1MinValue(double numericThreshold1MinValue) {
			this.numericThreshold1MinValue = numericThreshold1MinValue;
		}

		public double getNumericThreshold2() {
			return numericThreshold2;
		}

		public void setNumericThreshold2(double numericThreshold2) {
			this.numericThreshold2 = numericThreshold2;
		}

		public double getNumericThreshold3() {
			return numericThreshold3;
		}

		public void setNumericThreshold3(double numericThreshold3) {
			this.numericThreshold3 = numericThreshold3;
		}

		public double getNumericThreshold4() {
			return numericThreshold4;
		}

		public void setNumericThreshold4(double numericThreshold4) {
			this.numericThreshold4 = numericThreshold4;
		}

		public double getNumericThreshold5MaxValue() {
			return numericThreshold5MaxValue;
		}

		public void setNumericThreshold5MaxValue(double numericThreshold5MaxValue) {
			this.numericThreshold5MaxValue = numericThreshold5MaxValue;
		}

		/**
		 * The five message thresholds are returned as received strings, or null when the key is
		 * absent.
		 */
		public String getMessageThreshold1MinValue() {
			return messageThreshold1MinValue;
		}

		public void setMessageThreshold1MinValue(String messageThreshold1MinValue) {
			this.messageThreshold1MinValue = messageThreshold1MinValue;
		}

		public String getMessageThreshold2() {
			return messageThreshold2;
		}

		public void setMessageThreshold2(String messageThreshold2) {
			this.messageThreshold2 = messageThreshold2;
		}

		public String getMessageThreshold3() {
			return messageThreshold3;
		}

		public void setMessageThreshold3(String messageThreshold3) {
			this.messageThreshold3 = messageThreshold3;
		}

		public String getMessageThreshold4() {
			return messageThreshold4;
		}

		public void setMessageThreshold4(String messageThreshold4) {
			this.messageThreshold4 = messageThreshold4;
		}

		public String getMessageThreshold5MaxValue() {
			return messageThreshold5MaxValue;
		}

		public void setMessageThreshold5MaxValue(String messageThreshold5MaxValue) {
			this.messageThreshold5MaxValue = messageThreshold5MaxValue;
		}

		/**
		 * Table and column names pass through unchanged, so callers see exactly what the server
		 * stored.
		 */
		public String getSelectPrimaryTableName() {
			return selectPrimaryTableName;
		}

		public void setSelectPrimaryTableName(String selectPrimaryTableName) {
			this.selectPrimaryTableName = selectPrimaryTableName;
		}

		public String getSelectPrimaryColumnName() {
			return selectPrimaryColumnName;
		}

		public void setSelectPrimaryColumnName(String selectPrimaryColumnName) {
			this.selectPrimaryColumnName = selectPrimaryColumnName;
		}

		/**
		 * Converts the stored text on each call through convertToType, so unknown text reads as
		 * COUNT. A null select_type makes this getter throw NullPointerException at toLowerCase.
		 */
		public SelectType getSelectType() {
			return SelectType.convertToType(selectType);
		}

		/**
		 * Stores raw text with no check. Any value is accepted here, and only getSelectType folds
		 * it to one of the four constants.
		 */
		public void setSelectType(String selectType) {
			this.selectType = selectType;
		}

		/**
		 * Join names are returned exactly as the server sent them.
		 */
		public String getJoinPrimaryByColumnName() {
			return joinPrimaryByColumnName;
		}

		public void setJoinPrimaryByColumnName(String joinPrimaryByColumnName) {
			this.joinPrimaryByColumnName = joinPrimaryByColumnName;
		}

		public String getJoinDependentTableName() {
			return joinDependentTableName;
		}

		public void setJoinDependentTableName(String joinDependentTableName) {
			this.joinDependentTableName = joinDependentTableName;
		}

		public String getJoinDependentByColumnName() {
			return joinDependentByColumnName;
		}

		public void setJoinDependentByColumnName(String joinDependentByColumnName) {
			this.joinDependentByColumnName = joinDependentByColumnName;
		}

		/**
		 * Where-group getters return the stored text for group 1. The groups numbered 2 to 10
		 * below follow the same pattern.
		 */
		public String getWhere1Table() {
			return where1Table;
		}

		public void setWhere1Table(String where1Table) {
			this.where1Table = where1Table;
		}

		public String getWhere1Column() {
			return where1Column;
		}

		public void setWhere1Column(String where1Column) {
			this.where1Column = where1Column;
		}

		public String getWhere1Comparison() {
			return where1Comparison;
		}

		public void setWhere1Comparison(String where1Comparison) {
			this.where1Comparison = where1Comparison;
		}

		public String getWhere1Value() {
			return where1Value;
		}

		public void setWhere1Value(String where1Value) {
			this.where1Value = where1Value;
		}

		public String getWhere2Table() {
			return where2Table;
		}

		public void setWhere2Table(String where2Table) {
			this.where2Table = where2Table;
		}

		public String getWhere2Column() {
			return where2Column;
		}

		public void setWhere2Column(String where2Column) {
			this.where2Column = where2Column;
		}

		public String getWhere2Comparison() {
			return where2Comparison;
		}

		public void setWhere2Comparison(String where2Comparison) {
			this.where2Comparison = where2Comparison;
		}

		public String getWhere2Value() {
			return where2Value;
		}

		public void setWhere2Value(String where2Value) {
			this.where2Value = where2Value;
		}

		public String getWhere3Table() {
			return where3Table;
		}

		public void setWhere3Table(String where3Table) {
			this.where3Table = where3Table;
		}

		public String getWhere3Column() {
			return where3Column;
		}

		public void setWhere3Column(String where3Column) {
			this.where3Column = where3Column;
		}

		public String getWhere3Comparison() {
			return where3Comparison;
		}

		public void setWhere3Comparison(String where3Comparison) {
			this.where3Comparison = where3Comparison;
		}

		public String getWhere3Value() {
			return where3Value;
		}

		public void setWhere3Value(String where3Value) {
			this.where3Value = where3Value;
		}

		public String getWhere4Table() {
			return where4Table;
		}

		public void setWhere4Table(String where4Table) {
			this.where4Table = where4Table;
		}

		public String getWhere4Column() {
			return where4Column;
		}

		public void setWhere4Column(String where4Column) {
			this.where4Column = where4Column;
		}

		public String getWhere4Comparison() {
			return where4Comparison;
		}

		public void setWhere4Comparison(String where4Comparison) {
			this.where4Comparison = where4Comparison;
		}

		public String getWhere4Value() {
			return where4Value;
		}

		public void setWhere4Value(String where4Value) {
			this.where4Value = where4Value;
		}

		/**
		 * Group 5 has no special handling; its getters and setters work exactly like those of the
		 * other groups.
		 */
		public String getWhere5Table() {
			return where5Table;
		}

		public void setWhere5Table(String where5Table) {
			this.where5Table = where5Table;
		}

		public String getWhere5Column() {
			return where5Column;
		}

		public void setWhere5Column(String where5Column) {
			this.where5Column = where5Column;
		}

		public String getWhere5Comparison() {
			return where5Comparison;
		}

		public void setWhere5Comparison(String where5Comparison) {
			this.where5Comparison = where5Comparison;
		}

		public String getWhere5Value() {
			return where5Value;
		}

		public void setWhere5Value(String where5Value) {
			this.where5Value = where5Value;
		}

		public String getWhere6Table() {
			return where6Table;
		}

		public void setWhere6Table(String where6Table) {
			this.where6Table = where6Table;
		}

		public String getWhere6Column() {
			return where6Column;
		}

		public void setWhere6Column(String where6Column) {
			this.where6Column = where6Column;
		}

		public String getWhere6Comparison() {
			return where6Comparison;
		}

		public void setWhere6Comparison(String where6Comparison) {
			this.where6Comparison = where6Comparison;
		}

		public String getWhere6Value() {
			return where6Value;
		}

		public void setWhere6Value(String where6Value) {
			this.where6Value = where6Value;
		}

		public String getWhere7Table() {
			return where7Table;
		}

		public void setWhere7Table(String where7Table) {
			this.where7Table = where7Table;
		}

		public String getWhere7Column() {
			return where7Column;
		}

		public void setWhere7Column(String where7Column) {
			this.where7Column = where7Column;
		}

		public String getWhere7Comparison() {
			return where7Comparison;
		}

		public void setWhere7Comparison(String where7Comparison) {
			this.where7Comparison = where7Comparison;
		}

		public String getWhere7Value() {
			return where7Value;
		}

		public void setWhere7Value(String where7Value) {
			this.where7Value = where7Value;
		}

		public String getWhere8Table() {
			return where8Table;
		}

		public void setWhere8Table(String where8Table) {
			this.where8Table = where8Table;
		}

		public String getWhere8Column() {
			return where8Column;
		}

		public void setWhere8Column(String where8Column) {
			this.where8Column = where8Column;
		}

		public String getWhere8Comparison() {
			return where8Comparison;
		}

		public void setWhere8Comparison(String where8Comparison) {
			this.where8Comparison = where8Comparison;
		}

		public String getWhere8Value() {
			return where8Value;
		}

		public void setWhere8Value(String where8Value) {
			this.where8Value = where8Value;
		}

		public String getWhere9Table() {
			return where9Table;
		}

		public void setWhere9Table(String where9Table) {
			this.where9Table = where9Table;
		}

		public String getWhere9Column() {
			return where9Column;
		}

		public void setWhere9Column(String where9Column) {
			this.where9Column = where9Column;
		}

		public String getWhere9Comparison() {
			return where9Comparison;
		}

		public void setWhere9Comparison(String where9Comparison) {
			this.where9Comparison = where9Comparison;
		}

		public String getWhere9Value() {
			return where9Value;
		}

		public void setWhere9Value(String where9Value) {
			this.where9Value = where9Value;
		}

		/**
		 * Group 10 is the last group. No eleventh where key exists in either the create body or
		 * this record.
		 */
		public String getWhere10Table() {
			return where10Table;
		}

		public void setWhere10Table(String where10Table) {
			this.where10Table = where10Table;
		}

		public String getWhere10Column() {
			return where10Column;
		}

		public void setWhere10Column(String where10Column) {
			this.where10Column = where10Column;
		}

		public String getWhere10Comparison() {
			return where10Comparison;
		}

		public void setWhere10Comparison(String where10Comparison) {
			this.where10Comparison = where10Comparison;
		}

		public String getWhere10Value() {
			return where10Value;
		}

		public void setWhere10Value(String where10Value) {
			this.where10Value = where10Value;
		}

		/**
		 * The numeric region id is 0 when the server sends none, matching what the create body
		 * sends for a heatmarker with no region.
		 */
		public long getRegionId() {
			return regionId;
		}

		/**
		 * Overwrites the region id in this object only. Sending the change to the server requires
		 * a separate update call.
		 */
		public void setRegionId(long regionId) {
			this.regionId = regionId;
		}
	}

	/**
	 * Class containing the data to calculate a heatmarker.
	 */
	class CalculateHeatmarkerRequest
	{
		/**
		 * These fields have no SerializedName or Expose annotations, unlike every field in the
		 * body and response classes above, so Gson uses the Java field names if this object is
		 * ever serialized.
		 */
		private long heatmarkerId;
		/**
		 * There are ten flags, numbered like the ten where_N groups of a heatmarker. All default
		 * to false, so a new request has every flag off until a setter turns it on.
		 */
		private boolean where1;
		private boolean where2;
		private boolean where3;
		private boolean where4;
		private boolean where5;
		private boolean where6;
		private boolean where7;
		private boolean where8;
		private boolean where9;
		private boolean where10;

		/**
		 * Returns the id set through the chained setter, or 0 if it was never set.
		 */
		public long getHeatmarkerId() {
			return heatmarkerId;
		}

		/**
		 * Returns this object so that calls can chain, as in new
		 * CalculateHeatmarkerRequest().setHeatmarkerId(7).setWhere1(true).
		 */
		public CalculateHeatmarkerRequest setHeatmarkerId(long heatmarkerId) {
			this.heatmarkerId = heatmarkerId;
			return getThis();
		}

		/**
		 * Reports the flag as 1 or 0 rather than a boolean, the same integer convention the create
		 * body uses for show_on_map and is_ruckus.
		 */
		public int isWhere1() {
			return where1 ? 1 : 0;
		}

		/**
		 * Each setter stores its flag and returns the same instance through getThis, so the ten
		 * where setters can be chained in any order.
		 */
		public CalculateHeatmarkerRequest setWhere1(boolean where1) {
			this.where1 = where1;
			return getThis();
		}

		public int isWhere2() {
			return where2 ? 1 : 0;
		}

		public CalculateHeatmarkerRequest setWhere2(boolean where2) {
			this.where2 = where2;
			return getThis();
		}

		public int isWhere3() {
			return where3 ? 1 : 0;
		}

		public CalculateHeatmarkerRequest setWhere3(boolean where3) {
			this.where3 = where3;
			return getThis();
		}

		public int isWhere4() {
			return where4 ? 1 : 0;
		}

		public CalculateHeatmarkerRequest setWhere4(boolean where4) {
			this.where4 = where4;
			return getThis();
		}

		public int isWhere5() {
			return where5 ? 1 : 0;
		}

		public CalculateHeatmarkerRequest setWhere5(boolean where5) {
			this.where5 = where5;
			return getThis();
		}

		public int isWhere6() {
			return where6 ? 1 : 0;
		}

		public CalculateHeatmarkerRequest setWhere6(boolean where6) {
			this.where6 = where6;
			return getThis();
		}

		public int isWhere7() {
			return where7 ? 1 : 0;
		}

		public CalculateHeatmarkerRequest setWhere7(boolean where7) {
			this.where7 = where7;
			return getThis();
		}

		public int isWhere8() {
			return where8 ? 1 : 0;
		}

		public CalculateHeatmarkerRequest setWhere8(boolean where8) {
			this.where8 = where8;
			return getThis();
		}

		public int isWhere9() {
			return where9 ? 1 : 0;
		}

		public CalculateHeatmarkerRequest setWhere9(boolean where9) {
			this.where9 = where9;
			return getThis();
		}

		/**
		 * The last flag is read as 1 or 0 like the others.
		 */
		public int isWhere10() {
			return where10 ? 1 : 0;
		}

		public CalculateHeatmarkerRequest setWhere10(boolean where10) {
			this.where10 = where10;
			return getThis();
		}

		/**
		 * Shared return point for every chaining setter. It always returns the receiver, never a
		 * copy, so chained calls all change one object.
		 */
		private CalculateHeatmarkerRequest getThis() {
			return this;
		}
	}
}
