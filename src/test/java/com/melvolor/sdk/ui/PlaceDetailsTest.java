/*
 * Drives the map tab through the MapScreen rule to open building 30221 and tap its Radiology
 * label, then checks the popup's title and description.
 */
package com.melvolor.sdk.ui;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.melvolor.sdk.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaceDetailsTest {

    @Rule
    public final MapScreen tab = new MapScreen();

    /** Tapping a place on the map opens its popup with the maps server's name and description. */
    @Test
    public void tappingAPlaceShowsItsDetails() throws Exception {
        tab.open();
        tab.tapBuilding(30221);
        tab.tapLabel("Radiology");

        assertEquals("Radiology", tab.popupTitle().toString());
        // The description is read from the dialog tagged "Finish", which the label tap opens.
        TextView description = tab.dialog("Finish").getDialog().findViewById(R.id.tv_description);
        assertEquals("X-ray, CT and MRI.", description.getText().toString());
    }
}
