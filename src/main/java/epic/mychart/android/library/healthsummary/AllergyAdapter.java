/*
 * Supplies the allergy-specific text, icon and click behaviour that the generic health summary
 * adapter asks for for each item. getDisplayText joins several parts into one newline-separated
 * string and skips any part that is blank: the name, the status indicator's accessibility label,
 * the reactions list and the source-organization text. The organization text is built from the
 * item's organization list. Clicks go to the shared click handler only when the context can serve
 * as both host and activity.
 */
package epic.mychart.android.library.healthsummary;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.general.CustomStrings;

import java.util.List;

public class AllergyAdapter extends HealthSummaryAdapter<Allergy> {
    public AllergyAdapter(Context context, List items) {
        super(context, items, "allergy");
    }

    @Override
    protected String getDescription(Allergy item) {
        // A missing name becomes an empty string, so getDisplayText always has a non-null base to
        // append to.
        if (item.getName() == null) {
            return "";
        }
        return item.getName();
    }

    @Override
    protected String getFromOrganizationText(Allergy item) {
        if (!item.isFromOrganization()) {
            return "";
        }

        String organizationName;
        // Exactly one organization shows its own name. Zero or several organizations show the
        // count instead: three organizations format "3" into the multiple-organization string,
        // which the "from" string below then wraps.
        if (item.getOrganizations().size() == 1) {
            organizationName = item.getOrganizations().get(0).getOrganizationName();
        }
        else {
            organizationName = String.format(context.getString(R.string.wp_community_datasource_multiple_organization),
                    String.valueOf(item.getOrganizations().size()));
        }

        return String.format(context.getString(R.string.wp_community_datasource_from), organizationName);
    }

    @Override
    protected List getOrganizations(Allergy item) {
        return item.getOrganizations();
    }

    @Override
    protected int getIconResource(Allergy item) {
        return item.getStatusIndicator().iconResource();
    }

    @Override
    protected boolean isFromOrganization(Allergy item) {
        return item.isFromOrganization();
    }

    @Override
    protected void onItemClicked(Allergy allergy, HealthSummaryItemClickHandler itemClickHandler) {
        // The handler needs the context as both component host and fragment activity, so any other
        // context makes the click do nothing.
        if (getContext() instanceof IComponentHost && getContext() instanceof FragmentActivity) {
            itemClickHandler.handleItemClick(allergy.getId(), getPatientContext(),
                    (IComponentHost)getContext(), (FragmentActivity)getContext());
        }
    }

    @Override
    protected String getDisplayText(Allergy item) {
        String displayText = getDescription(item);
        String reactionsText = getReactionsText(item);
        String accessibilityLabel = getAccessibilityLabel(item);
        String fromOrganizationText = getFromOrganizationText(item);

        // Each later part goes on its own line in a fixed order: label, then reactions, then
        // organization. For "Peanut" with reactions "Hives" and no label or organization, the
        // result is "Peanut" followed by one line with the reactions label around "Hives".
        if (!StringUtils.isNullOrWhiteSpace(accessibilityLabel)) {
            displayText += "\n" + accessibilityLabel;
        }

        if (!StringUtils.isNullOrWhiteSpace(reactionsText)) {
            displayText += "\n" + context.getString(R.string.wp_allergies_reactions_ax_label, reactionsText);
        }

        if (!StringUtils.isNullOrWhiteSpace(fromOrganizationText)) {
            displayText += "\n" + fromOrganizationText;
        }

        return displayText;
    }

    @Override
    protected String getReactionsText(Allergy item) {
        if (item.getReactions().size() > 0) {
            StringBuilder reactionsListBuilder = new StringBuilder();
            // The separator goes only between entries: ["Hives", "Rash"] yields "Hives" +
            // separator + "Rash", with nothing after the last entry.
            for (int i = 0; i < item.getReactions().size(); i++) {
                reactionsListBuilder.append(item.getReactions().get(i));
                if (i < item.getReactions().size() - 1) {
                    reactionsListBuilder.append(CustomStrings.getCustomString(context, CustomStrings.StringType.LIST_SEPARATOR_PRIMARY));
                }
            }
            return reactionsListBuilder.toString();
        } else {
            return "";
        }
    }

    protected String getAccessibilityLabel(Allergy item) {
        int accessibilityResId = item.getStatusIndicator().accessibilityLabel();
        if (accessibilityResId == 0) {
            // No accessibility label resource, return empty string.
            return "";
        } else {
            // Accessibility label found, return it.
            return context.getString(accessibilityResId);
        }
    }
}
