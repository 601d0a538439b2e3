package epic.mychart.android.library.trackmyhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivitra.patientengagement.core.SignedInPortal;

import epic.mychart.android.library.SignedInLibrary;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.general.MyChartSession;
import epic.mychart.android.library.trackmyhealth.activities.FlowsheetRowDetailActivity;
import epic.mychart.android.library.trackmyhealth.activities.TrackMyHealthActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * E21: the Track My Health deep link lists the patient's flowsheets from the portal; a flowsheet
 * shows its rows with their latest readings, and a row its readings.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackMyHealthTest {

    @After
    public void signOut() {
        MyChartSession.end();
    }

    @Test
    public void theListOpensAFlowsheetAndItsRowReadings() {
        SignedInLibrary.signIn("1001", "pat");
        Intent intent = DeepLinkManager.makeIntent("epichttp://trackmyhealth", RuntimeEnvironment.getApplication());
        Activity list = Robolectric.buildActivity(TrackMyHealthActivity.class, intent).setup().get();

        click(list, "Weight and mood");
        View row = await(list, "Weight: 151.8 lb (2 readings)");
        assertNotNull(find(list.getWindow().getDecorView(), "How do you feel?: Rested (1 readings)"));

        row.performClick();
        Intent rowIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(FlowsheetRowDetailActivity.class.getName(), rowIntent.getComponent().getClassName());
        Activity readings = Robolectric.buildActivity(FlowsheetRowDetailActivity.class, rowIntent).setup().get();
        View latest = await(readings, ": 151.8 lb");
        View earlier = find(readings.getWindow().getDecorView(), ": 152.4 lb");
        assertTrue("newest first", latest.getTop() < earlier.getTop());
    }

    static void click(Activity activity, String text) {
        await(activity, text).performClick();
    }

    /** Waits until a shown text view ends with the text, and gives it. */
    static View await(Activity activity, String text) {
        View[] found = new View[1];
        SignedInPortal.awaitOnMain(() -> {
            View root = activity.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            found[0] = find(root, text);
            return found[0] != null;
        });
        return found[0];
    }

    static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().endsWith(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
