/*
 * Registers the maps API routes on the server and answers each request from the collections kept
 * by server.data(). Handlers read query parameters or a JSON body, then list, add, update or
 * remove records there, so later requests see earlier changes. register must run first, because it
 * stores the server that data() reads. Buildings are image records with parent_id 0, and floors
 * point at their building through parent_id; lists by image go through onImage, and roles are kept
 * on the building record that buildingOf gives. The helpers image, updated and deleted turn a
 * missing record into a 404 MapsException, and some handlers edit stored records in place, such as
 * view counts, roles and sign-in tokens.
 */
package mapsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * The maps API of the stand-in, under /api/v1/ and /api/v1.1/: the endpoints the SDK's Retrofit
 * interfaces (com.melvolor.sdk.internal.api.modules.I*Module) declare.
 *
 * Lists filtered by image_id (or venue_id) hold the records of that floor, or of every floor of
 * that building when the id is a building's. What a client creates is stored under a new id and
 * shows in later lists; updates copy the sent fields onto the stored record; deletes remove it.
 */
final class MapApiEndpoints {

    private MapsServer server;

    void register(MapsServer server) {
        this.server = server;
        buildings();
        floorItems();
        routesAndTransits();
        users();
        products();
        locations();
    }

    private MapsData data() {
        return server.data();
    }

    // ---------------------------------------------------------------- buildings and floors

