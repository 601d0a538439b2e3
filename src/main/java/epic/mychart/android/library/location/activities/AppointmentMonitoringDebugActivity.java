/*
 * Shows a debugging list of the appointments that AppointmentArrivalMonitoringManager reports as
 * monitored, with an empty-state view when there are none. The work happens in setUpViews, which
 * binds views from the layout named by getLayoutResId, fills a RecyclerView once from the manager
 * and sets the empty state. The remaining overrides turn off the toolbar, sudo handling, retained
 * state and the options menu.
 */
package epic.mychart.android.library.location.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customactivities.ActivityLayoutHelper;
import epic.mychart.android.library.location.AppointmentArrivalMonitoringManager;
import epic.mychart.android.library.location.MonitoredAppointmentAdapter;

/**
 * Debugging Activity that shows a list of monitored appointments.
 */
public class AppointmentMonitoringDebugActivity extends TitledMyChartActivity {

    private RecyclerView recyclerView;
    private ViewGroup emptyStateView;
    private MonitoredAppointmentAdapter adapter;

    @Override
    protected void initTitle() {
        setTitle("Monitored Appointments");
    }//end method

    @Override
    protected int getLayoutResId() {
        return R.layout.wp_apt_monitoring_debug_activity;
    }//end method

    @Override
    protected void setUpViews() {
        super.setUpViews();
        emptyStateView = findViewById(R.id.wp_apt_monitoring_activity_emptystate);
        recyclerView = findViewById(R.id.wp_apt_monitoring_activity_recyclerview);
        // Declares that item changes do not alter the RecyclerView's own size, so adapter updates
        // need not relayout its parent.
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);

        // The appointment list is read only once, here; onResume just calls super, so the screen
        // shows a snapshot taken when the views were set up.
        adapter = new MonitoredAppointmentAdapter(AppointmentArrivalMonitoringManager.getMonitoredAppointments(this));
        recyclerView.setAdapter(adapter);

        // INVISIBLE rather than GONE hides the empty-state view but keeps its space in the layout;
        // with zero items it is made visible instead.
        if (adapter.getItemCount() > 0) {
            emptyStateView.setVisibility(View.INVISIBLE);
        } else {
            emptyStateView.setVisibility(View.VISIBLE);
        }//end if

        // The last view passed is the content container, in the slot where the check-in activities
        // pass their fragment frame.
        ActivityLayoutHelper.configureLayout(this, findViewById(R.id.wp_sudo_status_bar),
                findViewById(R.id.wp_sudo_action_bar),
                findViewById(R.id.wp_root_component_view),
                findViewById(R.id.wp_main_layout_view),
                findViewById(R.id.wp_content_container));
    }//end method

    @Override
    protected void onResume() {
        super.onResume();
    }//end method

    @Override
    protected void onPreCreate(Bundle savedInstanceState) {

    }//end method

    @Override
    protected boolean isToolbarEnabled() {
        return false;
    }//end method

    @Override
    protected boolean isSudoEnabled() {
        return false;
    }//end method

    @Override
    protected boolean canHandleObject(Object generalData) {
        return false;
    }//end method

    @Override
    protected Object getRetainedState() {
        return null;
    }//end method

    @Override
    protected void onStartSetup() {
        //noop
    }//end method

    @Override
    protected void onStopCleanup() {
        //noop
    }//end method

    @Override
    protected void onPostCreateSetup(Bundle savedInstanceState) {
        //noop
    }//end method

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }//end method
}//end class
