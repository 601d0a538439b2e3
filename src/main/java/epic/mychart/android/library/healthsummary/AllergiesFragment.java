/*
 * Loads the patient's allergies through HealthSummaryService and shows them as three sections,
 * each a header above a list. The load listener passes the returned items, organizations and
 * banner flag to HealthSummaryBaseFragment, sorts the items and then shows the content. On failure
 * it shows a generic error instead. createAdapter joins the sections with a ConcatAdapter over the
 * base class's unchangedItems, addedItems and removedItems lists, and tells each header adapter
 * whether its list is empty.
 */
package epic.mychart.android.library.healthsummary;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.ErrorInfo;
import epic.mychart.android.library.utilities.AccountColorUtils;

import java.util.List;

public class AllergiesFragment extends HealthSummaryBaseFragment<Allergy> {

    @Override
    void loadData() {
        HealthSummaryService.loadAllergies(new HealthSummaryService.AllergiesListener() {

            @Override
            public void onAllergiesLoaded(List allergies, List orgs, boolean isBannerEnabled) {
                // Items are stored before sortItemsByStatus runs so the sort acts on this load's
                // data. showContent comes last so the content appears only after the items,
                // banner, organizations and item class are all set.
                setItems(allergies);
                sortItemsByStatus();
                setBannerEnabled(isBannerEnabled);
                setOrganizations(orgs);
                setItemClass(Allergy.class);
                showContent();
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                // On error, the generic error is shown over the recolored background. getView()
                // can be null when the fragment has no view.
                View view = getView();
                if (view != null) {
                    AccountColorUtils.showGenericError(view);
                }
            }
        });
    }

    @Override
    int getEmptyMessageResId() {
        return R.string.wp_allergies_empty;
    }

    @Override
    RecyclerView.Adapter createAdapter() {
        Context context = getContext();
        // Sections are as follows (headers may be hidden if list is empty)
        // Reconciled
        // Added
        // Removed
        return new ConcatAdapter(
                new AllergyHeaderAdapter(context, R.string.wp_allergies_header_reconciled, unchangedItems.isEmpty()),
                new AllergyAdapter(context, unchangedItems),
                new AllergyHeaderAdapter(context, R.string.wp_allergies_header_added, addedItems.isEmpty()),
                new AllergyAdapter(context, addedItems),
                new AllergyHeaderAdapter(context, R.string.wp_allergies_header_removed, removedItems.isEmpty()),
                new AllergyAdapter(context, removedItems)
        );
    }

}
