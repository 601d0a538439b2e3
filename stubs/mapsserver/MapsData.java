package mapsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The maps stand-in's state: the collections of maps-data.json (buildings and floors as "images",
 * floor items, routes, transits, tours, beacons, accounts, ...), each record in the form the SDK
 * reads it, changed in memory by what clients create, update and delete.
 *
 * A building is an image with parent_id 0; its floors are images whose parent_id is the
 * building's image_id (the building's own image is its main floor).
 */
public final class MapsData {

    private final Map<String, List<JsonObject>> collections = new LinkedHashMap<>();
    private long nextId = 900000;

    private MapsData() {
    }

    static MapsData load() {
        try (InputStream in = MapsData.class.getResourceAsStream("maps-data.json")) {
            if (in == null) {
                throw new IllegalStateException("maps-data.json is not on the classpath");
            }
            JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            MapsData data = new MapsData();
            for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                List<JsonObject> records = new ArrayList<>();
                for (JsonElement element : entry.getValue().getAsJsonArray()) {
                    records.add(element.getAsJsonObject());
                }
                data.collections.put(entry.getKey(), records);
            }
            return data;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The records of a collection (a new, possibly empty collection when the file has none). */
    public synchronized List<JsonObject> all(String collection) {
        return new ArrayList<>(records(collection));
    }

    private List<JsonObject> records(String collection) {
        return collections.computeIfAbsent(collection, k -> new ArrayList<>());
    }

    public synchronized List<JsonObject> where(String collection, Predicate<JsonObject> filter) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject record : records(collection)) {
            if (filter.test(record)) {
                result.add(record);
            }
        }
        return result;
    }

    /** The first record whose field has this value (compared as text); null if none. */
    public synchronized JsonObject find(String collection, String field, Object value) {
        for (JsonObject record : records(collection)) {
            if (same(record.get(field), value)) {
                return record;
            }
        }
        return null;
    }

    /** Stores a new record under a new id in idField and returns the id. */
    public synchronized long add(String collection, JsonObject record, String idField) {
        long id = ++nextId;
        record.addProperty(idField, id);
        records(collection).add(record);
        return id;
    }

    /**
     * Copies the fields of changes onto the record whose idField equals changes' own idField;
     * false if there is none.
     */
    public synchronized boolean update(String collection, String idField, JsonObject changes) {
        JsonObject record = find(collection, idField, changes.get(idField));
        if (record == null) {
            return false;
        }
        for (Map.Entry<String, JsonElement> entry : changes.entrySet()) {
            record.add(entry.getKey(), entry.getValue());
        }
        return true;
    }

    /** Removes the records whose field has one of the values; how many went. */
    public synchronized int remove(String collection, String field, List<String> values) {
        int removed = 0;
        for (Iterator<JsonObject> it = records(collection).iterator(); it.hasNext(); ) {
            JsonElement value = it.next().get(field);
            for (String wanted : values) {
                if (same(value, wanted)) {
                    it.remove();
                    removed++;
                    break;
                }
            }
        }
        return removed;
    }

    static boolean same(JsonElement element, Object value) {
        if (element == null || element.isJsonNull() || value == null) {
            return false;
        }
        String text = value instanceof JsonElement ? asText((JsonElement) value) : String.valueOf(value);
        String mine = asText(element);
        if (mine.equals(text)) {
            return true;
        }
        try {
            return Double.parseDouble(mine) == Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static String asText(JsonElement element) {
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    /** The building an image (a building or one of its floors) belongs to; 0 if unknown. */
    public synchronized long buildingOf(long imageId) {
        JsonObject image = find("images", "image_id", imageId);
        if (image == null) {
            return 0;
        }
        long parent = image.get("parent_id").getAsLong();
        return parent == 0 ? imageId : parent;
    }

    /** The images of a building: the building's own image and its floors. */
    public synchronized List<JsonObject> imagesOf(long buildingId) {
        return where("images", image -> image.get("image_id").getAsLong() == buildingId
                || image.get("parent_id").getAsLong() == buildingId);
    }

    /**
     * True when the record's image field names this image, or a floor of this building when the
     * id is a building's.
     */
    public synchronized boolean onImage(JsonObject record, String field, long imageId) {
        JsonElement value = record.get(field);
        if (value == null || value.isJsonNull()) {
            return false;
        }
        long own = value.getAsLong();
        return own == imageId || (buildingOf(imageId) == imageId && buildingOf(own) == imageId);
    }

    /** {"list": [...]}, the SDK's list answer. */
    public static JsonObject list(List<JsonObject> records) {
        JsonArray array = new JsonArray();
        for (JsonObject record : records) {
            array.add(record);
        }
        JsonObject answer = new JsonObject();
        answer.add("list", array);
        return answer;
    }

    /** {name: value}, a one-field answer such as a created id. */
    public static JsonObject field(String name, Object value) {
        JsonObject answer = new JsonObject();
        if (value instanceof Number) {
            answer.addProperty(name, (Number) value);
        } else if (value instanceof Boolean) {
            answer.addProperty(name, (Boolean) value);
        } else {
            answer.addProperty(name, value == null ? null : String.valueOf(value));
        }
        return answer;
    }

    /** {"error": message}, the SDK's error answer. */
    public static JsonObject error(String message) {
        return field("error", message);
    }

    /** The distance in metres between two points on the earth. */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
