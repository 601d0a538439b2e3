package com.melvolor.sdk.internal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;
import com.melvolor.sdk.R;
import com.melvolor.sdk.api.NetworkModule;
import com.melvolor.sdk.internal.positioning.MapsScenario;
import com.melvolor.sdk.internal.positioning.PositioningModule;
import com.melvolor.sdk.internal.ui.activities.CreateTeamActivity;
import com.melvolor.sdk.internal.ui.activities.EditTeamActivity;
import com.melvolor.sdk.internal.utils.TeamMapState;
import com.melvolor.sdk.models.CUser;
import com.melvolor.sdk.internal.api.models.UserWrapperWithRole;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import mapsserver.MapsServer;

/** The owner of a building manages its team from the floor options of the building menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TeamEditorTest {
    @Rule
    public final EditorScreen editor = new EditorScreen();

    @Test
    public void theOwnerMakesAUserALeaderOfTheBuilding() throws Exception {
        editor.signInAsEditor().open().tapBuilding(EditorScreen.JACOBS);
        CreateTeamActivity add = addUsers();
        ((Spinner) add.findViewById(R.id.mode_selector)).setSelection(1); // All users
        ListView users = add.findViewById(R.id.usersListView);
        EditorScreen.await(() -> users.getCount() > 0);
        int guide = -1;
        for (int i = 0; i < users.getCount(); i++) {
            if (((CUser) users.getItemAtPosition(i)).getServerId() == 502) {
                guide = i;
            }
        }
        shadowOf(users).performItemClick(guide);
        shadowOf(add).clickMenuItem(R.id.action_add_to_indoor_user);
        EditorScreen.pick(0); // Leader

        EditorScreen.awaitRequest("POST", "/api/v1/buildings/roles");
        String role = null;
        for (UserWrapperWithRole member : NetworkModule.v1().buildings().getRoles(EditorScreen.JACOBS)) {
            if (member.getUser().getServerId() == 502) {
                role = member.getRoleValue();
            }
        }
        assertEquals("leader", role);
    }

    /** The owner hands the building over: Change role on their own row, then a tap on a member. */
    @Test
    public void theOwnerHandsTheBuildingToAMemberByTappingIt() throws Exception {
        editor.signInAsEditor().open().tapBuilding(EditorScreen.JACOBS);
        editor.tapBuildingLeaf(1);
        EditorScreen.pick(0); // Edit team
        EditTeamActivity team = editor.follow(editor.home, EditTeamActivity.class);
        ListView members = team.findViewById(R.id.headersList);
        EditorScreen.await(() -> members.getCount() > 1);
        int owner = ((CUser) members.getItemAtPosition(0)).getServerId() == 503 ? 0 : 1;
        members.getOnItemLongClickListener().onItemLongClick(members, members.getChildAt(owner), owner, owner);
        EditorScreen.pick(0); // Change role: pick the new owner
        shadowOf(members).performItemClick(1 - owner);

        EditorScreen.awaitRequest("PUT", "/api/v1/buildings/owner");
        String role = null;
        for (UserWrapperWithRole member : NetworkModule.v1().buildings().getRoles(EditorScreen.JACOBS)) {
            if (member.getUser().getServerId() == 501) {
                role = member.getRoleValue();
            }
        }
        assertEquals("owner", role);
    }

    /** A user known only by a last name is listed by its initial among the users to add. */
    @Test
    public void aUserWithOnlyALastNameIsListedByItsInitial() throws Exception {
        JsonObject okafor = new JsonObject();
        okafor.addProperty("last_name", "Okafor");
        okafor.addProperty("email_address", "okafor@example.org");
        MapsServer.shared().data().add("users", okafor, "user_id");
        editor.signInAsEditor().open().tapBuilding(EditorScreen.JACOBS);
        CreateTeamActivity add = addUsers();
        ((Spinner) add.findViewById(R.id.mode_selector)).setSelection(1); // All users
        ListView users = add.findViewById(R.id.usersListView);
        EditorScreen.await(() -> users.getCount() > 0);
        String shown = null;
        for (int i = 0; i < users.getCount(); i++) {
            if ("Okafor".equals(((CUser) users.getItemAtPosition(i)).getLastName())) {
                shown = ((TextView) users.getAdapter().getView(i, null, users).findViewById(R.id.tvUser)).getText().toString();
            }
        }
        assertEquals("O.", shown);
    }

    /** Nearby users are the others the maps server last saw near the user, here placed by a beacon. */
    @Test
    public void nearbyUsersAreThoseNearTheBeaconHeard() throws Exception {
        ListView nearby = addUsersNearTheBeacon().findViewById(R.id.usersListView);

        EditorScreen.await(() -> nearby.getCount() > 0);
        assertEquals(1, nearby.getCount()); // Sam Lee; Alex Rivera, also there, is on the team
        assertEquals(502, ((CUser) nearby.getItemAtPosition(0)).getServerId());
    }

    /** A search typed while Nearby is shown leaves the nearby users listed. */
    @Test
    @Config(instrumentedPackages = "com.melvolor.sdk.internal.ui.activities") // a sandbox of its own, as below
    public void searchingWhileNearbyIsShownKeepsTheNearbyUsers() throws Exception {
        CreateTeamActivity add = addUsersNearTheBeacon();
        ListView nearby = add.findViewById(R.id.usersListView);
        EditorScreen.await(() -> nearby.getCount() > 0);

        Toolbar toolbar = add.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("Sam", false);
        EditorScreen.idle(500);
        assertEquals(1, nearby.getCount()); // Sam Lee
    }

    /** A user given a role is not listed again after switching to Nearby and back to All. */
    @Test
    public void aUserGivenARoleIsNotListedAgainAfterSwitchingTheList() throws Exception {
        CreateTeamActivity add = samCheckedForARole();
        Spinner mode = add.findViewById(R.id.mode_selector);
        try {
            EditorScreen.pick(0); // Leader
            EditorScreen.awaitRequest("POST", "/api/v1/buildings/roles");
            EditorScreen.idle(300);

            mode.setSelection(0); // Nearby
            EditorScreen.idle(300);
            mode.setSelection(1); // All users again
            EditorScreen.idle(300);
            assertEquals(-1, rowOf(add.findViewById(R.id.usersListView), 502));
        } finally {
            TeamMapState.getInstance().deleteUserByCurrentMap(EditorScreen.JACOBS, 502); // the SDK keeps teams
        }
    }

    /** When the maps server can't be reached, the user checked for a role is listed again. */
    @Test
    @Config(instrumentedPackages = "com.melvolor.sdk.internal.ui.widgets") // a sandbox of its own: its maps server is stopped
    public void aUserWhoseRoleCannotBeSentIsListedAgain() throws Exception {
        CreateTeamActivity add = samCheckedForARole();
        MapsServer.shared().stop(); // the network is gone
        EditorScreen.pick(0); // Leader
        EditorScreen.idle(1000);
        assertTrue(rowOf(add.findViewById(R.id.usersListView), 502) >= 0);
        assertTrue(ShadowToast.shownToastCount() > 0); // the error
    }

    /** With two users nearby, switching to All still lists all users from the first page. */
    @Test
    @Config(instrumentedPackages = "com.melvolor.sdk.internal.adapters") // a sandbox of its own: the beacon position stays in the SDK
    public void allUsersAfterNearbyOnesStartFromTheFirstPage() throws Exception {
        JsonObject robin = MapsServer.shared().data().find("users", "user_id", 502).deepCopy();
        robin.addProperty("first_name", "Robin");
        long robinId = MapsServer.shared().data().add("users", robin, "user_id");
        CreateTeamActivity add = addUsersNearTheBeacon();
        ListView users = add.findViewById(R.id.usersListView);
        EditorScreen.await(() -> users.getCount() == 2); // Sam Lee and Robin nearby
        EditorScreen.idle(500);

        ((Spinner) add.findViewById(R.id.mode_selector)).setSelection(1); // All users
        EditorScreen.idle(500);
        java.util.List<Long> shown = new java.util.ArrayList<>();
        for (int i = 0; i < users.getCount(); i++) {
            shown.add(((CUser) users.getItemAtPosition(i)).getServerId());
        }
        assertEquals(java.util.Arrays.asList(502L, robinId), shown);
    }

    /** In Jacobs, the add-users screen with All shown, Sam Lee checked and the role list open. */
    private CreateTeamActivity samCheckedForARole() throws InterruptedException {
        editor.signInAsEditor().open().tapBuilding(EditorScreen.JACOBS);
        CreateTeamActivity add = addUsers();
        ((Spinner) add.findViewById(R.id.mode_selector)).setSelection(1); // All users
        ListView users = add.findViewById(R.id.usersListView);
        EditorScreen.await(() -> rowOf(users, 502) >= 0);
        shadowOf(users).performItemClick(rowOf(users, 502)); // Sam Lee
        shadowOf(add).clickMenuItem(R.id.action_add_to_indoor_user);
        return add;
    }

    /** The row of the user with the server id, or -1. */
    private static int rowOf(ListView users, long id) {
        for (int i = 0; i < users.getCount(); i++) {
            if (((CUser) users.getItemAtPosition(i)).getServerId() == id) {
                return i;
            }
        }
        return -1;
    }

    /** In Jacobs, placed by a beacon, the add-users screen. */
    private CreateTeamActivity addUsersNearTheBeacon() throws InterruptedException {
        MapsScenario.start();
        editor.signInAsEditor().open().tapBuilding(EditorScreen.JACOBS);
        EditorScreen.await(() -> {
            MapsScenario.advertise(1, -58);
            return PositioningModule.get().getPosition() != null;
        });
        return addUsers();
    }

    /** Floor options, Edit team, then the add-users screen (Nearby users first). */
    private CreateTeamActivity addUsers() throws InterruptedException {
        editor.tapBuildingLeaf(1);
        EditorScreen.pick(0); // Edit team
        EditTeamActivity team = editor.follow(editor.home, EditTeamActivity.class);
        shadowOf(team).clickMenuItem(R.id.action_add_to_indoor_user);
        return editor.follow(team, CreateTeamActivity.class);
    }
}