    private void buildings() {
        // Buildings whose position lies within square degrees of the point, with their floors.
        server.route("GET", "API/buildings/location", r -> {
            double lat = r.queryDouble("lat"), lng = r.queryDouble("lng"), square = r.queryDouble("square");
            List<JsonObject> result = new ArrayList<>();
            for (JsonObject building : data().where("images", i -> i.get("parent_id").getAsLong() == 0)) {
                if (Math.abs(building.get("lat").getAsDouble() - lat) <= square
                        && Math.abs(building.get("lng").getAsDouble() - lng) <= square) {
                    result.addAll(data().imagesOf(building.get("image_id").getAsLong()));
                }
            }
            return MapsData.list(result);
        });
        server.route("GET", "API/buildings", r -> MapsData.list(data().imagesOf(data().buildingOf(r.queryLong("image_id")))));
        server.route("GET", "API/buildings/floor_items", r -> {
            long building = r.queryLong("image_id");
            return MapsData.list(data().where("floor_items", item -> data().onImage(item, "image_id", building)));
        });
        // Buildings by name (contained, ignoring case, or exact with exact_match), nearest first
        // when a position is given, paged by offset and limit.
        server.route("GET", "API/buildings/all", r -> {
            String name = r.query("business_name");
            boolean exact = "true".equals(r.query("exact_match"));
            List<JsonObject> buildings = buildingsNamed(name, exact);
            if (r.query("lat") != null) {
                double lat = r.queryDouble("lat"), lng = r.queryDouble("lng");
                buildings.sort(Comparator.comparingDouble(b -> MapsData.distance(lat, lng,
                        b.get("lat").getAsDouble(), b.get("lng").getAsDouble())));
            }
            List<JsonObject> result = new ArrayList<>();
            for (JsonObject building : page(buildings, r)) {
                JsonObject b = new JsonObject();
                b.add("id", building.get("image_id"));
                b.add("name", building.get("iname"));
                b.add("address", building.get("address"));
                b.add("lat", building.get("lat"));
                b.add("lng", building.get("lng"));
                b.add("category_id", building.get("category_id"));
                result.add(b);
            }
            return MapsData.list(result);
        });
        // Buildings within radius metres, with the regions whose name contains region_name.
        server.route("GET", "API/buildings/nearby", r -> {
            double lat = r.queryDouble("lat"), lng = r.queryDouble("lng"), radius = r.queryDouble("radius");
            List<JsonObject> result = new ArrayList<>();
            for (JsonObject building : buildingsNamed(null, false)) {
                if (MapsData.distance(lat, lng, building.get("lat").getAsDouble(), building.get("lng").getAsDouble()) <= radius) {
                    result.add(nearbyBuilding(building, r.query("region_name")));
                }
            }
            return MapsData.list(result);
        });
        // The most viewed buildings first (views counted by PUT buildings/views).
        server.route("GET", "API/buildings/popular", r -> {
            List<JsonObject> buildings = buildingsNamed(r.query("business_name"), false);
            buildings.sort(Comparator.comparingLong((JsonObject b) -> b.has("views") ? b.get("views").getAsLong() : 0).reversed());
            List<JsonObject> result = new ArrayList<>();
            for (JsonObject building : page(buildings, r)) {
                result.add(nearbyBuilding(building, null));
            }
            return MapsData.list(result);
        });
        server.route("PUT", "API/buildings/views", r -> {
            JsonObject building = image(r.json().get("image_id").getAsLong());
            building.addProperty("views", (building.has("views") ? building.get("views").getAsLong() : 0) + 1);
            return new JsonObject();
        });
        server.route("GET", "API/buildings/categories", r -> MapsData.list(data().all("building_categories")));
        server.route("GET", "API/buildings/groups", r -> MapsData.list(data().all("building_groups")));
        server.route("POST", "API/buildings/groups", r -> MapsData.field("id", data().add("building_groups", r.json(), "id")));
        server.route("PUT", "API/buildings/groups", r -> updated("building_groups", "id", r.json()));
        server.route("DELETE", "API/buildings/groups", r -> {
            List<String> ids = new ArrayList<>();
            for (String key : r.queryParams().keySet()) {
                if (key.startsWith("ids[")) {
                    ids.add(r.query(key));
                }
            }
            data().remove("building_groups", "id", ids);
            return new JsonObject();
        });

        // A new building (parent_id 0) or a new floor of one, under a new id (the image_id sent is
        // the floor shown when the user added it); PUT replaces a floor.
        server.route("POST", "API/buildings/floor", r -> {
            JsonObject floor = r.json();
            floor.addProperty("label_string", "");
            return MapsData.field("floor_id", data().add("images", floor, "image_id"));
        });
        server.route("POST", "API/buildings/google", r -> {
            JsonObject request = r.json();
            JsonObject building = request.deepCopy();
            building.remove("floors");
            building.addProperty("parent_id", 0);
            long id = data().add("images", building, "image_id");
            int number = request.get("floor").getAsInt();
            for (JsonElement name : request.getAsJsonArray("floors")) {
                JsonObject floor = building.deepCopy();
                floor.addProperty("parent_id", id);
                floor.addProperty("floor_str", name.getAsString());
                floor.addProperty("floor", ++number);
                data().add("images", floor, "image_id");
            }
            return MapsData.list(data().imagesOf(id));
        });
        server.route("PUT", "API/buildings/floor", r -> updated("images", "image_id", r.json()));
        server.route("DELETE", "API/buildings/floor", r -> deleted("images", "image_id", r.queryAll("image_id")));
        server.route("PUT", "API/buildings/floor/lock", r -> {
            JsonObject change = new JsonObject();
            change.add("image_id", r.json().get("image_id"));
            change.addProperty("is_locked", r.json().get("lock").getAsBoolean());
            return updated("images", "image_id", change);
        });
        server.route("PUT", "API/buildings/team/lock", r -> {
            JsonObject change = new JsonObject();
            change.add("image_id", r.json().get("image_id"));
            change.add("access_lock", r.json().get("access_lock"));
            return updated("images", "image_id", change);
        });
        server.route("GET", "API/buildings/team/lock", r -> {
            JsonObject floor = image(r.queryLong("image_id"));
            return MapsData.field("access_lock", floor.has("access_lock") ? floor.get("access_lock").getAsInt() : 0);
        });

        // Roles live in each building image's "roles" list.
        server.route("GET", "API/buildings/roles", r -> {
            List<JsonObject> result = new ArrayList<>();
            for (JsonElement role : roles(r.queryLong("image_id"))) {
                JsonObject user = data().find("users", "user_id", role.getAsJsonObject().get("user_id"));
                if (user != null) {
                    JsonObject entry = new JsonObject();
                    entry.add("user", user);
                    entry.add("role", role.getAsJsonObject().get("role"));
                    result.add(entry);
                }
            }
            return MapsData.list(result);
        });
        server.route("POST", "API/buildings/roles", r -> {
            for (JsonElement user : r.json().getAsJsonArray("users")) {
                JsonObject u = user.getAsJsonObject();
                setRole(u.get("image_id").getAsLong(), u.get("user_id").getAsLong(), u.get("role").getAsString());
            }
            return new JsonObject();
        });
        server.route("PUT", "API/buildings/roles", r -> {
            JsonObject body = r.json();
            setRole(body.get("image_id").getAsLong(), body.get("user_id").getAsLong(), body.get("role").getAsString());
            return new JsonObject();
        });
        server.route("PUT", "API/buildings/owner", r -> {
            JsonObject body = r.json();
            long building = body.get("image_id").getAsLong();
            setRole(building, body.get("old_user_id").getAsLong(), body.get("role").getAsString());
            setRole(building, body.get("new_user_id").getAsLong(), "owner");
            return new JsonObject();
        });
        server.route("DELETE", "API/buildings/roles", r -> {
            JsonArray roles = roles(r.queryLong("image_id"));
            for (int i = roles.size() - 1; i >= 0; i--) {
                if (MapsData.same(roles.get(i).getAsJsonObject().get("user_id"), r.query("user_id"))) {
                    roles.remove(i);
                }
            }
            return new JsonObject();
        });

        server.route("GET", "API/buildings/icons", r -> MapsData.list(data().where("pin_images",
                p -> r.query("business_name") == null || MapsData.same(p.get("business_name"), r.query("business_name")))));
        server.route("POST", "API/buildings/icons", r -> {
            JsonObject image = new JsonObject();
            image.add("business_name", r.json().get("business_name"));
            image.addProperty("url", "uploads/" + UUID.randomUUID() + ".png");
            data().add("pin_images", image, "id");
            return MapsData.field("url", image.get("url").getAsString());
        });
        server.route("GET", "API/buildings/nearby_users", r -> MapsData.list(data().where("nearby_users",
                u -> MapsData.same(u.get("associated_adaptivedisplay_id"), r.query("adaptive_display_id")))));
        server.route("PUT", "API/buildings/nearby_users", r -> {
            if (!data().update("nearby_users", "id", r.json())) {
                data().add("nearby_users", r.json(), "id");
            }
            return new JsonObject();
        });

        fingerprints("buildings/fingerprints", "building_fingerprints", "fingerprint_id");
        fingerprints("buildings/linear_fingerprints", "linear_fingerprints", "linear_fingerprint_id");
    }

