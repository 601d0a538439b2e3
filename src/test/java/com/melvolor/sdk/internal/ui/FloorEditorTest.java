/*
 * Drives the floor tools of the building flower menu as the editor. Adding a floor takes leaf 0,
 * then option 6, then a document picker answered with a real PNG. Once the AddFloorFragment is
 * resumed, done asks for a floor number, and saving is checked both in the local store and on the
 * maps server. Leaf 1's options must start MapMakerActivity for result from the item labelled "Map
 * maker". Without storage permission, picking "Floor" first asks for READ_EXTERNAL_STORAGE. The
 * document picker opens only after the permission result reports a grant.
 */
package com.melvolor.sdk.internal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;

import com.melvolor.sdk.R;
import com.melvolor.sdk.api.NetworkModule;
import com.melvolor.sdk.internal.ui.activities.MapMakerActivity;
import com.melvolor.sdk.internal.ui.fragments.AddFloorFragment;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CFloor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** The owner of a building places a new floor plan over the map, or draws one in the map maker. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FloorEditorTest {
    @Rule
    public final EditorScreen editor = new EditorScreen();

    @Test
    public void theOwnerAddsAFloorPlanToTheBuilding() throws Exception {
        // Granting storage access before the tap sends option 6 straight to the document picker.
        // The last test covers the path where access is missing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        editor.signInAsEditor().open().tapBuilding(EditorScreen.JACOBS);
        editor.tapBuildingLeaf(0);
        EditorScreen.pick(6); // Floor

        // The user picks the plan image in the document picker.
        Intent picker = shadowOf(editor.home).getNextStartedActivityForResult().intent;
        // The request must be an ACTION_OPEN_DOCUMENT intent, which the answer below then replies
        // to.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        File plan = new File(RuntimeEnvironment.getApplication().getFilesDir(), "plan.png");
        // A 64×64 solid blue bitmap is written as a real PNG into the app's files directory, so
        // the plan can be decoded.
        Bitmap image = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(plan)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // answer pauses the home screen, hands it the picker's result and resumes it, as Android
        // would on the way back.
        editor.answer(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(plan)));
        // Done is pressed only once an AddFloorFragment is both present and resumed.
        EditorScreen.await(() -> editor.screen.getChildFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof AddFloorFragment && f.isResumed()));

        // Done places the plan; the user numbers the floor and saves.
        shadowOf(editor.home).clickMenuItem(R.id.action_done);
        EditorScreen.idle(300);
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) info.findViewById(R.id.floor_number)).setText("3");
        // The positive button saves the floor with the number "3" entered in the info dialog.
        info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        EditorScreen.awaitRequest("POST", "/api/v1/buildings/floor");
        // A count of three means one floor was added to the two, "1" and "2", that the other
        // editor tests switch between.
        EditorScreen.await(() -> CBuilding.load(EditorScreen.JACOBS).getFloors().size() == 3);
        CFloor added = null;
        // Floor number 3 must also be found among the floors the maps server returns for JACOBS,
        // not just in the local store.
        for (CFloor floor : NetworkModule.v1().buildings().getById(EditorScreen.JACOBS, true).getFloors()) {
            if (floor.getFloorNumber() == 3) {
                added = floor;
            }
        }
        assertNotNull("the new floor is on the maps server", added);
    }

    @Test
    public void theFloorOptionsOpenTheMapMakerFromItsItem() throws Exception {
        editor.signInAsEditor().open().tapBuilding(EditorScreen.JACOBS);
        editor.tapBuildingLeaf(1);
        CharSequence[] options = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
        // The option is found by its label, so its position in the list does not matter.
        EditorScreen.pick(Arrays.asList(options).indexOf("Map maker"));

        Intent mapMaker = shadowOf(editor.home).getNextStartedActivityForResult().intent;
        assertEquals(MapMakerActivity.class.getName(), mapMaker.getComponent().getClassName());
    }

    @Test
    public void allowingStorageResumesTheFloorPlanImport() throws Exception {
        editor.signInAsEditor().open().tapBuilding(EditorScreen.JACOBS);
        editor.tapBuildingLeaf(0);
        EditorScreen.pick(6); // Floor

        // Without storage access the app asks for it; once the user allows it, the picker opens.
        ShadowActivity.PermissionsRequest asked = shadowOf(editor.home).getLastRequestedPermission();
        // Exactly one permission is asked for: READ_EXTERNAL_STORAGE.
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE), Arrays.asList(asked.requestedPermissions));
        // The permission is granted in the shadow first, so any check made from the callback also
        // sees it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        editor.home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        // The grant passed to onRequestPermissionsResult resumes the import, so the document
        // picker is the next activity started for result.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, shadowOf(editor.home).getNextStartedActivityForResult().intent.getAction());
    }
}
