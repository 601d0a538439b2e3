package portalserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Portal stand-in: Track My Health, the 2014 Flowsheets XML services for the patient of the
 * X-Epic-PatientIndex header (signed-in session): GetFlowsheets (the patient's flowsheets with their
 * rows), GetFlowsheet (one, by EpisodeID), GetReadings (an episode's readings taken From..To, oldest
 * first) and AddReadings (new readings, edits of a reading named by its original instant and line,
 * and removals: a nil value). Over the "trackMyHealth" section of the data file: flowsheets by
 * account ID, readings by episode ID (a reading given as DaysAgo + Time is dated from today).
 */
final class TrackMyHealthEndpoints implements PortalFeature {
    private static final String FLOWSHEETS = PortalServer.API + "_2014/Flowsheets/";
    private static final Pattern NEW_READING = Pattern.compile("<NewFlowsheetReading>(.*?)</NewFlowsheetReading>", Pattern.DOTALL);
    private static final Pattern VALUE = Pattern.compile("<(?:NumericValue|StringValue|Value)(\\s[^>]*)?>([^<]*)<");

    @Override
    public void register(PortalServer server) {
        server.route("POST", FLOWSHEETS + "GetFlowsheets", request -> {
            StringBuilder xml = new StringBuilder("<GetFlowsheetsResponse><Flowsheets>");
            for (JsonElement flowsheet : flowsheets(server, request)) {
                xml.append(flowsheetXml(flowsheet.getAsJsonObject()));
            }
            return PortalResponse.xml(xml.append("</Flowsheets></GetFlowsheetsResponse>").toString());
        });
        server.route("POST", FLOWSHEETS + "GetFlowsheet", request -> PortalResponse.xml("<GetFlowsheetResponse>"
                + flowsheetXml(episode(server, request, element(request.body, "EpisodeID"))) + "</GetFlowsheetResponse>"));
        server.route("POST", FLOWSHEETS + "GetReadings", request -> {
            JsonObject flowsheet = episode(server, request, element(request.body, "EpisodeID"));
            String episodeId = flowsheet.get("EpisodeID").getAsString();
            String from = element(request.body, "From");
            String to = element(request.body, "To");
            List<JsonObject> found = new ArrayList<>();
            synchronized (section(server)) {
                for (JsonElement element : readings(server, episodeId)) {
                    JsonObject reading = element.getAsJsonObject();
                    String taken = instant(reading);
                    if ((from == null || taken.compareTo(from) >= 0) && (to == null || taken.compareTo(to) <= 0)) {
                        found.add(reading);
                    }
                }
            }
            found.sort((a, b) -> instant(a).compareTo(instant(b)));
            StringBuilder xml = new StringBuilder("<GetReadingsResponse><Readings>");
            for (JsonObject reading : found) {
                JsonObject row = row(flowsheet, reading.get("RowID").getAsString());
                xml.append("<FlowsheetReading>").append(PortalRecordsEndpoints.element("RowID", reading.get("RowID").getAsString()))
                        .append(PortalRecordsEndpoints.element("ValueType", row.get("ValueType").getAsString()))
                        .append(row.has("RowCode") ? PortalRecordsEndpoints.element("RowCode", row.get("RowCode").getAsString()) : "")
                        .append(PortalRecordsEndpoints.element("Value", reading.get("Value").getAsString()))
                        .append(PortalRecordsEndpoints.element("InstantTaken", instant(reading)))
                        .append(PortalRecordsEndpoints.element("Line", reading.get("Line").getAsString()))
                        .append("</FlowsheetReading>");
            }
            return PortalResponse.xml(xml.append("</Readings><HasMore>false</HasMore></GetReadingsResponse>").toString());
        });
        server.route("POST", FLOWSHEETS + "AddReadings", request -> {
            JsonObject flowsheet = episode(server, request, element(request.body, "EpisodeID"));
            if (!flowsheet.get("IsActive").getAsBoolean()) {
                return PortalResponse.xml("<AddReadingsResponse><Status>Inactive</Status></AddReadingsResponse>");
            }
            synchronized (section(server)) {
                JsonArray readings = readings(server, flowsheet.get("EpisodeID").getAsString());
                Matcher block = NEW_READING.matcher(request.body);
                while (block.find()) {
                    save(flowsheet, readings, block.group(1));
                }
            }
            return PortalResponse.xml("<AddReadingsResponse><Status>Success</Status></AddReadingsResponse>");
        });
    }

