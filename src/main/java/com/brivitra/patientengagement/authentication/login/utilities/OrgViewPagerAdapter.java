package com.brivitra.patientengagement.authentication.login.utilities;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.brivitra.patientengagement.authentication.login.fragments.AddOrgFragment;
import com.brivitra.patientengagement.authentication.login.fragments.OrganizationCardFragment;
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Adapter for the organization cards, with an optional trailing {@link AddOrgFragment} page.
 */
public class OrgViewPagerAdapter extends FragmentStateAdapter {
    private List<OrganizationLogin> _orgs = null;
    private final Map<String, Long> _orgIds = new HashMap<>();
    private final boolean _showAddOrg;

    public OrgViewPagerAdapter(@NonNull Fragment fragment, boolean showAddOrg) {
        super(fragment);
        _showAddOrg = showAddOrg;
    }

    /**
     * A unique ID is required for each card on the screen.
     * We keep track of IDs that correspond to an OrganizationLogin ID (LocalOrgId), so an organization keeps the same ID.
     * @param organization The organization we need an ID for.
     * @return The unique ID to be paired with this organization.
     */
    private long getIdForOrg(@NonNull final OrganizationLogin organization) {
        // IDs are keyed by org ID and never removed from the map, so an org that leaves the list
        // and returns keeps its old ID.
        if (_orgIds.containsKey(organization.getOrgId())) {
            return Objects.requireNonNullElse(_orgIds.get(organization.getOrgId()), -1L);
        }

        // A new ID is one more than the highest already assigned, and the first org gets 0. With
        // {A:0, B:1}, org C gets 2. IDs stay non-negative and so never collide with the -1 of the
        // add-org page.
        long max = 0;
        for (String localOrgId : _orgIds.keySet()) {
            if (Objects.requireNonNullElse(_orgIds.get(localOrgId), -1L) >= max) {
                max = Objects.requireNonNullElse(_orgIds.get(localOrgId), -1L) + 1;
            }
        }

        _orgIds.put(organization.getOrgId(), max);

        return max;
    }

    /**
     * Since ViewPager caches item IDs, this method is overridden to check that the item matches the specified ID.
     * @param itemId The itemId to check for.
     * @return True if the item exists, false otherwise.
     */
    @Override
    public boolean containsItem(long itemId) {
        // The add-org page's -1 counts whenever that page is shown.
        if (itemId == -1L) {
            return _showAddOrg;
        }

        // Reverse lookup from ID to org ID. The item counts only if that org is still in the
        // current list, so the IDs of removed orgs report false.
        String localOrgId = null;
        for (String organizationId : _orgIds.keySet()) {
            if (Objects.requireNonNullElse(_orgIds.get(organizationId), -1L) == itemId) {
                localOrgId = organizationId;
            }
        }

        final String matchedOrgId = localOrgId;
        return matchedOrgId != null && _orgs != null && _orgs.stream().anyMatch(o -> StringUtils.isEqual(o.getOrgId(), matchedOrgId));
    }

    @NonNull
    @Override
    public Fragment createFragment(final int position) {
        final OrganizationLogin organization = getOrgAtPosition(position);
        // Positions past the org list are the trailing add-org page. Only the card at position 0
        // is created with the flag set to true.
        if (organization == null) {
            return new AddOrgFragment();
        }

        return OrganizationCardFragment.getInstance(organization,position == 0);
    }

    @Override
    public int getItemCount() {
        if (_orgs == null) {
            // With no list set, the add-org page is the only page, and only if it is shown.
            return _showAddOrg ? 1 : 0;
        }

        return _orgs.size() + (_showAddOrg ? 1 : 0);
    }

    @Override
    public long getItemId(int position) {
        final OrganizationLogin organization = getOrgAtPosition(position);
        if (organization == null) {
            // The add-org page always uses -1.
            return -1L;
        }

        return getIdForOrg(organization);
    }

    @Nullable
    public OrganizationLogin getOrgAtPosition(final int position) {
        if (_orgs == null) {
            return null;
        }

        if (position < _orgs.size()) {
            return _orgs.get(position);
        }

        return null;
    }

    public void setOrgs(@NonNull final List<OrganizationLogin> orgs) {
        // The list is kept by reference, and every page is refreshed.
        _orgs = orgs;
        notifyDataSetChanged();
    }
}
