package portalserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Portal stand-in: sign-in. The authenticate services (JSON) for username and password, a one-time
 * sign-in token, and a device token (passcode or biometric sign-in), and the patient accesses of
 * the signed-in account. An accepted sign-in opens a session whose ticket the answer carries.
 * The org's OpenID Connect sign-in page (a login method's oidcurl) takes the user's name and
 * password and sends the web view on to the portal's mobile login page with a one-time OAuth token.
 * A MyChart Central authority (an organization of the data marked "centralAuthority") signs in its
 * Central IDs and hands a member organization's client an access token for the member account
 * linked to the ID, which the member organization's OAuth token sign-in takes.
 */
final class SignInEndpoints implements PortalFeature {

    // LoginStatus codes of the answer.
    static final int SUCCESS = 1;
    static final int FAILED = 2;
    static final int DEVICE_TOKEN_INVALID = 4002;
    static final int PASSWORD_EXPIRED = 3;
    // ShowTerms "do not show".
    private static final int TERMS_DO_NOT_SHOW = 0;

    @Override
    public void register(PortalServer server) {
        server.route("POST", PortalServer.API + "/authenticate", request -> {
            PortalData.Account account = server.data().account(request.orgId(), nullToEmpty(request.param("Username")));
            if (account == null) {
                return failed(FAILED, false);
            }
            switch (server.data().checkPassword(account, request.param("Password"))) {
                case ACCEPTED:
                    return signedIn(server, account, request);
                case LOCKED:
                    return failed(FAILED, true);
                default:
                    return failed(FAILED, false);
            }
        });
        PortalServer.Handler token = request -> {
            PortalData.Account account = server.data().redeemLoginToken(request.param("Token"));
            String username = request.param("Username");
            if (account == null || !account.orgId.equalsIgnoreCase(request.orgId())
                    || (username != null && !username.isBlank() && !username.equalsIgnoreCase(account.username))) {
                return failed(FAILED, false);
            }
            return signedIn(server, account, request);
        };
        server.route("POST", PortalServer.API + "_2016/token/authenticate", token);
        server.route("POST", PortalServer.API + "_2021/token/authenticate", token);
        server.route("POST", PortalServer.API + "_2021/oauthtoken/authenticate", token);
        server.route("POST", PortalServer.API + "_2015/auth/device/authenticate", request -> {
            PortalData.Account account = server.data().deviceTokenAccount(request.param("AuthenticationToken"));
            if (account == null || !account.orgId.equalsIgnoreCase(request.orgId())
                    || !account.username.equalsIgnoreCase(nullToEmpty(request.param("Username")))) {
                return failed(DEVICE_TOKEN_INVALID, false);
            }
            return signedIn(server, account, request);
        });
        // A MyChart Central authority's access token for a member organization's client: a
        // one-time sign-in token of the member account linked to the signed-in Central ID
        // (the authority's "centralLinks"), or none when no account there is linked.
        server.route("POST", PortalServer.API + "/accesstoken/authenticate", request -> {
            PortalData.Session session = request.session();
            String clientId = nullToEmpty(request.param("ClientId"));
            JsonObject links = server.data().organization(request.orgId()).getAsJsonObject("centralLinks");
            JsonObject linked = links == null ? null : links.getAsJsonObject(clientId);
            JsonObject answer = new JsonObject();
            answer.addProperty("ExpiresIn", 3600);
            for (JsonObject org : server.data().organizations()) {
                JsonObject config = org.getAsJsonObject("loginInformation").getAsJsonObject("MyChartCentralPreloginConfig");
                if (config != null && clientId.equals(config.get("MyChartCentralClientId").getAsString())
                        && linked != null && linked.has(session.account.username)) {
                    answer.addProperty("AccessToken", server.data().issueLoginToken(server.data().account(
                            org.getAsJsonObject("phonebook").get("OrgId").getAsString(), linked.get(session.account.username).getAsString())));
                }
            }
            return PortalResponse.json(answer);
        });
        // The sign-in form of the OpenID page, posted by the web view: the password is checked as
        // at the app's sign-in; the answer sends the browser back with a token, or to the error page.
        server.route("POST", PortalServer.WEB + "/openid/authorize", request -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : request.body.split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
            PortalData.Account account = server.data().account(request.orgId(), nullToEmpty(form.get("username")));
            if (account == null || server.data().checkPassword(account, form.get("password")) != PortalData.PasswordCheck.ACCEPTED) {
                return PortalResponse.redirect(server.webUrl(request.orgId()) + "/Authentication/Saml/ShowMobileErrorPage?message="
                        + URLEncoder.encode("The username or password is not correct.", StandardCharsets.UTF_8));
            }
            return PortalResponse.redirect(server.webUrl(request.orgId()) + "/Authentication/Saml/ShowMobileLoginPage?username="
                    + URLEncoder.encode(account.username, StandardCharsets.UTF_8) + "&oauthtoken=" + server.data().issueLoginToken(account));
        });
        // The patients the account may act for, as a JSON list of patients.
        server.route("GET", PortalServer.API + "/patientAccesses",
                request -> PortalResponse.json(request.session().account.proxySubjects.deepCopy()));
        server.route("GET", PortalServer.API + "_2023/getFullPatientAccesses",
                request -> PortalResponse.json(request.session().account.proxySubjects.deepCopy()));
    }

    /** The login information with each OpenID method's page (oidcurl, relative in the data file) at the org's web site here. */
    static JsonObject withOidcPages(PortalServer server, String orgId, JsonObject loginInformation) {
        JsonArray methods = loginInformation.getAsJsonArray("Methods");
        for (int i = 0; methods != null && i < methods.size(); i++) {
            JsonObject method = methods.get(i).getAsJsonObject();
            method.addProperty("Uri", method.get("Uri").getAsString().replace("oidcurl=openid/", "oidcurl=" + server.webUrl(orgId) + "/openid/"));
        }
        return loginInformation;
    }

    /** Opens a session and answers with the user's record, its ticket and its web service root. */
    private static PortalResponse signedIn(PortalServer server, PortalData.Account account, PortalRequest request) {
        PortalData.Session session = server.data().openSession(account);
        JsonObject user = account.user.deepCopy();
        user.addProperty("Ticket", session.ticket);
        user.addProperty("AuthUsername", account.username);
        user.addProperty("HomeURL", server.apiUrl(account.orgId));
        JsonObject answer = answer(AccountSettingsEndpoints.passwordExpired(server, account) ? PASSWORD_EXPIRED : SUCCESS, user);
        AuthenticationEndpoints.addTwoFactorStatus(server, account, request, answer.getAsJsonObject("LoginData"));
        HomeFeaturesEndpoints.addTermsStatus(server, account, answer.getAsJsonObject("ServerData"));
        return PortalResponse.json(answer);
    }

    /** A refused sign-in; canReset tells that the password attempts are used up. */
    private static PortalResponse failed(int status, boolean canReset) {
        JsonObject answer = answer(status, new JsonObject());
        answer.getAsJsonObject("LoginData").addProperty("CanRedirectToPasswordReset", canReset);
        return PortalResponse.json(answer);
    }

    private static JsonObject answer(int status, JsonObject user) {
        JsonObject answer = new JsonObject();
        answer.addProperty("LoginStatus", status);
        answer.add("LoginData", new JsonObject());
        answer.add("UserData", user);
        JsonObject serverData = new JsonObject();
        serverData.addProperty("ReadOnlyServer", false);
        serverData.addProperty("ShowTerms", TERMS_DO_NOT_SHOW);
        answer.add("ServerData", serverData);
        return answer;
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }
}