    /** Stores one reading of the request: an edit replaces (or, with a nil value, removes) the reading it names. */
    private static void save(JsonObject flowsheet, JsonArray readings, String xml) {
        String rowId = element(xml, "RowID");
        String taken = element(xml, "InstantTaken");
        Matcher value = VALUE.matcher(xml);
        if (row(flowsheet, rowId) == null || taken == null || !value.find()) {
            throw new PortalException(400);
        }
        boolean nil = value.group(1) != null && value.group(1).contains("nil=\"true\"");
        String original = element(xml, "OriginalInstantTaken");
        String line = element(xml, "Line");
        int nextLine = 1;
        for (int i = readings.size() - 1; i >= 0; i--) {
            JsonObject reading = readings.get(i).getAsJsonObject();
            if (!reading.get("RowID").getAsString().equals(rowId)) {
                continue;
            }
            if (original != null && line != null && instant(reading).equals(original) && reading.get("Line").getAsString().equals(line)) {
                readings.remove(i);
            } else if (instant(reading).equals(taken)) {
                nextLine = Math.max(nextLine, reading.get("Line").getAsInt() + 1);
            }
        }
        if (!nil) {
            JsonObject reading = new JsonObject();
            reading.addProperty("RowID", rowId);
            reading.addProperty("Value", value.group(2));
            reading.addProperty("InstantTaken", taken);
            reading.addProperty("Line", nextLine);
            readings.add(reading);
        }
    }

    /** The flowsheet's row of that id, or null. */
    private static JsonObject row(JsonObject flowsheet, String rowId) {
        for (JsonElement row : flowsheet.getAsJsonArray("Rows")) {
            if (row.getAsJsonObject().get("RowID").getAsString().equals(rowId)) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    private static String flowsheetXml(JsonObject flowsheet) {
        StringBuilder xml = new StringBuilder("<Flowsheet>");
        for (String field : new String[]{"EpisodeID", "Name", "IsActive", "IsDateOnly", "Instructions"}) {
            if (flowsheet.has(field)) {
                xml.append(PortalRecordsEndpoints.element(field, flowsheet.get(field).getAsString()));
            }
        }
        xml.append("<Rows>");
        for (JsonElement element : flowsheet.getAsJsonArray("Rows")) {
            xml.append("<FlowsheetRow>");
            for (java.util.Map.Entry<String, JsonElement> field : element.getAsJsonObject().entrySet()) {
                xml.append(PortalRecordsEndpoints.element(field.getKey(), field.getValue().getAsString()));
            }
            xml.append("</FlowsheetRow>");
        }
        return xml.append("</Rows></Flowsheet>").toString();
    }

    /** The patient's flowsheet of that episode; another patient's episode is not found. */
    private static JsonObject episode(PortalServer server, PortalRequest request, String episodeId) {
        for (JsonElement flowsheet : flowsheets(server, request)) {
            if (flowsheet.getAsJsonObject().get("EpisodeID").getAsString().equals(episodeId)) {
                return flowsheet.getAsJsonObject();
            }
        }
        throw new PortalException(404);
    }

    private static JsonArray flowsheets(PortalServer server, PortalRequest request) {
        String patientId = PortalRecordsEndpoints.patientId(request, request.header("X-Epic-PatientIndex"));
        JsonObject byAccount = section(server).getAsJsonObject("flowsheets");
        return byAccount.has(patientId) ? byAccount.getAsJsonArray(patientId) : new JsonArray();
    }

    private static JsonArray readings(PortalServer server, String episodeId) {
        JsonObject byEpisode = section(server).getAsJsonObject("readings");
        if (!byEpisode.has(episodeId)) {
            byEpisode.add(episodeId, new JsonArray());
        }
        return byEpisode.getAsJsonArray(episodeId);
    }

    /** When the reading was taken, as the services write it (yyyy-MM-ddTHH:mm:ss). */
    private static String instant(JsonObject reading) {
        if (reading.has("InstantTaken")) {
            return reading.get("InstantTaken").getAsString();
        }
        return LocalDate.now().minusDays(reading.get("DaysAgo").getAsLong()) + "T" + reading.get("Time").getAsString();
    }

    private static JsonObject section(PortalServer server) {
        return server.data().section("trackMyHealth").getAsJsonObject();
    }

    /** The text of the first element of that name in the XML, or null. */
    private static String element(String xml, String name) {
        Matcher matcher = Pattern.compile("<(?:\\w+:)?" + name + ">([^<]*)</").matcher(xml);
        return matcher.find() ? matcher.group(1) : null;
    }
}
