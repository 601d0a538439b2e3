package portalserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Portal stand-in: health data from the patient's own apps and devices. Linking a source
 * (_2017/{patient}/Flowsheets/ExternalAccount/Info, Link, Unlink, for a signed-in session) and the
 * readings a linked device sends (_2014/Flowsheets/AddExternalReadings, which carries no session:
 * the link's id names the account). Over the "healthData" section of the data file: per account
 * and platform, whether the feature is on and which flowsheet rows (with their units) may be
 * synced for how many days; the links made and the readings received are kept there too.
 */
public final class HealthDataEndpoints implements PortalFeature {
    private static final String EXTERNAL_ACCOUNT = "_2017/{patient}/Flowsheets/ExternalAccount/";

    @Override
    public void register(PortalServer server) {
        // Requests are answered on several threads; links and readings change under the section's lock.
        server.route("POST", PortalServer.API + EXTERNAL_ACCOUNT + "Info", request -> {
            String account = accountId(request);
            String platform = request.param("DevicePlatform");
            JsonObject settings = settings(server, account, platform);
            JsonObject info = new JsonObject();
            info.addProperty("IsEnabled", settings != null);
            info.addProperty("HasSecurity", settings != null);
            JsonArray devices = new JsonArray();
            for (JsonObject link : links(server, account, platform)) {
                devices.add(link.get("Device"));
            }
            JsonObject status = new JsonObject();
            boolean linked = devices.size() > 0;
            status.addProperty("IsLinked", linked);
            status.addProperty("IsSyncEnabled", linked);
            status.addProperty("IsIdentityVerified", true);
            info.add("Status", status);
            info.add("LinkedDevices", devices);
            if (settings != null) {
                info.add("MaxSyncDays", settings.get("MaxSyncDays"));
                info.add("AllowedRows", settings.get("AllowedRows"));
            }
            return PortalResponse.json(answer("SUCCESS", "AccountInfo", info));
        });
        server.route("POST", PortalServer.API + EXTERNAL_ACCOUNT + "Link", request -> {
          synchronized (state(server)) {
            String account = accountId(request);
            JsonElement device = request.json().get("Device");
            if (device == null || !device.isJsonObject()) {
                throw new PortalException(400);
            }
            String platform = device.getAsJsonObject().get("Platform").getAsString();
            if (settings(server, account, platform) == null) {
                return PortalResponse.json(answer("FAILURE", null, null));
            }
            JsonArray links = state(server).getAsJsonArray("links");
            String linkId = "LINK-" + (links.size() + 1);
            JsonObject link = new JsonObject();
            link.addProperty("LinkID", linkId);
            link.addProperty("Account", account);
            link.addProperty("Platform", platform);
            link.add("Device", device);
            links.add(link);
            JsonObject response = answer("SUCCESS", "DeviceID", null);
            response.addProperty("DeviceID", linkId);
            response.addProperty("EncryptedID", Integer.toHexString(linkId.hashCode()));
            return PortalResponse.json(response);
          }
        });
        server.route("POST", PortalServer.API + EXTERNAL_ACCOUNT + "Unlink", request -> {
          synchronized (state(server)) {
            String account = accountId(request);
            String deviceId = request.param("DeviceID");
            boolean removed = false;
            JsonArray links = state(server).getAsJsonArray("links");
            for (int i = links.size() - 1; i >= 0; i--) {
                JsonObject link = links.get(i).getAsJsonObject();
                if (link.get("Account").getAsString().equals(account)
                        && (link.getAsJsonObject("Device").get("ID").getAsString().equalsIgnoreCase(String.valueOf(deviceId))
                        || Integer.toHexString(link.get("LinkID").getAsString().hashCode()).equals(deviceId))) {
                    links.remove(i);
                    removed = true;
                }
            }
            return PortalResponse.json(answer(removed ? "SUCCESS" : "FAILURE", null, null));
          }
        });
        server.route("POST", PortalServer.API + "_2014/Flowsheets/AddExternalReadings", request -> {
          synchronized (state(server)) {
            JsonObject link = link(server, request.param("ExternalLinkID"));
            if (link == null) {
                return PortalResponse.json(answer("DISCONNECTED", null, null));
            }
            JsonObject settings = settings(server, link.get("Account").getAsString(), link.get("Platform").getAsString());
            JsonElement readings = request.json().get("Readings");
            if (settings == null || readings == null || !readings.isJsonArray()) {
                return PortalResponse.json(answer("INVALID-DATA", null, null));
            }
            int taken = 0;
            int refused = 0;
            for (JsonElement element : readings.getAsJsonArray()) {
                JsonObject reading = element.getAsJsonObject();
                if (isAllowed(settings, reading)) {
                    JsonObject stored = reading.deepCopy();
                    stored.addProperty("Account", link.get("Account").getAsString());
                    stored.addProperty("LinkID", link.get("LinkID").getAsString());
                    state(server).getAsJsonArray("readings").add(stored);
                    taken++;
                } else {
                    refused++;
                }
            }
            return PortalResponse.json(answer(refused == 0 ? "SUCCESS" : taken == 0 ? "INVALID-DATA" : "PARTIAL-SUCCESS", null, null));
          }
        });
    }

    /** The readings received for the account, in the order they came. */
    public static JsonArray readings(PortalServer server, String accountId) {
        synchronized (state(server)) {
            return readingsOf(server, accountId);
        }
    }

    private static JsonArray readingsOf(PortalServer server, String accountId) {
        JsonArray result = new JsonArray();
        for (JsonElement reading : state(server).getAsJsonArray("readings")) {
            if (reading.getAsJsonObject().get("Account").getAsString().equals(accountId)) {
                result.add(reading);
            }
        }
        return result;
    }

    /** A reading is taken when its row may be synced and it has a value and the time it was taken. */
    private static boolean isAllowed(JsonObject settings, JsonObject reading) {
        if (!reading.has("DataType") || !reading.has("Value") || reading.get("Value").isJsonNull()
                || !reading.has("InstantTaken") || reading.get("InstantTaken").getAsString().isEmpty()) {
            return false;
        }
        String type = reading.get("DataType").getAsString();
        for (JsonElement row : settings.getAsJsonArray("AllowedRows")) {
            if (row.getAsJsonObject().get("Type").getAsString().equals(type)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject answer(String status, String name, JsonElement value) {
        JsonObject response = new JsonObject();
        response.addProperty("Status", status);
        if (name != null && value != null) {
            response.add(name, value);
        }
        return response;
    }

    private static String accountId(PortalRequest request) {
        return request.session().account.user.get("AccountID").getAsString();
    }

    /** The account's settings for the platform, or null when it may not link that platform. */
    private static JsonObject settings(PortalServer server, String account, String platform) {
        JsonObject accounts = state(server).getAsJsonObject("accounts");
        if (platform == null || !accounts.has(account)) {
            return null;
        }
        for (var entry : accounts.getAsJsonObject(account).entrySet()) {
            if (entry.getKey().equalsIgnoreCase(platform)) {
                return entry.getValue().getAsJsonObject();
            }
        }
        return null;
    }

    private static java.util.List<JsonObject> links(PortalServer server, String account, String platform) {
        java.util.List<JsonObject> result = new java.util.ArrayList<>();
        for (JsonElement element : state(server).getAsJsonArray("links")) {
            JsonObject link = element.getAsJsonObject();
            if (link.get("Account").getAsString().equals(account) && link.get("Platform").getAsString().equalsIgnoreCase(String.valueOf(platform))) {
                result.add(link);
            }
        }
        return result;
    }

    private static JsonObject link(PortalServer server, String linkId) {
        for (JsonElement element : state(server).getAsJsonArray("links")) {
            if (element.getAsJsonObject().get("LinkID").getAsString().equals(linkId)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject state(PortalServer server) {
        return server.data().section("healthData").getAsJsonObject();
    }
}
