package portalserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Portal stand-in: a patient's appointments, as the 2014 XML web services (_2014/...) answer them:
 * the upcoming and the past ones (GetFutureAppointments, GetPastAppointments), one appointment's
 * details (GetAppointmentDetails, by its Csn), its cancelation (CancelAppointment: gone from the
 * next lists) and a request to cancel it (RequestCancelAppointment: marked CancelRequestSent);
 * the patient's arrival events (_2022/visits/AuditArrivalEvent, JSON: each event's Csn and Type
 * kept on its appointment as ArrivalEvent); each device's arrival setting (_2019/accountSettings/
 * updateDeviceSettings saves it, getDeviceSettings answers it, by DeviceId, under the section's
 * "deviceSettings"); a wait list offer of an earlier slot (RespondToWaitListOffer, by the entry's
 * WaitListEntryId: accepted, the appointment moves to the offered slot and leaves the wait list;
 * declined, the offer is gone and the appointment stays on the wait list; an offer no longer open
 * is answered Failure with where it stands) and leaving the wait list (RemoveFromWaitList); a
 * video visit's provider readiness (GetProviderStatus, from the visit's ProviderReady) and how a
 * partner visit opens (GetVisitLaunchInfo: its page once the join window, 15 minutes before the
 * start, is open; TooEarly with the start time before); the organization's features for the
 * signed-in person (_2019/customfeatures/GetCustomFeatures, JSON, from the section's
 * "customFeatures" by organization).
 * Over the "appointments" section of the data file: each account's appointments, a visit's day
 * given in days from today (or a visit's start in minutes from now) so that upcoming stays upcoming; a visit's copay, eCheck-in
 * steps and questionnaires, a video visit's invited guests, and a group visit's appointments (ComponentAppointments), go with it. The patient is the one the X-Epic-
 * PatientIndex header names among the signed-in account's patients (0: the account itself, then
 * its proxy subjects). Every service needs a signed-in session.
 */
public final class AppointmentEndpoints implements PortalFeature {
    private static final String NS = "urn:Epic-com:MyChartMobile.2014.Services";
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");

