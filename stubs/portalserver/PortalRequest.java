package portalserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * One request the portal stand-in received: what a handler reads, and what a test reads back.
 */
public final class PortalRequest {
    public final String method;
    public final String path;
    public final String body;
    private final PortalServer server;
    private final Headers headers;
    private final Map<String, String> query = new LinkedHashMap<>();
    private final Matcher pathMatch;
    private JsonObject json;

    PortalRequest(PortalServer server, String method, URI uri, Headers headers, String body, Matcher pathMatch) {
        this.server = server;
        this.method = method;
        this.path = uri.getRawPath();
        this.headers = headers;
        this.body = body;
        this.pathMatch = pathMatch;
        String rawQuery = uri.getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(decode(key), decode(value));
            }
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    public String header(String name) {
        return headers.getFirst(name);
    }

    public String query(String name) {
        return query.get(name);
    }

    /** A {@code {name}} segment of the route's template; "org" is the organization ID. */
    public String pathParam(String name) {
        return pathMatch == null ? null : pathMatch.group(name);
    }

    public String orgId() {
        return pathParam("org");
    }

    /** The JSON body; an empty body is an empty object. Malformed JSON is a bad request. */
    public JsonObject json() {
        if (json == null) {
            try {
                json = body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new PortalException(400);
            }
        }
        return json;
    }

    /** A top-level string field of the JSON body, its name matched ignoring case; null if absent. */
    public String param(String name) {
        for (Map.Entry<String, JsonElement> entry : json().entrySet()) {
            if (entry.getKey().equalsIgnoreCase(name) && entry.getValue().isJsonPrimitive()) {
                return entry.getValue().getAsString();
            }
        }
        return null;
    }

    /** The value of the named cookie in the Cookie header, or null. */
    public String cookie(String name) {
        List<String> values = headers.get("Cookie");
        if (values == null) {
            return null;
        }
        for (String value : values) {
            for (String piece : value.split(";")) {
                String[] kv = piece.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) {
                    return kv[1];
                }
            }
        }
        return null;
    }

    /**
     * The live session of the request's Authorization ticket ("MyChart user:ticket:method" or
     * "Bearer ticket") for this org, touched as used; without one the answer is 401.
     */
    public PortalData.Session session() {
        String authorization = header("Authorization");
        String ticket = null;
        if (authorization != null && authorization.startsWith("MyChart ")) {
            String[] parts = authorization.substring("MyChart ".length()).split(":");
            ticket = parts.length >= 2 ? parts[parts.length - 2] : null;
        } else if (authorization != null && authorization.startsWith("Bearer ")) {
            ticket = authorization.substring("Bearer ".length());
        }
        PortalData.Session session = server.data().session(ticket);
        if (session == null || !session.account.orgId.equalsIgnoreCase(orgId())) {
            throw new PortalException(401);
        }
        return session;
    }

    @Override
    public String toString() {
        return method + " " + path;
    }
}
