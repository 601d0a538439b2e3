package com.melvolor.sdk.ui;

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

import edu.ucsd.myucsdhealth.MainActivity;
import edu.ucsd.myucsdhealth.R;

@RunWith(RobolectricTestRunner.class)
public class MapTabTest {

    /** The campus load this screen starts is left unfinished; its cache stamp must not reach the next test. */
    @After
    public void forgetUnfinishedCampusLoad() {
        com.melvolor.sdk.internal.models.CBuildingCacheStatus.clearTable();
    }

    /** U12 and M1: the home screen's map button shows the maps SDK's map screen in the tab. */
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
    }

    static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
