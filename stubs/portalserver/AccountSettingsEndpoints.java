/*
 * Each route reads and writes the accountSettings section of the shared portal data for the
 * signed-in session's account, and creates that account's entries on first use.
 */
package portalserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * Portal stand-in: the signed-in account's own settings. The password (changed with the old one,
 * or without it while the data marks it expired, under the organization's password rules), the
 * renewal of the device's sign-in token with a new password, and the email and mobile number
 * notifications go to (a US number, kept as +1 and ten digits; a changed one awaits verification);
 * the settings screen's preferences (preview features, password change date), the account's
 * devices with their push and arrival settings, a device's registration for passcode or biometric
 * sign-in (a new device token), whether the account is linked to MyChart Central, and the nickname,
 * colour and photo each person of the account is shown with (kept on the person's record, which the next
 * sign-in hands out). Over the
 * "accountSettings" section of the data file ("expiredPasswords": "org/username" of accounts whose
 * password has expired; "preferences", "devices" and "centralLinked" by account id); changes last
 * until the next reset.
 */
final class AccountSettingsEndpoints implements PortalFeature {

    private static final int MIN_LENGTH = 8;
    private static final int MAX_LENGTH = 20;

    @Override
    public void register(PortalServer server) {
        registerSettings(server);
        server.route("POST", PortalServer.API + "_2014/ChangePassword", request -> {
            PortalData.Account account = request.session().account;
            switch (server.data().checkPassword(account, request.param("OldPassword"))) {
                case ACCEPTED:
                    return changePassword(server, account, request.param("NewPassword"));
                case LOCKED:
                    return passwordAnswer("PasswordStatusTooManyAttempts");
                default:
                    return passwordAnswer("PasswordStatusErrorIncorrectOld");
            }
        });
        server.route("POST", PortalServer.API + "_2014/ChangeExpiredPassword", request -> {
            PortalData.Account account = request.session().account;
            if (!passwordExpired(server, account)) {
                throw new PortalException(403);
            }
            return changePassword(server, account, request.param("NewPassword"));
        });
        server.route("POST", PortalServer.API + "_2019/accountSettings/saveContactInfo", request -> {
            JsonObject contact = contact(server, request.session().account);
            String email = request.param("Email") == null ? "" : request.param("Email");
            String digits = request.param("Phone") == null ? "" : request.param("Phone").replaceAll("[^0-9]", "");
            JsonObject answer = new JsonObject();
            if (!digits.isEmpty() && !digits.matches("1?[2-9][0-9]{9}")) {
                answer.addProperty("Success", false);
                answer.addProperty("PhoneNumberIsValidUSE164Format", false);
                return PortalResponse.json(answer);
            }
            String phone = digits.isEmpty() ? "" : "+1" + digits.substring(digits.length() - 10);
            answer.addProperty("Success", true);
            answer.addProperty("EmailNeedsVerification", !email.isEmpty() && !email.equals(contact.get("Email").getAsString()));
            answer.addProperty("PhoneNeedsVerification", !phone.isEmpty() && !phone.equals(contact.get("Phone").getAsString()));
            answer.addProperty("IsVerificationHandled", false);
            contact.addProperty("Email", email);
            contact.addProperty("Phone", phone);
            return PortalResponse.json(answer);
        });
        server.route("POST", PortalServer.API + "_2015/auth/device/renewToken", request -> {
            PortalData.Account account = request.session().account;
            if (!account.username.equalsIgnoreCase(String.valueOf(request.param("Username")))
                    || server.data().checkPassword(account, request.param("Password")) != PortalData.PasswordCheck.ACCEPTED) {
                throw new PortalException(403);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("Token", server.data().issueDeviceToken(account));
            return PortalResponse.json(answer);
        });
    }

    private static void registerSettings(PortalServer server) {
        server.route("POST", PortalServer.API + "_2019/accountSettings/getPatientPreferences", request -> {
            PortalData.Account account = request.session().account;
            JsonObject contact = contact(server, account);
            JsonObject preferences = byAccount(server, "preferences", account, new JsonObject()).getAsJsonObject();
            JsonObject answer = new JsonObject();
            answer.addProperty("Email", contact.get("Email").getAsString());
            answer.addProperty("MobilePhone", contact.get("Phone").getAsString());
            answer.add("PasswordLastChanged", preferences.get("PasswordLastChanged"));
            answer.addProperty("IsPreviewFeaturesEnabled", preferences.has("PreviewFeatures") && preferences.get("PreviewFeatures").getAsBoolean());
            return PortalResponse.json(answer);
        });
        server.route("POST", PortalServer.API + "_2019/accountSettings/setPreviewFeatures", request -> {
            JsonObject preferences = byAccount(server, "preferences", request.session().account, new JsonObject()).getAsJsonObject();
            preferences.addProperty("PreviewFeatures", Boolean.parseBoolean(request.param("Enabled")));
            return success(true);
        });
        server.route("POST", PortalServer.API + "_2019/accountSettings/getDevices", request -> {
            JsonObject answer = new JsonObject();
            answer.add("Devices", byAccount(server, "devices", request.session().account, new JsonArray()));
            return PortalResponse.json(answer);
        });
        server.route("POST", PortalServer.API + "_2019/accountSettings/updatePushStatus", request -> {
            JsonObject device = device(server, request.session().account, request.param("DeviceId"), request.param("DeviceName"));
            device.addProperty("PnStatus", Boolean.parseBoolean(request.param("Enabled")) ? 2 : 1);
            device.addProperty("PushToken", String.valueOf(request.param("PushToken")));
            return success(true);
        });
        server.route("POST", PortalServer.API + "_2015/auth/device/add", request -> {
            PortalData.Account account = request.session().account;
            if (!account.username.equalsIgnoreCase(String.valueOf(request.param("Username")))) {
                return PortalResponse.xml("<AddDeviceResponse><Status>ADD_DEVICE_FAILED</Status></AddDeviceResponse>");
            }
            device(server, account, request.param("DeviceId"), request.param("DeviceName"));
            return PortalResponse.xml("<AddDeviceResponse><Status>ADD_DEVICE_SUCCEEDED</Status><Token>"
                    + server.data().issueDeviceToken(account) + "</Token></AddDeviceResponse>");
        });
        server.route("POST", PortalServer.API + "_2019/personalize/savePersonalPreferences", request -> {
            PortalData.Account account = request.session().account;
            JsonObject person = null;
            for (JsonElement candidate : proxySubjectsAndUser(account)) {
                if (candidate.getAsJsonObject().get("AccountID").getAsString().equals(request.param("AccountId"))) {
                    person = candidate.getAsJsonObject();
                }
            }
            if (person == null) {
                throw new PortalException(403);
            }
            person.addProperty("DisplayName", request.param("Nickname"));
            person.addProperty("ColorIndex", Integer.parseInt(request.param("ColorIndex")));
            String photo = request.param("Photo");
            if (photo != null && photo.isEmpty()) {
                person.remove("Photo");
            } else if (photo != null) {
                JsonArray bytes = new JsonArray();
                for (byte b : java.util.Base64.getDecoder().decode(photo)) {
                    bytes.add(b);
                }
                person.add("Photo", bytes);
            }
            return success(true);
        });
        server.route("POST", PortalServer.API + "_2022/central/getLinkStatus", request -> {
            JsonElement linked = server.data().section("accountSettings").getAsJsonObject().get("centralLinked");
            JsonObject answer = new JsonObject();
            answer.addProperty("IsLinked", linked != null && linked.getAsJsonArray().contains(accountId(request.session().account)));
            return PortalResponse.json(answer);
        });
    }

    /** The people whose nickname, colour and photo the account may change: its own and its proxy subjects'. */
    private static JsonArray proxySubjectsAndUser(PortalData.Account account) {
        JsonArray people = new JsonArray();
        people.addAll(account.proxySubjects);
        people.add(account.user);
        return people;
    }

    private static PortalResponse success(boolean success) {
        JsonObject answer = new JsonObject();
        answer.addProperty("Success", success);
        return PortalResponse.json(answer);
    }

    private static JsonPrimitive accountId(PortalData.Account account) {
        return account.user.get("AccountID").getAsJsonPrimitive();
    }

    /** The account's entry in a by-account part of the section, made empty when missing. */
    private static JsonElement byAccount(PortalServer server, String part, PortalData.Account account, JsonElement empty) {
        JsonObject section = server.data().section("accountSettings").getAsJsonObject();
        if (!section.has(part)) {
            section.add(part, new JsonObject());
        }
        JsonObject entries = section.getAsJsonObject(part);
        String id = accountId(account).getAsString();
        if (!entries.has(id)) {
            entries.add(id, empty);
        }
        return entries.get(id);
    }

    /** The account's device with the id, added (push off) when new. */
    private static JsonObject device(PortalServer server, PortalData.Account account, String id, String name) {
        JsonArray devices = byAccount(server, "devices", account, new JsonArray()).getAsJsonArray();
        for (JsonElement device : devices) {
            if (device.getAsJsonObject().get("Id").getAsString().equals(id)) {
                return device.getAsJsonObject();
            }
        }
        JsonObject device = new JsonObject();
        device.addProperty("Id", String.valueOf(id));
        device.addProperty("Name", name == null ? "" : name);
        device.addProperty("Model", "");
        device.addProperty("PnStatus", 1);
        devices.add(device);
        return device;
    }

    /** The account's notification email and phone (empty until first saved). */
    static JsonObject contact(PortalServer server, PortalData.Account account) {
        JsonObject section = server.data().section("accountSettings").getAsJsonObject();
        if (!section.has("contacts")) {
            section.add("contacts", new JsonObject());
        }
        JsonObject contacts = section.getAsJsonObject("contacts");
        String id = account.user.get("AccountID").getAsString();
        if (!contacts.has(id)) {
            JsonObject contact = new JsonObject();
            contact.addProperty("Email", "");
            contact.addProperty("Phone", "");
            contacts.add(id, contact);
        }
        return contacts.getAsJsonObject(id);
    }

    /** Whether the account's password has expired (the sign-in then asks for a new one). */
    static boolean passwordExpired(PortalServer server, PortalData.Account account) {
        return expiredPasswords(server).contains(new JsonPrimitive(account.orgId + "/" + account.username));
    }

    private static PortalResponse changePassword(PortalServer server, PortalData.Account account, String password) {
        if (password == null || password.length() < MIN_LENGTH || password.length() > MAX_LENGTH) {
            JsonObject answer = new JsonObject();
            answer.addProperty("Status", "PasswordStatusErrorIncorrectLength");
            answer.addProperty("MinLength", MIN_LENGTH);
            answer.addProperty("MaxLength", MAX_LENGTH);
            return PortalResponse.json(answer);
        }
        if (!password.matches(".*[A-Za-z].*") || !password.matches(".*[0-9].*")) {
            return passwordAnswer("PasswordStatusErrorAlphanumeric");
        }
        if (password.toLowerCase().contains(account.username.toLowerCase())) {
            return passwordAnswer("PasswordStatusErrorID");
        }
        server.data().setPassword(account, password);
        expiredPasswords(server).remove(new JsonPrimitive(account.orgId + "/" + account.username));
        return passwordAnswer("PasswordStatusSuccess");
    }

    private static PortalResponse passwordAnswer(String status) {
        JsonObject answer = new JsonObject();
        answer.addProperty("Status", status);
        return PortalResponse.json(answer);
    }

    private static JsonArray expiredPasswords(PortalServer server) {
        JsonElement section = server.data().section("accountSettings");
        return section.getAsJsonObject().getAsJsonArray("expiredPasswords");
    }
}
