package portalserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Portal stand-in: the portal library's own services. Audit logging (the 2010 XML service), the
 * details of a push notification (the deep link it opens), the home page's alerts (the 2014 XML
 * service), how an organization's custom features open, and the sign-up and account recovery web
 * pages. The records are the "portalBase" section of portal-data.json; the audit trail is kept in
 * memory, per account.
 */
public final class PortalBaseEndpoints implements PortalFeature {
    private static final Pattern LOG = Pattern.compile(
            "<Log>.*?<LogType>(.*?)</LogType>.*?<Description>(.*?)</Description>.*?</Log>", Pattern.DOTALL);

    /** Each logged entry: account id, then "LogType: Description". */
    private final List<String[]> auditTrail = new ArrayList<>();

    private static PortalBaseEndpoints current;

    /** The instance the running server uses, for tests that read back what the app sent. */
    public static synchronized PortalBaseEndpoints current() {
        return current;
    }

    /** The account's audit trail, oldest first, as "LogType: Description". */
    public synchronized List<String> auditTrail(String accountId) {
        List<String> entries = new ArrayList<>();
        for (String[] entry : auditTrail) {
            if (entry[0].equals(accountId)) {
                entries.add(entry[1]);
            }
        }
        return entries;
    }

    @Override
    public void register(PortalServer server) {
        synchronized (PortalBaseEndpoints.class) {
            current = this;
        }
        server.route("POST", PortalServer.API + "_2010/logAudit", request -> {
            String account = request.session().account.user.get("AccountID").getAsString();
            if (!request.body.contains("<AuditLog")) {
                throw new PortalException(400);
            }
            Matcher log = LOG.matcher(request.body);
            synchronized (this) {
                while (log.find()) {
                    auditTrail.add(new String[] {account, log.group(1) + ": " + log.group(2)});
                }
            }
            return PortalResponse.xml("<LogAuditResponse/>");
        });

        server.route("POST", PortalServer.API + "_2019/pushnotifications/GetPushNotificationDetails", request -> {
            PortalData.Session session = request.session();
            JsonObject record = record(server, "pushNotifications", request.param("NotificationId"));
            if (record == null || !session.account.orgId.equalsIgnoreCase(record.get("org").getAsString())) {
                throw new PortalException(404);
            }
            JsonObject details = new JsonObject();
            details.addProperty("NotificationId", request.param("NotificationId"));
            details.addProperty("FocusWpr", record.get("account").getAsString());
            details.addProperty("DeepLinkUrl", record.get("deepLinkUrl").getAsString());
            JsonObject answer = new JsonObject();
            answer.add("PushDetails", details);
            return PortalResponse.json(answer);
        });

        server.route("POST", PortalServer.API + "_2014/GetAlerts", request -> {
            request.session();
            StringBuilder xml = new StringBuilder("<GetAlertsResponse><Alerts>");
            JsonElement alerts = section(server).getAsJsonObject("alerts").get(request.orgId());
            if (alerts != null) {
                for (JsonElement element : alerts.getAsJsonArray()) {
                    JsonObject alert = element.getAsJsonObject();
                    xml.append("<Alert><Type>").append(alert.get("Type").getAsString()).append("</Type>")
                            .append("<Count>").append(alert.get("Count").getAsInt()).append("</Count><Info>");
                    for (Map.Entry<String, JsonElement> info : alert.getAsJsonObject("Info").entrySet()) {
                        xml.append("<Key>").append(info.getKey()).append("</Key><Value>")
                                .append(OrganizationEndpoints.escape(info.getValue().getAsString())).append("</Value>");
                    }
                    xml.append("</Info></Alert>");
                }
            }
            return PortalResponse.xml(xml.append("</Alerts></GetAlertsResponse>").toString());
        });

        server.route("POST", PortalServer.API + "_2019/customfeatures/GetCustomFeatureLaunchInfo", request -> {
            PortalData.Session session = request.session();
            JsonObject feature = record(server, "customFeatures", request.param("FeatureId"));
            if (feature == null || !session.account.orgId.equalsIgnoreCase(feature.get("org").getAsString())) {
                throw new PortalException(404);
            }
            JsonObject answer = feature.deepCopy();
            answer.remove("org");
            if (answer.has("Url") && !answer.get("Url").getAsString().contains("://")) {
                answer.addProperty("Url", server.baseUrl() + "/" + request.orgId() + "/" + answer.get("Url").getAsString());
            }
            return PortalResponse.json(answer);
        });

        // The account pages before sign-in: each form's submission ends its workflow, which the
        // app sees in the address it is sent to.
        accountPage(server, "Signup", "Sign up", "signupcomplete");
        accountPage(server, "PasswordRecovery", "Reset your password", "passwordresetcomplete");
        accountPage(server, "UsernameRecovery", "Recover your username", "complete");
    }

    private static void accountPage(PortalServer server, String page, String title, String completion) {
        server.route("GET", PortalServer.WEB + "/" + page, request -> {
            if (server.data().organization(request.orgId()) == null) {
                throw new PortalException(404);
            }
            return PortalResponse.html("<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>"
                    + "<form action=\"" + page + "/Submit\" method=\"get\"><input name=\"username\"/>"
                    + "<button type=\"submit\">Continue</button></form></body></html>");
        });
        server.route("GET", PortalServer.WEB + "/" + page + "/Submit", request -> {
            if (Objects.toString(request.query("username"), "").trim().isEmpty()) {
                return PortalResponse.redirect(server.webUrl(request.orgId()) + "/" + page);
            }
            return PortalResponse.redirect(server.webUrl(request.orgId()) + "/" + page + "?moworkflow=" + completion);
        });
    }

    private static JsonObject section(PortalServer server) {
        return server.data().section("portalBase").getAsJsonObject();
    }

    private static JsonObject record(PortalServer server, String kind, String id) {
        if (id == null) {
            return null;
        }
        JsonElement record = section(server).getAsJsonObject(kind).get(id);
        return record == null ? null : record.getAsJsonObject();
    }
}
