package portalserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Portal stand-in: the patient's records. The health summary lists (the 2016 XML services
 * HealthSummary/GetAllergies and GetHealthIssues, for the patient of the X-Epic-PatientIndex
 * header), the patient's own notes (_2023/{patient}/getPersonalNotes and savePersonalNotes, JSON),
 * the immunizations web page (/ORG/web/immunizations, in the web session) and how the refresh of
 * the linked organizations' data stands (_2016/Community/GetRefreshStatus).
 * Over the "portalRecords" section of the data file, by the patient's account ID. A patient index
 * is 0 (or -1) for the account's own record and 1 onwards for the patients it acts for. Every
 * service needs a signed-in session.
 */
final class PortalRecordsEndpoints implements PortalFeature {

    @Override
    public void register(PortalServer server) {
        server.route("POST", PortalServer.API + "_2016/HealthSummary/GetAllergies", request -> healthSummaryList(server, request, "Allergies", "Allergy"));
        server.route("POST", PortalServer.API + "_2016/HealthSummary/GetHealthIssues", request -> healthSummaryList(server, request, "HealthIssues", "HealthIssue"));

        server.route("POST", PortalServer.API + "_2023/{patient}/getPersonalNotes", request -> {
            JsonObject notes = patientRecord(server, "personalNotes", patientId(request, request.pathParam("patient")));
            JsonElement note = notes.get(request.param("NoteType"));
            JsonObject answer = new JsonObject();
            if (note != null) {
                JsonObject info = new JsonObject();
                info.addProperty("NoteType", request.param("NoteType"));
                info.add("NoteText", note);
                answer.add("PersonalNotesInfo", info);
            }
            return PortalResponse.json(answer);
        });

        server.route("POST", PortalServer.API + "_2023/{patient}/savePersonalNotes", request -> {
            JsonObject notes = patientRecord(server, "personalNotes", patientId(request, request.pathParam("patient")));
            JsonElement info = request.json().get("PersonalNotesInfo");
            if (info == null || !info.isJsonObject() || !info.getAsJsonObject().has("NoteType")) {
                throw new PortalException(400);
            }
            notes.add(info.getAsJsonObject().get("NoteType").getAsString(), info.getAsJsonObject().get("NoteText"));
            JsonObject answer = new JsonObject();
            answer.addProperty("Success", true);
            return PortalResponse.json(answer);
        });

        // The immunizations page (web mode "immunizations") of the web session's account.
        server.route("GET", PortalServer.WEB + "/immunizations", request -> {
            PortalData.Session session = server.data().webSession(request.cookie(SessionEndpoints.WEB_COOKIE));
            if (session == null) {
                return PortalResponse.redirect(server.webUrl(request.orgId()) + "/Authentication/Login");
            }
            JsonObject record = patientRecord(server, "healthSummary", session.account.user.get("AccountID").getAsString());
            StringBuilder html = new StringBuilder("<html><head><title>Immunizations</title></head><body><ul>");
            for (JsonElement element : record.has("Immunizations") ? record.getAsJsonArray("Immunizations") : new JsonArray()) {
                JsonObject entry = element.getAsJsonObject();
                html.append("<li>").append(OrganizationEndpoints.escape(entry.get("Name").getAsString())).append(", ")
                        .append(entry.get("Date").getAsString()).append("</li>");
            }
            return PortalResponse.html(html.append("</ul></body></html>").toString());
        });

        server.route("POST", PortalServer.API + "_2016/Community/GetRefreshStatus", request -> {
            JsonObject status = patientRecord(server, "communityRefresh", patientId(request, request.header("X-Epic-PatientIndex")));
            StringBuilder xml = new StringBuilder("<GetRefreshStatusResponse>");
            for (Map.Entry<String, JsonElement> entry : status.entrySet()) {
                xml.append(element(entry.getKey(), entry.getValue().getAsString()));
            }
            return PortalResponse.xml(xml.append("</GetRefreshStatusResponse>").toString());
        });
    }

