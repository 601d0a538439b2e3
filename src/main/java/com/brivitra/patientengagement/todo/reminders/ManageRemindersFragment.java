/*
 * Shows the patient's notification groups in a RecyclerView and switches between loading, list,
 * empty or no-access, and load-error views. All data comes from the parent fragment through
 * ManageRemindersDataSource, and user actions go back through ReminderActionListener; onCreateView
 * hands both to ManageRemindersAdapter. The parent drives updates by calling the refresh and
 * on...Changed methods, which become full, per-item or payload-carrying adapter notifications. The
 * viewReady flag is set at the end of onViewCreated and cleared in onDestroyView, and it decides
 * whether refreshIfReady and refreshAll touch the views.
 */
package com.brivitra.patientengagement.todo.reminders;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.utilities.ToDoUtilities;

import java.util.Iterator;

public class ManageRemindersFragment extends Fragment {
    private TextView emptyView;
    private RecyclerView list;
    private ManageRemindersAdapter adapter;
    private ManageRemindersDataFragment.ManageRemindersDataSource dataSource;
    /**
     * Chooses only which text the empty view shows when the loaded list has no groups.
     */
    private boolean hasAccess = false;
    private View loadingView;
    private View container;
    private ManageRemindersFragment.ReminderActionListener actionListener;
    /**
     * Stays false until the views are found and the adapter is attached, so early calls to
     * refreshIfReady and refreshAll do nothing.
     */
    private boolean viewReady = false;

    public static ManageRemindersFragment newInstance(PatientContext patientContext) {
        ManageRemindersFragment fragment = new ManageRemindersFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("ToDo_PatientContext", patientContext);
        fragment.setArguments(bundle);
        return fragment;
    }

    private PatientContext getPatientContext() {
        return this.getArguments() != null && this.getArguments().containsKey("ToDo_PatientContext") ? (PatientContext)this.getArguments().getParcelable("ToDo_PatientContext") : null;
    }

    /**
     * Hides both the list container and the empty view so that only the spinner shows while the
     * load state is 0.
     */
    private void showLoading() {
        this.loadingView.setVisibility(View.VISIBLE);
        this.container.setVisibility(View.GONE);
        this.emptyView.setVisibility(View.GONE);
    }

    private void updateAccess() {
        this.hasAccess = ToDoUtilities.hasNotificationAccess(this.getPatientContext());
    }

    /**
     * Updates only view visibility; unlike refreshAll, it does not make the adapter rebind its
     * rows.
     */
    public void refreshIfReady() {
        if (this.viewReady) {
            this.updateViewState();
        }
    }

    public void refreshAll() {
        if (this.viewReady) {
            this.adapter.notifyDataSetChanged();
            this.updateViewState();
        }
    }

    public void refreshItems() {
        // Not gated by viewReady. It notifies each position the adapter has queued in
        // getPendingUpdates, one item change per entry.
        Iterator iterator = this.adapter.getPendingUpdates().iterator();

        while(iterator.hasNext()) {
            int i = (Integer)iterator.next();
            this.adapter.notifyItemChanged(i);
        }
    }

    public void refreshSelectedItem() {
        int selectedIndex = this.adapter.getSelectedPosition();
        // A negative selected position means no row is selected, and nothing is notified.
        if (selectedIndex >= 0) {
            this.adapter.notifyItemChanged(selectedIndex);
        }
    }

