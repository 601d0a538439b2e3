package mapsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.UUID;

/**
 * The FHIR server of a SMART-on-FHIR launch, under /fhir: its metadata names the authorize and
 * token endpoints; authorize trades a known launch (for the server itself as audience) for a code,
 * and token trades that code once for an access token with the launch's context: the patient and
 * the department the visit is in (epicDepartmentId).
 */
final class FhirEndpoints {

    private MapsServer server;

    void register(MapsServer server) {
        this.server = server;
        server.route("GET", "/fhir/metadata", r -> metadata());
        server.route("POST", "/fhir/oauth2/authorize", r -> {
            JsonObject launch = server.data().find("fhir_launches", "launch", r.form("launch"));
            if (!"code".equals(r.form("response_type")) || launch == null
                    || !(server.baseUrl() + "/fhir").equals(r.form("aud")) || r.form("client_id") == null) {
                throw new MapsException(400, "invalid_request");
            }
            String code = "code-" + UUID.randomUUID();
            launch.addProperty("code", code);
            launch.addProperty("redirect_uri", r.form("redirect_uri"));
            return MapsData.field("code", code);
        });
        server.route("POST", "/fhir/oauth2/token", r -> {
            JsonObject launch = server.data().find("fhir_launches", "code", r.form("code"));
            if (!"authorization_code".equals(r.form("grant_type")) || launch == null
                    || !MapsData.same(launch.get("redirect_uri"), r.form("redirect_uri"))) {
                throw new MapsException(400, "invalid_grant");
            }
            launch.remove("code");
            JsonObject token = new JsonObject();
            token.addProperty("access_token", "fhir-" + UUID.randomUUID());
            token.addProperty("token_type", "Bearer");
            token.addProperty("scope", "launch");
            token.add("patient", launch.get("patient"));
            token.add("epicDepartmentId", launch.get("department"));
            return token;
        });
    }

    /** The capability statement's security section with the OAuth endpoints. */
    private JsonObject metadata() {
        JsonArray endpoints = new JsonArray();
        endpoints.add(uri("authorize", server.baseUrl() + "/fhir/oauth2/authorize"));
        endpoints.add(uri("token", server.baseUrl() + "/fhir/oauth2/token"));
        JsonObject oauth = new JsonObject();
        oauth.addProperty("url", "http://fhir-registry.smarthealthit.org/StructureDefinition/oauth-uris");
        oauth.add("extension", endpoints);
        JsonArray extensions = new JsonArray();
        extensions.add(oauth);
        JsonObject security = new JsonObject();
        security.add("extension", extensions);
        JsonObject rest = new JsonObject();
        rest.addProperty("mode", "server");
        rest.add("security", security);
        JsonArray rests = new JsonArray();
        rests.add(rest);
        JsonObject statement = new JsonObject();
        statement.addProperty("resourceType", "CapabilityStatement");
        statement.addProperty("fhirVersion", "4.0.1");
        statement.add("rest", rests);
        return statement;
    }

    private static JsonObject uri(String name, String value) {
        JsonObject extension = new JsonObject();
        extension.addProperty("url", name);
        extension.addProperty("valueUri", value);
        return extension;
    }
}
