package com.brivitra.patientengagement.infectioncontrol;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Set;

import portalserver.PortalData;
import portalserver.PortalServer;

/**
 * Test support: an account of the portal stand-in signed in, with the server features its
 * organization offers and the security points its patient has (the session interfaces answered
 * from the portal's records, as core's SignedInPortal does).
 */
public final class CovidPatient {
    public final PortalServer server = PortalServer.shared();
    public final PatientContext patientContext;
    public final String accountId;

    public CovidPatient(String username, Set<SupportedFeature> features, Set<String> securityPoints) {
        PortalData.Account account = server.data().account("1001", username);
        PortalData.Session session = server.data().openSession(account);
        accountId = account.user.get("AccountID").getAsString();
        IPETheme theme = proxy(IPETheme.class, (name, args) -> "getBrandedColor".equals(name)
                ? (args[args.length - 1] == IPETheme.BrandedColor.BACKGROUND_COLOR ? 0xFFFFFFFF : 0xFF1565C0) : null);
        IPEOrganization organization = proxy(IPEOrganization.class, (name, args) -> {
            switch (name) {
                case "getIdentifier": return "1001";
                case "getOrganizationName": return "Harbor Valley Health";
                case "getWebsiteName": return "harborvalley";
                case "isFeatureAvailable": return features.contains(args[0]);
                case "getCustomString": return "Low risk";
                case "getTheme": return theme;
                default: return null;
            }
        });
        IPEPatient patient = proxy(IPEPatient.class, (name, args) -> {
            switch (name) {
                case "getIdentifier": return accountId;
                case "getPatientIndex": return 0;
                case "hasSecurityPoint": return securityPoints.contains(args[0]);
                default: return null;
            }
        }, IPEPatientIndex.class);
        IPEUser user = proxy(IPEUser.class, (name, args) -> {
            switch (name) {
                case "getIdentifier": return accountId;
                case "getUsername": return username;
                case "getWebServiceUrl": return server.apiUrl("1001");
                case "getToken": return username + ":" + session.ticket + ":0";
                case "getDeviceID": return "test-device";
                case "getCommandLocaleString": return "en-US";
                case "getPatient": return patient;
                default: return null;
            }
        });
        ContextProvider.get().updateUsers(organization, Collections.singletonList(user));
        patientContext = ContextProvider.get().getContext(organization, user, patient);
    }

    interface Answers {
        Object answer(String method, Object[] args);
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Answers answers, Class<?>... more) {
        Class<?>[] types = new Class<?>[more.length + 1];
        types[0] = type;
        System.arraycopy(more, 0, types, 1, more.length);
        return (T) Proxy.newProxyInstance(type.getClassLoader(), types, (self, method, args) -> {
            switch (method.getName()) {
                case "equals": return self == args[0];
                case "hashCode": return System.identityHashCode(self);
                case "toString": return type.getSimpleName();
            }
            Object answer = answers.answer(method.getName(), args);
            if (answer != null) {
                return answer;
            }
            Class<?> returns = method.getReturnType();
            return returns == boolean.class ? false : returns == int.class ? 0 : null;
        });
    }
}
