package epic.mychart.android.library;

import android.content.Context;

import edu.ucsd.myucsdhealth.AppUser;

import epic.mychart.android.library.customobjects.ErrorInfo;
import epic.mychart.android.library.customobjects.ObjectListResult;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.prelogin.phonebook.PhonebookManager;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Test support: an organization of the portal stand-in's phonebook (named by the testing setting
 * for a custom phonebook), as the app's phonebook loads it.
 */
public final class SignedInLibrary {
    private SignedInLibrary() {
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
            AppUser.awaitOnMain(() -> found.get() != null);
        }
        return (WebServer) found.get();
    }
}
