package com.melvolor.sdk.internal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.api.NetworkModule;
import com.melvolor.sdk.internal.events.AddItemEvent;
import com.melvolor.sdk.internal.ui.activities.AddFloorItemActivity;
import com.melvolor.sdk.internal.ui.fragments.AddBeaconNotificationFragment;
import com.melvolor.sdk.internal.utils.BaseFloorItemHolder;
import com.melvolor.sdk.models.CBeacon;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CFloorItem;
import com.melvolor.sdk.models.CIcon;
import com.melvolor.sdk.models.CLabel;

import mapsserver.MapsServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The owner of a building adds a label, a beacon or an access point to a floor and places it on the map. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LabelEditorTest {
    @Rule
    public final EditorScreen editor = new EditorScreen();

    @Test
    public void theOwnerAddsALabel() throws Exception {
        editor.signInAsEditor().open().tapBuilding(EditorScreen.JACOBS);
        editor.tapBuildingLeaf(0);
        EditorScreen.pick(0); // Label

        AddFloorItemActivity form = editor.follow(editor.home, AddFloorItemActivity.class);
        ((EditText) form.findViewById(R.id.etmName)).setText("Chapel");
        ((RadioButton) form.findViewById(R.id.rb_skip)).setChecked(true);
        shadowOf(form).clickMenuItem(R.id.action_next);
        editor.returnFrom(form, 10002);

        // The label goes where the map's marker stands; next saves it.
        shadowOf(editor.home).clickMenuItem(R.id.action_next);
        EditorScreen.awaitRequest("POST", "/api/v1/labels");
        boolean listed = false;
        for (CFloorItem<?> item : NetworkModule.v1().buildings().labelsAndIcons(CBuilding.load(EditorScreen.JACOBS))) {
            listed |= item instanceof CLabel && "Chapel".equals(((CLabel) item).getText());
        }
        assertTrue(listed);
    }

    @Test
    public void aCopiedLabelIsSavedAsANewLabel() throws Exception {
        editor.signInAsEditor().open().tapBuilding(EditorScreen.JACOBS);
        // A label's copy leaf shows in admin builds only, so the test posts the event that it posts.
        CApplication.BUS.post(new AddItemEvent(true, AddItemEvent.Type.LABEL, 40101, true));
        EditorScreen.idle(300);

        // The form comes filled from the label; next places the copy and saves it.
        AddFloorItemActivity form = editor.follow(editor.home, AddFloorItemActivity.class);
        shadowOf(form).clickMenuItem(R.id.action_next);
        editor.returnFrom(form, 10002);
        shadowOf(editor.home).clickMenuItem(R.id.action_next);

        // The copy is created; the label it was copied from is not overwritten.
        EditorScreen.await(() -> !MapsServer.shared().requests("POST", "/api/v1/labels").isEmpty()
                || !MapsServer.shared().requests("PUT", "/api/v1/labels").isEmpty());
        assertEquals("labels updated", 0, MapsServer.shared().requests("PUT", "/api/v1/labels").size());
        EditorScreen.awaitRequest("POST", "/api/v1/labels");
    }

    @Test
    public void anEmptyZoomNumberIsMarkedOnTheForm() throws Exception {
        editor.signInAsEditor().open().tapBuilding(EditorScreen.JACOBS);
        editor.tapBuildingLeaf(0);
        EditorScreen.pick(0); // Label

        AddFloorItemActivity form = editor.follow(editor.home, AddFloorItemActivity.class);
        ((EditText) form.findViewById(R.id.etmName)).setText("Chapel");
        ((Switch) form.findViewById(R.id.swmCustomZoom)).setChecked(true);
        ((RadioButton) form.findViewById(R.id.rb_numeric)).setChecked(true);
        ((EditText) form.findViewById(R.id.et_min_zoom)).setText("");
        shadowOf(form).clickMenuItem(R.id.action_next);

        // The form stays open and asks for the missing minimum.
        assertFalse(form.isFinishing());
        assertEquals("Enter a number", ((EditText) form.findViewById(R.id.et_min_zoom)).getError().toString());
    }

    @Test
    public void theOwnerSetsANewBeaconsNotificationConditions() throws Exception {
        editor.signInAsEditor().open().tapBuilding(EditorScreen.JACOBS);
        editor.tapBuildingLeaf(0);
        EditorScreen.pick(2); // Beacon

        AddFloorItemActivity form = editor.follow(editor.home, AddFloorItemActivity.class);
        ((EditText) form.findViewById(R.id.etMacAddress)).setText("00:11:22:33:44:55");
        ((EditText) form.findViewById(R.id.etUuid)).setText("f7826da6-4fa2-4e98-8024-bc5b71e0893e");
        ((EditText) form.findViewById(R.id.etNotificationText)).setText("Welcome");
        ((EditText) form.findViewById(R.id.etNotificationUrl)).setText("http://example.org/a.png");
        ((Switch) form.findViewById(R.id.notificationSwitch)).setChecked(true);
        form.findViewById(R.id.conditions_holder).performClick();
        EditorScreen.idle(300);
        EditorScreen.pick(0); // And
        DialogFragment conditions = null;
        for (Fragment tab : form.getSupportFragmentManager().findFragmentById(R.id.root).getChildFragmentManager().getFragments()) {
            if (tab instanceof AddBeaconNotificationFragment) {
                conditions = (DialogFragment) tab.getChildFragmentManager().findFragmentByTag("ConditionsList");
            }
        }
        Toolbar toolbar = conditions.getDialog().findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_add, 0);
        EditorScreen.pick(11); // Birthday Today
        toolbar.getMenu().performIdentifierAction(R.id.action_done, 0);
        EditorScreen.idle(300);
        shadowOf(form).clickMenuItem(R.id.action_goto_set_size);

        // The beacon handed back carries the conditions the form shows.
        CBeacon beacon = (CBeacon) BaseFloorItemHolder.instance().get();
        assertEquals(((TextView) form.findViewById(R.id.conditions_text)).getText().toString(),
                beacon.getNotificationConditions().toString());
    }

    @Test
    public void theOwnerOpensAnAccessPointsNotificationConditions() throws Exception {
        editor.signInAsEditor().open().tapBuilding(EditorScreen.JACOBS);
        // No menu adds an access point and the stand-in holds none to edit, so the test posts the
        // event that editing one on the map posts.
        CApplication.BUS.post(new AddItemEvent(true, AddItemEvent.Type.WIRELESS));
        EditorScreen.idle(300);

        AddFloorItemActivity form = editor.follow(editor.home, AddFloorItemActivity.class);
        ((Switch) form.findViewById(R.id.notificationSwitch)).setChecked(true);
        form.findViewById(R.id.conditions_holder).performClick();
        EditorScreen.idle(300);

        // The conditions open and ask for their root.
        assertEquals("Choose Root Condition", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void aStaticIconKeepsTheTypedDescription() throws Exception {
        editor.signInAsEditor().open().tapBuilding(EditorScreen.JACOBS);
        editor.tapBuildingLeaf(0);
        EditorScreen.pick(1); // Icon

        // The switch stays off (a static icon); the description is editable all the same.
        AddFloorItemActivity form = editor.follow(editor.home, AddFloorItemActivity.class);
        ((EditText) form.findViewById(R.id.etmDescription)).setText("Main entrance");
        shadowOf(form).clickMenuItem(R.id.action_next);

        // The form hands the icon to the map tab through the holder, which places it next.
        assertEquals("Main entrance", ((CIcon) BaseFloorItemHolder.instance().get()).getDescription());
        editor.returnFrom(form, 10002);
    }
}
