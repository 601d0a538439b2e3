/*
 * Turns a directions JSON reply into GDirectionDetails. Gson's element is read again as an
 * org.json object, then every step of every leg of every route becomes a GPathFrame, and the
 * frames of each leg form one GRoute. A final pass moves each step's instruction and maneuver onto
 * the frame before it, and marks the last frame as the finish.
 */
package com.melvolor.sdk.api.modules.v1_1.googleDirections.adapters;

import android.text.Html;

import com.melvolor.sdk.api.modules.v1_1.googleDirections.GDirectionDetails;
import com.melvolor.sdk.api.modules.v1_1.googleDirections.GDistance;
import com.melvolor.sdk.api.modules.v1_1.googleDirections.GDuration;
import com.melvolor.sdk.api.modules.v1_1.googleDirections.GPathFrame;
import com.melvolor.sdk.api.modules.v1_1.googleDirections.GRoute;
import com.melvolor.sdk.internal.utils.Log;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.maps.android.PolyUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GDirectionDetailsAdapter implements JsonDeserializer<GDirectionDetails> {

	@Override
	public GDirectionDetails deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
		throws JsonParseException {
		GDirectionDetails directionDetails = null;
		DirectionsJSONParser parser = new DirectionsJSONParser();
		JSONObject jObject;
		try {
			// Parsing the text form lets org.json walk the tree; if that fails, the error is
			// logged and null is returned instead of an exception.
			jObject = new JSONObject(json.toString());
		} catch (JSONException e) {
			jObject = null;
			Log.e(GDirectionDetailsAdapter.class.getSimpleName(), "Json is wrong");
		}
		if (jObject != null) {
			List<GRoute> routes = parser.parse(jObject);
			directionDetails = new GDirectionDetails(routes);
		}
		return directionDetails;
	}

	private class DirectionsJSONParser {

		/* Receives a JSONObject and returns the routes it describes */
		public List<GRoute> parse(JSONObject jObject) {

			List<GRoute> routes = new ArrayList<>();
			JSONArray jRoutes;
			JSONArray jSteps;
			JSONArray jLegs;

			try {
				jRoutes = jObject.getJSONArray("routes");

				/* Traversing all routes */
				for (int i = 0; i < jRoutes.length(); i++) {
					jLegs = ((JSONObject) jRoutes.get(i)).getJSONArray("legs");

					/* Traversing all legs */
					for (int j = 0; j < jLegs.length(); j++) {
						// Each leg becomes its own GRoute, not each route: two routes with two
						// legs each give four entries.
						jSteps = ((JSONObject) jLegs.get(j)).getJSONArray("steps");

						LinkedList<GPathFrame> points = new LinkedList<>();
						LinkedList<LatLng> pointList;

						/* Traversing all steps */
						for (int k = 0; k < jSteps.length(); k++) {
							String polyline = null;
							String duration = null;
							int durationValue = 0;
							String distance = null;
							int distanceValue = 0;
							String pathInstructions = null;
							String maneuver = null;
							// A missing field throws here, and it and every later field of this
							// step stay at null or zero; a frame is still built from what was
							// read.
							try {
								JSONObject step = (JSONObject) jSteps.get(k);
								polyline = (String) ((JSONObject) step.get("polyline")).get("points");
								distance = (String) ((JSONObject) step.get("distance")).get("text");
								// A value that is not an Integer raises ClassCastException, not
								// JSONException, so it escapes to the outer catch and the whole
								// parse yields null.
								distanceValue = (Integer) ((JSONObject) step.get("distance")).get("value");

								duration = (String) ((JSONObject) step.get("duration")).get("text");
								durationValue = (Integer) ((JSONObject) step.get("duration")).get("value");

								if (step.has("html_instructions")) {
									// Html.fromHtml strips the markup and leaves plain text.
									pathInstructions = Html.fromHtml((String) step.get("html_instructions")).toString();
								}

								if (step.has("maneuver")) {
									maneuver = (String) step.get("maneuver");
								}
							} catch (JSONException e) {
								// Values after the failing field keep their defaults
							}

							// List of decoded points
							pointList = new LinkedList<>(PolyUtil.decode(polyline));
							points.add(new GPathFrame(pointList, new GDistance(distance, distanceValue),
								new GDuration(duration, durationValue), maneuver, pathInstructions));
						}
						routes.add(new GRoute(points));
					}
				}

			} catch (Exception e) {
				// No partial route list: the details then hold no route.
				e.printStackTrace();
				return null;
			}

			reorganize(routes);

			return routes;
		}

		/**
		 * The forward order matters: each frame takes the next frame's values before that frame is
		 * itself overwritten. With instructions a, b, c the frames end as b, c, then "Go forward"
		 * with maneuver "Finish"; a single frame gets those finish values directly.
		 */
		private void reorganize(List<GRoute> routes) {

			for (GRoute route : routes) {
				LinkedList<GPathFrame> pathFrames = route.getPathFrames();
				if (pathFrames.isEmpty()) {
					continue;
				}

				if (pathFrames.size() == 1) {
					GPathFrame pathFrame = pathFrames.getFirst();
					pathFrame.setManeuver("Finish");
					pathFrame.setPathInstructions("Go forward");
				} else {
					for (int i = 1; i < pathFrames.size(); i++) {
						GPathFrame prevFrame = pathFrames.get(i - 1);
						GPathFrame nextFrame = pathFrames.get(i);

						prevFrame.setPathInstructions(nextFrame.getPathInstructions());
						prevFrame.setManeuver(nextFrame.getManeuver());
						if (i == pathFrames.size() - 1) {
							nextFrame.setManeuver("Finish");
							nextFrame.setPathInstructions("Go forward");
						}
					}
				}
			}
		}
	}
}
