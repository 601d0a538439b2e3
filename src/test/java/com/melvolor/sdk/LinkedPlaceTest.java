/*
 * Checks that a VIEW intent handed to MelvolorFragment.onNewIntent opens the map at a labelled
 * place, seen as the SDK_LAUNCHED event it posts to the maps server's event endpoint. A SMART
 * launch (iss plus launch) is resolved to a department whose label becomes the event's label,
 * while any other link's full URL is sent as the label. The campus is loaded before each test so
 * the labels exist. The last two tests call the department lookup directly, for known and unknown
 * launches.
 */
package com.melvolor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.Uri;

import com.melvolor.sdk.api.EpicModule;
import com.melvolor.sdk.ui.fragments.MelvolorFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mapsserver.MapsRequest;
import mapsserver.MapsServer;

/**
 * A link opens the map at a place: the link's query names a label's URL, or a SMART-on-FHIR
 * launch (iss and launch) names the department the visit is in.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkedPlaceTest {

    /**
     * The iss value has to point at this FHIR base; the same launch id under another path resolves
     * to nothing.
     */
    private final String fhir = MapsServer.shared().baseUrl() + "/fhir";

    @Before
    public void loadCampus() throws Exception {
        MapsTestSupport.loadCampus();
    }

    @Test
    public void aSmartLaunchOpensTheLabelOfItsDepartment() throws Exception {
        // The nested FHIR URL is encoded so it travels as one query value next to launch.
        new MelvolorFragment().onNewIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://app.example/map?iss=" + Uri.encode(fhir) + "&launch=launch-2002")));

        // launch-2002 resolves to a department whose label text is Infusion Center; awaitRequest
        // waits up to ten seconds for the event to arrive.
        MapsRequest launched = MapsTestSupport.awaitRequest("POST", "/api/v1/users/events", "label", "Infusion Center");
        assertEquals("SDK_LAUNCHED", launched.json().get("action").getAsString());
    }

    @Test
    public void aLinkToAPlaceOpensTheLabelWithThatUrl() throws Exception {
        new MelvolorFragment().onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/map?place=radiology")));

        MapsRequest launched = MapsTestSupport.awaitRequest("POST", "/api/v1/users/events",
                "label", "https://app.example/map?place=radiology");
        assertEquals("SDK_LAUNCHED", launched.json().get("action").getAsString());
    }

    @Test
    public void aLaunchTheServerDoesNotKnowGivesNoDepartment() {
        // An unknown launch id gives null, not an exception.
        assertNull(EpicModule.getEpicDepartmentIdFromPatientContext(fhir, "launch-unknown"));
        // A launch id that is valid on the FHIR base still gives null when iss names a different
        // path.
        assertNull(EpicModule.getEpicDepartmentIdFromPatientContext(MapsServer.shared().baseUrl() + "/not-fhir", "launch-2001"));
    }

    @Test
    public void aKnownLaunchGivesItsDepartment() {
        // Only a known launch on the right base yields a department id, as a string.
        assertEquals("1010101", EpicModule.getEpicDepartmentIdFromPatientContext(fhir, "launch-2001"));
    }
}
