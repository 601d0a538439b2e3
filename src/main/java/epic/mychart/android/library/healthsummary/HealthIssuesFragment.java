package epic.mychart.android.library.healthsummary;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2023;
import com.brivitra.patientengagement.authentication.login.models.MyChartUser;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.ErrorInfo;
import epic.mychart.android.library.general.MyChartSession;
import epic.mychart.android.library.utilities.AccountColorUtils;

import java.util.List;

/**
 * Shows health issues grouped as reconciled, added and removed, plus a patient goals section built
 * from personal notes. Issues and notes load independently, and content appears only after both
 * have reported back.
 */
public class HealthIssuesFragment extends HealthSummaryBaseFragment<HealthIssue> {

    private boolean loadFailed = false;
    private boolean healthIssuesLoaded = false;
    private boolean personalNotesLoaded = false;
    /**
     * This is evaluated once, when the fragment is constructed, from the current session. A failed
     * notes load can also set it to true later.
     */
    private boolean personalNotesHidden = computePersonalNotesHidden();
    /**
     * The notes this fragment loaded for its patient. Its notes adapter replaces them through
     * setPersonalNotesInfo when an edited note is saved.
     */
    private PersonalNotesInfo personalNotesInfo;

    public void setPersonalNotesInfo(PersonalNotesInfo notesInfo) {
        personalNotesInfo = notesInfo;
    }

    /*
     * Once both health issues and personal notes have finished loading, show the generic error screen if
     * health issues failed and personal notes are hidden (or failed to load). Otherwise show the content.
     */
    private void tryShowContent() {
        if (healthIssuesLoaded && personalNotesLoaded) {
            if (loadFailed && personalNotesHidden) {
                View contentView = getView();
                if (contentView != null) {
                    AccountColorUtils.showGenericError(contentView);
                }
            } else {
                showContent();
            }
        }
    }

    /*
     * Personal notes are hidden when:
     * 1. The personal notes service is not available.
     * 2. The user has no health goals security point.
     * 3. The patient is a proxy and the user has no proxy health goals security point.
     */
    private boolean computePersonalNotesHidden() {
        // If personal notes are not supported, return true
        if (!MyChartSession.isServiceAvailable(EpicServicesAvailable2023.PERSONAL_NOTES)) {
            return true;
        }

        // If there are no health goals rights, return true
        if (!MyChartUser.hasSecurityPoint("HEALTHGOALS", MyChartSession.getCurrentUser())) {
            return true;
        }

        // If this is a proxy without proxy health goals rights, return true
        return (MyChartSession.getCurrentPatient().isProxy() &&
                !MyChartUser.hasSecurityPoint("HEALTHGOALSPROXY", MyChartSession.getCurrentUser()));
    }

    @Override
    int getEmptyMessageResId() {
        return R.string.wp_healthissues_empty;
    }

    @Override
    protected boolean hasItems() {
        // Loaded and visible personal notes are shown even without any health issues
        return super.hasItems() || (personalNotesInfo != null && !personalNotesHidden);
    }

    @Override
    void loadData() {
        HealthSummaryDataLoader.loadHealthIssues(new HealthSummaryDataLoader.HealthIssuesCallback() {
            @Override
            public void onLoaded(List items, List organizations, boolean isBannerEnabled) {
                healthIssuesLoaded = true;
                setItems(items);
                // Sorting reads getItems(), so it must follow setItems.
                HealthIssuesFragment.this.sortItemsByStatus();
                HealthIssuesFragment.this.setBannerEnabled(isBannerEnabled);
                HealthIssuesFragment.this.setOrganizations(organizations);
                // The banner code compares itemClass, so it must be set before tryShowContent
                // reaches showContent.
                HealthIssuesFragment.this.setItemClass(HealthIssue.class);
                tryShowContent();
            }

            @Override
            public void onError(ErrorInfo error) {
                healthIssuesLoaded = true;
                loadFailed = true;
                tryShowContent();
            }

        });

        // Notes are marked loaded here so tryShowContent can proceed on health issues alone.
        // Without this the screen would stay on the loading view.
        if (personalNotesHidden) {
            personalNotesLoaded = true;
            // Don't attempt to load personal notes if the user doesn't have access
            return;
        }

        // Only patient goal notes are requested.
        HealthSummaryDataLoader.loadPersonalNotes(new HealthSummaryDataLoader.PersonalNotesCallback() {
            @Override
            public void onLoaded(PersonalNotesInfo notesInfo) {
                personalNotesLoaded = true;
                personalNotesInfo = notesInfo;
                tryShowContent();
            }

            @Override
            public void onError(WebServiceFailedException ex) {
                personalNotesLoaded = true;
                // If personal notes fail to load, hide them.
                personalNotesHidden = true;
                tryShowContent();
            }
        }, PersonalNoteType.PatientGoals);
    }

    @Override
    RecyclerView.Adapter createAdapter () {
        final Context context = getContext();
        // Sections always appear in this order: reconciled, added, removed, patient goals. Each
        // header is hidden when its list is empty. The goals header and list are both hidden when
        // notes are hidden.
        return new ConcatAdapter(
                new AllergyHeaderAdapter(context, R.string.wp_healthissues_header_reconciled, unchangedItems.isEmpty()),
                new HealthIssueAdapter(context, unchangedItems),
                new AllergyHeaderAdapter(context, R.string.wp_healthissues_header_added, addedItems.isEmpty()),
                new HealthIssueAdapter(context, addedItems),
                new AllergyHeaderAdapter(context, R.string.wp_healthissues_header_removed, removedItems.isEmpty()),
                new HealthIssueAdapter(context, removedItems),
                new AllergyHeaderAdapter(context, R.string.wp_patient_goals_header, personalNotesHidden),
                new PersonalNotesItemAdapter(context, personalNotesInfo, personalNotesHidden, this)
        );
    }
}
