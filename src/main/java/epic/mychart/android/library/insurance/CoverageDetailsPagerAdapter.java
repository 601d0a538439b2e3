/*
 * A one-page pager whose page is the ID card fragment for the given coverage and card value.
 */
package epic.mychart.android.library.insurance;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * The pages of a coverage's details: its ID card.
 */
public class CoverageDetailsPagerAdapter extends FragmentStatePagerAdapter {
    private final String coverageId;
    private final String idCard;

    public CoverageDetailsPagerAdapter(FragmentManager fragmentManager, String coverageId, String idCard) {
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page on screen reaches the resumed
        // state.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.coverageId = coverageId;
        this.idCard = idCard;
    }

    @Override
    public Fragment getItem(int position) {
        return CoverageIdCardFragment.newInstance(coverageId, idCard);
    }

    @Override
    public int getCount() {
        // The count is always one, so getItem is called only with position 0, and it ignores the
        // position.
        return 1;
    }
}
