/*
 * Lists the patient's insurance coverages and opens CoverageDetailsActivity for the chosen one.
 * loadData fetches the list through CoverageService. With exactly one coverage it also fetches
 * that coverage's ID card, jumps straight to the details screen and finishes itself. Otherwise
 * populateViews shows either a no-coverages label or one tappable card row per coverage. The
 * fetched list and card are handed back through the retained-state hooks, so a recreated activity
 * can show them without fetching again.
 */
package epic.mychart.android.library.insurance;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.ErrorInfo;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.AccountColorUtils;

import java.util.List;

public class InsuranceActivity extends TitledMyChartActivity {
    /**
     * Holds the retained-state object. Either field may be null if its fetch had not finished.
     */
    private class SavedState {
        private List<CoverageItem> coverages;
        private CoverageIdCard idCard;
    }

    private View rootView;
    private View containerView;
    private View loadingView;
    private TextView noCoveragesView;
    private LinearLayout coveragesList;
    private List<CoverageItem> coverages;
    private CoverageIdCard idCard;
    private boolean contentShown;
    private boolean dataLoaded;
    /**
     * Set when retained state is restored. Together with dataLoaded it makes isDataReady true
     * without a new fetch.
     */
    private boolean stateRestored;

    private void populateCoverageRows() {
        final LayoutInflater inflater = getLayoutInflater();

        for (final CoverageItem item : coverages) {
            // Inflating with attachToRoot false returns the CardView itself, so it can get a
            // listener before addView.
            CardView listItem = (CardView) inflater
                .inflate(R.layout.wp_ins_coverage_row, coveragesList, false);

            TextView name = (TextView) listItem.findViewById(R.id.wp_coverageName);
            name.setText(item.getName());

            TextView memberNumber = (TextView) listItem.findViewById(R.id.wp_memberNumber);
            memberNumber.setText(
                String.format(getString(R.string.wp_insurance_memberId), item.getMemberNumber()));

            listItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AccountColorUtils.handleViewClick(v);
                    // Passing no card sends only the coverage ID, so the details screen has to
                    // fetch the card itself.
                    launchCoverageDetails(item, null);
                }
            });

            // Rows are appended without clearing coveragesList, so each call adds a full set of
            // rows.
            coveragesList.addView(listItem);
        }
    }

    private void loadCoverages() {
        CoverageService.fetchCoverages(new CoverageService.ListCallback() {
            @Override
            public void onCoveragesLoaded(CoverageList coverageList) {
                coverages = coverageList.getCoverages();
                // dataLoaded is set before branching, so in the single-coverage case data counts
                // as ready while the card is still loading.
                dataLoaded = true;

                // A single coverage opens its details directly
                if (coverages.size() == 1) {
                    loadSingleCoverage();
                } else {
                    // Zero coverages also reaches this branch, where populateViews shows the
                    // no-coverages label.
                    populateViews();
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                showError(errorInfo, true);
            }
        });
    }

    private void loadSingleCoverage() {
        CoverageService.fetchIdCard(coverages.get(0).getId(), new CoverageService.CardCallback() {
            @Override
            public void onIdCardLoaded(CoverageIdCard card) {
                idCard = card;
                // Unlike a tapped row, this path puts the fetched card HTML in the extras so the
                // details screen can render it at once. finish then closes this list, so Back from
                // the details does not return to it.
                launchCoverageDetails(coverages.get(0), idCard);
                finish();
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                showError(errorInfo, true);
            }
        });
    }

    @Override
    protected void setupViews() {
        setTitle(BaseFeatureType.INSURANCE_LEGACY.getName(this));

        rootView = findViewById(R.id.wp_insuranceRoot);
        containerView = findViewById(R.id.wp_insurance_container);
        noCoveragesView = (TextView)findViewById(R.id.wp_noCoveragesView);
        coveragesList = (LinearLayout)findViewById(R.id.wp_coveragesList);
        loadingView = findViewById(R.id.wp_loading_dialog);

        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        // Without an organization theme, the layout's own background colors stay.
        if (theme != null) {
            int brandedColor = theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR);
            rootView.setBackgroundColor(brandedColor);
            containerView.setBackgroundColor(brandedColor);
            loadingView.setBackgroundColor(brandedColor);
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.wp_ins_insurance;
    }

    @Override
    protected void populateViews() {
        loadingView.setVisibility(View.GONE);

        // coverages is set either by the fetch callback or by restoreRetainedState.
        if (coverages.isEmpty()) {
            noCoveragesView.setVisibility(View.VISIBLE);
        } else {
            containerView.setVisibility(View.VISIBLE);
            populateCoverageRows();
        }

        contentShown = true;
    }

    @Override
    protected void loadData() {
        loadCoverages();
    }

    @Override
    protected boolean isContentShown() {
        return contentShown;
    }

    @Override
    protected boolean isDataReady() {
        return dataLoaded || stateRestored;
    }

    @Override
    protected Object getRetainedState() {
        SavedState stateToSave = new SavedState();
        stateToSave.coverages = coverages;
        stateToSave.idCard = idCard;

        return stateToSave;
    }

    @Override
    protected boolean restoreRetainedState(Object savedState) {
        if (savedState != null) {
            SavedState stateToRestore = (SavedState)savedState;
            coverages = stateToRestore.coverages;
            idCard = stateToRestore.idCard;
            stateRestored = true;
        }

        // Returns false when nothing was retained and nothing had been restored before.
        return stateRestored;
    }

    private void launchCoverageDetails(CoverageItem coverage, CoverageIdCard card) {
        Intent intent = new Intent(this, CoverageDetailsActivity.class);
        intent.putExtra("epic.mychart.android.library.insurance.EXTRA_COVERAGE_ID", coverage.getId());

        if (card != null) {
            intent.putExtra("epic.mychart.android.library.insurance.EXTRA_COVERAGE_ID_CARD", card.getHtmlContent());
        }

        startActivity(intent);
    }

    @Override
    protected void saveInstanceState(Bundle outState) {
    }

    @Override
    protected void restoreInstanceState(Bundle savedInstanceState) {
    }

}