    /** The list, create, update and delete endpoints of one kind of fingerprint. */
    private void fingerprints(String path, String collection, String idField) {
        server.route("GET", "API/" + path, r -> MapsData.list(data().where(collection, f ->
                (r.query("user_id") == null || MapsData.same(f.get("user_id"), r.query("user_id")))
                        && (r.query("image_id") == null || data().onImage(f, imageField(f), r.queryLong("image_id")))
                        && (r.query("floor_id") == null || MapsData.same(f.get(imageField(f)), r.query("floor_id"))))));
        server.route("POST", "API/" + path, r -> MapsData.field(idField, data().add(collection, r.json(), idField)));
        server.route("PUT", "API/" + path, r -> {
            JsonObject change = r.json();
            String id = r.query(idField);
            if (id != null) {
                change.addProperty(idField, Long.parseLong(id));
                return updated(collection, idField, change);
            }
            // Rewrites the user's fingerprint on that image.
            JsonObject existing = null;
            for (JsonObject f : data().where(collection, f -> MapsData.same(f.get("user_id"), r.query("user_id"))
                    && data().onImage(f, imageField(f), r.queryLong("image_id")))) {
                existing = f;
            }
            if (existing == null) {
                throw new MapsException(404, "No fingerprint of that user on that image");
            }
            change.add(idField, existing.get(idField));
            return updated(collection, idField, change);
        });
        server.route("DELETE", "API/" + path, r -> {
            if (r.query(idField) != null) {
                return deleted(collection, idField, r.queryAll(idField));
            }
            List<String> ids = new ArrayList<>();
            for (JsonObject f : data().where(collection, f -> MapsData.same(f.get("user_id"), r.query("user_id"))
                    && data().onImage(f, imageField(f), r.queryLong("image_id")))) {
                ids.add(f.get(idField).getAsString());
            }
            return deleted(collection, idField, ids);
        });
    }

    private static String imageField(JsonObject fingerprint) {
        return fingerprint.has("image_id") ? "image_id" : "image_id1";
    }

    // ---------------------------------------------------------------- floor items

