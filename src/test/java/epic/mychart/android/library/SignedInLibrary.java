package epic.mychart.android.library;

import android.content.Context;

import com.brivitra.patientengagement.authentication.login.models.MyChartPatient;
import com.brivitra.patientengagement.authentication.login.models.MyChartUser;
import com.brivitra.patientengagement.core.SignedInPortal;
import com.brivitra.patientengagement.core.mychartweb.WebSessionManager;
import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import epic.mychart.android.library.customobjects.ErrorInfo;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.ObjectListResult;
import epic.mychart.android.library.general.AuthenticationHost;
import epic.mychart.android.library.general.MyChartSession;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.prelogin.phonebook.PhonebookManager;
import epic.mychart.android.library.utilities.PreferenceStore;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import portalserver.PortalData;
import portalserver.PortalServer;

/**
 * Test support: a stand-in account signed in to the portal library. The organization comes from
 * the stand-in's phonebook (named by the testing setting for a custom phonebook); the stand-in
 * opens the account's session, and the library's sign-in host takes the user the way the sign-in
 * hands it over: the session starts, then the patients (the user's own record first, then those
 * the account acts for) come in and the sign-in completes.
 */
public final class SignedInLibrary {
    private SignedInLibrary() {
    }

    public static MyChartSession signIn(String orgId, String username) {
        Context app = RuntimeEnvironment.getApplication();
        PortalServer server = PortalServer.shared();
        PreferenceStore.putString(MyChartManager.sPrefKeyCustomServerUrl, server.phonebookUrl());
        WebServer organization = phonebookEntry(app, orgId);

        PortalData.Account account = server.data().account(orgId, username);
        PortalData.Session session = server.data().openSession(account);
        Gson gson = GsonUtil.getGson();
        JsonObject record = account.user.deepCopy();
        record.addProperty("Ticket", session.ticket);
        record.addProperty("AuthUsername", username);
        record.addProperty("HomeURL", server.apiUrl(orgId));
        MyChartUser user = gson.fromJson(record, MyChartUser.class);
        List<MyChartPatient> patients = new ArrayList<>();
        JsonObject self = account.user.deepCopy();
        self.addProperty("IsSelfProxy", true);
        patients.add(gson.fromJson(self, MyChartPatient.class));
        for (JsonElement subject : account.proxySubjects) {
            patients.add(gson.fromJson(subject, MyChartPatient.class));
        }

        WebSessionManager.resetState();
        AuthenticationHost host = new AuthenticationHost();
        MyChartSession started = MyChartSession.start(user, organization);
        host.onPatientsLoaded(patients);
        host.handleLoginCompleted(app, false);
        return started;
    }

    /** The organization's entry of the phonebook the app loads (it keeps the list it loaded last). */
    public static WebServer phonebookEntry(Context app, String orgId) {
        AtomicReference<Object> found = new AtomicReference<>();
        PhonebookManager.PhonebookCallback callback = new PhonebookManager.PhonebookCallback() {
            @Override
            public void onPhonebookLoaded(ObjectListResult<WebServer> result, boolean isCacheValid, boolean isRefreshed) {
                for (WebServer entry : result.getItems()) {
                    if (orgId.equals(entry.getOrgId())) {
                        found.set(entry);
                    }
                }
            }

            @Override
            public void onPhonebookError(ErrorInfo info) {
                found.set(info);
            }
        };
        // The phonebook gives its server half a second; the stand-in's first answer, or any on a busy
        // machine, may take longer.
        for (int tries = 0; tries < 3 && !(found.get() instanceof WebServer); tries++) {
            found.set(null);
            PhonebookManager.fetchPhonebook(app, callback);
            SignedInPortal.awaitOnMain(() -> found.get() != null);
        }
        return (WebServer) found.get();
    }
}
