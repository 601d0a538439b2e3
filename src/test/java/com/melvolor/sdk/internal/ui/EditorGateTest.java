package com.melvolor.sdk.internal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.melvolor.sdk.R;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CRole;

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

    /**
     * The fingerprints and positioning settings sit in the overflow menu, which only an ADMIN
     * build shows, whatever the user's role.
     */
    @Test
    public void fingerprintsAndPositioningSettingsNeedAnAdminBuild() throws Exception {
        editor.signInAsEditor().open().tapBuilding(EditorScreen.JACOBS);
        editor.home.invalidateOptionsMenu();
        EditorScreen.idle(300);
        assertFalse(shadowOf(editor.home).getOptionsMenu().findItem(R.id.action_more).isVisible());
    }

    /** Owners and leaders may edit a building, whatever the case of the role's name; others not. */
    @Test
    public void ownersAndLeadersEdit() {
        CBuilding building = new CBuilding();
        String[] roles = {"owner", "LEADER", "member", "customer"};
        for (int user = 0; user < roles.length; user++) {
            CRole role = new CRole(building.getServerId());
            role.setUserId(user);
            role.setRole(roles[user]);
            building.getRoles().put((long) user, role);
        }
        assertTrue(building.canEdit(0));
        assertTrue(building.canEdit(1));
        assertFalse(building.canEdit(2));
        assertFalse(building.canEdit(3));
        assertFalse("no role at all", building.canEdit(9));
    }
}