    private void floorItems() {
        // Labels and icons are the floor items; their id is savemap_pin_labels_id.
        server.route("POST", "API/labels", r -> {
            JsonObject item = r.json();
            item.add("type", item.has("type") ? item.get("type") : item.get("pin_type"));
            return MapsData.field("savemap_pin_labels_id", data().add("floor_items", item, "savemap_pin_labels_id"));
        });
        server.route("PUT", "API/labels", r -> {
            JsonObject item = r.json();
            if (!item.has("savemap_pin_labels_id") && item.has("label_id")) {
                item.add("savemap_pin_labels_id", item.get("label_id"));
            }
            return updated("floor_items", "savemap_pin_labels_id", item);
        });
        server.route("PUT", "API/labels/location", r -> {
            JsonObject item = r.json();
            if (!item.has("savemap_pin_labels_id") && item.has("label_id")) {
                item.add("savemap_pin_labels_id", item.get("label_id"));
            }
            return updated("floor_items", "savemap_pin_labels_id", item);
        });
        server.route("DELETE", "API/labels", r -> deleted("floor_items", "savemap_pin_labels_id", r.queryAll("label_id")));
        // Labels whose text contains label_text (ignoring case), in one building when image_id is
        // given, at most limit of them.
        server.route("GET", "API/labels/search", r -> {
            String text = r.query("label_text") == null ? "" : r.query("label_text").toLowerCase(Locale.US);
            List<JsonObject> result = new ArrayList<>();
            for (JsonObject item : data().all("floor_items")) {
                String label = item.has("label_text") && !item.get("label_text").isJsonNull() ? item.get("label_text").getAsString() : "";
                int type = item.get("type").getAsInt();
                if ((type != 1 && type != 2) || !label.toLowerCase(Locale.US).contains(text)
                        || (r.query("image_id") != null && !data().onImage(item, "image_id", r.queryLong("image_id")))) {
                    continue;
                }
                JsonObject floor = image(item.get("image_id").getAsLong());
                JsonObject building = image(data().buildingOf(floor.get("image_id").getAsLong()));
                JsonObject found = item.deepCopy();
                found.add("parent_id", building.get("image_id"));
                found.add("iname", building.get("iname"));
                found.add("address", building.get("address"));
                found.add("floor_no", floor.get("floor"));
                found.add("floor_str", floor.get("floor_str"));
                result.add(found);
            }
            if (r.query("limit") != null && result.size() > Integer.parseInt(r.query("limit"))) {
                result = result.subList(0, Integer.parseInt(r.query("limit")));
            }
            return MapsData.list(result);
        });

        crud("beacons", "beacons", "beacon_id", "image_id");
        crud("containers", "containers", "container_id", "image_id");
        server.route("PUT", "API/containers/location", r -> updated("containers", "container_id", r.json()));
        crud("employees", "employees", "employee_id", "image_id");
        crud("adaptive_displays", "adaptive_displays", "id", "image_id");
        crud("wifi_access_points", "wifi_access_points", "wifi_access_point_id", "image_id");
        server.route("GET", "API/wifi_access_points", r -> {
            JsonObject point = data().find("wifi_access_points", "wifi_access_point_id", r.query("wifi_access_point_id"));
            if (point == null) {
                throw new MapsException(404, "No such access point");
            }
            JsonObject answer = new JsonObject();
            answer.add("wifi_access_point", point);
            return answer;
        });
        server.route("GET", "API/wifi_access_points/venue", r -> byImage("wifi_access_points", r.queryLong("venue_id")));
        server.route("GET", "API/wifi_access_points/floor", r -> byImage("wifi_access_points", r.queryLong("image_id")));
        server.route("GET", "API/wifi_access_points/building", r -> byImage("wifi_access_points", r.queryLong("parent_image_id")));
        crud("ads", "ads", "id", null);
        server.route("GET", "API/ads", r -> MapsData.list(data().where("ads",
                a -> r.query("business_name") == null || MapsData.same(a.get("business_name"), r.query("business_name")))));
        // Ads whose targets admit the given gender, marriage, age and children.
        server.route("GET", "API/ads/filter", r -> MapsData.list(data().where("ads", a ->
                admits(a, "gender_target", r.query("gender"))
                        && admits(a, "is_married", r.query("is_married"))
                        && admits(a, "has_kids", r.query("has_kids"))
                        && (r.query("age_from") == null || !a.has("upper_age_target") || a.get("upper_age_target").getAsInt() >= Integer.parseInt(r.query("age_from")))
                        && (r.query("age_to") == null || !a.has("lower_age_target") || a.get("lower_age_target").getAsInt() <= Integer.parseInt(r.query("age_to"))))));

        // Heatmarkers, with the values calculated from the visitors the venue analytics saw.
        server.route("POST", "API/heatmarkers/create", r -> MapsData.field("heatmarker_id", data().add("heatmarkers", r.json(), "heatmarker_id")));
        server.route("GET", "API/heatmarkers/all", r -> MapsData.list(data().all("heatmarkers")));
        server.route("GET", "API/heatmarkers/byBuilding", r -> byImage("heatmarkers", r.queryLong("parent_image_id")));
        server.route("GET", "API/heatmarkers/byImage", r -> byImage("heatmarkers", r.queryLong("image_id")));
        server.route("GET", "API/heatmarkers/byVenue", r -> byImage("heatmarkers", r.queryLong("venue_id")));
        server.route("GET", "API/heatmarkers/byRegion", r -> MapsData.list(data().where("heatmarkers",
                h -> MapsData.same(h.get("region_id"), r.query("region_id")))));
        server.route("PUT", "API/heatmarkers/edit", r -> {
            JsonObject change = r.json();
            change.addProperty("heatmarker_id", r.queryLong("heatmarker_id"));
            return updated("heatmarkers", "heatmarker_id", change);
        });
        server.route("DELETE", "API/heatmarkers/delete", r -> deleted("heatmarkers", "heatmarker_id", r.queryAll("heatmarker_id")));
        server.route("GET", "API/heatmarkers/calculate", r -> {
            JsonObject heatmarker = data().find("heatmarkers", "heatmarker_id", r.query("heatmarker_id"));
            if (heatmarker == null) {
                throw new MapsException(404, "No such heatmarker");
            }
            return MapsData.field("value", OutsideServiceEndpoints.visitorsIn(data(), heatmarker));
        });

        // 360-degree images are floor items too, kept apart.
        server.route("POST", "API/locations/image360Degree", r -> {
            JsonObject image = r.body.startsWith("{") ? r.json() : new JsonObject();
            image.addProperty("url", "images360/" + UUID.randomUUID() + ".jpg");
            long id = data().add("images360", image, "savemap_pin_labels_id");
            JsonObject answer = MapsData.field("savemap_pin_labels_id", id);
            answer.add("url", image.get("url"));
            return answer;
        });
        server.route("PUT", "API/locations/image360Degree", r -> {
            updated("images360", "savemap_pin_labels_id", r.json());
            JsonObject image = data().find("images360", "savemap_pin_labels_id", r.json().get("savemap_pin_labels_id"));
            return MapsData.field("url", image == null ? null : image.get("url").getAsString());
        });
        server.route("DELETE", "API/locations/removeImage360Degree", r -> deleted("images360", "savemap_pin_labels_id", r.queryAll("savemap_pin_labels_id")));
        server.route("GET", "API/locations/image360DegreeByImageId", r -> byImage("images360", r.queryLong("image_id")));
        server.route("GET", "API/locations/image360DegreeByVenueId", r -> byImage("images360", r.queryLong("venue_id")));
        server.route("GET", "API/locations/image360Degree", r -> {
            JsonObject image = data().find("images360", "savemap_pin_labels_id", r.query("savemap_pin_labels_id"));
            if (image == null) {
                throw new MapsException(404, "No such image");
            }
            return image;
        });
        server.route("POST", "API/base/upload", r -> MapsData.field("url", "uploads/" + UUID.randomUUID() + ".png"));

        // Regions, and the floor items bound to them (region_id).
        server.route("POST", "API/regions", r -> MapsData.field("savemap_pin_labels_id", data().add("regions", r.json(), "id")));
        server.route("DELETE", "API/regions", r -> deleted("regions", "id", r.queryAll("ids[]")));
        server.route("GET", "API/regions/buildings", r -> regions(r.queryLong("image_id"), r.query("region_name")));
        server.route("GET", "API/regions/buildingsbyvenue", r -> regions(r.queryLong("venue_id"), r.query("region_name")));
        bind("regions/labels", "floor_items", "savemap_pin_labels_id", "labelIds[]");
        bind("regions/employees", "employees", "employee_id", "employeeIds[]");
        bind("regions/beacons", "beacons", "beacon_id", "beaconIds[]");
        bind("regions/containers", "containers", "container_id", "containerIds[]");
        bind("regions/wirelesses", "wifi_access_points", "wifi_access_point_id", "wifiAccessPointsIds[]");
        bind("regions/images360Degree", "images360", "savemap_pin_labels_id", "savemapPinLabelsIds[]");
        bind("regions/heatmarkers", "heatmarkers", "heatmarker_id", "heatmarkers_ids[]");

        // Tours and their waypoints.
        server.route("GET", "API/tours", r -> byImage("tours", r.queryLong("image_id")));
        server.route("POST", "API/tours", r -> MapsData.field("tour_id", data().add("tours", r.json(), "tour_id")));
        server.route("DELETE", "API/tours", r -> {
            data().remove("tour_waypoints", "tour_id", r.queryAll("tour_id"));
            return deleted("tours", "tour_id", r.queryAll("tour_id"));
        });
        server.route("GET", "API/tours/waypoints", r -> MapsData.list(data().where("tour_waypoints",
                w -> MapsData.same(w.get("tour_id"), r.query("tour_id")))));
        server.route("POST", "API/tours/waypoints", r -> {
            List<JsonObject> added = new ArrayList<>();
            for (JsonElement waypoint : r.json().getAsJsonArray("list")) {
                JsonObject w = waypoint.getAsJsonObject();
                data().add("tour_waypoints", w, "tour_waypoint_id");
                added.add(w);
            }
            return MapsData.list(added);
        });
    }

