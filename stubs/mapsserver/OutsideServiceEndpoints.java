/*
 * Serves canned answers for the maps host's outside services from the shared MapsData, with
 * register wiring every route once. Unlike the Google Directions service, which routes along roads
 * and can return many steps, the directions route here always answers with one leg holding one
 * straight step between the two points.
 */
package mapsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Locale;

/**
 * The outside services the maps SDK reaches through the maps host, each under its own path:
 * walking, cycling and driving directions (/google/directions/), product search in the campus
 * stores (/retailigence/), the venue analytics of the campus Wi-Fi (/ruckus/) and movie listings
 * (/tms/).
 */
final class OutsideServiceEndpoints {

    /** Metres per second of each travel mode. */
    private static final double WALKING_SPEED = 1.4;
    private static final double BICYCLING_SPEED = 4.2;
    private static final double DRIVING_SPEED = 11;

    private MapsServer server;

    void register(MapsServer server) {
        this.server = server;
        directions();
        retailigence();
        ruckus();
        tms();
    }

    private MapsData data() {
        return server.data();
    }

    // ---------------------------------------------------------------- directions

    /**
     * The way from origin to destination ("lat,lng" each): one leg with one straight step, its
     * length and how long it takes at the mode's speed.
     */
    private void directions() {
        server.route("GET", "/google/directions/json", r -> {
            double[] from = point(r.query("origin"));
            double[] to = point(r.query("destination"));
            JsonObject answer = new JsonObject();
            JsonArray routes = new JsonArray();
            answer.add("routes", routes);
            if (from == null || to == null) {
                // The Google service also takes addresses and place names as origin and
                // destination; here only "lat,lng" text parses, and anything else ends in
                // NOT_FOUND.
                answer.addProperty("status", "NOT_FOUND");
                return answer;
            }
            String mode = r.query("mode") == null ? "driving" : r.query("mode").toLowerCase(Locale.US);
            // The Google service also routes by transit; here transit and any mode other than
            // walking or bicycling are timed at the driving speed of 11 metres per second.
            double speed = mode.equals("walking") ? WALKING_SPEED : mode.equals("bicycling") ? BICYCLING_SPEED : DRIVING_SPEED;
            // The distance is computed from the two points alone, so it follows no roads as the
            // real service's distance does. For example, at walking speed 1400 metres give 1000
            // seconds, shown as "17 mins".
            int metres = (int) Math.round(MapsData.distance(from[0], from[1], to[0], to[1]));
            int seconds = (int) Math.round(metres / speed);
            JsonObject step = new JsonObject();
            JsonObject polyline = new JsonObject();
            polyline.addProperty("points", encodePolyline(from, to));
            step.add("polyline", polyline);
            JsonObject distance = new JsonObject();
            distance.addProperty("text", metres >= 1000 ? String.format(Locale.US, "%.1f km", metres / 1000.0) : metres + " m");
            distance.addProperty("value", metres);
            step.add("distance", distance);
            JsonObject duration = new JsonObject();
            duration.addProperty("text", Math.max(1, Math.round(seconds / 60.0)) + " mins");
            duration.addProperty("value", seconds);
            step.add("duration", duration);
            step.addProperty("html_instructions", "Head <b>" + heading(from, to) + "</b>");
            JsonArray steps = new JsonArray();
            steps.add(step);
            JsonObject leg = new JsonObject();
            leg.add("steps", steps);
            JsonArray legs = new JsonArray();
            legs.add(leg);
            JsonObject route = new JsonObject();
            route.add("legs", legs);
            routes.add(route);
            answer.addProperty("status", "OK");
            return answer;
        });
    }

