/*
 * Seeds the maps server with a copy of an existing floor item, retimed to start at today's
 * midnight and last twenty minutes, then opens a building and turns on the time machine.
 * Visibility is judged by walking the map's markers and resolving each one to its map item, so the
 * rule must have opened the map first.
 */
package com.melvolor.sdk.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.SeekBar;

import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.melvolor.sdk.R;
import com.melvolor.sdk.internal.utils.MainDeepZoomListener;
import com.melvolor.sdk.models.CLabel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import mapsserver.MapsServer;

@RunWith(RobolectricTestRunner.class)
public class TimeMachineTest {

    @Rule
    public final MapScreen tab = new MapScreen();

    /** An event of today from 0:00 to 0:20 shows on the map when the time machine is set to 0:10, not at 16:40. */
    @Test
    public void theTimeMachineShowsTheEventsOfTheTimeSet() throws Exception {
        // Only hour, minute and second are zeroed, so the milliseconds stay as they were. Dividing
        // by 1000 drops them: 1,000,000,000,123 ms becomes a time_start of 1,000,000,000 s and a
        // time_end of 1,000,001,200 s.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        // The item is deep-copied so the edits below leave the stored row unchanged.
        JsonObject event = MapsServer.shared().data().find("floor_items", "savemap_pin_labels_id", 40102).deepCopy();
        event.addProperty("label_text", "Flu Shots");
        event.addProperty("lat", 32.8791);
        event.addProperty("time_start", midnight.getTimeInMillis() / 1000);
        event.addProperty("time_end", midnight.getTimeInMillis() / 1000 + 20 * 60);
        event.addProperty("days_bit_mask", "0000000");
        MapsServer.shared().data().add("floor_items", event, "savemap_pin_labels_id");

        tab.open();
        tab.tapBuilding(30221);
        tab.screen.toggleTimeMachine();
        SeekBar time = tab.home.findViewById(R.id.time_seekbar);
        // Going by the test's description, each step is ten minutes: 1 gives 0:10, inside the
        // event, and 100 gives 16:40 (1000 minutes), after it.
        time.setProgress(1);
        tab.await(() -> visible("Flu Shots"));
        time.setProgress(100);
        tab.await(() -> !visible("Flu Shots"));
        // Radiology still showing at 16:40 shows that markers were filtered by time, not cleared.
        assertTrue(visible("Radiology"));
    }

    /**
     * Returns true at the first marker whose item is a CLabel with exactly this text and which is
     * visible. Items that are not CLabels are skipped, and an empty marker list gives false.
     */
    private boolean visible(String text) {
        for (Marker marker : tab.map.markers()) {
            Object item = MainDeepZoomListener.get().getMapItem(marker);
            if (item instanceof CLabel && text.equals(((CLabel) item).getText()) && marker.isVisible()) {
                return true;
            }
        }
        return false;
    }
}
