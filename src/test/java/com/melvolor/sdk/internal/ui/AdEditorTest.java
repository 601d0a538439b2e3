/*
 * Exercises the building's ad manager through the EditorScreen rule. Each test signs in as the
 * editor, opens the map and taps JACOBS. It then opens AdsActivity from the map screen and follows
 * the intent that this started. Dialogs are looked up by their fragment tag and driven through
 * their views and toolbar menu actions. Outcomes are checked against requests the maps server
 * recorded or data read back through NetworkModule. Displays for the displays-tab tests are
 * written straight into the maps server's data by addDisplay before the screen loads them.
 */
package com.melvolor.sdk.internal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.api.NetworkModule;
import com.melvolor.sdk.internal.adapters.ActiveDisplayAdsAdapter;
import com.melvolor.sdk.internal.ui.activities.AdsActivity;
import com.melvolor.sdk.internal.ui.fragments.ManageAdFragment;
import com.melvolor.sdk.models.CAd;
import com.melvolor.sdk.models.CBuilding;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import mapsserver.MapsServer;

/** The building's ads, managed from the map screen's ad manager. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdEditorTest {
    @Rule
    public final EditorScreen editor = new EditorScreen();

    @Test
    public void theOwnerAddsAnAd() throws Exception {
        // tapBuilding returns only once a floor of JACOBS is selected, so the ad manager opens for
        // that building.
        editor.signInAsEditor().open().tapBuilding(EditorScreen.JACOBS);
        editor.screen.showAdManager();
        AdsActivity ads = editor.follow(editor.home, AdsActivity.class);
        // Idling after the add action lets the "AddAd" dialog fragment be shown before it is
        // looked up by tag.
        shadowOf(ads).clickMenuItem(R.id.action_add);
        EditorScreen.idle(300);

        Dialog form = ((DialogFragment) ads.getSupportFragmentManager().findFragmentByTag("AddAd")).getDialog();
        // The ad's picture is picked from the device's images.
        form.findViewById(R.id.image).performClick();
        // The picked file holds only three bytes. The test checks only that the saved ad's image
        // URL falls under "uploads/".
        File picture = File.createTempFile("flu", ".png");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        // The image click started an activity for result. Its own intent is answered with
        // RESULT_OK and the file's URI, as a picker would answer.
        Intent pick = shadowOf(ads).getNextStartedActivityForResult().intent;
        shadowOf(ads).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        EditorScreen.idle(300);
        ((EditText) form.findViewById(R.id.name)).setText("Flu shots today");
        ((Toolbar) form.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_done, 0);

        // Waits for the ad's POST, then reads the building's ads back from the maps server rather
        // than from the screen.
        EditorScreen.awaitRequest("POST", "/api/v1/ads");
        boolean listed = false;
        for (CAd ad : NetworkModule.v1().ads().get(CBuilding.load(EditorScreen.JACOBS))) {
            // listed becomes true once any ad matches both its name and its image prefix.
            // String.valueOf turns a null URL into "null", so an ad without an image fails the
            // match instead of throwing.
            listed |= "Flu shots today".equals(ad.getName()) && String.valueOf(ad.getImageUrl()).startsWith("uploads/");
        }
        assertTrue(listed);
    }

    /** A display added while the second floor is shown is placed on that floor. */
    @Test
    public void aDisplayAddedOnTheSecondFloorIsPlacedOnIt() throws Exception {
        editor.signInAsEditor().open().tapBuilding(EditorScreen.JACOBS);
        // The floor is switched before the ad manager opens, so the new display is meant for floor
        // "2".
        showFloor("2", EditorScreen.JACOBS_FLOOR_2);
        editor.screen.showAdManager();
        AdsActivity ads = editor.follow(editor.home, AdsActivity.class);
        ((TabLayout) ads.findViewById(R.id.tabs)).getTabAt(1).view.performClick();
        EditorScreen.idle(300);
        shadowOf(ads).clickMenuItem(R.id.action_add);
        EditorScreen.idle(300);

        // The display form has the fragment tag "Add NearView Adaptor". It gets a name, an update
        // rate of "5" and spinner position 2.
        Dialog form = ((DialogFragment) ads.getSupportFragmentManager().findFragmentByTag("Add NearView Adaptor")).getDialog();
        ((EditText) form.findViewById(R.id.name)).setText("Ward screen");
        ((EditText) form.findViewById(R.id.update_rate)).setText("5");
        ((Spinner) form.findViewById(R.id.mode)).setSelection(2);
        ((Toolbar) form.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_done, 0);
        // returnFrom fails if AdsActivity has not finished. Otherwise it passes that activity's
        // result code and intent to the home screen for the request that started it.
        editor.returnFrom(ads, 10002);

        // The display goes where the map's marker stands; next saves it.
        shadowOf(editor.home).clickMenuItem(R.id.action_next);
        // The saved display's image_id must equal the second floor's id, which shows that the
        // floor selected on the map carried over.
        assertEquals(EditorScreen.JACOBS_FLOOR_2,
                EditorScreen.awaitRequest("POST", "/api/v1/adaptive_displays").json().get("image_id").getAsLong());
        // The building keeps the floor shown for the next visit; the other editor tests start on
        // the first.
        showFloor("1", EditorScreen.JACOBS);
    }

    /**
     * Clicks every laid-out row of the floor list whose text equals name. It then waits up to 20 s
     * until the selected floor has the given server id.
     */
    private void showFloor(String name, long id) throws Exception {
        ListView floors = editor.home.findViewById(R.id.floor_list);
        for (int i = 0; i < floors.getCount(); i++) {
            if (name.contentEquals(((TextView) floors.getChildAt(i)).getText())) {
                floors.performItemClick(floors.getChildAt(i), i, i);
            }
        }
        EditorScreen.await(() -> CApplication.state().selectedFloor().getServerId() == id);
    }

    /** A display that the server holds on the second floor is listed on the displays tab. */
    @Test
    public void theDisplaysTabListsADisplayOfTheSecondFloor() throws Exception {
        // The display is put on the server before displaysTab loads the building's displays, so
        // the tab finds it on first show.
        addDisplay("Ward screen", 91, "Flu shots today");
        RecyclerView list = displaysTab().findViewById(R.id.recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /** Editing a display, its ad picker checks the ad that display shows, not another's. */
    @Test
    public void editingADisplayItsAdPickerChecksOnlyItsOwnAd() throws Exception {
        // Two displays, each holding a different ad (ids 91 and 92), so that checking the wrong
        // display's ad would show up as a wrong name.
        addDisplay("Ward screen", 91, "Flu shots today");
        addDisplay("Lobby screen", 92, "Parking");
        AdsActivity ads = displaysTab();
        RecyclerView rows = ads.findViewById(R.id.recycler_view);
        // Scans the laid-out rows for "Ward screen" and presses that row's edit button.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if ("Ward screen".contentEquals(((TextView) rows.getChildAt(i).findViewById(R.id.name)).getText())) {
                rows.getChildAt(i).findViewById(R.id.edit).performClick();
            }
        }
        EditorScreen.idle(300);
        // The row's menu: "edit".
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(ads.getWindowManager())).getViews();
        listIn(windows.get(windows.size() - 1)).performItemClick(null, 0, 0);
        EditorScreen.idle(300);
        // Pressing done on the display form leads on to the ad picker, tagged "Add Advertisements
        // to NearView Adaptor".
        Dialog form = ((DialogFragment) ads.getSupportFragmentManager().findFragmentByTag("Add NearView Adaptor")).getDialog();
        ((Toolbar) form.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_done, 0);
        EditorScreen.idle(300);

        Dialog picker = ((DialogFragment) ads.getSupportFragmentManager().findFragmentByTag("Add Advertisements to NearView Adaptor")).getDialog();
        RecyclerView choices = picker.findViewById(R.id.rvAds);
        // Waits until both ads are listed, so the checked set is read only after the picker has
        // filled.
        EditorScreen.await(() -> choices.getAdapter().getItemCount() == 2);
        List<CAd> checked = ((ActiveDisplayAdsAdapter) choices.getAdapter()).getSelectedItems();
        // Exactly one ad may be checked, and its name must be the Ward screen's ad.
        assertEquals(1, checked.size());
        assertEquals("Flu shots today", checked.get(0).getName());
    }

    /** The ad manager's displays tab, the building's displays stored as the nearby-users service stores them. */
    private AdsActivity displaysTab() throws Exception {
        editor.signInAsEditor().open().tapBuilding(EditorScreen.JACOBS);
        // Fetching the building's adaptive displays through NetworkModule before the ad manager
        // opens stores them locally, as the screen expects to find them.
        NetworkModule.v1().adaptiveDisplays().get(CBuilding.load(EditorScreen.JACOBS));
        editor.screen.showAdManager();
        AdsActivity ads = editor.follow(editor.home, AdsActivity.class);
        ((TabLayout) ads.findViewById(R.id.tabs)).getTabAt(1).view.performClick();
        EditorScreen.idle(300);
        return ads;
    }

    /** A dynamic display on the second floor that the server holds with one ad. */
    private static void addDisplay(String name, long adId, String adName) {
        // The ad nests inside the display's "ads" array. The display has mode 1, an update rate of
        // 5, a position, and the second floor's image_id.
        JsonObject ad = new JsonObject();
        ad.addProperty("id", adId);
        ad.addProperty("name", adName);
        JsonArray held = new JsonArray();
        held.add(ad);
        JsonObject screen = new JsonObject();
        screen.addProperty("image_id", EditorScreen.JACOBS_FLOOR_2);
        screen.addProperty("name", name);
        screen.addProperty("mode", 1);
        screen.addProperty("maximum_update_rate", 5);
        screen.addProperty("latitude", 32.87901);
        screen.addProperty("longitude", -117.22468);
        screen.add("ads", held);
        MapsServer.shared().data().add("adaptive_displays", screen, "id");
    }

    /**
     * Searches depth-first. It returns the view itself if it is a ListView, or else the first
     * ListView found among its children in order. A non-group view ends the loop at once, and null
     * comes back when no list exists.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /** After the device is turned on the displays tab, the ads tab shows the ads again. */
    @Test
    public void afterTurningTheDeviceOnTheDisplaysTabTheAdsTabShowsTheAds() throws Exception {
        editor.signInAsEditor().open().tapBuilding(EditorScreen.JACOBS);
        editor.screen.showAdManager();
        AdsActivity ads = editor.follow(editor.home, AdsActivity.class);
        ((TabLayout) ads.findViewById(R.id.tabs)).getTabAt(1).view.performClick();
        EditorScreen.idle(300);

        // rotate recreates the same AdsActivity from its saved state. Tab 0 must then again host a
        // ManageAdFragment in R.id.root.
        AdsActivity turned = editor.rotate(ads);
        ((TabLayout) turned.findViewById(R.id.tabs)).getTabAt(0).view.performClick();
        EditorScreen.idle(300);
        assertTrue(turned.getSupportFragmentManager().findFragmentById(R.id.root) instanceof ManageAdFragment);
    }
}
