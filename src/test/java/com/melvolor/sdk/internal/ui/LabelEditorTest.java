package com.melvolor.sdk.internal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Switch;

import com.melvolor.sdk.R;
import com.melvolor.sdk.api.NetworkModule;
import com.melvolor.sdk.internal.ui.activities.AddFloorItemActivity;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CFloorItem;
import com.melvolor.sdk.models.CLabel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The owner of a building adds a label to a floor and places it on the map. */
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
}
