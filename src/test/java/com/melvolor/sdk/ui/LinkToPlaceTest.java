package com.melvolor.sdk.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import com.melvolor.sdk.CApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LinkToPlaceTest {

    @Rule
    public final MapScreen tab = new MapScreen();

    /** A link to a place opens the app on the map tab, in that place's building, with the place open. */
    @Test
    public void aLinkOpensThePlace() throws Exception {
        tab.open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/map?place=radiology")));

        assertEquals("Radiology", tab.popupTitle().toString());
        assertEquals(30221, CApplication.state().selectedBuilding().getServerId());
    }
}
