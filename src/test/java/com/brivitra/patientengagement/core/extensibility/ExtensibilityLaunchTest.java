package com.brivitra.patientengagement.core.extensibility;

import static com.brivitra.patientengagement.core.SignedInPortal.awaitOnMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.accessibility.AccessibilityManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.brivitra.patientengagement.core.SignedInPortal;
import com.brivitra.patientengagement.core.extensibility.interfaces.IOnExtensibilityActionListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * B31: third-party (extensibility) links are looked up at the server and opened in the browser, in
 * the app or in another app; with TalkBack on, the user confirms leaving the app first.
 */
@RunWith(RobolectricTestRunner.class)
public class ExtensibilityLaunchTest {
    private SignedInPortal portal;
    private AppCompatActivity activity;
    private final List<String> events = new ArrayList<>();
    private String internalUrl;
    private ArrayList<String> internalHosts;

    @Before
    public void setUp() {
        portal = new SignedInPortal("1001", "pat");
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private void launch(String fdiId) {
        ExtensibilityLaunchManager manager = new ExtensibilityLaunchManager(activity, activity, portal.patientContext,
                fdiId, false, "", null, null, null);
        manager.setExtensibilityActionListener(new IOnExtensibilityActionListener() {
            @Override
            public void onExtensibilityWebServiceStarted() {
                events.add("started");
            }

            @Override
            public void onExtensibilityWebServiceComplete() {
                events.add("complete");
            }

            @Override
            public void onLaunchFailure() {
                events.add("failure");
            }

            @Override
            public void performInternalLaunch(String url, ArrayList<String> allowedHosts) {
                internalUrl = url;
                internalHosts = allowedHosts;
            }
        });
        manager.runExtensibilityLinkService();
        awaitOnMain(() -> events.contains("complete"));
    }

    @Test
    public void anExternalLinkOpensInTheBrowser() {
        launch("FDI-PARTNER-WEB");

        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://partner.example/visit"), browser.getData());
        assertEquals(List.of("started", "complete"), events);
    }

    @Test
    public void withTalkBackTheUserConfirmsLeavingTheAppFirst() {
        shadowOf(activity.getSystemService(AccessibilityManager.class)).setTouchExplorationEnabled(true);

        launch("FDI-PARTNER-WEB");
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(activity).getNextStartedActivity());
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(confirm);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Uri.parse("https://partner.example/visit"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void aLinkToAnAllowedHostOpensInsideTheApp() {
        launch("FDI-PARTNER-INTERNAL");

        assertEquals("https://partner.example/embedded", internalUrl);
        assertEquals(List.of("partner.example"), internalHosts);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anUnknownLinkIsReportedAsALaunchFailure() {
        launch("FDI-NOT-CONFIGURED");

        assertEquals(List.of("started", "complete", "failure"), events);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(portal.server.requests().stream().anyMatch(r -> r.path.endsWith("/Extensibility/GetExtensibleLink")));
    }
}
