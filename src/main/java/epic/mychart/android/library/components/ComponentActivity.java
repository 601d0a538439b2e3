package epic.mychart.android.library.components;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.IComponentFragment;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.customobjects.ErrorInfo;
import epic.mychart.android.library.general.MyChartDeepLink;

/**
 * Hosts one component fragment (a feature's screen) as a screen of its own. The intent of
 * {@link #makeIntent} carries the fragment; its other extras become the fragment's arguments.
 */
public class ComponentActivity extends MyChartActivity implements IComponentHost {
    private static final String EXTRA_FRAGMENT_KEY = "epic.mychart.android.library.components.ComponentActivity#fragment";
    private static final Map<Integer, Fragment> pendingFragments = new HashMap<>();
    private static final AtomicInteger nextKey = new AtomicInteger();

    /**
     * An intent that shows the fragment in a new ComponentActivity.
     */
    public static Intent makeIntent(@NonNull Context context, @NonNull Fragment fragment) {
        int key = nextKey.incrementAndGet();
        synchronized (pendingFragments) {
            pendingFragments.put(key, fragment);
        }
        return new Intent(context, ComponentActivity.class).putExtra(EXTRA_FRAGMENT_KEY, key);
    }

    /** The name some callers give {@link #makeIntent}. */
    public static Intent createIntent(@NonNull Context context, @NonNull Fragment fragment) {
        return makeIntent(context, fragment);
    }

    /**
     * {@link #makeIntent(Context, Fragment)} as the two-factor screens call it; how the fragment is
     * shown (close button, bars) is the fragment's own choice here, so the flags change nothing.
     */
    public static Intent makeIntent(@NonNull Context context, @NonNull Fragment fragment, boolean modal, boolean fullScreen, boolean hideTopBar) {
        return makeIntent(context, fragment);
    }

    /**
     * Adds an argument for the fragment of the intent.
     */
    public static void addExtra(@NonNull Intent intent, @NonNull String key, @Nullable String value) {
        intent.putExtra(key, value);
    }

    /**
     * Adds the link (by its address) as an argument for the fragment of the intent.
     */
    public static void addExtra(@NonNull Intent intent, @NonNull String key, @Nullable MyChartDeepLink value) {
        addExtra(intent, key, value == null ? null : value.getUrl());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wp_component_activity);
        if (savedInstanceState != null) {
            return;
        }
        Fragment fragment;
        synchronized (pendingFragments) {
            fragment = pendingFragments.remove(getIntent().getIntExtra(EXTRA_FRAGMENT_KEY, 0));
        }
        if (fragment == null) {
            finish();
            return;
        }
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            extras.remove(EXTRA_FRAGMENT_KEY);
            Bundle arguments = fragment.getArguments() != null ? fragment.getArguments() : new Bundle();
            arguments.putAll(extras);
            fragment.setArguments(arguments);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.wp_general_fragment_container, fragment).commit();
    }

    @Nullable
    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.wp_general_fragment_container);
    }

    @Override
    public boolean isBackHandled() {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof IComponentFragment && ((IComponentFragment) fragment).handleBackNavigation()) {
            return true;
        }
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            return true;
        }
        return false;
    }

    // region IComponentHost

    @Override
    public boolean handleWebServiceTaskFailed(WebServiceFailedException exception) {
        handleError(new ErrorInfo(exception), false);
        return true;
    }

    @Override
    public boolean handleWebServiceTaskFailedAndClose(WebServiceFailedException exception) {
        handleError(new ErrorInfo(exception), true);
        return true;
    }

    /**
     * Shows the fragment: a drill-down goes on top of the current one (back returns), a
     * replacement takes its place, a new workflow opens in a screen of its own (with the scene
     * transition of the given views, when there are any), and an alert shows as a dialog over the
     * current one.
     */
    @Override
    public void launchComponentFragment(Fragment fragment, NavigationType navigationType, Pair[] fragmentTransitionViewPairs) {
        if (navigationType == NavigationType.NEW_WORKFLOW) {
            startActivity(makeIntent(this, fragment), fragmentTransitionViewPairs.length == 0 ? null
                    : ActivityOptions.makeSceneTransitionAnimation(this, fragmentTransitionViewPairs).toBundle());
            return;
        }
        if (getSupportFragmentManager().isStateSaved()) {
            return;
        }
        if (navigationType == NavigationType.ALERT && fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).show(getSupportFragmentManager(), null);
            return;
        }
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.wp_general_fragment_container, fragment);
        if (navigationType != NavigationType.REPLACEMENT) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    /**
     * Closes the current fragment (callers pass its id); the screen closes with the last one,
     * keeping the result a fragment set on it.
     */
    @Override
    public void closeComponentFragment(int componentFragmentId) {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    @Override
    public void setComponentTitle(String title) {
        setTitle(title);
    }

    @Override
    public boolean canCommitFragmentTransactions() {
        return !getSupportFragmentManager().isStateSaved();
    }

    // endregion

    // region MyChartActivity: the fragment loads its own content

    @Override
    protected Object getCustomRetainedState() {
        return null;
    }

    @Override
    protected void onInitialize() {
    }

    @Override
    protected void saveCustomState(Bundle outState) {
    }

    @Override
    protected void loadContent() {
    }

    @Override
    protected boolean isDataAvailable() {
        return true;
    }

    @Override
    protected boolean isContentLoaded() {
        return true;
    }

    @Override
    protected void showEmptyState() {
    }

    @Override
    protected void restoreCustomState(Bundle savedInstanceState) {
    }

    @Override
    protected boolean checkRetainedData(Object lastState) {
        return false;
    }

    // endregion
}
