/*
 * Holds the parsed direction routes and, on first request, picks the one with the smallest total
 * distance, then caches that pick for later calls.
 */
package com.melvolor.sdk.api.modules.v1_1.googleDirections;

import java.util.List;

public class GDirectionDetails {

	private List<GRoute> routes;
	private GRoute minRoute;

	public GDirectionDetails(List<GRoute> routes) {
		this.routes = routes;
	}

	public GRoute getMinRoute() {
		if (minRoute != null) {
			return minRoute;
		}

		// With null or no routes the result stays null; on a tie the earliest route is kept,
		// because only a strictly shorter route replaces it.
		if (routes != null && !routes.isEmpty()) {
			minRoute = routes.get(0);
			for (GRoute otherRoute : routes) {
				final double minDistance = minRoute.getDistance();
				final double otherDistance = otherRoute.getDistance();
				if (minDistance > otherDistance) {
					minRoute = otherRoute;
				}
			}
		}

		return minRoute;
	}

}
