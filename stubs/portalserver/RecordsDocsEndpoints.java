package portalserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;

/**
 * Portal stand-in: the patient's documents and hospital billing. Documents of the record
 * (_2019/{patient}/Document/getDocument), scanned test-result documents
 * (_2022/{patient}/TestResults/getBlobScan), billing documents (_2023/{patient}/Billing/GetBillingDocument)
 * and the blob service they point to by ticket (_2023[/{patient}]/Utilities/getBlobResource); the
 * patient's paperless billing (2012 XML services Billing/GetPaperlessSignupSettings and
 * UpdatePaperlessStatus: signing up needs a contact, and a 10-digit phone when texts are asked for);
 * the insurance coverages and their ID cards (_2019/{patient}/Insurance/GetCoverages, GetCoverageIdCard).
 * Over the "recordsDocs" section of the data file, by the patient's account ID. A PDF is made on
 * request (titled with the document's name), a TIFF is a one-pixel image made here; a document
 * asked for with a ticket comes through the blob service unless it is marked Inline. Every
 * service needs a signed-in session.
 */
final class RecordsDocsEndpoints implements PortalFeature {

    @Override
    public void register(PortalServer server) {
        server.route("POST", PortalServer.API + "_2019/{patient}/Document/getDocument", request -> {
            JsonObject document = find(server, request, "documents", "DcsId", request.param("DcsId"));
            JsonObject attachment = new JsonObject();
            attachment.addProperty("DcsId", document.get("DcsId").getAsString());
            attachment.addProperty("FileName", document.get("FileName").getAsString());
            attachment.addProperty("Extension", document.get("Extension").getAsString());
            content(attachment, document, "Data", request);
            JsonObject answer = new JsonObject();
            answer.add("Attachment", attachment);
            return PortalResponse.json(answer);
        });
        server.route("POST", PortalServer.API + "_2022/{patient}/TestResults/getBlobScan", request -> {
            JsonObject scan = find(server, request, "blobScans", "BlobKey", request.param("BlobKey"));
            if (!scan.get("OrderID").getAsString().equals(request.param("OrderID"))) {
                throw new PortalException(404);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("DocumentType", scan.get("Extension").getAsString());
            content(answer, scan, "Data", request);
            return PortalResponse.json(answer);
        });
        server.route("POST", PortalServer.API + "_2023/{patient}/Billing/GetBillingDocument", request -> {
            JsonObject document = find(server, request, "billingDocuments", "DocumentID", request.param("DocumentID"));
            if (!document.get("EarID").getAsString().equals(request.param("EarID"))) {
                throw new PortalException(404);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("Format", document.get("Extension").getAsString());
            answer.addProperty("DecryptedDocId", document.get("DecryptedDocId").getAsString());
            if (document.has("Inline") && document.get("Inline").getAsBoolean()) {
                answer.addProperty("Data", Base64.getEncoder().encodeToString(bytes(document)));
            } else {
                answer.addProperty("FileKey", ticket(document));
            }
            return PortalResponse.json(answer);
        });
        server.route("POST", PortalServer.API + "_2012/Billing/GetPaperlessSignupSettings", request -> {
            JsonObject paperless = paperless(server, request);
            StringBuilder xml = new StringBuilder("<GetPaperlessSignupSettingsResponse>");
            for (java.util.Map.Entry<String, JsonElement> field : paperless.entrySet()) {
                xml.append(element(field.getKey(), field.getValue().getAsString()));
            }
            return PortalResponse.xml(xml.append("</GetPaperlessSignupSettingsResponse>").toString());
        });
        server.route("POST", PortalServer.API + "_2012/Billing/UpdatePaperlessStatus", request -> {
            JsonObject paperless = paperless(server, request);
            String email = text(request.body, "PatientEmail");
            String phone = text(request.body, "PatientPhone").replaceAll("[^0-9]", "");
            int result = 1;
            if ("2".equals(text(request.body, "NewStatus"))) {
                paperless.addProperty("Status", "2");
            } else if (!"1".equals(text(request.body, "NewStatus"))) {
                throw new PortalException(400);
            } else if ("true".equals(text(request.body, "SignUpForSmsTickler")) && phone.length() != 10) {
                result = 2;
            } else if (email.isEmpty() && phone.isEmpty()) {
                result = 3;
            } else {
                paperless.addProperty("Status", "1");
                paperless.addProperty("Email", email);
                paperless.addProperty("PhoneNumber", phone);
            }
            return PortalResponse.xml("<UpdatePaperlessStatusResponse>" + element("Result", String.valueOf(result))
                    + element("Status", paperless.get("Status").getAsString()) + "</UpdatePaperlessStatusResponse>");
        });
        server.route("POST", PortalServer.API + "_2019/{patient}/Insurance/GetCoverages", request -> {
            JsonObject answer = new JsonObject();
            com.google.gson.JsonArray coverages = new com.google.gson.JsonArray();
            JsonElement mine = server.data().section("recordsDocs").getAsJsonObject().getAsJsonObject("coverages")
                    .get(PortalRecordsEndpoints.patientId(request, request.pathParam("patient")));
            for (JsonElement coverage : mine == null ? new com.google.gson.JsonArray() : mine.getAsJsonArray()) {
                JsonObject item = coverage.getAsJsonObject().deepCopy();
                item.remove("IdCard");
                coverages.add(item);
            }
            answer.add("Coverages", coverages);
            return PortalResponse.json(answer);
        });
        server.route("POST", PortalServer.API + "_2019/{patient}/Insurance/GetCoverageIdCard", request -> {
            JsonObject coverage = find(server, request, "coverages", "ID", request.param("CoverageID"));
            JsonObject answer = new JsonObject();
            answer.addProperty("HtmlContent", coverage.has("IdCard") ? coverage.get("IdCard").getAsString() : "");
            return PortalResponse.json(answer);
        });
        PortalServer.Handler blob = request -> {
            String ticket = request.param("BlobResourceTicket");
            JsonObject mine = server.data().section("recordsDocs").getAsJsonObject();
            for (String kind : new String[]{"documents", "blobScans", "billingDocuments"}) {
                JsonElement byPatient = mine.getAsJsonObject(kind).get(request.session().account.user.get("AccountID").getAsString());
                for (JsonElement element : byPatient == null ? new com.google.gson.JsonArray() : byPatient.getAsJsonArray()) {
                    if (ticket(element.getAsJsonObject()).equals(ticket)) {
                        return PortalResponse.html(new String(bytes(element.getAsJsonObject()), java.nio.charset.StandardCharsets.ISO_8859_1))
                                .header("Content-Type", "application/octet-stream");
                    }
                }
            }
            throw new PortalException(404);
        };
        server.route("POST", PortalServer.API + "_2023/{patient}/Utilities/getBlobResource", blob);
        server.route("POST", PortalServer.API + "_2023/Utilities/getBlobResource", blob);
    }

    /** The paperless billing of the patient of the X-Epic-PatientIndex header (changes last until the next reset). */
    private static JsonObject paperless(PortalServer server, PortalRequest request) {
        String patient = PortalRecordsEndpoints.patientId(request, request.header("X-Epic-PatientIndex"));
        JsonObject paperless = server.data().section("recordsDocs").getAsJsonObject().getAsJsonObject("paperless");
        if (!paperless.has(patient)) {
            throw new PortalException(404);
        }
        return paperless.getAsJsonObject(patient);
    }

    /** The text of the request's element of the name, "" without one. */
    private static String text(String xml, String name) {
        java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
        return matcher.find() ? matcher.group(1).trim() : "";
    }

    private static String element(String name, String value) {
        return "<" + name + ">" + OrganizationEndpoints.escape(value) + "</" + name + ">";
    }

    /** The patient's entry of the kind whose key field has the value; 404 when there is none. */
    private static JsonObject find(PortalServer server, PortalRequest request, String kind, String key, String value) {
        String patient = PortalRecordsEndpoints.patientId(request, request.pathParam("patient"));
        JsonElement entries = server.data().section("recordsDocs").getAsJsonObject().getAsJsonObject(kind).get(patient);
        if (entries != null) {
            for (JsonElement entry : entries.getAsJsonArray()) {
                if (entry.getAsJsonObject().get(key).getAsString().equals(value)) {
                    return entry.getAsJsonObject();
                }
            }
        }
        throw new PortalException(404);
    }

    /** The content inline (Base64), or the blob ticket when the app asks for one and it is not Inline. */
    private static void content(JsonObject answer, JsonObject entry, String field, PortalRequest request) {
        boolean inline = entry.has("Inline") && entry.get("Inline").getAsBoolean();
        if (!inline && "true".equals(request.param("UseBlobResourceTicket"))) {
            answer.addProperty("BlobResourceTicket", ticket(entry));
        } else {
            answer.addProperty(field, Base64.getEncoder().encodeToString(bytes(entry)));
        }
    }

    private static String ticket(JsonObject entry) {
        return "blob-" + entry.get("FileName").getAsString().replace(' ', '-');
    }

    /** The file: a one-page PDF titled with its name, or a one-pixel TIFF. */
    private static byte[] bytes(JsonObject entry) {
        String extension = entry.get("Extension").getAsString();
        if (extension.equalsIgnoreCase("pdf")) {
            return BrandingEndpoints.pdf(entry.get("FileName").getAsString()).getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
        }
        // little-endian TIFF: header, then one IFD of 8 entries (width, height, bits, compression,
        // photometric, strip offset, rows per strip, strip byte count), then the one black pixel
        return new byte[]{'I', 'I', 42, 0, 8, 0, 0, 0, 8, 0,
                0, 1, 3, 0, 1, 0, 0, 0, 1, 0, 0, 0,
                1, 1, 3, 0, 1, 0, 0, 0, 1, 0, 0, 0,
                2, 1, 3, 0, 1, 0, 0, 0, 8, 0, 0, 0,
                3, 1, 3, 0, 1, 0, 0, 0, 1, 0, 0, 0,
                6, 1, 3, 0, 1, 0, 0, 0, 1, 0, 0, 0,
                17, 1, 4, 0, 1, 0, 0, 0, 110, 0, 0, 0,
                22, 1, 3, 0, 1, 0, 0, 0, 1, 0, 0, 0,
                23, 1, 4, 0, 1, 0, 0, 0, 1, 0, 0, 0,
                0, 0, 0, 0, 0};
    }
}
