/*
 * Hosts a HealthLinksFragment in the general fragment container and reacts to what happens there
 * when the screen closes. onCreate reads the source workflow from the launching intent, and
 * initFragment hands it to a newly created fragment. A back press may be consumed to start a sync
 * instead of leaving. Callers set two flags through setters, and finish acts on them: one notifies
 * the home page feed, the other reloads web views. Nothing is saved to or restored from the state
 * bundle.
 */
package epic.mychart.android.library.externalaccounts.shared.healthlinks;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.WebViewUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customactivities.ActivityLayoutHelper;
import epic.mychart.android.library.externalaccounts.shared.healthdata.HealthDataSyncScheduler;

public class HealthLinksActivity extends TitledMyChartActivity {

    /**
     * Reused when the container already holds a fragment, for example after recreation; otherwise
     * created in initFragment.
     */
    private HealthLinksFragment fragment;

    /**
     * Read only in finish, so it must be set before the activity finishes to have any effect.
     */
    private boolean feedInvalidated;
    private boolean webViewReloadNeeded;
    /**
     * Taken from the intent extra in onCreate; getEnum turns a missing or unknown value into
     * OTHER.
     */
    private SourceWorkflow sourceWorkflow;

    @Override
    protected void initFragment() {
        setTitle(R.string.wp_health_links_activity_title);
        FragmentManager fm = getSupportFragmentManager();

        // Try to find the fragment if it's already present
        fragment = (HealthLinksFragment) fm.findFragmentById(R.id.wp_general_fragment_container);

        // Check if we found the fragment. If we didn't, create it.
        if (fragment == null) {
            // Only a newly created fragment receives sourceWorkflow; a fragment found in the
            // manager keeps the workflow it was created with.
            fragment = HealthLinksFragment.newInstance(sourceWorkflow);
        }

        // Guards against adding the same fragment to the container twice.
        if (!fragment.isAdded()) {
            fm.beginTransaction().add(R.id.wp_general_fragment_container, fragment).commit();
        }
    }

    @Override
    public boolean handleBackPressed() {
        HealthDataSyncScheduler syncScheduler = new HealthDataSyncScheduler(this);

        if (fragment != null && fragment.isAdded()) {
            // With an active link and a completed sync, back starts a new sync and returns true so
            // the screen stays open; otherwise the default back handling runs.
            if (syncScheduler.hasActiveLink() && fragment.isSyncCompleted()) {
                fragment.syncNow(true);
                return true;
            }
        }

        return super.handleBackPressed();
    }

    @Override
    protected void onSaveState(Bundle outBundle) {
        // No state to persist to the stack
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        // No state to restore from the stack
    }

    @Override
    protected boolean isStateValid(Object savedState) {
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.wp_general_fragment_container;
    }

    @Override
    protected void onResumeHook() {

    }

    @Override
    protected void onPauseHook() {

    }

    @Override
    protected boolean shouldShowCloseButton() {
        return false;
    }

    @Override
    protected Object getExtraData() {
        return null;
    }

    @Override
    protected void initViews() {
        super.initViews();
        ActivityLayoutHelper.setUpSudoLayout(this, findViewById(R.id.wp_sudo_status_bar),
                findViewById(R.id.wp_sudo_action_bar),
                findViewById(R.id.wp_root_component_view),
                findViewById(R.id.wp_main_layout_view),
                findViewById(R.id.wp_general_fragment_container));
    }

    public void setFeedInvalidated(boolean feedInvalidated) {
        this.feedInvalidated = feedInvalidated;
    }

    @Override
    public void finish() {
        // notify feed invalidated
        if (feedInvalidated) {
            // The lookup can return null, in which case the feed is not notified.
            IHomePageComponentAPI homePageAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
            if (homePageAPI != null) {
                homePageAPI.notifyFeedInvalidated(this);
            }
        }

        // Reload webviews on returning to other activities
        if (webViewReloadNeeded) {
            WebViewUtil.reloadWebViews(this);
        }

        // Runs after both notifications so they are issued before the activity closes.
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sourceWorkflow = SourceWorkflow.getEnum(getIntent().getStringExtra("extras_health_links_source_workflow"));
    }

    public void setWebViewReloadNeeded(boolean webViewReloadNeeded) {
        this.webViewReloadNeeded = webViewReloadNeeded;
    }

    public enum SourceWorkflow {
        HEALTH_CONNECT_ONBOARDING("onboarding"),
        JOB_SCHEDULER_DISCONNECT("disconnect"),
        NEW_PERMISSIONS_REQUIRED("permissions"),
        REQUEST_BACKGROUND_ACCESS("backgroundAccess"),
        OTHER("");

        private final String _value;
        SourceWorkflow(String value) { _value = value; }
        public String getValue() { return _value; }

        /**
         * Compares ignoring case, so "Disconnect" gives JOB_SCHEDULER_DISCONNECT; a null or
         * unmatched value falls through to OTHER.
         */
        public static SourceWorkflow getEnum(String strValue) {
            for (SourceWorkflow v : values())
                if (v.getValue().equalsIgnoreCase(strValue)) return v;
            return OTHER;
        }
    }

    @Override
    protected boolean isFragmentReady() {
        return false;
    }

}
