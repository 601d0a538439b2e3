package portalserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Portal stand-in: the patient's goals and care team (the 2016 XML services ClinicalInfo/GetGoals
 * and ClinicalInfo/GetProviders, for the patient of the X-Epic-PatientIndex header). Over the
 * "recordsMisc" section of the data file, by the patient's account ID. Every service needs a
 * signed-in session.
 */
final class RecordsMiscEndpoints implements PortalFeature {

    @Override
    public void register(PortalServer server) {
        // The goals of the condition the request names (all goals when it names none).
        server.route("POST", PortalServer.API + "_2016/ClinicalInfo/GetGoals", request -> {
            String condition = requestValue(request, "GetGoalsRequest", "ConditionID");
            JsonObject record = record(server, request, "goals");
            StringBuilder xml = new StringBuilder("<GetGoalsResponse>");
            xml.append(PortalRecordsEndpoints.element("IsSharingNotesEnabled", String.valueOf(record.has("IsSharingNotesEnabled")
                    && record.get("IsSharingNotesEnabled").getAsBoolean())));
            xml.append("<Goals>");
            for (JsonElement element : array(record, "Goals")) {
                JsonObject goal = element.getAsJsonObject();
                if (!condition.isEmpty() && !condition.equals(text(goal, "ConditionID"))) {
                    continue;
                }
                xml.append("<Goal>").append(fields(goal, "GoalID", "GoalType", "Title", "ComplianceType"));
                xml.append("<TitleInfo>").append(fields(goal.getAsJsonObject("TitleInfo"), "Pattern", "Item", "Target1", "Target2")).append("</TitleInfo>");
                xml.append("<Readings>");
                for (JsonElement reading : array(goal, "Readings")) {
                    xml.append("<Reading>").append(fields(reading.getAsJsonObject(), "Value", "NumericValue", "DateISO", "ComplianceClass")).append("</Reading>");
                }
                xml.append("</Readings>").append(strings("Notes", array(goal, "Notes"))).append("</Goal>");
            }
            return PortalResponse.xml(xml.append("</Goals></GetGoalsResponse>").toString());
        });

        // The care team; providers of other organizations only when the request asks for them.
        server.route("POST", PortalServer.API + "_2016/ClinicalInfo/GetProviders", request -> {
            boolean showExternal = Boolean.parseBoolean(requestValue(request, "GetProvidersRequest", "showExternal"));
            JsonObject record = record(server, request, "careTeam");
            StringBuilder xml = new StringBuilder("<GetProvidersResponse><Providers>");
            for (JsonElement element : array(record, "Providers")) {
                JsonObject provider = element.getAsJsonObject();
                if (showExternal || !(provider.has("External") && provider.get("External").getAsBoolean())) {
                    xml.append("<Provider>").append(fields(provider, "ID", "Name", "IsPCP", "PCPType", "CanMessage")).append("</Provider>");
                }
            }
            xml.append("</Providers>").append(strings("StatusMessages", array(record, "StatusMessages")));
            return PortalResponse.xml(xml.append("</GetProvidersResponse>").toString());
        });
    }

    /** The text of the request's element (in the request root element), "" when it is empty or absent. */
    private static String requestValue(PortalRequest request, String root, String name) {
        if (request.body == null || !request.body.contains(root)) {
            throw new PortalException(400);
        }
        Matcher matcher = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(request.body);
        return matcher.find() ? matcher.group(1).trim() : "";
    }

    /** The patient's record of the kind (goals, careTeam), empty when the data holds none. */
    private static JsonObject record(PortalServer server, PortalRequest request, String kind) {
        String patient = PortalRecordsEndpoints.patientId(request, request.header("X-Epic-PatientIndex"));
        JsonElement records = server.data().section("recordsMisc").getAsJsonObject().get(kind);
        JsonElement record = records == null ? null : records.getAsJsonObject().get(patient);
        return record == null ? new JsonObject() : record.getAsJsonObject();
    }

    private static JsonArray array(JsonObject object, String name) {
        return object != null && object.has(name) ? object.getAsJsonArray(name) : new JsonArray();
    }

    private static String text(JsonObject object, String name) {
        return object.has(name) ? object.get(name).getAsString() : "";
    }

    private static String fields(JsonObject object, String... names) {
        StringBuilder xml = new StringBuilder();
        for (String name : names) {
            if (object != null && object.has(name)) {
                xml.append(PortalRecordsEndpoints.element(name, object.get(name).getAsString()));
            }
        }
        return xml.toString();
    }

    private static String strings(String list, JsonArray values) {
        StringBuilder xml = new StringBuilder("<" + list + ">");
        for (JsonElement value : values) {
            xml.append(PortalRecordsEndpoints.element("string", value.getAsString()));
        }
        return xml.append("</").append(list).append(">").toString();
    }
}