    private static double[] point(String text) {
        if (text == null) {
            return null;
        }
        String[] parts = text.split(",");
        try {
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String heading(double[] from, double[] to) {
        double north = to[0] - from[0];
        double east = to[1] - from[1];
        return Math.abs(north) >= Math.abs(east) ? (north >= 0 ? "north" : "south") : (east >= 0 ? "east" : "west");
    }

    /** The two points in the encoded polyline format that map clients decode. */
    private static String encodePolyline(double[] from, double[] to) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] p : new double[][]{from, to}) {
            long lat = Math.round(p[0] * 1e5);
            long lng = Math.round(p[1] * 1e5);
            encode(lat - lastLat, out);
            encode(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encode(long value, StringBuilder out) {
        long v = value < 0 ? ~(value << 1) : value << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }

    // ---------------------------------------------------------------- product search

    private void retailigence() {
        // Products whose name, brand or type contains the keywords, in the given stores and
        // price range, a page at a time.
        server.route("GET", "/retailigence/products", r -> {
            String keywords = r.query("keywords") == null ? "" : r.query("keywords").toLowerCase(Locale.US);
            String retailers = r.query("retailerid");
            List<JsonObject> found = data().where("retail_products", p -> {
                JsonObject product = p.getAsJsonObject("product");
                String text = (MapApiEndpoints.text(product, "name") + " " + MapApiEndpoints.text(product, "brand") + " "
                        + product.get("productType")).toLowerCase(Locale.US);
                double price = p.get("price").getAsDouble();
                String retailer = p.getAsJsonObject("location").getAsJsonObject("retailer").get("retailer_id").getAsString();
                return text.contains(keywords)
                        && (retailers == null || ("," + retailers + ",").contains("," + retailer + ","))
                        && (r.query("pricemin") == null || price >= Double.parseDouble(r.query("pricemin")))
                        && (r.query("pricemax") == null || price <= Double.parseDouble(r.query("pricemax")));
            });
            int page = r.query("page") == null ? 1 : Math.max(1, Integer.parseInt(r.query("page")));
            int size = r.query("pagesize") == null ? 20 : Integer.parseInt(r.query("pagesize"));
            JsonArray results = new JsonArray();
            for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
                JsonObject result = new JsonObject();
                result.add("SearchResult", found.get(i));
                results.add(result);
            }
            return wrapped("RetailigenceSearchResult", found.size(), results);
        });
        // Where a product is stocked.
        server.route("GET", "/retailigence/inventory", r -> {
            JsonArray results = new JsonArray();
            for (JsonObject p : data().where("retail_products", p -> MapsData.same(p.getAsJsonObject("product").get("id"), r.query("productId"))
                    && (r.query("locationId") == null || MapsData.same(p.getAsJsonObject("location").get("id"), r.query("locationId"))))) {
                JsonObject location = new JsonObject();
                location.add("productId", p.getAsJsonObject("product").get("id"));
                location.add("productName", p.getAsJsonObject("product").get("name"));
                location.add("price", p.get("price"));
                location.add("currency", p.get("currency"));
                location.add("locationId", p.getAsJsonObject("location").get("id"));
                location.add("retailerId", p.getAsJsonObject("location").getAsJsonObject("retailer").get("retailer_id"));
                location.add("quantityText", p.get("quantityText"));
                JsonObject result = new JsonObject();
                result.add("ProductLocation", location);
                results.add(result);
            }
            return wrapped("RetailigenceAPIResult", results.size(), results);
        });
    }

    private static JsonObject wrapped(String name, int count, JsonArray results) {
        JsonObject inner = new JsonObject();
        inner.addProperty("count", count);
        inner.addProperty("id", java.util.UUID.randomUUID().toString());
        inner.addProperty("version", "2.2");
        inner.add("results", results);
        JsonObject answer = new JsonObject();
        answer.add(name, inner);
        return answer;
    }

    // ---------------------------------------------------------------- venue analytics

    private void ruckus() {
        server.route("GET", "/ruckus/venues.json", r -> array(data().all("venues")));
        server.route("GET", "/ruckus/venues/{venue}.json", r -> venue(r.pathParam("venue")));
        server.route("GET", "/ruckus/venues/{venue}/radio_maps.json", r -> array(data().where("radio_maps",
                m -> MapsData.same(m.get("venue_id"), r.pathParam("venue")))));
        server.route("GET", "/ruckus/venues/{venue}/radio_maps/{name}.json", r -> {
            JsonObject map = data().find("radio_maps", "name", r.pathParam("name"));
            if (map == null || !MapsData.same(map.get("venue_id"), r.pathParam("venue"))) {
                throw new MapsException(404, "No such radio map");
            }
            return map;
        });
        // The devices seen in the venue within the last seconds_ago seconds (or on a date).
        server.route("GET", "/ruckus/venues/{venue}/locations/last_known.json", r -> {
            venue(r.pathParam("venue"));
            long secondsAgo = r.query("seconds_ago") == null ? Long.MAX_VALUE : Long.parseLong(r.query("seconds_ago"));
            List<String> macs = r.queryAll("macs[]");
            return array(data().where("device_locations", d -> MapsData.same(d.get("venue_id"), r.pathParam("venue"))
                    && d.get("seconds_ago").getAsLong() <= secondsAgo
                    && (macs.isEmpty() || macs.contains(d.get("mac").getAsString()))));
        });
        server.route("GET", "/ruckus/venues/{venue}/locations/by_date.json", r -> {
            venue(r.pathParam("venue"));
            List<String> macs = r.queryAll("macs[]");
            return array(data().where("device_locations", d -> MapsData.same(d.get("venue_id"), r.pathParam("venue"))
                    && (r.query("date") == null || MapsData.same(d.get("date"), r.query("date")))
                    && (macs.isEmpty() || macs.contains(d.get("mac").getAsString()))));
        });
        // Visitor counts per floor and zone, from the devices seen.
        server.route("GET", "/ruckus/venues/{venue}/metrics/unique_visitors.json", r -> metric(r, "unique_visitors"));
        server.route("GET", "/ruckus/venues/{venue}/metrics/impressions.json", r -> metric(r, null));
        for (String name : new String[]{"average_dwell_time", "dwell_time_distribution", "days_since_last_visit", "new_vs_repeat", "repeat_count"}) {
            server.route("GET", "/ruckus/venues/{venue}/metrics/" + name + ".json", r -> {
                venue(r.pathParam("venue"));
                return new JsonArray();
            });
        }
        server.route("GET", "/ruckus/venues/{venue}/devices/{ip}.json", r -> {
            JsonObject device = data().find("devices", "ip", r.pathParam("ip"));
            if (device == null) {
                throw new MapsException(404, "No device with that address");
            }
            return device;
        });
        server.route("GET", "/ruckus/venues/{venue}/devices/{ip}/find.json", r -> {
            venue(r.pathParam("venue"));
            return MapsData.field("status", data().find("devices", "ip", r.pathParam("ip")) == null ? "not_found" : "found");
        });
        server.route("POST", "/ruckus/api_keys.json", r -> {
            JsonObject account = data().find("accounts", "email", r.query("email"));
            if (account == null || !MapsData.same(account.get("password"), r.query("password"))) {
                throw new MapsException(401, "Wrong email or password");
            }
            return MapsData.field("api_key", "key-" + account.get("user_id").getAsString());
        });
    }

    private JsonObject venue(String id) {
        JsonObject venue = data().find("venues", "venue_id", id);
        if (venue == null) {
            throw new MapsException(404, "No such venue: " + id);
        }
        return venue;
    }

    private JsonArray metric(MapsRequest r, String valueField) {
        venue(r.pathParam("venue"));
        JsonObject entry = new JsonObject();
        entry.addProperty("date", r.query("start_date"));
        entry.addProperty("floor_number", r.query("floor_number"));
        entry.addProperty("zone_map_name", r.query("zone_map_name"));
        entry.addProperty("zone_name", r.query("zone_name"));
        List<JsonObject> seen = data().where("device_locations", d -> MapsData.same(d.get("venue_id"), r.pathParam("venue"))
                && (r.query("floor_number") == null || MapsData.same(d.get("floor_number"), r.query("floor_number")))
                && inZone(d, r.query("zone_map_name"), r.query("zone_name")));
        if (valueField != null) {
            entry.addProperty(valueField, seen.size());
        } else {
            JsonArray impressions = new JsonArray();
            JsonObject impression = new JsonObject();
            impression.addProperty("time", r.query("start_date"));
            impression.addProperty("count", seen.size());
            impressions.add(impression);
            entry.add("impressions", impressions);
        }
        JsonArray answer = new JsonArray();
        answer.add(entry);
        return answer;
    }

    private static boolean inZone(JsonObject device, String zoneMap, String zone) {
        if (zoneMap == null && zone == null) {
            return true;
        }
        for (JsonElement z : device.getAsJsonArray("zones")) {
            JsonObject o = z.getAsJsonObject();
            if ((zoneMap == null || MapsData.same(o.get("zone_map_name"), zoneMap)) && (zone == null || MapsData.same(o.get("zone_name"), zone))) {
                return true;
            }
        }
        return false;
    }

    /** How many devices inside the venue are in the heatmarker's zone now. */
    static int visitorsIn(MapsData data, JsonObject heatmarker) {
        String zoneMap = MapApiEndpoints.text(heatmarker, "zone_map_name");
        String zone = MapApiEndpoints.text(heatmarker, "zone_name");
        return data.where("device_locations", d -> MapsData.same(d.get("venue_id"), heatmarker.get("venue_id"))
                && d.get("located_inside").getAsBoolean() && inZone(d, zoneMap, zone)).size();
    }

    private static JsonArray array(List<JsonObject> records) {
        JsonArray array = new JsonArray();
        records.forEach(array::add);
        return array;
    }

    // ---------------------------------------------------------------- movie listings

    private void tms() {
        server.route("GET", "/tms/theatres", r -> array(data().all("theatres")));
        server.route("GET", "/tms/theatres/{theatre}/showings", r -> {
            if (data().find("theatres", "theatreId", r.pathParam("theatre")) == null) {
                throw new MapsException(404, "No such theatre");
            }
            JsonArray movies = new JsonArray();
            for (JsonObject movie : data().all("movies")) {
                JsonObject shown = movie.deepCopy();
                JsonArray times = new JsonArray();
                for (JsonElement time : movie.getAsJsonArray("showtimes")) {
                    if (MapsData.same(time.getAsJsonObject().getAsJsonObject("theatre").get("theatreId"), r.pathParam("theatre"))) {
                        times.add(time);
                    }
                }
                if (times.size() > 0) {
                    shown.add("showtimes", times);
                    movies.add(shown);
                }
            }
            return movies;
        });
    }
}
