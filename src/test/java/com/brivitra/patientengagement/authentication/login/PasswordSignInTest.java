package com.brivitra.patientengagement.authentication.login;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication;
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin;
import com.brivitra.patientengagement.authentication.login.utilities.LoginHelper;
import com.brivitra.patientengagement.authentication.login.utilities.LoginResultCode;
import com.brivitra.patientengagement.core.SignedInApp;
import com.brivitra.patientengagement.core.SignedInPortal;
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import portalserver.PortalServer;

/**
 * B2: a username and password go to the organization's authenticate service; a wrong password is
 * refused with the login error the card shows. The phonebook entry and the hosting application
 * are the portal library's (not in the build yet), answered here from the stand-in's records.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordSignInTest {

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PortalServer server = PortalServer.shared();
        Map<String, Object> entryAnswers = Map.of("getOrgId", "1001", "getIdentifier", "1001",
                "getUrl", server.apiUrl("1001"), "getWebsiteName", "harborvalley", "getMyChartBrandName", "Harbor Valley Chart");
        IPEPhonebookEntry entry = (IPEPhonebookEntry) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IPEPhonebookEntry.class}, (self, method, args) -> answer(entryAnswers, method));
        IAuthenticationComponentHostingApplication.setInstance((IAuthenticationComponentHostingApplication) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{IAuthenticationComponentHostingApplication.class},
                (self, method, args) -> answer(Map.of(), method)));
        List<Intent> events = new ArrayList<>();
        BroadcastManager.INSTANCE.registerLocalReceiver(app, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (LoginHelper.getEventCode(intent) == LoginHelper.LoginEventCode.LOGIN_ERROR) {
                    events.add(intent);
                }
            }
        }, "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_LOGIN_EVENT");
        try (SignedInApp ignored = new SignedInApp(Map.of("getAppContext", app, "getDeviceUId", "test-device", "getApplicationId", "test-app"))) {
            LoginHelper.performUsernamePasswordLogin(new OrganizationLogin(entry), "pat", "not-the-password", false);
            SignedInPortal.awaitOnMain(() -> !events.isEmpty());
        } finally {
            IAuthenticationComponentHostingApplication.setInstance(null);
        }
        assertEquals(LoginResultCode.USERNAME_PASSWORD_FAILED, LoginHelper.getResultCode(events.get(0)));
        assertEquals("1001", LoginHelper.getOrgId(events.get(0)));
    }

    private static Object answer(Map<String, Object> answers, java.lang.reflect.Method method) {
        if (answers.containsKey(method.getName())) {
            return answers.get(method.getName());
        }
        Class<?> returns = method.getReturnType();
        return returns == boolean.class ? false : returns == int.class ? 0 : null;
    }
}
