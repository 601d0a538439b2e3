package portalserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Portal stand-in: the patient's goals and care team (the 2016 XML services ClinicalInfo/GetGoals
 * and ClinicalInfo/GetProviders) and messages (Messages/GetMessage, CheckMessageReply, SendReply,
 * DeleteMessage), for the patient of the X-Epic-PatientIndex header. Over the "recordsMisc" section
 * of the data file, by the patient's account ID: an opened inbox message becomes read, a reply
 * sent joins the sent folder, a deleted message moves to the deleted folder. Every service needs a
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

        registerMessages(server);
    }

    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");

    private static void registerMessages(PortalServer server) {
        // The message of the folder, by its ID (or the encrypted ID a link carries); reading an
        // inbox message marks it read (the answer still tells whether it was read before).
        server.route("POST", PortalServer.API + "_2016/Messages/GetMessage", request -> {
            synchronized (server.data()) {
                boolean encrypted = Boolean.parseBoolean(requestValue(request, "GetMessageRequest", "IsEncrypted"));
                JsonObject message = message(server, request, requestValue(request, "GetMessageRequest", "Folder"),
                        requestValue(request, "GetMessageRequest", "MessageID"), encrypted);
                String xml = "<GetMessageResponse>" + messageXml(message) + "</GetMessageResponse>";
                message.addProperty("IsRead", true);
                return PortalResponse.xml(xml);
            }
        });

        // Whether the patient may still answer the inbox message.
        server.route("POST", PortalServer.API + "_2016/Messages/CheckMessageReply", request -> {
            synchronized (server.data()) {
                JsonObject message = message(server, request, "INBOX", requestValue(request, "CheckMessageReplyRequest", "MessageID"), false);
                return PortalResponse.xml("<CheckMessageReplyResponse>" + PortalRecordsEndpoints.element("CanReply", String.valueOf(canReply(message)))
                        + PortalRecordsEndpoints.element("ReplyID", text(message, "MessageID")) + "</CheckMessageReplyResponse>");
            }
        });

        // A reply to an inbox message the patient may answer joins the sent folder.
        server.route("POST", PortalServer.API + "_2016/Messages/SendReply", request -> {
            synchronized (server.data()) {
                JsonObject original = message(server, request, "INBOX", requestValue(request, "SendReplyRequest", "OriginalMessageID"), false);
                if (!canReply(original)) {
                    return PortalResponse.xml("<SendReplyResponse><Sent>false</Sent></SendReplyResponse>");
                }
                JsonArray sent = folder(server, request, "SENT");
                JsonObject reply = new JsonObject();
                reply.addProperty("MessageID", "S" + (sent.size() + 1) + "-" + text(original, "MessageID"));
                reply.addProperty("OriginalMessageID", text(original, "MessageID"));
                reply.addProperty("Subject", "RE: " + requestValue(request, "SendReplyRequest", "Subject"));
                reply.addProperty("Body", requestValue(request, "SendReplyRequest", "Body"));
                reply.addProperty("From", request.session().account.user.get("Name").getAsString());
                reply.addProperty("ProviderID", requestValue(request, "SendReplyRequest", "Recipients"));
                reply.addProperty("Date", ISO.format(OffsetDateTime.now()));
                reply.addProperty("IsRead", true);
                sent.add(reply);
                return PortalResponse.xml("<SendReplyResponse><Sent>true</Sent>"
                        + PortalRecordsEndpoints.element("MessageID", text(reply, "MessageID")) + "</SendReplyResponse>");
            }
        });

        // The message leaves its folder for the deleted folder, under a new ID.
        server.route("POST", PortalServer.API + "_2016/Messages/DeleteMessage", request -> {
            synchronized (server.data()) {
                String folder = requestValue(request, "DeleteMessageRequest", "Folder");
                JsonObject message = message(server, request, folder, requestValue(request, "DeleteMessageRequest", "MessageID"), false);
                folder(server, request, folder).remove(message);
                JsonObject deleted = message.deepCopy();
                deleted.addProperty("MessageID", "D-" + text(message, "MessageID"));
                folder(server, request, "DELETED").add(deleted);
                return PortalResponse.xml("<DeleteMessageResponse>" + PortalRecordsEndpoints.element("NewMessageID", text(deleted, "MessageID"))
                        + "</DeleteMessageResponse>");
            }
        });
    }

    /** A message the patient may answer: one the clinic allows replies to. */
    private static boolean canReply(JsonObject message) {
        return message.has("CanReply") && message.get("CanReply").getAsBoolean();
    }

    /** The patient's folder (INBOX, SENT, DELETED), created empty when the data holds none. */
    private static JsonArray folder(PortalServer server, PortalRequest request, String name) {
        JsonObject messages = server.data().section("recordsMisc").getAsJsonObject().getAsJsonObject("messages");
        String patient = PortalRecordsEndpoints.patientId(request, request.header("X-Epic-PatientIndex"));
        if (!messages.has(patient)) {
            messages.add(patient, new JsonObject());
        }
        JsonObject folders = messages.getAsJsonObject(patient);
        if (!folders.has(name)) {
            folders.add(name, new JsonArray());
        }
        return folders.getAsJsonArray(name);
    }

    /** The folder's message with the ID (or encrypted ID); 404 when there is none. */
    private static JsonObject message(PortalServer server, PortalRequest request, String folder, String id, boolean encrypted) {
        for (JsonElement element : folder(server, request, folder)) {
            if (id.equals(text(element.getAsJsonObject(), encrypted ? "EncryptedID" : "MessageID"))) {
                return element.getAsJsonObject();
            }
        }
        throw new PortalException(404);
    }

    private static String messageXml(JsonObject message) {
        StringBuilder xml = new StringBuilder("<Message>");
        xml.append(fields(message, "MessageID", "Subject", "Body", "From", "ProviderID", "Date", "IsRead", "CanReply", "NoReplyReason",
                "NoReplyReasonText", "AllowsAttachments", "OriginalMessageType"));
        xml.append(strings("Viewers", array(message, "Viewers"))).append("<Tasks>");
        for (JsonElement task : array(message, "Tasks")) {
            xml.append("<MessageTask>").append(fields(task.getAsJsonObject(), "TaskID", "TicketID", "Name", "Type", "IsCompleted")).append("</MessageTask>");
        }
        return xml.append("</Tasks></Message>").toString();
    }

    /** The text of the request's element (in the request root element), "" when it is empty or absent. */
    private static String requestValue(PortalRequest request, String root, String name) {
        if (request.body == null || !request.body.contains(root)) {
            throw new PortalException(400);
        }
        Matcher matcher = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(request.body);
        return matcher.find() ? matcher.group(1).trim().replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&") : "";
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
