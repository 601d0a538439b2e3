package edu.ucsd.myucsdhealth;

import static com.brivitra.patientengagement.core.SignedInPortal.awaitOnMain;

import com.brivitra.patientengagement.core.mychartweb.WebSessionManager;
import com.brivitra.patientengagement.onboarding.ComposeScreen;

import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.components.ComponentActivity;
import portalserver.PortalServer;

/**
 * Test support: pat, signed in through the app ({@link AppUser}) on a reset stand-in, on the home
 * page of pat's own record (chosen on the proxy splash screen), with the web session that the
 * portal's pages open in ready.
 */
public final class PatAtHome {
    private PatAtHome() {
    }

    public static ComponentActivity signIn() {
        PortalServer.shared().reset();
        ComponentActivity home = AppUser.signInToHome("pat", "Sunny-Day-42");
        ComposeScreen screen = new ComposeScreen(home);
        awaitOnMain(() -> screen.texts().contains("Pat"));
        screen.click("Pat");
        List<Boolean> ready = new ArrayList<>();
        WebSessionManager.addWebSessionQueueCompleteListener(true, ready::add);
        awaitOnMain(() -> !ready.isEmpty());
        return home;
    }
}
