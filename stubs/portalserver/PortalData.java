package portalserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The portal stand-in's state: the organizations and accounts of portal-data.json, and the
 * sessions and tokens it issues, checks and ends. Other features keep their records in their own
 * section of the same file ({@link #section}), changed in memory until the next reset.
 */
public final class PortalData {

    /** A signed-in session; its ticket is the app's session ticket. */
    public static final class Session {
        public final String ticket;
        public final Account account;
        long lastUsed;
        boolean ended;

        Session(String ticket, Account account) {
            this.ticket = ticket;
            this.account = account;
        }

        public boolean isEnded() {
            return ended;
        }
    }

    /** A portal account of one organization. */
    public static final class Account {
        public final String orgId;
        public final String username;
        String password;
        int failedPasswords;
        /** The user's record as the sign-in answer hands it out (name, IDs, features). */
        public final JsonObject user;
        /** The patients this account may act for (proxy access). */
        public final JsonArray proxySubjects;

        Account(JsonObject json) {
            orgId = json.get("org").getAsString();
            username = json.get("username").getAsString();
            password = json.get("password").getAsString();
            user = json.getAsJsonObject("user");
            proxySubjects = json.has("proxySubjects") ? json.getAsJsonArray("proxySubjects") : new JsonArray();
        }
    }

    /** What a password check found. */
    public enum PasswordCheck { ACCEPTED, REFUSED, LOCKED }

    private final JsonObject root;
    private final long sessionMillis;
    private final int maxPasswordAttempts;
    private final Map<String, JsonObject> organizations = new LinkedHashMap<>();
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    private final Map<String, Account> loginTokens = new LinkedHashMap<>();
    private final Map<String, Account> deviceTokens = new LinkedHashMap<>();
    private final Map<String, Session> jumpTokens = new LinkedHashMap<>();
    private final Map<String, Session> webSessions = new LinkedHashMap<>();

    private PortalData(JsonObject root) {
        this.root = root;
        JsonObject settings = root.getAsJsonObject("settings");
        sessionMillis = settings.get("sessionMinutes").getAsLong() * 60_000L;
        maxPasswordAttempts = settings.get("maxPasswordAttempts").getAsInt();
        for (JsonElement org : root.getAsJsonArray("organizations")) {
            JsonObject phonebook = org.getAsJsonObject().getAsJsonObject("phonebook");
            organizations.put(phonebook.get("OrgId").getAsString(), org.getAsJsonObject());
        }
        for (JsonElement element : root.getAsJsonArray("accounts")) {
            Account account = new Account(element.getAsJsonObject());
            accounts.add(account);
            if (element.getAsJsonObject().has("deviceTokens")) {
                for (JsonElement token : element.getAsJsonObject().getAsJsonArray("deviceTokens")) {
                    deviceTokens.put(token.getAsString(), account);
                }
            }
        }
    }

    static PortalData load() {
        try (InputStream in = PortalData.class.getResourceAsStream("portal-data.json")) {
            if (in == null) {
                throw new IllegalStateException("portalserver/portal-data.json is not on the classpath");
            }
            JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            return new PortalData(root);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A feature's own records: the top-level entry of that name in the data file. */
    public synchronized JsonElement section(String name) {
        return root.get(name);
    }

    /** The organizations: each has its "phonebook" fields and its "loginInformation". */
    public synchronized List<JsonObject> organizations() {
        return new ArrayList<>(organizations.values());
    }

    public synchronized JsonObject organization(String orgId) {
        return organizations.get(orgId);
    }

    public synchronized Account account(String orgId, String username) {
        for (Account account : accounts) {
            if (account.orgId.equalsIgnoreCase(orgId) && account.username.equalsIgnoreCase(username)) {
                return account;
            }
        }
        return null;
    }

    /**
     * Checks a password. Each wrong one counts; after maxPasswordAttempts in a row the account is
     * locked and refuses even the right one until its password is reset.
     */
    public synchronized PasswordCheck checkPassword(Account account, String password) {
        if (account.failedPasswords >= maxPasswordAttempts) {
            return PasswordCheck.LOCKED;
        }
        if (account.password.equals(password)) {
            account.failedPasswords = 0;
            return PasswordCheck.ACCEPTED;
        }
        account.failedPasswords++;
        return account.failedPasswords >= maxPasswordAttempts ? PasswordCheck.LOCKED : PasswordCheck.REFUSED;
    }

    /** Sets a new password: unlocks the account and revokes its device tokens. */
    public synchronized void setPassword(Account account, String password) {
        account.password = password;
        account.failedPasswords = 0;
        deviceTokens.values().removeIf(a -> a == account);
    }

    public synchronized Session openSession(Account account) {
        Session session = new Session(newToken(), account);
        session.lastUsed = System.currentTimeMillis();
        sessions.put(session.ticket, session);
        return session;
    }

    /** The session of a ticket if it is neither ended nor idle past its time; using it keeps it alive. */
    public synchronized Session session(String ticket) {
        Session session = ticket == null ? null : sessions.get(ticket);
        if (session == null || session.ended) {
            return null;
        }
        long now = System.currentTimeMillis();
        if (now - session.lastUsed > sessionMillis) {
            endSession(session);
            return null;
        }
        session.lastUsed = now;
        return session;
    }

    /** Ends a session, its web session and its unused jump tokens. */
    public synchronized void endSession(Session session) {
        session.ended = true;
        webSessions.values().removeIf(s -> s == session);
        jumpTokens.values().removeIf(s -> s == session);
    }

    /** The sessions that are still open. */
    public synchronized List<Session> openSessions() {
        List<Session> open = new ArrayList<>();
        for (Session session : sessions.values()) {
            if (!session.ended) {
                open.add(session);
            }
        }
        return open;
    }

    /** A one-time sign-in token for the account (handed back by the portal's web pages). */
    public synchronized String issueLoginToken(Account account) {
        String token = newToken();
        loginTokens.put(token, account);
        return token;
    }

    /** The account of a sign-in token, used up by this call; null if unknown or used. */
    public synchronized Account redeemLoginToken(String token) {
        return token == null ? null : loginTokens.remove(token);
    }

    /** A device token for passcode or biometric sign-in, valid until the password changes. */
    public synchronized String issueDeviceToken(Account account) {
        String token = newToken();
        deviceTokens.put(token, account);
        return token;
    }

    /** Forgets a device token: it no longer signs in. */
    public synchronized void revokeDeviceToken(String token) {
        deviceTokens.remove(token);
    }

    public synchronized Account deviceTokenAccount(String token) {
        return token == null ? null : deviceTokens.get(token);
    }

    /** A one-time token that opens the session's web pages. */
    public synchronized String issueJumpToken(Session session) {
        String token = newToken();
        jumpTokens.put(token, session);
        return token;
    }

    /** Trades a jump token for a web session cookie value; null if unknown, used or the session is over. */
    public synchronized String openWebSession(String jumpToken) {
        Session session = jumpToken == null ? null : jumpTokens.remove(jumpToken);
        if (session == null || session(session.ticket) == null) {
            return null;
        }
        String cookie = newToken();
        webSessions.put(cookie, session);
        return cookie;
    }

    /** Ends a web session alone: the app's session behind it stays open. */
    public synchronized void endWebSession(String cookie) {
        webSessions.remove(cookie);
    }

    /** The live session behind a web session cookie, kept alive by this call. */
    public synchronized Session webSession(String cookie) {
        Session session = cookie == null ? null : webSessions.get(cookie);
        return session == null ? null : session(session.ticket);
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
