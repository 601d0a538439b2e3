/*
 * Opens the building fingerprints screen from the map screen as the editor. It reads the row title
 * of each list fragment inside the screen's root fragment and waits until exactly three rows
 * exist. The expected order is fragment order first, then adapter order within each list.
 */
package com.melvolor.sdk.internal.ui;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melvolor.sdk.R;
import com.melvolor.sdk.internal.ui.activities.BuildingFingerprintsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The owner of a building sees the fingerprints collected in it, as the maps server holds them. */
@RunWith(RobolectricTestRunner.class)
public class FingerprintsTest {
    @Rule
    public final EditorScreen editor = new EditorScreen();

    @Test
    public void theOwnerSeesTheBuildingsFingerprints() throws Exception {
        editor.signInAsEditor().open().tapBuilding(EditorScreen.JACOBS);
        editor.screen.showBuildingFingerprints(); // the overflow's item, which only ADMIN builds show
        BuildingFingerprintsActivity screen = editor.follow(editor.home, BuildingFingerprintsActivity.class);

        // The regular list above, the linear one below.
        EditorScreen.await(() -> rows(screen).size() == 3);
        // Two ids come from the first list and one from the second, in that order, since rows()
        // walks fragments before rows.
        assertEquals(List.of("id: 67001", "id: 67002", "id: 68001"), rows(screen));
    }

    private static List<String> rows(BuildingFingerprintsActivity screen) {
        List<String> rows = new ArrayList<>();
        Fragment fingerprints = screen.getSupportFragmentManager().findFragmentById(R.id.root);
        // Each child fragment is one list, and its titles are appended in fragment order.
        for (Fragment list : fingerprints.getChildFragmentManager().getFragments()) {
            ListView view = list.getView().findViewById(R.id.lvBuildingFingerprints);
            for (int i = 0; i < view.getAdapter().getCount(); i++) {
                // Asking the adapter for a fresh view per index reads every row, including rows
                // that are not laid out on screen.
                rows.add(((TextView) view.getAdapter().getView(i, null, view).findViewById(R.id.txtTitle)).getText().toString());
            }
        }
        return rows;
    }
}
