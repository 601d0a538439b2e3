package mapsserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * One request the maps stand-in received: what a handler reads, and what a test reads back.
 */
public final class MapsRequest {
    public final String method;
    public final String path;
    public final String body;
    private final Headers headers;
    private final Map<String, List<String>> query = new LinkedHashMap<>();
    private final Map<String, String> form = new LinkedHashMap<>();
    private final Matcher pathMatch;
    private JsonObject json;

    MapsRequest(String method, URI uri, Headers headers, String body, Matcher pathMatch) {
        this.method = method;
        this.path = uri.getRawPath();
        this.headers = headers;
        this.body = body;
        this.pathMatch = pathMatch;
        parsePairs(uri.getRawQuery(), true);
        String type = headers.getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parsePairs(body, false);
        }
    }

    private void parsePairs(String raw, boolean intoQuery) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = URLDecoder.decode(eq < 0 ? "" : pair.substring(eq + 1), StandardCharsets.UTF_8);
            if (intoQuery) {
                query.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
            } else {
                form.put(key, value);
            }
        }
    }

    public String header(String name) {
        return headers.getFirst(name);
    }

    /** The first value of a query parameter; null if absent. */
    public String query(String name) {
        List<String> values = query.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    /** Every value of a query parameter, e.g. ids[]=1&ids[]=2; empty if absent. */
    public List<String> queryAll(String name) {
        List<String> values = query.get(name);
        return values == null ? new ArrayList<>() : values;
    }

    public Map<String, List<String>> queryParams() {
        return query;
    }

    /** A field of a form-encoded body; null if absent. */
    public String form(String name) {
        return form.get(name);
    }

    /** A {@code {name}} segment of the route's template. */
    public String pathParam(String name) {
        return pathMatch == null ? null : pathMatch.group(name);
    }

    /** The JSON body; an empty body is an empty object. Malformed JSON is a bad request. */
    public JsonObject json() {
        if (json == null) {
            try {
                JsonElement element = body.isBlank() ? new JsonObject() : JsonParser.parseString(body);
                json = element.getAsJsonObject();
            } catch (RuntimeException e) {
                throw new MapsException(400, "The body is not a JSON object");
            }
        }
        return json;
    }

    /** A query parameter as a number; a missing or malformed one is a bad request. */
    public long queryLong(String name) {
        String value = query(name);
        try {
            return Long.parseLong(value);
        } catch (RuntimeException e) {
            throw new MapsException(400, "Missing or malformed " + name);
        }
    }

    public double queryDouble(String name) {
        String value = query(name);
        try {
            return Double.parseDouble(value);
        } catch (RuntimeException e) {
            throw new MapsException(400, "Missing or malformed " + name);
        }
    }

    @Override
    public String toString() {
        return method + " " + path + (query.isEmpty() ? "" : " " + query) + (body.isEmpty() ? "" : " " + body);
    }
}
