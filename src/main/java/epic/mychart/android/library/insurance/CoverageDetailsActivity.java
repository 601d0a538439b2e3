/*
 * Shows one coverage's details in a view pager whose pages come from CoverageDetailsPagerAdapter,
 * built from the coverage ID and optional ID-card HTML that loadData reads from the launching
 * intent's extras. The coverage ID also survives in the saved-instance bundle, while the card HTML
 * is kept only through the retained-state hooks.
 */
package epic.mychart.android.library.insurance;

import android.content.Intent;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;

public class CoverageDetailsActivity extends TitledMyChartActivity {
    /**
     * Non-null once read from the intent or restored from the bundle, and isDataReady depends on
     * it.
     */
    private String coverageId;
    /**
     * Stays null when the launcher passed no card, in which case the adapter receives null.
     */
    private String coverageIdCard;
    private boolean pagerReady;

    @Override
    protected void setupViews() {
        setTitle(BaseFeatureType.INSURANCE_LEGACY.getName(this));
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.wp_ins_coverage_details;
    }

    @Override
    protected void saveInstanceState(Bundle outState) {
        outState.putString("coverageId", coverageId);
    }

    @Override
    protected void restoreInstanceState(Bundle savedInstanceState) {
        coverageId = savedInstanceState.getString("coverageId");
    }

    @Override
    protected void populateViews() {
        CoverageDetailsPagerAdapter adapter = new CoverageDetailsPagerAdapter(
            getSupportFragmentManager(), coverageId, coverageIdCard);
        ViewPager pager = (ViewPager) findViewById(R.id.wp_coverageDetailsPager);
        pager.setAdapter(adapter);
        // isContentShown reports true only after the adapter has been attached.
        pagerReady = true;
    }

    @Override
    protected void loadData() {
        Intent intent = this.getIntent();
        coverageId = intent.getStringExtra("epic.mychart.android.library.insurance.EXTRA_COVERAGE_ID");
        coverageIdCard = intent.getStringExtra("epic.mychart.android.library.insurance.EXTRA_COVERAGE_ID_CARD");
        // The pager is built right after the extras are read, since nothing is fetched here.
        populateViews();
    }

    @Override
    protected boolean isContentShown() {
        return pagerReady;
    }

    @Override
    protected boolean isDataReady() {
        return coverageId != null;
    }

    @Override
    protected Object getRetainedState() {
        return coverageIdCard;
    }

    @Override
    protected boolean restoreRetainedState(Object object) {
        // Returns false when nothing was retained, leaving coverageIdCard untouched.
        if (object != null) {
            coverageIdCard = (String)object;
            return true;
        } else {
            return false;
        }
    }
}
