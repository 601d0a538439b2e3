/*
 * Builds health summary rows for health issues. HealthSummaryAdapter asks getDisplayText for each
 * row's text and getIconResource for its status icon. A tap goes through a click handler made with
 * type "healthissue", which opens the entry's detail page.
 */
package epic.mychart.android.library.healthsummary;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;

import java.util.List;

/**
 * Lists health issues in the health summary: the name, the status label and the source
 * organizations.
 */
public class HealthIssueAdapter extends HealthSummaryAdapter<HealthIssue> {
    public HealthIssueAdapter(Context context, List items) {
        super(context, items, "healthissue");
    }

    @Override
    protected String getDescription(HealthIssue item) {
        return item.getName() == null ? "" : item.getName();
    }

    @Override
    protected String getFromOrganizationText(HealthIssue item) {
        if (!item.isFromOrganization()) {
            return "";
        }
        // One organization is named directly; with more, the multiple-organization string gets the
        // count, so 3 organizations format it with "3". The isFromOrganization check above means
        // the list is never empty here.
        String organizationName = item.getOrganizations().size() == 1
                ? item.getOrganizations().get(0).getOrganizationName()
                : String.format(context.getString(R.string.wp_community_datasource_multiple_organization), String.valueOf(item.getOrganizations().size()));
        return String.format(context.getString(R.string.wp_community_datasource_from), organizationName);
    }

    @Override
    protected List getOrganizations(HealthIssue item) {
        return item.getOrganizations();
    }

    @Override
    protected int getIconResource(HealthIssue item) {
        return item.getStatusIndicator().iconResource();
    }

    @Override
    protected boolean isFromOrganization(HealthIssue item) {
        return item.isFromOrganization();
    }

    @Override
    protected void onItemClicked(HealthIssue item, HealthSummaryItemClickHandler itemClickHandler) {
        // The tap is dropped unless the context is both an IComponentHost and a FragmentActivity,
        // because the handler needs the host to launch the detail fragment.
        if (getContext() instanceof IComponentHost && getContext() instanceof FragmentActivity) {
            itemClickHandler.handleItemClick(item.getId(), getPatientContext(), (IComponentHost) getContext(), (FragmentActivity) getContext());
        }
    }

    @Override
    protected String getDisplayText(HealthIssue item) {
        String displayText = getDescription(item);
        // A zero label means Reconciled, which has no spoken label, so only Added or Removed
        // issues get a second line. For example, an added issue from one organization reads as the
        // name, the added label and the "from" line.
        int label = item.getStatusIndicator().accessibilityLabel();
        if (label != 0) {
            displayText += "\n" + context.getString(label);
        }
        String fromOrganizationText = getFromOrganizationText(item);
        if (!StringUtils.isNullOrWhiteSpace(fromOrganizationText)) {
            displayText += "\n" + fromOrganizationText;
        }
        return displayText;
    }

    @Override
    protected String getReactionsText(HealthIssue item) {
        return "";
    }
}
