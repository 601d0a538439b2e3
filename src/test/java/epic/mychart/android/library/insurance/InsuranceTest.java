/*
 * Robolectric test that opens the insurance link as pat and checks the two coverage rows. It then
 * opens each row's details, where either the ID card or the no-card view is shown. The teardown
 * signs out after each test.
 */
package epic.mychart.android.library.insurance;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import edu.ucsd.myucsdhealth.AppUser;
import epic.mychart.android.library.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The insurance link, run from the home page, lists the patient's coverages; a coverage opens
 * its ID card, or says it has none.
 */
@RunWith(RobolectricTestRunner.class)
public class InsuranceTest {

    @After
    public void signOut() {
        AppUser.signOut();
    }

    /** The details screen of the coverage row at the position, started from the list. */
    private static Activity details(Activity list, int position) {
        ((ViewGroup) list.findViewById(R.id.wp_coveragesList)).getChildAt(position).performClick();
        // next gives the screen that the row's click started, and the wait that follows holds
        // until its loading container exists and is hidden, so the card checks run after loading.
        Activity details = AppUser.next(list);
        AppUser.awaitOnMain(() -> details.findViewById(R.id.Loading_Container) != null
                && details.findViewById(R.id.Loading_Container).getVisibility() == View.GONE);
        return details;
    }

    @Test
    public void theCoveragesOpenTheirIdCards() {
        Activity list = AppUser.openLink(AppUser.signInToHome("pat", "Sunny-Day-42"), "epichttp://insurance");
        ViewGroup rows = list.findViewById(R.id.wp_coveragesList);
        // The wait holds until both coverages are listed before any row is read.
        AppUser.awaitOnMain(() -> rows.getChildCount() == 2);
        assertEquals("Blue Harbor PPO", ((TextView) rows.getChildAt(0).findViewById(R.id.wp_coverageName)).getText().toString());
        assertEquals("Member ID: BS-907", ((TextView) rows.getChildAt(1).findViewById(R.id.wp_memberNumber)).getText().toString());

        // Row 0 has a card and shows it. Row 1 has none, so its card view is gone and the no-card
        // view is shown.
        assertEquals(View.VISIBLE, details(list, 0).findViewById(R.id.wp_idCard).getVisibility());
        Activity noCard = details(list, 1);
        assertEquals(View.GONE, noCard.findViewById(R.id.wp_idCard).getVisibility());
        assertEquals(View.VISIBLE, noCard.findViewById(R.id.wp_idCard_no_card).getVisibility());
    }
}
