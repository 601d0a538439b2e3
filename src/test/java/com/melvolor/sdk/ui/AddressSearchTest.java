/*
 * Drives the host's address search end to end: it opens the map tab, types a street into the
 * search dialog, confirms it, runs the geocoding service the screen started, then checks that the
 * latest dialog lists exactly one matching address line.
 */
package com.melvolor.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melvolor.sdk.internal.services.GeocoderIntentService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AddressSearchTest {

    @Rule
    public final MapScreen tab = new MapScreen();

    /** The host's address search lists the street addresses the device's geocoder finds. */
    @Test
    public void aStreetFindsItsAddress() throws Exception {
        tab.open();
        tab.screen.searchForLocation();
        MapScreen.idle(300);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        field(ask.getWindow().getDecorView()).setText("Campus Point");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MapScreen.idle(300);

        // Android runs the geocoding service the map screen started.
        Intent lookup;
        // Started services queue up in order, and others may come before the geocoder, so the loop
        // drops them until it reaches GeocoderIntentService.
        do {
            lookup = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!lookup.getComponent().getClassName().equals(GeocoderIntentService.class.getName()));
        // Runs the service's work on this thread with the captured intent.
        Robolectric.buildIntentService(GeocoderIntentService.class, lookup).handleIntent();
        MapScreen.idle(300);

        ListView results = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertEquals(1, results.getCount());
        assertEquals("9300 Campus Point Dr", ((TextView) results.getAdapter().getView(0, null, results)).getText().toString());
    }

    /**
     * Depth-first search of the dialog's view tree, returning the first EditText found or null
     * when the tree holds none.
     */
    private static EditText field(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = field(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
