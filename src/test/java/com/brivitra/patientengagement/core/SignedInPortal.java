package com.brivitra.patientengagement.core;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brivitra.patientengagement.authentication.login.models.LoginTheme;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import portalserver.PortalData;
import portalserver.PortalServer;

/**
 * Test support: an account signed in at the portal stand-in, as the session layer sees it. The
 * organization, user and patient are the portal's records behind the session interfaces (the
 * sign-in part's classes are not needed for this), registered in {@link ContextProvider}.
 */
public final class SignedInPortal {
    public final PortalServer server = PortalServer.shared();
    public final PortalData.Session session;
    public final IPEOrganization organization;
    public final IPEUser user;
    public final IPEPatient patient;
    public final UserContext userContext;
    public final PatientContext patientContext;

    private final PortalData.Account account;

    public SignedInPortal(String orgId, String username) {
        account = server.data().account(orgId, username);
        session = server.data().openSession(account);
        String accountId = account.user.get("AccountID").getAsString();
        organization = proxy(IPEOrganization.class, Map.of(
                "getIdentifier", orgId,
                "getWebsiteName", server.data().organization(orgId).getAsJsonObject("phonebook").get("WebsiteName").getAsString(),
                "isFeatureAvailable", true,
                "getTheme", new LoginTheme()));
        patient = proxy(IPEPatient.class, new HashMap<>(Map.of("getIdentifier", accountId, "getPatientIndex", 0,
                "getNickname", account.user.get("DisplayName").getAsString())), IPEPatientIndex.class);
        user = proxy(IPEUser.class, Map.of(
                "getIdentifier", accountId,
                "getUsername", username,
                "getWebServiceUrl", server.apiUrl(orgId),
                "getToken", username + ":" + session.ticket + ":0",
                "getDeviceID", "test-device",
                "getCommandLocaleString", "en-US",
                "getPatient", patient));
        ContextProvider.get().updateUsers(organization, Collections.singletonList(user));
        ContextProvider.get().updatePatients(organization, user, null);
        userContext = ContextProvider.get().getContext(organization, user);
        patientContext = ContextProvider.get().getContext(organization, user, patient);
    }

    /**
     * The user's context when the user acts for the patients the account has proxy access to as
     * well (its own record first).
     */
    public UserContext withProxySubjects() {
        List<IPEPatient> patients = new ArrayList<>(List.of(patient));
        for (JsonElement subject : account.proxySubjects) {
            JsonObject record = subject.getAsJsonObject();
            patients.add(proxy(IPEPatient.class, new HashMap<>(Map.of("getIdentifier", record.get("AccountID").getAsString(),
                    "getPatientIndex", patients.size(), "getNickname", record.get("DisplayName").getAsString())), IPEPatientIndex.class));
        }
        ContextProvider.get().updatePatients(organization, user, patients);
        return ContextProvider.get().getContext(organization, user);
    }

    /**
     * Runs the main looper until the condition holds, for web service answers posted to it.
     */
    public static void awaitOnMain(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for the main thread");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Map<String, Object> answers, Class<?>... more) {
        Class<?>[] types = new Class<?>[more.length + 1];
        types[0] = type;
        System.arraycopy(more, 0, types, 1, more.length);
        InvocationHandler handler = (self, method, args) -> {
            if (method.getName().startsWith("set") && args != null && args.length == 1 && answers instanceof HashMap) {
                // The patient keeps what the app sets on it (the encounter in progress, say).
                answers.put("get" + method.getName().substring(3), args[0]);
                return null;
            }
            if (answers.containsKey(method.getName())) {
                return answers.get(method.getName());
            }
            if (method.isDefault()) {
                return InvocationHandler.invokeDefault(self, method, args);
            }
            switch (method.getName()) {
                case "equals":
                    return self == args[0];
                case "hashCode":
                    return System.identityHashCode(self);
                case "toString":
                    return type.getSimpleName() + answers;
                default:
                    Class<?> returns = method.getReturnType();
                    return returns == boolean.class ? false : returns == int.class ? 0 : null;
            }
        };
        return (T) Proxy.newProxyInstance(type.getClassLoader(), types, handler);
    }
}
