/*
 * Converts CRegion.CRegionData to and from a JSON string. It uses one Gson instance with custom
 * adapters registered for CRegionData and CListLatLng, and the type getters report that class
 * pair.
 */
package com.melvolor.sdk.internal.serializers;

import com.melvolor.sdk.internal.api.CListLatLngAdapter;
import com.melvolor.sdk.internal.api.CRegionDataAdapter;
import com.melvolor.sdk.internal.utils.Log;
import com.melvolor.sdk.models.CListLatLng;
import com.melvolor.sdk.models.CRegion;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class CRegionDataSerializer {

	private static final String TAG = CRegionDataSerializer.class.getSimpleName();

	private final Gson gson;

	public CRegionDataSerializer() {
		// Registering both adapters lets the nested CListLatLng values inside region data use
		// their own adapter as well.
		gson = new GsonBuilder().registerTypeAdapter(CRegion.CRegionData.class, new CRegionDataAdapter()).registerTypeAdapter(CListLatLng.class, new CListLatLngAdapter()).create();
	}

	public Class< ? > getDeserializedType() {
		return CRegion.CRegionData.class;
	}

	public Class< ? > getSerializedType() {
		return String.class;
	}

	/**
	 * Null passes through as null; an object that is not CRegionData throws ClassCastException.
	 */
	public Object serialize(final Object data) {
		if (data == null) return null;
		final CRegion.CRegionData tRegionData = (CRegion.CRegionData)data;
		return gson.toJson(tRegionData);
	}

	/**
	 * Null input is logged and returned as null; malformed JSON makes Gson throw
	 * JsonSyntaxException.
	 */
	public Object deserialize(final Object data) {
		if (data == null) {
			Log.e(TAG, "data is null");
			return null;
		}
		final String json = (String)data;
		return gson.fromJson(json, CRegion.CRegionData.class);
	}

}
