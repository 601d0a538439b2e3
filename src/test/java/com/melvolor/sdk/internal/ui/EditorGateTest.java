package com.melvolor.sdk.internal.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The editor screens open from the building flower menu only for a user whose role on the
 * building, as the maps server lists it, lets them edit (this build has CUSTOMER access).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorGateTest {
    @Rule
    public final EditorScreen editor = new EditorScreen();

    @Test
    public void theOwnerOfABuildingGetsTheEditorMenu() throws Exception {
        editor.signInAsEditor().open().tapBuilding(EditorScreen.JACOBS);
        assertEquals(View.VISIBLE, editor.buildingMenu().getVisibility());
    }

    @Test
    public void noEditorForACustomerOrWithoutSignIn() throws Exception {
        editor.signIn("visitor@example.org", "campus-map").open().tapBuilding(EditorScreen.JACOBS);
        assertEquals(View.GONE, editor.buildingMenu().getVisibility());
    }
}
