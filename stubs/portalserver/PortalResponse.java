package portalserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An answer of the portal stand-in: a status, headers and a text body.
 */
public final class PortalResponse {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final int status;
    final String body;
    final Map<String, String> headers = new LinkedHashMap<>();

    private PortalResponse(int status, String contentType, String body) {
        this.status = status;
        this.body = body;
        if (contentType != null) {
            headers.put("Content-Type", contentType);
        }
    }

    public static PortalResponse json(JsonElement json) {
        return new PortalResponse(200, "application/json; charset=utf-8", GSON.toJson(json));
    }

    public static PortalResponse xml(String xml) {
        return new PortalResponse(200, "text/xml; charset=utf-8", xml);
    }

    public static PortalResponse html(String html) {
        return new PortalResponse(200, "text/html; charset=utf-8", html);
    }

    public static PortalResponse status(int status) {
        return new PortalResponse(status, null, "");
    }

    public static PortalResponse redirect(String location) {
        return new PortalResponse(302, null, "").header("Location", location);
    }

    public PortalResponse header(String name, String value) {
        headers.put(name, value);
        return this;
    }
}