    /**
     * A health summary list as XML: the entries (with their status, reactions and source
     * organizations), the organizations whose entries could not be read and whether the refresh
     * banner shows.
     */
    private static PortalResponse healthSummaryList(PortalServer server, PortalRequest request, String list, String item) {
        if (!request.body.contains("Request")) {
            throw new PortalException(400);
        }
        JsonObject record = patientRecord(server, "healthSummary", patientId(request, request.header("X-Epic-PatientIndex")));
        String response = "Get" + list + "Response";
        StringBuilder xml = new StringBuilder("<" + response + ">");
        xml.append(element("IsBannerEnabled", String.valueOf(record.has("IsBannerEnabled") && record.get("IsBannerEnabled").getAsBoolean())));
        xml.append("<").append(list).append(">");
        JsonArray entries = record.has(list) ? record.getAsJsonArray(list) : new JsonArray();
        for (JsonElement element : entries) {
            JsonObject entry = element.getAsJsonObject();
            xml.append("<").append(item).append(">").append(element("ID", entry.get("ID").getAsString()))
                    .append(element("Name", entry.get("Name").getAsString()))
                    .append(element("Status", entry.has("Status") ? entry.get("Status").getAsString() : "Reconciled"));
            if (entry.has("Reactions")) {
                xml.append("<Reactions>");
                for (JsonElement reaction : entry.getAsJsonArray("Reactions")) {
                    xml.append(element("string", reaction.getAsString()));
                }
                xml.append("</Reactions>");
            }
            xml.append("<Organizations>").append(organizations(entry.get("Organizations"), "OrganizationInfo")).append("</Organizations>");
            xml.append("</").append(item).append(">");
        }
        xml.append("</").append(list).append(">");
        xml.append("<ErrorOrganizations>").append(organizations(record.get("ErrorOrganizations"), "ErrorOrganization")).append("</ErrorOrganizations>");
        return PortalResponse.xml(xml.append("</").append(response).append(">").toString());
    }

    private static String organizations(JsonElement organizations, String tag) {
        StringBuilder xml = new StringBuilder();
        if (organizations != null) {
            for (JsonElement element : organizations.getAsJsonArray()) {
                JsonObject organization = element.getAsJsonObject();
                xml.append("<").append(tag).append(">").append(element("OrganizationID", organization.get("OrganizationID").getAsString()))
                        .append(element("OrganizationName", organization.get("OrganizationName").getAsString()))
                        .append(element("IsExternal", "true")).append("</").append(tag).append(">");
            }
        }
        return xml.toString();
    }

    static String element(String name, String value) {
        return "<" + name + ">" + OrganizationEndpoints.escape(value) + "</" + name + ">";
    }

    /** The account ID of the patient index (path or header), of the signed-in account's patients. */
    static String patientId(PortalRequest request, String index) {
        PortalData.Account account = request.session().account;
        List<String> ids = new ArrayList<>();
        ids.add(account.user.get("AccountID").getAsString());
        for (JsonElement subject : account.proxySubjects) {
            ids.add(subject.getAsJsonObject().get("AccountID").getAsString());
        }
        int position;
        try {
            position = index == null ? 0 : Math.max(0, Integer.parseInt(index));
        } catch (NumberFormatException e) {
            throw new PortalException(400);
        }
        if (position >= ids.size()) {
            throw new PortalException(404);
        }
        return ids.get(position);
    }

    /** The patient's record of the kind, made empty on first use (changes last until the next reset). */
    static JsonObject patientRecord(PortalServer server, String kind, String personId) {
        JsonObject section = server.data().section("portalRecords").getAsJsonObject();
        if (!section.has(kind)) {
            section.add(kind, new JsonObject());
        }
        JsonObject records = section.getAsJsonObject(kind);
        if (!records.has(personId)) {
            records.add(personId, new JsonObject());
        }
        return records.getAsJsonObject(personId);
    }
}
