package com.melvolor.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.widget.Toolbar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import edu.ucsd.myucsdhealth.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapTabTest {

    @Rule
    public final MapScreen tab = new MapScreen();

    /** The home screen's map button shows the maps SDK's map screen, over the campus, in the tab. */
    @Test
    public void mapTabShowsTheSdkMapScreen() throws Exception {
        tab.open();

        assertTrue(tab.screen.isResumed());
        // The SDK brings its own toolbar into the home screen.
        Toolbar toolbar = tab.screen.getView().findViewById(R.id.toolbar);
        assertSame(toolbar, tab.home.findViewById(R.id.toolbar));
        // The map comes ready with the SDK's style, and the map layer and the overlay both run.
        assertNotNull(tab.map.property("MapStyle"));
        assertTrue(tab.screen.getChildFragmentManager().findFragmentByTag("interface").isResumed());
        // The campus buildings from the maps server come onto the map.
        tab.settle();
        assertEquals(2, tab.map.markers().size());
        // The camera fits the configured campus buildings.
        assertEquals(32.878, tab.map.camera().target.latitude, 0.01);
        assertEquals(-117.225, tab.map.camera().target.longitude, 0.01);
    }

    /** Leaving the map screen ends the thread its compass readings were handled on. */
    @Test
    public void leavingTheMapEndsItsSensorThread() throws Exception {
        tab.open();
        assertTrue(sensorThreads() > 0);

        tab.controller.pause();
        long end = System.currentTimeMillis() + 2000;
        while (sensorThreads() > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(0, sensorThreads());
    }

    private static long sensorThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof com.melvolor.sdk.internal.positioning.EventsThread && t.isAlive()).count();
    }
}
