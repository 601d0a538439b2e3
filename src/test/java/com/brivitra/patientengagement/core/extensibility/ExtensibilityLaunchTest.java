package com.brivitra.patientengagement.core.extensibility;

import static edu.ucsd.myucsdhealth.AppUser.awaitOnMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.accessibility.AccessibilityManager;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.patientengagement.core.extensibility.interfaces.IOnExtensibilityActionListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import edu.ucsd.myucsdhealth.AppUser;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.general.MyChartSession;

/**
 * Third-party (extensibility) links are looked up at the server and opened in the browser, in
 * the app or in another app; with TalkBack on, the user confirms leaving the app first. No screen
 * of this app launches them (ExtensibilityLaunchManager has no caller): called as a screen would,
 * from the home page of pat, signed in through MyChartLogin.
 */
@RunWith(RobolectricTestRunner.class)
public class ExtensibilityLaunchTest {
    private ComponentActivity activity;
    private final List<String> events = new ArrayList<>();
    private String internalUrl;
    private ArrayList<String> internalHosts;

    @Before
    public void signIn() {
        activity = AppUser.signInToHome("pat", "Sunny-Day-42");
        shadowOf(activity).getNextStartedActivity(); // what the home page opened as it started, if anything
    }

    @After
    public void signOut() {
        AppUser.signOut();
    }

    private void launch(String fdiId) {
        events.clear();
        ExtensibilityLaunchManager manager = new ExtensibilityLaunchManager(activity, activity, MyChartSession.getCurrentPatientContext(),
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

    /** An allowed host's link opens inside the app, an unknown link is a launch failure, and with TalkBack the user confirms leaving first. */
    @Test
    public void eachKindOfLinkTakesItsWay() {
        launch("FDI-PARTNER-INTERNAL");
        assertEquals("https://partner.example/embedded", internalUrl);
        assertEquals(List.of("partner.example"), internalHosts);
        assertNull(shadowOf(activity).getNextStartedActivity());

        launch("FDI-NOT-CONFIGURED");
        assertEquals(List.of("started", "complete", "failure"), events);
        assertNull(shadowOf(activity).getNextStartedActivity());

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
}
