/*
 * Opens the map without signing in and taps building 30225. It then checks the items the maps
 * server holds: a shop drawn as a map marker, a heatmarker, and a 360° image on a floor. shopOnMap
 * maps each marker back to its item and returns the first container it finds, or null. The tests
 * poll it until the shop's marker has been drawn.
 */
package com.melvolor.sdk.internal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.Marker;
import com.melvolor.sdk.internal.utils.MainDeepZoomListener;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CContainer;
import com.melvolor.sdk.models.CMapItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A building's shops (containers), heatmarkers and 360° images load with its other
 * data; the shop shows on its floor.
 */
@RunWith(RobolectricTestRunner.class)
public class BuildingItemsTest {
    @Rule
    public final EditorScreen editor = new EditorScreen();

    @Test
    public void theShopsHeatmarkersAnd360ImagesOfABuildingLoadWithIt() throws Exception {
        editor.open().tapBuilding(30225);

        // The shop's marker can appear after the tap returns, so the test polls for up to 20 s
        // before reading its text.
        EditorScreen.await(() -> shopOnMap() != null);
        assertEquals("Pharmacy", shopOnMap().getText());
        // Both ids are read from the building as stored locally, which shows that the items came
        // down with the building's data.
        assertEquals(64001, CBuilding.load(EditorScreen.JACOBS).getHeatmarkers().get(0).getServerId());
        assertEquals(69001, CBuilding.load(EditorScreen.JACOBS).getFloor(EditorScreen.JACOBS).getImages360Degree().get(0).getServerId());
    }

    /** A shop with no shops inside it lists none: neither itself nor the floor's other shops. */
    @Test
    public void aShopListsNoOtherShopsAsItsOwn() throws Exception {
        editor.open().tapBuilding(30225);
        EditorScreen.await(() -> shopOnMap() != null);
        assertTrue(shopOnMap().getSubContainers().isEmpty());
    }

    private CContainer shopOnMap() {
        // Returns the first CContainer among the markers in map order, or null while no container
        // marker is drawn yet.
        for (Marker marker : editor.map.markers()) {
            CMapItem item = MainDeepZoomListener.get().getMapItem(marker);
            if (item instanceof CContainer) {
                return (CContainer) item;
            }
        }
        return null;
    }
}