    /** GET (by image), POST, PUT and DELETE of one collection. */
    private void crud(String path, String collection, String idField, String imageParam) {
        if (imageParam != null) {
            server.route("GET", "API/" + path, r -> byImage(collection, r.queryLong(imageParam)));
        }
        server.route("POST", "API/" + path, r -> MapsData.field(idField, data().add(collection, r.json(), idField)));
        server.route("PUT", "API/" + path, r -> updated(collection, idField, r.json()));
        server.route("DELETE", "API/" + path, r -> {
            List<String> ids = new ArrayList<>(r.queryAll(idField));
            ids.addAll(r.queryAll("id"));
            return deleted(collection, idField, ids);
        });
    }

    /** PUT binds the sent items to the region; DELETE unbinds the listed ones. */
    private void bind(String path, String collection, String idField, String unbindParam) {
        server.route("PUT", "API/" + path, r -> {
            JsonObject body = r.json();
            for (java.util.Map.Entry<String, JsonElement> entry : body.entrySet()) {
                if (entry.getValue().isJsonArray()) {
                    for (JsonElement id : entry.getValue().getAsJsonArray()) {
                        JsonObject change = new JsonObject();
                        change.add(idField, id);
                        change.add("region_id", body.get("region_id"));
                        data().update(collection, idField, change);
                    }
                }
            }
            return new JsonObject();
        });
        server.route("DELETE", "API/" + path, r -> {
            for (String id : r.queryAll(unbindParam)) {
                JsonObject change = new JsonObject();
                change.addProperty(idField, Long.parseLong(id));
                change.addProperty("region_id", 0);
                data().update(collection, idField, change);
            }
            return new JsonObject();
        });
    }

    private JsonObject regions(long imageId, String name) {
        return MapsData.list(data().where("regions", region -> data().onImage(region, "image_id", imageId)
                && (name == null || region.get("title").getAsString().toLowerCase(Locale.US).contains(name.toLowerCase(Locale.US)))));
    }

    // ---------------------------------------------------------------- routes and transits

