package portalserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Portal stand-in: the authentication services around sign-in. Two-factor codes (the sign-in
 * answer asks for one when the account's record in the "authentication" section of
 * portal-data.json says so; codes are "sent" to the account's outbox, which tests read with
 * {@link #lastDeliveredCode}), the two-factor information and contact details, trusted devices,
 * exemption, and restricted-access tokens (device tokens that sign in to the few features shown
 * before login).
 */
public final class AuthenticationEndpoints implements PortalFeature {

    // TwoFactorStatus of the sign-in answer.
    private static final int CODE_SENT = 1;
    private static final int NOT_REQUIRED = 2;
    private static final int MUST_CHOOSE_DESTINATION = 6;
    private static final int ENROLLMENT_REQUIRED = 8;
    // Statuses of the two-factor answers.
    private static final int DELIVERED = 1;
    private static final int INVALID_DESTINATION = 2;
    private static final int CODE_ACCEPTED = 1;
    private static final int CODE_INVALID = 2;
    private static final int MUST_LOGOUT = 5;
    private static final int CONTACT_SUCCESS = 1;
    private static final int CONTACT_INVALID_PASSWORD = 2;
    private static final int CONTACT_INVALID_EMAIL = 3;
    private static final int CONTACT_INVALID_PHONE = 4;

    /** What the stand-in keeps about two-factor authentication, per account (a reset starts over). */
    private static final class TwoFactorState {
        final List<String> destinations = new ArrayList<>();
        String email;
        String phone;
        boolean required;
        /** Must enrol (confirm a way to get codes) before the sign-in goes on; a code accepted ends it. */
        boolean mustEnroll;
        boolean optedIn;
        boolean allowTrustedDevices;
        boolean allowExemption;
        final List<String> trustedDevices = new ArrayList<>();
        /** The last code sent, and where. */
        String code;
        String sentTo;
        int wrongCodes;
    }

    private static final Map<PortalData.Account, TwoFactorState> STATES = new WeakHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    public void register(PortalServer server) {
        server.route("POST", PortalServer.API + "_2022/twoFactor/getInformation",
                request -> PortalResponse.json(information(server, request.session().account,
                        Boolean.parseBoolean(request.param("IncludeContactInformation")))));
        PortalServer.Handler deliver = request -> {
            TwoFactorState state = state(server, request.session().account);
            String method = nullToEmpty(request.param("DeliveryMethod")).toLowerCase(Locale.ROOT);
            JsonObject answer = new JsonObject();
            if (state == null || !state.destinations.contains(destination(method))) {
                answer.addProperty("Status", INVALID_DESTINATION);
            } else {
                sendCode(state, destination(method));
                answer.addProperty("Status", DELIVERED);
            }
            return PortalResponse.json(answer);
        };
        server.route("POST", PortalServer.API + "_2022/twoFactor/deliverCode", deliver);
        server.route("POST", PortalServer.API + "_2022/twoFactor/deliverCodeForDevice", deliver);
        PortalServer.Handler authenticate = request -> {
            PortalData.Session session = request.session();
            TwoFactorState state = state(server, session.account);
            JsonObject answer = new JsonObject();
            String code = request.param("Code");
            if (state == null || state.code == null || code == null || !state.code.equals(code.trim())) {
                if (state != null && ++state.wrongCodes >= maxAttempts(server)) {
                    server.data().endSession(session);
                    state.code = null;
                    answer.addProperty("Status", MUST_LOGOUT);
                } else {
                    answer.addProperty("Status", CODE_INVALID);
                }
                return PortalResponse.json(answer);
            }
            state.code = null;
            state.wrongCodes = 0;
            state.mustEnroll = false;
            if (Boolean.parseBoolean(request.param("TrustDevice")) && state.allowTrustedDevices) {
                JsonElement device = request.json().get("TrustedDevice");
                if (device != null && device.isJsonObject() && device.getAsJsonObject().has("DeviceId")) {
                    state.trustedDevices.add(device.getAsJsonObject().get("DeviceId").getAsString());
                }
            }
            answer.addProperty("Status", CODE_ACCEPTED);
            return PortalResponse.json(answer);
        };
        server.route("POST", PortalServer.API + "_2022/twoFactor/authenticateCode", authenticate);
        server.route("POST", PortalServer.API + "_2022/twoFactor/authenticateLoginCode", authenticate);
        server.route("POST", PortalServer.API + "_2022/twoFactor/verifyContactInformation", request -> {
            PortalData.Session session = request.session();
            TwoFactorState state = state(server, session.account);
            JsonObject answer = new JsonObject();
            // An enrolment at sign-in asks no password again.
            boolean enrolling = state != null && state.mustEnroll && Boolean.parseBoolean(request.param("IsEnrollment"));
            if (!enrolling && server.data().checkPassword(session.account, request.param("Password")) != PortalData.PasswordCheck.ACCEPTED) {
                answer.addProperty("Status", CONTACT_INVALID_PASSWORD);
                return PortalResponse.json(answer);
            }
            String email = nullToEmpty(request.param("EmailAddress")).trim();
            String phone = nullToEmpty(request.param("PhoneNumber")).trim();
            if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                answer.addProperty("Status", CONTACT_INVALID_EMAIL);
            } else if (!phone.isEmpty() && phone.replaceAll("\\D", "").length() < 7) {
                answer.addProperty("Status", CONTACT_INVALID_PHONE);
            } else {
                if (state != null) {
                    updateContact(state, email, phone);
                }
                answer.addProperty("Status", CONTACT_SUCCESS);
            }
            return PortalResponse.json(answer);
        });
        server.route("POST", PortalServer.API + "_2022/twoFactor/submitWorkflow", request -> {
            TwoFactorState state = state(server, request.session().account);
            JsonObject answer = new JsonObject();
            if (state != null && !state.required) {
                state.optedIn = !state.optedIn;
            }
            answer.addProperty("Success", state != null);
            return PortalResponse.json(answer);
        });
        server.route("POST", PortalServer.API + "_2023/twoFactor/exemptUser", request -> {
            TwoFactorState state = state(server, request.session().account);
            JsonObject answer = new JsonObject();
            answer.addProperty("Success", state != null && state.allowExemption);
            return PortalResponse.json(answer);
        });
        server.route("POST", PortalServer.API + "_2020/restrictedAccess/getToken", request -> {
            PortalData.Account account = request.session().account;
            JsonObject answer = new JsonObject();
            answer.addProperty("Token", server.data().issueDeviceToken(account));
            answer.addProperty("UserId", account.user.has("AccountID") ? account.user.get("AccountID").getAsString() : account.username);
            return PortalResponse.json(answer);
        });
        server.route("POST", PortalServer.API + "_2020/restrictedAccess/removeTokens", request -> {
            PortalData.Account account = request.session().account;
            JsonElement tokens = request.json().get("Tokens");
            if (tokens != null && tokens.isJsonArray()) {
                for (JsonElement token : tokens.getAsJsonArray()) {
                    if (server.data().deviceTokenAccount(token.getAsString()) == account) {
                        server.data().revokeDeviceToken(token.getAsString());
                    }
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("Success", true);
            return PortalResponse.json(answer);
        });
    }

    /**
     * Adds the two-factor status to a sign-in answer: a code is asked for unless the account has
     * no two-factor record, has not opted in, or signs in from a device it trusts. With one way to
     * send the code, the code is sent at once. An account that must enrol is sent to the enrolment.
     */
    static void addTwoFactorStatus(PortalServer server, PortalData.Account account, PortalRequest request, JsonObject loginData) {
        TwoFactorState state = state(server, account);
        String deviceId = request == null ? null : request.param("DeviceId");
        if (state != null && state.mustEnroll) {
            loginData.addProperty("TwoFactorStatus", ENROLLMENT_REQUIRED);
            return;
        }
        if (state == null || !(state.required || state.optedIn) || state.destinations.isEmpty()
                || (deviceId != null && state.trustedDevices.contains(deviceId))) {
            loginData.addProperty("TwoFactorStatus", NOT_REQUIRED);
            return;
        }
        loginData.addProperty("TwoFactorAllowedDestinations", String.join(",", state.destinations));
        loginData.addProperty("AllowTrustedDevices", state.allowTrustedDevices);
        if (state.email != null) {
            loginData.addProperty("MaskedEmail", mask(state.email));
        }
        if (state.phone != null) {
            loginData.addProperty("MaskedPhone", mask(state.phone));
        }
        if (state.destinations.size() == 1) {
            sendCode(state, state.destinations.get(0));
            loginData.addProperty("TwoFactorStatus", CODE_SENT);
        } else {
            loginData.addProperty("TwoFactorStatus", MUST_CHOOSE_DESTINATION);
        }
    }

    /** The last two-factor code "sent" to the account, or null; what the user would read in the email or text. */
    public static String lastDeliveredCode(PortalServer server, String orgId, String username) {
        PortalData.Account account = server.data().account(orgId, username);
        TwoFactorState state = account == null ? null : state(server, account);
        return state == null ? null : state.code;
    }

    private static synchronized TwoFactorState state(PortalServer server, PortalData.Account account) {
        TwoFactorState state = STATES.get(account);
        if (state != null) {
            return state;
        }
        JsonElement section = server.data().section("authentication");
        if (section == null || !section.getAsJsonObject().has("twoFactor")) {
            return null;
        }
        for (JsonElement element : section.getAsJsonObject().getAsJsonArray("twoFactor")) {
            JsonObject record = element.getAsJsonObject();
            if (record.get("org").getAsString().equalsIgnoreCase(account.orgId)
                    && record.get("username").getAsString().equalsIgnoreCase(account.username)) {
                state = new TwoFactorState();
                for (JsonElement destination : record.getAsJsonArray("destinations")) {
                    state.destinations.add(destination.getAsString());
                }
                state.email = record.has("email") ? record.get("email").getAsString() : null;
                state.phone = record.has("phone") ? record.get("phone").getAsString() : null;
                state.required = record.has("required") && record.get("required").getAsBoolean();
                state.mustEnroll = record.has("mustEnroll") && record.get("mustEnroll").getAsBoolean();
                state.optedIn = record.has("optedIn") && record.get("optedIn").getAsBoolean();
                state.allowTrustedDevices = record.has("allowTrustedDevices") && record.get("allowTrustedDevices").getAsBoolean();
                state.allowExemption = record.has("allowExemption") && record.get("allowExemption").getAsBoolean();
                STATES.put(account, state);
                return state;
            }
        }
        return null;
    }

    private static int maxAttempts(PortalServer server) {
        JsonElement section = server.data().section("authentication");
        return section != null && section.getAsJsonObject().has("maxTwoFactorAttempts")
                ? section.getAsJsonObject().get("maxTwoFactorAttempts").getAsInt() : 3;
    }

    private static JsonObject information(PortalServer server, PortalData.Account account, boolean includeContact) {
        TwoFactorState state = state(server, account);
        JsonObject info = new JsonObject();
        JsonArray user = new JsonArray();
        JsonArray system = new JsonArray();
        // Delivery methods by number: 1 email, 2 text message, 3 authenticator app.
        system.add(1);
        system.add(2);
        JsonElement section = server.data().section("authentication");
        JsonElement totpOrgs = section == null ? null : section.getAsJsonObject().get("authenticatorAppOrgs");
        if (totpOrgs != null && totpOrgs.getAsJsonArray().contains(new JsonPrimitive(account.orgId))) {
            system.add(3);
        }
        if (state != null) {
            for (String destination : state.destinations) {
                user.add(destination.equals("email") ? 1 : destination.equals("sms") ? 2 : 3);
            }
            info.addProperty("IsTwoFactorRequired", state.required);
            info.addProperty("IsOptedIn", state.optedIn || state.required);
            info.addProperty("IsOptedInTOTP", state.destinations.contains("totp"));
            info.addProperty("AllowTrustedDevices", state.allowTrustedDevices);
            info.addProperty("AllowBypassExemption", state.allowExemption);
            info.addProperty("CanUpdateContactInformation", true);
            if (state.email != null) {
                info.addProperty("MaskedEmailAddress", mask(state.email));
                if (includeContact) {
                    info.addProperty("EmailAddress", state.email);
                }
            }
            if (state.phone != null) {
                info.addProperty("MaskedPhoneNumber", mask(state.phone));
                if (includeContact) {
                    info.addProperty("PhoneNumber", state.phone);
                }
            }
        }
        info.add("UserDeliveryMethods", user);
        info.add("SystemDeliveryMethods", system);
        return info;
    }

    private static void updateContact(TwoFactorState state, String email, String phone) {
        state.email = email.isEmpty() ? null : email;
        state.phone = phone.isEmpty() ? null : phone;
        state.destinations.clear();
        if (state.email != null) {
            state.destinations.add("email");
        }
        if (state.phone != null) {
            state.destinations.add("sms");
        }
    }

    private static void sendCode(TwoFactorState state, String destination) {
        state.code = String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1_000_000));
        state.sentTo = destination;
    }

    private static String destination(String method) {
        switch (method) {
            case "email":
                return "email";
            case "sms":
                return "sms";
            default:
                return "totp";
        }
    }

    /** "pat@example.org" becomes "p***@example.org", "555-0100" becomes "***00". */
    private static String mask(String contact) {
        int at = contact.indexOf('@');
        if (at > 0) {
            return contact.charAt(0) + "***" + contact.substring(at);
        }
        return "***" + contact.substring(Math.max(0, contact.length() - 2));
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }
}
