package com.melvolor.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.melvolor.sdk.internal.ui.fragments.BuildingsFragment;
import com.melvolor.sdk.playservices.PlayServicesMaps;
import com.melvolor.sdk.ui.fragments.MelvolorFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import edu.ucsd.myucsdhealth.MainActivity;
import edu.ucsd.myucsdhealth.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapTabTest {

    /** The screen's campus load runs to its end, so none of it reaches the next test. */
    @After
    public void finishCampusLoad() throws Exception {
        long start = System.currentTimeMillis();
        while (com.melvolor.sdk.models.CBuilding.load(30225) == null && System.currentTimeMillis() - start < 20000) {
            idle(100);
        }
    }

    /** U12 and M1: the home screen's map button shows the maps SDK's map screen, over the campus, in the tab. */
    @Test
    public void mapTabShowsTheSdkMapScreen() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.map_button).performClick();
        idle(1000);

        Fragment tab = home.getSupportFragmentManager().findFragmentById(R.id.map_container);
        MelvolorFragment screen = (MelvolorFragment) tab.getChildFragmentManager().findFragmentById(R.id.melvolor_container);
        assertTrue(screen.isResumed());
        // The SDK brings its own toolbar into the home screen.
        Toolbar toolbar = screen.getView().findViewById(R.id.toolbar);
        assertSame(toolbar, home.findViewById(R.id.toolbar));
        // The map comes ready with the SDK's style, and the map layer and the overlay both run.
        BuildingsFragment buildings = (BuildingsFragment) screen.getChildFragmentManager().findFragmentByTag("buildings");
        GoogleMap map = buildings.getGoogleMap();
        assertNotNull(PlayServicesMaps.of(map).property("MapStyle"));
        assertTrue(screen.getChildFragmentManager().findFragmentByTag("interface").isResumed());
        // The campus buildings from the maps server come onto the map.
        finishCampusLoad();
        idle(1500);
        assertEquals(2, PlayServicesMaps.of(map).markers().size());
        // The camera fits the configured campus buildings.
        assertEquals(32.878, map.getCameraPosition().target.latitude, 0.01);
        assertEquals(-117.225, map.getCameraPosition().target.longitude, 0.01);
    }

    static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