    private void routesAndTransits() {
        // Routes of a floor or of every floor of a building: the default route of each floor and
        // the alternate (named) ones.
        server.route("GET", "/api/v1/buildings/routesByFloorId", r -> routes(r.queryLong("floor_id")));
        server.route("GET", "/api/v1/buildings/routesByVenueId", r -> routes(r.queryLong("venue_id")));
        server.route("POST", "/api/v1/buildings/route", r -> MapsData.field("route_id", data().add("routes", r.json(), "id")));
        server.route("PUT", "/api/v1/buildings/route", r -> {
            JsonObject change = r.json();
            change.add("id", change.get("route_id"));
            return updated("routes", "id", change);
        });
        server.route("DELETE", "/api/v1/buildings/route", r -> {
            if (r.query("route_id") != null) {
                return deleted("routes", "id", r.queryAll("route_id"));
            }
            long image = r.query("image_id") != null ? r.queryLong("image_id") : r.queryLong("venue_id");
            List<String> ids = new ArrayList<>();
            for (JsonObject route : data().where("routes", route -> data().onImage(route, "image_id", image)
                    && MapsData.same(route.get("route_name"), r.query("route_name")))) {
                ids.add(route.get("id").getAsString());
            }
            return deleted("routes", "id", ids);
        });

        server.route("GET", "API/transits", r -> MapsData.list(data().where("transits", t ->
                MapsData.same(t.get("from_image_id"), r.query("image_id")) || MapsData.same(t.get("to_image_id"), r.query("image_id")))));
        server.route("GET", "API/transits/venue", r -> byImage("transits", "from_image_id", r.queryLong("venue_id")));
        // Both ends of a transit are stored, one on each floor.
        server.route("POST", "API/transits", r -> {
            JsonObject body = r.json();
            JsonObject back = body.deepCopy();
            back.add("from_image_id", body.get("to_image_id"));
            back.add("to_image_id", body.get("from_image_id"));
            back.add("from_waypoint_row", body.get("to_waypoint_row"));
            back.add("from_waypoint_column", body.get("to_waypoint_column"));
            back.add("to_waypoint_row", body.get("from_waypoint_row"));
            back.add("to_waypoint_column", body.get("from_waypoint_column"));
            JsonObject answer = MapsData.field("from_id", data().add("transits", body, "id"));
            answer.addProperty("to_id", data().add("transits", back, "id"));
            return answer;
        });
        server.route("DELETE", "API/transits", r -> deleted("transits", "id", r.queryAll("ids[]")));
    }

    private JsonObject routes(long imageId) {
        JsonArray defaults = new JsonArray();
        JsonArray alternates = new JsonArray();
        for (JsonObject route : data().where("routes", route -> data().onImage(route, "image_id", imageId))) {
            boolean named = route.has("route_name") && !route.get("route_name").isJsonNull()
                    && !route.get("route_name").getAsString().isEmpty();
            (named ? alternates : defaults).add(route);
        }
        JsonObject routes = new JsonObject();
        routes.add("default_routes", defaults);
        routes.add("alternate_routes", alternates);
        JsonObject answer = new JsonObject();
        answer.add("list", routes);
        return answer;
    }

    // ---------------------------------------------------------------- users

    private void users() {
        // Email sign-in against the accounts; each sign-in gets a new token.
        server.route("POST", "API/users/login", r -> {
            JsonObject body = r.json();
            JsonObject account = data().find("accounts", "email", body.get("email"));
            if (account == null || !MapsData.same(account.get("password"), body.get("password"))) {
                return MapsData.error("Wrong email or password");
            }
            JsonObject user = data().find("users", "user_id", account.get("user_id"));
            String token = "token-" + UUID.randomUUID();
            account.addProperty("auth_token", token);
            JsonObject answer = new JsonObject();
            answer.add("user_id", user.get("user_id"));
            answer.add("first_name", user.get("first_name"));
            answer.add("last_name", user.get("last_name"));
            answer.add("username", user.get("username"));
            answer.add("image_url", user.get("image_url"));
            answer.add("email", user.get("email_address"));
            answer.addProperty("auth_token", token);
            return answer;
        });
        server.route("POST", "API/users/register", r -> {
            JsonObject body = r.json();
            if (data().find("accounts", "email", body.get("email")) != null) {
                return MapsData.error("This email is already registered");
            }
            JsonObject user = new JsonObject();
            user.add("username", body.get("username"));
            user.add("email_address", body.get("email"));
            long id = data().add("users", user, "user_id");
            JsonObject account = new JsonObject();
            account.add("email", body.get("email"));
            account.add("password", body.get("password"));
            account.addProperty("user_id", id);
            data().add("accounts", account, "id");
            return MapsData.field("user_id", id);
        });
        server.route("POST", "API/users/facebook/login", r -> {
            JsonObject body = r.json();
            JsonObject user = data().find("users", "fb_id", body.get("facebook_id"));
            if (user == null) {
                user = new JsonObject();
                user.add("fb_id", body.get("facebook_id"));
                user.add("first_name", body.get("first_name"));
                user.add("last_name", body.get("last_name"));
                user.add("email_address", body.get("email"));
                user.add("image_url", body.get("image_url"));
                data().add("users", user, "user_id");
            }
            JsonObject answer = new JsonObject();
            for (String field : new String[]{"user_id", "first_name", "last_name", "email_address", "image_url"}) {
                answer.add(field, user.get(field));
            }
            answer.addProperty("token", "token-" + UUID.randomUUID());
            return answer;
        });
        server.route("POST", "API/users/facebook", r -> {
            List<String> ids = new ArrayList<>();
            for (JsonElement id : r.json().getAsJsonArray("facebook_ids")) {
                ids.add(id.getAsString());
            }
            return MapsData.list(data().where("users", u -> u.has("fb_id") && ids.contains(u.get("fb_id").getAsString())));
        });
        // Users whose name or email contains the query, paged.
        server.route("GET", "API/users", r -> {
            String query = r.query("query") == null ? "" : r.query("query").toLowerCase(Locale.US);
            List<JsonObject> users = data().where("users", u -> (text(u, "first_name") + " " + text(u, "last_name") + " "
                    + text(u, "username") + " " + text(u, "email_address")).toLowerCase(Locale.US).contains(query));
            return MapsData.list(page(users, r));
        });
        // Other users last seen within distance kilometres of the point (the SDK asks 0.5 by default).
        server.route("GET", "API/users/nearby", r -> {
            double lat = r.queryDouble("lat"), lng = r.queryDouble("lng"), distance = r.queryDouble("distance") * 1000;
            return MapsData.list(data().where("users", u -> !MapsData.same(u.get("user_id"), r.query("user_id"))
                    && u.has("lat") && MapsData.distance(lat, lng, u.get("lat").getAsDouble(), u.get("lng").getAsDouble()) <= distance));
        });
        server.route("PUT", "API/users/password", r -> {
            JsonObject body = r.json();
            JsonObject account = data().find("accounts", "user_id", body.get("user_id"));
            if (account == null || !MapsData.same(account.get("password"), body.get("old_password"))) {
                return MapsData.error("Wrong password");
            }
            account.add("password", body.get("new_password"));
            return MapsData.field("token", "token-" + UUID.randomUUID());
        });
        // The floors on which the user has a role.
        server.route("GET", "API/users/participation", r -> {
            List<JsonObject> result = new ArrayList<>();
            for (JsonObject image : data().all("images")) {
                if (!image.has("roles")) {
                    continue;
                }
                for (JsonElement role : image.getAsJsonArray("roles")) {
                    if (MapsData.same(role.getAsJsonObject().get("user_id"), r.query("user_id"))) {
                        JsonObject info = new JsonObject();
                        info.add("image_id", image.get("image_id"));
                        info.add("name", image.get("iname"));
                        info.add("role", role.getAsJsonObject().get("role"));
                        result.add(info);
                    }
                }
            }
            return MapsData.list(result);
        });
        // Analytics events are recorded; a complete event is answered with status 200.
        server.route("POST", "API/users/events", r -> {
            JsonObject event = r.json();
            String application = r.header("ApplicationId");
            if (application == null || !event.has("category") || !event.has("action")) {
                return MapsData.field("status_code", 400);
            }
            event.addProperty("application", application);
            data().add("events", event, "id");
            return MapsData.field("status_code", 200);
        });
        server.route("POST", "API/chat/send", r -> {
            data().add("messages", r.json(), "id");
            return new JsonObject();
        });
        server.route("POST", "API/chat/broadcast", r -> {
            data().add("messages", r.json(), "id");
            return new JsonObject();
        });
    }