    public void refreshTimeZoneChanged() {
        int selectedIndex = this.adapter.getSelectedPosition();
        if (selectedIndex >= 0) {
            // The payload lets the adapter rebind only the time-zone part of the selected row
            // instead of the whole item; a null value marks a change that is still in progress.
            ManageRemindersAdapter.Payload payload = this.adapter.createPayload(ManageRemindersAdapter.Change.NotificationTimeZoneIsChanging, (Object)null);
            this.adapter.notifyItemChanged(selectedIndex, payload);
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        Fragment parent = this.getParentFragment();
        // The same parent must implement both interfaces; the first check that fails throws before
        // any field is set.
        if (parent instanceof ManageRemindersDataFragment.ManageRemindersDataSource) {
            this.dataSource = (ManageRemindersDataFragment.ManageRemindersDataSource)parent;
        } else {
            throw new IllegalArgumentException(parent.toString() + " must implement " + ManageRemindersDataFragment.ManageRemindersDataSource.class.getName());
        }

        if (parent instanceof ManageRemindersFragment.ReminderActionListener) {
            this.actionListener = (ManageRemindersFragment.ReminderActionListener)parent;
        } else {
            throw new IllegalArgumentException(parent.toString() + " must implement " + ManageRemindersFragment.ReminderActionListener.class.getName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_cpn_manage_reminders_fragment, container, false);
        // The branded background is applied only when the context, organization and theme are all
        // present; otherwise the layout's own background stays.
        if (ContextProvider.get().getContext() != null && ContextProvider.get().getContext().getOrganization() != null && ContextProvider.get().getContext().getOrganization().getTheme() != null) {
            view.setBackgroundColor(ContextProvider.get().getContext().getOrganization().getTheme().getBrandedColor(this.getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        // Access is read again on every view creation, so a recreated view reflects the current
        // patient context.
        this.updateAccess();
        // A new adapter is made for each view, and the refresh methods always use the one from the
        // latest onCreateView.
        this.adapter = new ManageRemindersAdapter(this.getPatientContext(), this);
        this.adapter.setDataSource(this.dataSource);
        this.adapter.setActionListener(this.actionListener);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.viewReady = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.loadingView = view.findViewById(R.id.wp_notificationgroups_loading);
        this.emptyView = (TextView)view.findViewById(R.id.wp_notificationgroups_emptyView);
        this.container = view.findViewById(R.id.wp_notificationGroupsContainer);
        this.list = (RecyclerView)view.findViewById(R.id.wp_notificationgroups_list);
        if (ContextProvider.get().getContext() != null && ContextProvider.get().getContext().getOrganization() != null && ContextProvider.get().getContext().getOrganization().getTheme() != null) {
            IPEOrganization org = ContextProvider.get().getContext().getOrganization();
            this.list.setBackgroundColor(org.getTheme().getBrandedColor(this.getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        this.list.setLayoutManager(new LinearLayoutManager(this.getContext()));
        this.list.setAdapter(this.adapter);
        this.viewReady = true;
        // State 0 means the load is still pending. Otherwise the result is shown at once, which
        // covers a view recreated after the data has already arrived.
        if (this.dataSource.getLoadState() == 0) {
            this.showLoading();
        } else {
            this.updateViewState();
        }

    }

    public void refreshGroup(String groupId) {
        // findGroupPosition returns a negative index when no row has this group id; in that case
        // the refresh is skipped.
        int index = this.adapter.findGroupPosition(groupId);
        if (index >= 0) {
            this.adapter.notifyItemChanged(index);
        }

    }

    public void onGroupUpdated(String groupId) {
        this.refreshGroup(groupId);
    }

    public void onTimeZoneDidChange(String timeZoneName) {
        int selectedIndex = this.adapter.getSelectedPosition();
        if (selectedIndex >= 0) {
            // The new time-zone name travels in the payload so the selected row can show it
            // without reading the data source again.
            ManageRemindersAdapter.Payload payload = this.adapter.createPayload(ManageRemindersAdapter.Change.NotificationTimeZoneDidChange, timeZoneName);
            this.adapter.notifyItemChanged(selectedIndex, payload);
        }

    }

    public void onAlertWhenTimeZoneDiffersChanged(boolean alert) {
        int selectedIndex = this.adapter.getSelectedPosition();
        if (selectedIndex >= 0) {
            ManageRemindersAdapter.Payload payload = this.adapter.createPayload(ManageRemindersAdapter.Change.AlertWhenTimeZoneDifferDidChange, alert);
            this.adapter.notifyItemChanged(selectedIndex, payload);
        }

    }

    public void setAlertFlag(boolean alertFlag) {
        // Writes the adapter field directly and sends no notification, so rows pick up the flag
        // only on their next bind.
        this.adapter.alertFlag = alertFlag;
    }

    // Shows the list, an empty/no-access message or a load error depending on the load state
    private void updateViewState() {
        // A null loadingView means onViewCreated has not run yet, and the whole update is skipped.
        if (this.loadingView != null) {
            this.loadingView.setVisibility(View.GONE);
            if (this.dataSource.getLoadState() == 1) {
                // An empty or null group list counts as empty, and hasAccess then picks between
                // the no-groups text and the no-access text.
                if (this.dataSource.getNotificationGroups() != null && !this.dataSource.getNotificationGroups().isEmpty()) {
                    this.container.setVisibility(View.VISIBLE);
                    this.emptyView.setVisibility(View.GONE);
                } else {
                    this.emptyView.setVisibility(View.VISIBLE);
                    this.container.setVisibility(View.GONE);
                    if (this.hasAccess) {
                        this.emptyView.setText(R.string.wp_todo_manage_notification_groups_empty);
                    } else {
                        this.emptyView.setText(R.string.wp_todo_manage_notification_groups_no_access);
                    }
                }
            } else {
                // Any state other than 1 reaching this point shows the unable-to-load message;
                // this includes state 0 if the method is called during loading.
                this.container.setVisibility(View.GONE);
                this.emptyView.setVisibility(View.VISIBLE);
                this.emptyView.setText(R.string.wp_todo_personalize_onoff_unable_to_load_settings);
            }

        }
    }

    interface ReminderActionListener {
        /**
         * Passed to the adapter, which reports row actions through it; the completion object lets
         * the parent signal back when it has handled the action.
         */
        void onItemAction(int first, int second, com.brivitra.patientengagement.todo.shared.ItemActionHandler.Completion completion);
    }
}