    @Override
    public void register(PortalServer server) {
        server.route("POST", PortalServer.API + "_2014/GetFutureAppointments", request ->
                list(server, request, "GetFutureAppointmentsResponse", true));
        server.route("POST", PortalServer.API + "_2014/GetPastAppointments", request ->
                list(server, request, "GetPastAppointmentsResponse", false));
        server.route("POST", PortalServer.API + "_2014/GetAppointmentDetails", request -> {
            JsonObject appointment = find(server, request);
            return PortalResponse.xml("<GetAppointmentDetailsResponse xmlns=\"" + NS + "\">"
                    + appointmentXml(request, appointment) + "</GetAppointmentDetailsResponse>");
        });
        server.route("POST", PortalServer.API + "_2014/CancelAppointment", request -> {
            JsonObject appointment = find(server, request);
            if (!appointment.has("CancelDirectAllowed") || !appointment.get("CancelDirectAllowed").getAsBoolean()
                    || start(appointment).isBefore(ZonedDateTime.now())) {
                throw new PortalException(403);
            }
            appointment.addProperty("IsCanceled", true);
            String comment = element(request.body, "Comment");
            if (comment != null) {
                appointment.addProperty("CancelComment", comment);
            }
            return PortalResponse.xml("<CancelAppointmentResponse xmlns=\"" + NS + "\"><Success>true</Success></CancelAppointmentResponse>");
        });
        server.route("POST", PortalServer.API + "_2014/RequestCancelAppointment", request -> {
            JsonObject appointment = find(server, request);
            if (!appointment.has("CancelRequestAllowed") || !appointment.get("CancelRequestAllowed").getAsBoolean()
                    || start(appointment).isBefore(ZonedDateTime.now())) {
                throw new PortalException(403);
            }
            appointment.addProperty("CancelRequestSent", true);
            String comment = element(request.body, "Comment");
            if (comment != null) {
                appointment.addProperty("CancelComment", comment);
            }
            return PortalResponse.xml("<RequestCancelAppointmentResponse xmlns=\"" + NS + "\"><Success>true</Success></RequestCancelAppointmentResponse>");
        });
        server.route("POST", PortalServer.API + "_2019/accountSettings/updateDeviceSettings", request -> {
            request.session();
            JsonObject settings = new JsonObject();
            settings.addProperty("IsArrivalEnabled", Boolean.parseBoolean(request.param("IsArrivalEnabled")));
            deviceSettings(server).add(request.param("DeviceId"), settings);
            JsonObject answer = new JsonObject();
            answer.addProperty("Success", true);
            return PortalResponse.json(answer);
        });
        server.route("POST", PortalServer.API + "_2019/accountSettings/getDeviceSettings", request -> {
            request.session();
            JsonObject settings = deviceSettings(server).getAsJsonObject(request.param("DeviceId"));
            JsonObject answer = settings == null ? new JsonObject() : settings.deepCopy();
            answer.addProperty("Success", true);
            return PortalResponse.json(answer);
        });
        server.route("POST", PortalServer.API + "_2022/visits/AuditArrivalEvent", request -> {
            JsonArray events = JsonParser.parseString(request.body).getAsJsonObject().getAsJsonArray("ArrivalEvents");
            for (JsonElement event : events) {
                String csn = event.getAsJsonObject().get("Csn").getAsString();
                for (JsonElement element : appointments(server, request)) {
                    if (element.getAsJsonObject().get("Csn").getAsString().equals(csn)) {
                        element.getAsJsonObject().addProperty("ArrivalEvent", event.getAsJsonObject().get("Type").getAsString());
                    }
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("Success", true);
            return PortalResponse.json(answer);
        });
        registerVisitActions(server);
    }

    private void registerVisitActions(PortalServer server) {
        server.route("POST", PortalServer.API + "_2014/RespondToWaitListOffer", request -> {
            JsonObject appointment = findByWaitListEntry(server, request);
            StringBuilder xml = new StringBuilder("<RespondToWaitListOfferResponse xmlns=\"" + NS + "\">");
            JsonObject entry = appointment == null ? null : appointment.getAsJsonObject("WaitListEntry");
            String status = entry == null ? "Expired" : entry.get("Status").getAsString();
            if (!"Active".equals(status)) {
                return PortalResponse.xml(xml.append("<ResponseStatus>Failure</ResponseStatus><OfferStatus>").append(status)
                        .append("</OfferStatus></RespondToWaitListOfferResponse>").toString());
            }
            if (Boolean.parseBoolean(element(request.body, "Accept"))) {
                JsonObject offer = entry.getAsJsonObject("Offer");
                appointment.remove("MinutesFromNow");
                appointment.add("DaysFromNow", offer.get("DaysFromNow"));
                appointment.add("Time", offer.get("Time"));
                appointment.remove("WaitListEntry");
                appointment.addProperty("IsOnWaitList", false);
                xml.append("<ResponseStatus>Success</ResponseStatus><OfferStatus>Accepted</OfferStatus>")
                        .append(appointmentXml(request, appointment));
            } else {
                entry.remove("Offer");
                entry.addProperty("Status", "Declined");
                xml.append("<ResponseStatus>Success</ResponseStatus><OfferStatus>Declined</OfferStatus>");
            }
            return PortalResponse.xml(xml.append("</RespondToWaitListOfferResponse>").toString());
        });
        server.route("POST", PortalServer.API + "_2014/RemoveFromWaitList", request -> {
            JsonObject appointment = findByWaitListEntry(server, request);
            if (appointment == null) {
                throw new PortalException(404);
            }
            appointment.remove("WaitListEntry");
            appointment.addProperty("IsOnWaitList", false);
            return PortalResponse.xml("<RemoveFromWaitListResponse xmlns=\"" + NS + "\"><Success>true</Success></RemoveFromWaitListResponse>");
        });
        server.route("POST", PortalServer.API + "_2014/GetProviderStatus", request -> {
            JsonObject appointment = find(server, request);
            if (!flag(appointment, "IsTelemedicine")) {
                throw new PortalException(400);
            }
            return PortalResponse.xml("<GetProviderStatusResponse xmlns=\"" + NS + "\"><IsProviderReady>"
                    + flag(appointment, "ProviderReady") + "</IsProviderReady></GetProviderStatusResponse>");
        });
        server.route("POST", PortalServer.API + "_2014/GetVisitLaunchInfo", request -> {
            JsonObject appointment = find(server, request);
            if (!flag(appointment, "IsInfinite")) {
                throw new PortalException(400);
            }
            ZonedDateTime start = start(appointment);
            StringBuilder xml = new StringBuilder("<GetVisitLaunchInfoResponse xmlns=\"" + NS + "\">");
            if (ZonedDateTime.now().isBefore(start.minusMinutes(15))) {
                xml.append("<ErrorId>TooEarly</ErrorId><StartTime>").append(DateTimeFormatter.ofPattern("h:mm a").format(start))
                        .append("</StartTime><TimeZoneOffset>").append(start.getOffset().getId())
                        .append("</TimeZoneOffset><TimeZoneName>").append(start.getZone().getId()).append("</TimeZoneName>");
            } else {
                xml.append("<Url>").append(server.webUrl(request.orgId())).append("/partnervisit").append("</Url><IsVideo>")
                        .append(flag(appointment, "IsTelemedicine")).append("</IsVideo>");
                if (appointment.has("Provider")) {
                    xml.append("<ProviderName>").append(OrganizationEndpoints.escape(appointment.getAsJsonObject("Provider").get("Name").getAsString()))
                            .append("</ProviderName>");
                }
            }
            return PortalResponse.xml(xml.append("</GetVisitLaunchInfoResponse>").toString());
        });
        server.route("POST", PortalServer.API + "_2019/customfeatures/GetCustomFeatures", request -> {
            request.session();
            JsonObject features = server.data().section("appointments").getAsJsonObject().getAsJsonObject("customFeatures");
            JsonObject answer = new JsonObject();
            answer.add("Features", features != null && features.has(request.orgId())
                    ? features.get(request.orgId()).deepCopy() : new JsonArray());
            return PortalResponse.json(answer);
        });
    }

    /** The patient's appointment whose wait list entry the request's WaitListEntryId names, or null. */
    private static JsonObject findByWaitListEntry(PortalServer server, PortalRequest request) {
        String id = element(request.body, "WaitListEntryId");
        for (JsonElement element : appointments(server, request)) {
            JsonObject entry = element.getAsJsonObject().getAsJsonObject("WaitListEntry");
            if (entry != null && entry.get("ID").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean flag(JsonObject appointment, String name) {
        return appointment.has(name) && appointment.get(name).getAsBoolean();
    }

    /** The devices' saved settings, by device id. */
    private static JsonObject deviceSettings(PortalServer server) {
        JsonObject section = server.data().section("appointments").getAsJsonObject();
        if (!section.has("deviceSettings")) {
            section.add("deviceSettings", new JsonObject());
        }
        return section.getAsJsonObject("deviceSettings");
    }

    /** Upcoming (not canceled, soonest first) or past (latest first) appointments of the patient. */
    private static PortalResponse list(PortalServer server, PortalRequest request, String root, boolean future) {
        ZonedDateTime now = ZonedDateTime.now();
        List<JsonObject> selected = new ArrayList<>();
        for (JsonElement element : appointments(server, request)) {
            JsonObject appointment = element.getAsJsonObject();
            boolean upcoming = !start(appointment).isBefore(now);
            boolean canceled = appointment.has("IsCanceled") && appointment.get("IsCanceled").getAsBoolean();
            if (future ? upcoming && !canceled : !upcoming) {
                selected.add(appointment);
            }
        }
        Comparator<JsonObject> byStart = Comparator.comparing(AppointmentEndpoints::start);
        selected.sort(future ? byStart : byStart.reversed());
        StringBuilder xml = new StringBuilder("<" + root + " xmlns=\"" + NS + "\"><Appointments>");
        for (JsonObject appointment : selected) {
            xml.append(appointmentXml(request, appointment));
        }
        return PortalResponse.xml(xml.append("</Appointments></").append(root).append(">").toString());
    }

    /** The patient's appointment the request's Csn names; 404 when the patient has none such. */
    private static JsonObject find(PortalServer server, PortalRequest request) {
        String csn = element(request.body, "Csn");
        for (JsonElement element : appointments(server, request)) {
            if (element.getAsJsonObject().get("Csn").getAsString().equals(csn)) {
                return element.getAsJsonObject();
            }
        }
        throw new PortalException(404);
    }

    /** The appointments of the patient the X-Epic-PatientIndex header names. */
    private static JsonArray appointments(PortalServer server, PortalRequest request) {
        PortalData.Account account = request.session().account;
        String header = request.header("X-Epic-PatientIndex");
        int index = header == null ? 0 : Integer.parseInt(header);
        String patient;
        if (index == 0) {
            patient = account.user.get("AccountID").getAsString();
        } else if (index <= account.proxySubjects.size()) {
            patient = account.proxySubjects.get(index - 1).getAsJsonObject().get("AccountID").getAsString();
        } else {
            throw new PortalException(404);
        }
        JsonElement appointments = server.data().section("appointments").getAsJsonObject().get(patient);
        return appointments == null ? new JsonArray() : appointments.getAsJsonArray();
    }

    private static ZonedDateTime start(JsonObject appointment) {
        if (appointment.has("MinutesFromNow")) {
            return ZonedDateTime.now().plusMinutes(appointment.get("MinutesFromNow").getAsInt()).withSecond(0).withNano(0);
        }
        return ZonedDateTime.of(LocalDate.now().plusDays(appointment.get("DaysFromNow").getAsInt()),
                LocalTime.parse(appointment.get("Time").getAsString()), ZoneId.systemDefault());
    }

    private static String appointmentXml(PortalRequest request, JsonObject appointment) {
        StringBuilder xml = new StringBuilder("<Appointment>");
        xml.append("<Csn>").append(appointment.get("Csn").getAsString()).append("</Csn>");
        xml.append("<DateTime>").append(ISO.format(start(appointment))).append("</DateTime>");
        xml.append("<VisitType><Name>").append(OrganizationEndpoints.escape(appointment.get("VisitType").getAsString()))
                .append("</Name></VisitType>");
        xml.append("<OrgInfo><OrganizationID>").append(request.orgId()).append("</OrganizationID></OrgInfo>");
        if (appointment.has("Provider")) {
            xml.append(fields("PrimaryProvider", appointment.getAsJsonObject("Provider")));
        }
        if (appointment.has("Department")) {
            xml.append(fields("PrimaryDepartment", appointment.getAsJsonObject("Department")));
        }
        JsonObject entry = appointment.getAsJsonObject("WaitListEntry");
        if (entry != null && "Active".equals(entry.get("Status").getAsString())) {
            xml.append("<WaitListEntry><ID>").append(entry.get("ID").getAsString()).append("</ID><Status>Active</Status></WaitListEntry>");
        }
        for (Map.Entry<String, JsonElement> field : appointment.entrySet()) {
            if (field.getValue().isJsonPrimitive() && !field.getKey().matches("Csn|DaysFromNow|MinutesFromNow|Time|VisitType|CancelComment|ArrivalEvent|ProviderReady")) {
                xml.append("<").append(field.getKey()).append(">")
                        .append(OrganizationEndpoints.escape(field.getValue().getAsString()))
                        .append("</").append(field.getKey()).append(">");
            } else if (field.getKey().equals("VideoVisitInvitedGuests")) {
                xml.append("<VideoVisitInvitedGuests>");
                field.getValue().getAsJsonArray().forEach(guest -> xml.append("<Guest>").append(OrganizationEndpoints.escape(guest.getAsString())).append("</Guest>"));
                xml.append("</VideoVisitInvitedGuests>");
            } else if (field.getKey().equals("Copay")) {
                xml.append(fields("Copay", field.getValue().getAsJsonObject()));
            } else if (field.getKey().matches("ECheckInSteps|Questionnaires|ComponentAppointments")) {
                xml.append("<").append(field.getKey()).append(">");
                for (JsonElement item : field.getValue().getAsJsonArray()) {
                    xml.append(field.getKey().equals("ComponentAppointments") ? appointmentXml(request, item.getAsJsonObject())
                            : fields(field.getKey().substring(0, field.getKey().length() - 1), item.getAsJsonObject()));
                }
                xml.append("</").append(field.getKey()).append(">");
            }
        }
        return xml.append("</Appointment>").toString();
    }

    private static String fields(String tag, JsonObject object) {
        StringBuilder xml = new StringBuilder("<" + tag + ">");
        for (Map.Entry<String, JsonElement> field : object.entrySet()) {
            xml.append("<").append(field.getKey()).append(">")
                    .append(OrganizationEndpoints.escape(field.getValue().getAsString()))
                    .append("</").append(field.getKey()).append(">");
        }
        return xml.append("</").append(tag).append(">").toString();
    }

    /** The text of the first element of that name in the request's XML, or null. */
    private static String element(String xml, String name) {
        Matcher matcher = Pattern.compile("<(?:\\w+:)?" + name + ">([^<]*)</").matcher(xml);
        return matcher.find() ? matcher.group(1) : null;
    }
}