    // ---------------------------------------------------------------- products

    private void products() {
        server.route("GET", "API/products/categories", r -> {
            List<JsonObject> result = new ArrayList<>();
            for (JsonObject product : data().where("products", p -> MapsData.same(p.get("business_name"), r.query("business_name")))) {
                JsonObject category = new JsonObject();
                category.add("category1", product.get("category1"));
                category.add("category2", product.get("category2"));
                if (!result.contains(category)) {
                    result.add(category);
                }
            }
            return MapsData.list(result);
        });
        // Products whose name contains label_text, of one business and category, within the price
        // range.
        server.route("GET", "API/products/search", r -> {
            String text = r.query("label_text") == null ? "" : r.query("label_text").toLowerCase(Locale.US);
            List<JsonObject> result = data().where("products", p ->
                    text(p, "item_name").toLowerCase(Locale.US).contains(text)
                            && (r.query("business_name") == null || MapsData.same(p.get("business_name"), r.query("business_name")))
                            && (r.query("category1") == null || MapsData.same(p.get("category1"), r.query("category1")))
                            && inPrice(p, r.query("lower_price"), r.query("upper_price")));
            return MapsData.list(page(result, r));
        });
        server.route("GET", "API/products/inventory", r -> MapsData.list(data().where("stock", s ->
                r.query("company_item_id") == null || MapsData.same(s.get("company_item_id"), r.query("company_item_id")))));
        server.route("POST", "API/products/search/query", r -> MapsData.field("search_query_id", data().add("search_queries", r.json(), "id")));
        server.route("POST", "API/products/search/product", r -> {
            data().add("searched_products", r.json(), "id");
            return new JsonObject();
        });
    }

    private static boolean inPrice(JsonObject product, String lower, String upper) {
        double price = Double.parseDouble(product.get("price").getAsString());
        return (lower == null || Double.parseDouble(lower) <= 0 || price >= Double.parseDouble(lower))
                && (upper == null || Double.parseDouble(upper) <= 0 || price <= Double.parseDouble(upper));
    }

    // ---------------------------------------------------------------- locations

