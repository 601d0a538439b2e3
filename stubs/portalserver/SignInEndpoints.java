package portalserver;

import com.google.gson.JsonObject;

/**
 * Portal stand-in: sign-in. The authenticate services (JSON) for username and password, a one-time
 * sign-in token, and a device token (passcode or biometric sign-in), and the patient accesses of
 * the signed-in account. An accepted sign-in opens a session whose ticket the answer carries.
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
        // The patients the account may act for, as a JSON list of patients.
        server.route("GET", PortalServer.API + "/patientAccesses",
                request -> PortalResponse.json(request.session().account.proxySubjects.deepCopy()));
        server.route("GET", PortalServer.API + "_2023/getFullPatientAccesses",
                request -> PortalResponse.json(request.session().account.proxySubjects.deepCopy()));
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