    private void locations() {
        server.route("POST", "API/locations/fingerprints", r -> {
            data().add("fingerprints", r.json(), "id");
            return new JsonObject();
        });
        server.route("GET", "API/beacons/list", r -> {
            JsonArray beacons = new JsonArray();
            data().all("beacons").forEach(beacons::add);
            return beacons;
        });
        server.route("POST", "API/locations/fingerprint", r -> {
            data().add("fingerprints", r.json(), "id");
            return new JsonArray();
        });
        // A shared place gets a link; the link gives the place back.
        server.route("POST", "API/locations/share/link", r -> {
            String code = UUID.randomUUID().toString().replace("-", "");
            JsonObject share = new JsonObject();
            share.addProperty("code", code);
            share.addProperty("encrypted", r.body);
            data().add("shares", share, "id");
            return MapsData.field("url", server.baseUrl() + "/share/" + code);
        });
        server.route("GET", "API/locations/share/link/reverse", r -> {
            String url = r.query("url");
            JsonObject share = url == null ? null : data().find("shares", "code", url.substring(url.lastIndexOf('/') + 1));
            if (share == null) {
                throw new MapsException(404, "Unknown link");
            }
            return MapsData.field("encrypted", share.get("encrypted").getAsString());
        });
        server.route("POST", "API/locations/share/position", r -> {
            data().add("shared_positions", r.json(), "id");
            return new JsonObject();
        });
        // A printable map of the way between two labels, as a file on the images host.
        server.route("GET", "API/print_map", r -> print(r, r.query("image_id")));
        server.route("GET", "API/print_outdoor_map", r -> print(r, null));
    }

    private JsonObject print(MapsRequest r, String imageId) {
        for (String label : new String[]{r.query("from_label_id"), r.query("to_label_id")}) {
            if (label != null && data().find("floor_items", "savemap_pin_labels_id", label) == null) {
                throw new MapsException(404, "No such label: " + label);
            }
        }
        String name = "directions_" + r.query("from_label_id") + "_" + r.query("to_label_id") + ".png";
        JsonObject answer = new JsonObject();
        answer.addProperty("file_name", name);
        answer.addProperty("file_path", "print/" + name);
        answer.addProperty("image_id", imageId == null ? 0 : Long.parseLong(imageId));
        answer.addProperty("from_label_id", r.query("from_label_id") == null ? 0 : Long.parseLong(r.query("from_label_id")));
        answer.addProperty("to_label_id", r.query("to_label_id") == null ? 0 : Long.parseLong(r.query("to_label_id")));
        return answer;
    }

    // ---------------------------------------------------------------- helpers

    private JsonObject image(long imageId) {
        JsonObject image = data().find("images", "image_id", imageId);
        if (image == null) {
            throw new MapsException(404, "No such building or floor: " + imageId);
        }
        return image;
    }

    private JsonArray roles(long imageId) {
        JsonObject building = image(data().buildingOf(imageId));
        if (!building.has("roles")) {
            building.add("roles", new JsonArray());
        }
        return building.getAsJsonArray("roles");
    }

    private void setRole(long imageId, long userId, String role) {
        JsonArray roles = roles(imageId);
        for (JsonElement entry : roles) {
            if (entry.getAsJsonObject().get("user_id").getAsLong() == userId) {
                entry.getAsJsonObject().addProperty("role", role);
                return;
            }
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("user_id", userId);
        entry.addProperty("role", role);
        roles.add(entry);
    }

    private List<JsonObject> buildingsNamed(String name, boolean exact) {
        String wanted = name == null ? "" : name.toLowerCase(Locale.US);
        return data().where("images", image -> image.get("parent_id").getAsLong() == 0
                && (exact ? text(image, "iname").equalsIgnoreCase(wanted) : text(image, "iname").toLowerCase(Locale.US).contains(wanted)));
    }

    private JsonObject nearbyBuilding(JsonObject building, String regionName) {
        JsonObject nearby = new JsonObject();
        nearby.add("address", building.get("address"));
        nearby.add("lat", building.get("lat"));
        nearby.add("lng", building.get("lng"));
        nearby.add("image_id", building.get("image_id"));
        nearby.add("iname", building.get("iname"));
        nearby.addProperty("building_type", building.get("is_google_building").getAsBoolean() ? 1 : 0);
        nearby.add("category_id", building.get("category_id"));
        nearby.add("regions", regions(building.get("image_id").getAsLong(), regionName).get("list"));
        return nearby;
    }

    private static List<JsonObject> page(List<JsonObject> records, MapsRequest r) {
        int offset = r.query("offset") == null ? 0 : Integer.parseInt(r.query("offset"));
        int limit = r.query("limit") == null ? Integer.MAX_VALUE : Integer.parseInt(r.query("limit"));
        if (offset >= records.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(records.subList(offset, (int) Math.min(records.size(), (long) offset + limit)));
    }

    private JsonObject byImage(String collection, long imageId) {
        return byImage(collection, "image_id", imageId);
    }

    private JsonObject byImage(String collection, String field, long imageId) {
        return MapsData.list(data().where(collection, record -> data().onImage(record, field, imageId)));
    }

    private JsonObject updated(String collection, String idField, JsonObject change) {
        if (!data().update(collection, idField, change)) {
            throw new MapsException(404, "No such record: " + change.get(idField));
        }
        return new JsonObject();
    }

    private JsonObject deleted(String collection, String idField, List<String> ids) {
        if (data().remove(collection, idField, ids) == 0) {
            throw new MapsException(404, "No such record: " + ids);
        }
        return new JsonObject();
    }

    private static boolean admits(JsonObject ad, String field, String value) {
        return value == null || !ad.has(field) || ad.get(field).isJsonNull() || MapsData.same(ad.get(field), value);
    }

    static String text(JsonObject record, String field) {
        JsonElement value = record.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
