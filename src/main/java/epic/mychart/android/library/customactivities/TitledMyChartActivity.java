package epic.mychart.android.library.customactivities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.general.MyChartSession;
import epic.mychart.android.library.utilities.ActivityUtils;

/**
 * A library screen with a title bar: it shows the layout {@link #getLayoutId()} names, and once
 * created restores its state, then loads its content (see {@link MyChartActivity#handleLoadState()}). A signed-in user
 * can sign out from its menu.
 */
public abstract class TitledMyChartActivity extends MyChartActivity {

    /**
     * The title bar has been scrolled away.
     */
    protected boolean appBarCollapsed;

    /**
     * @return the layout of the screen
     */
    protected int getLayoutId() {
        return getLayoutResId();
    }

    /**
     * @return the layout of the screen (the name some screens give {@link #getLayoutId()})
     */
    protected int getLayoutResId() {
        return getContentLayoutId();
    }

    /**
     * @return the layout of the screen (the names some screens give {@link #getLayoutId()})
     */
    protected int getContentLayoutId() {
        return getScreenLayoutId();
    }

    protected int getScreenLayoutId() {
        return getLayoutResourceId();
    }

    protected int getLayoutResourceId() {
        return 0;
    }

    /**
     * The title bar is expanded (see {@link #appBarExpanded}), and an expand or collapse asked for
     * has not moved it yet.
     */
    protected boolean expanded = true;
    protected boolean pendingExpand;

    @Override
    public void onOffsetChanged(com.google.android.material.appbar.AppBarLayout layout, int verticalOffset) {
        super.onOffsetChanged(layout, verticalOffset);
        expanded = appBarExpanded;
        pendingExpand = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        onPreCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        onPrepareLayout();
        // A screen naming no layout (0) sets its content view itself in its own onCreate.
        if (getLayoutId() != 0) setContentView(getLayoutId());
        setupLayout();
        initActionBarViews();
        setUpActionBarButtons();
        initCustomViews();
        readIntentExtras(savedInstanceState);
    }

    /**
     * Runs before the layout is shown.
     */
    protected void onPrepareLayout() {
        onRestoreState();
    }

    /**
     * Runs before the layout is shown (the name some screens give {@link #onPrepareLayout()}).
     */
    protected void onRestoreState() {
    }

    /**
     * Sets up the screen's views once the subclass's onCreate has read its intent, before the content loads.
     */
    protected void initViews() {
        setupContent();
        setupViews();
    }

    /**
     * Sets up the screen's views and content (the name some screens give {@link #initViews()}).
     */
    protected void setupContent() {
        initContent();
    }

    protected void initContent() {
        initializeViews();
    }

    protected void initializeViews() {
    }

    /**
     * Adds the screen's own buttons to the action bar, once its views are found.
     */
    protected void setUpActionBarButtons() {
    }

    /**
     * @return true for a screen that shows a toolbar of its own under the title bar (none here draws one)
     */
    protected boolean isToolbarVisible() {
        return false;
    }

    /**
     * @return true for a screen that shows navigation buttons of its own (none here draws them)
     */
    protected boolean isNavigationVisible() {
        return false;
    }

    /**
     * @return false to keep the screen open on a back press
     */
    protected boolean isBackEnabled() {
        return true;
    }

    @Override
    public boolean isBackHandled() {
        return handleBackPressed();
    }

    /**
     * @return true when the screen took the back press itself and stays open
     */
    public boolean handleBackPressed() {
        return handleBackPress();
    }

    /**
     * The back press a screen may take itself (the name some screens give {@link #handleBackPressed()}).
     */
    public boolean handleBackPress() {
        return !isBackEnabled() || !isBackNavigable() || hasUnsavedChanges();
    }

    /**
     * @return false to keep the screen open on a back press (the name some screens give {@link #isBackEnabled()})
     */
    protected boolean isBackNavigable() {
        return true;
    }

    /**
     * @return true when the screen holds changes not saved yet; a back press then stays on it (the
     * screen asks the user, see {@link #showUnsavedChangesDialog})
     */
    public boolean hasUnsavedChanges() {
        return false;
    }

    /**
     * Leaves the screen without saving.
     */
    public void discardChanges() {
        finish();
    }

    /**
     * Saves the screen's changes.
     */
    public void triggerSave() {
    }

    /**
     * Asks whether to save the changes or leave them: {@link #triggerSave()} or {@link #discardChanges()}.
     */
    protected void showUnsavedChangesDialog(int messageId, int titleId, int saveId, int discardId) {
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle(titleId)
                .setMessage(messageId)
                .setPositiveButton(saveId, (dialog, which) -> triggerSave())
                .setNegativeButton(discardId, (dialog, which) -> discardChanges())
                .show();
    }

    protected boolean isToolbarEnabled() {
        return !isToolbarHidden();
    }

    protected boolean isToolbarHidden() {
        return false;
    }

    protected boolean isTitleVisible() {
        return isSwipeEnabled();
    }

    protected boolean isSwipeEnabled() {
        return true;
    }

    /**
     * @return what the screen keeps across a configuration change (see {@link #isSessionValid(Object)})
     */
    protected Object getExtraData() {
        return getCustomTitleView();
    }

    protected Object getCustomTitleView() {
        return createTag();
    }

    protected Object createTag() {
        return getRetainedScreenData();
    }

    protected Object getRetainedScreenData() {
        return getRetainedObject();
    }

    protected Object getRetainedObject() {
        return getRootModel();
    }

    protected Object getRootModel() {
        return null;
    }

    /**
     * @return true when the kept data (from {@link #getExtraData()}) can be shown again
     */
    protected boolean isSessionValid(Object retainedData) {
        return handleRetainedObject(retainedData);
    }

    protected boolean handleRetainedObject(Object retainedData) {
        return isStateValid(retainedData);
    }

    protected boolean isStateValid(Object retainedData) {
        return isValidItem(retainedData);
    }

    protected boolean isValidItem(Object retainedData) {
        return hasPendingAction(retainedData);
    }

    /**
     * @return true when the kept data can be shown again (the names some screens give {@link #isSessionValid(Object)})
     */
    protected boolean hasPendingAction(Object retainedData) {
        return restoreRetainedState(retainedData);
    }

    protected boolean restoreRetainedState(Object retainedData) {
        return canReuseRetainedData(retainedData);
    }

    protected boolean canReuseRetainedData(Object retainedData) {
        return restoreRetainedObject(retainedData);
    }

    protected boolean restoreRetainedObject(Object retainedData) {
        return isSaveEnabled(retainedData);
    }

    protected boolean isSaveEnabled(Object retainedData) {
        return false;
    }

    protected void onSaveState(Bundle outState) {
        saveState(outState);
    }

    protected void saveState(Bundle outState) {
        saveInstanceState(outState);
    }

    /**
     * Saves the screen's state (the names some screens give {@link #onSaveState(Bundle)}).
     */
    protected void saveInstanceState(Bundle outState) {
        saveScreenState(outState);
    }

    protected void saveScreenState(Bundle outState) {
    }

    protected void onRestoreState(Bundle savedInstanceState) {
        handleExtras(savedInstanceState);
    }

    protected void handleExtras(Bundle savedInstanceState) {
        restoreState(savedInstanceState);
    }

    /**
     * Restores the screen's state (the names some screens give {@link #onRestoreState(Bundle)}).
     */
    protected void restoreState(Bundle savedInstanceState) {
        restoreInstanceState(savedInstanceState);
    }

    protected void restoreInstanceState(Bundle savedInstanceState) {
        restoreScreenState(savedInstanceState);
    }

    protected void restoreScreenState(Bundle savedInstanceState) {
    }

    /**
     * Runs each time the screen comes to the front; screens that show linked accounts check them here.
     */
    protected void checkExternalAccounts() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkExternalAccounts();
        onResumeHook();
    }

    /**
     * Runs each time the screen comes to the front.
     */
    protected void onResumeHook() {
        if (shouldRefreshOnResume()) {
            refresh();
        }
    }

    /**
     * @return true for a screen that loads its content again each time it comes to the front
     */
    protected boolean shouldRefreshOnResume() {
        return false;
    }

    /**
     * Loads the screen's content again.
     */
    public void refresh() {
        loadContent();
    }

    @Override
    protected void onPause() {
        super.onPause();
        onPauseHook();
    }

    /**
     * Runs each time the screen leaves the front.
     */
    protected void onPauseHook() {
    }

    @Override
    protected void onStart() {
        super.onStart();
        onStartSetup();
    }

    @Override
    protected void onStop() {
        super.onStop();
        onStopCleanup();
    }

    /**
     * Runs each time the screen becomes visible.
     */
    protected void onStartSetup() {
    }

    /**
     * Runs each time the screen is no longer visible.
     */
    protected void onStopCleanup() {
    }

    /**
     * Runs first, before the screen is created.
     */
    protected void onPreCreate(Bundle savedInstanceState) {
        onPreCreateHook(savedInstanceState);
    }

    protected void onPreCreateHook(Bundle savedInstanceState) {
    }

    /**
     * Runs last, once the screen is created and its content is loading.
     */
    protected void onPostCreateSetup(Bundle savedInstanceState) {
    }

    /**
     * Sets up the screen's title once its views are in place.
     */
    protected void initTitle() {
    }

    /**
     * Applies the organization's theme to the screen.
     */
    protected void applyTheme(IPETheme theme) {
    }

    /**
     * The name some screens give {@link #isBackEnabled()}.
     */
    protected boolean isBackNavigationAllowed() {
        return isBackEnabled();
    }

    /**
     * The name some screens give what the screen keeps across a configuration change.
     */
    protected Object getRetainedState() {
        return getExtraData();
    }

    /**
     * The name some screens give {@link #checkRetainedData(Object)}.
     */
    protected boolean canHandleObject(Object generalData) {
        return checkRetainedData(generalData);
    }

    /**
     * @return true for a screen that draws its own status and action bars
     */
    protected boolean isSudoEnabled() {
        return false;
    }

    /**
     * @return true for a screen that is closed rather than navigated back from
     */
    protected boolean shouldShowCloseButton() {
        return false;
    }

    @Override
    protected Object getCustomRetainedState() {
        return getRetainedState();
    }

    @Override
    protected boolean checkRetainedData(Object lastState) {
        return isSessionValid(lastState);
    }

    @Override
    protected void saveCustomState(Bundle outState) {
        onSaveState(outState);
    }

    @Override
    protected void restoreCustomState(Bundle savedInstanceState) {
        onRestoreState(savedInstanceState);
    }

    @Override
    protected void onInitialize() {
        onBeforeLoad();
    }

    /**
     * Runs once, before the content first loads.
     */
    public void onBeforeLoad() {
        setUpFragments();
    }

    /**
     * Sets up the screen's fragments, once, before its content loads.
     */
    protected void setUpFragments() {
        prepareContent();
    }

    protected void prepareContent() {
    }

    @Override
    protected void loadContent() {
        initFragment();
    }

    /**
     * Loads the screen's content (the name some screens give {@link #loadContent()}), typically its
     * fragment; screens that load their data, then show it, show it when it is ready (populating
     * the views once), else load it.
     */
    protected void initFragment() {
        if (isDataReady()) {
            if (!isContentShown()) {
                populateViews();
            }
        } else {
            loadData();
        }
    }

    protected boolean isDataReady() {
        return isSettingsLoaded();
    }

    protected boolean isSettingsLoaded() {
        return false;
    }

    protected boolean isContentShown() {
        return isSettingsDisplayed();
    }

    protected boolean isSettingsDisplayed() {
        return false;
    }

    /**
     * Shows the screen's data in its views.
     */
    protected void populateViews() {
        onShowContent();
    }

    protected void onShowContent() {
    }

    /**
     * Loads the screen's data (the names some screens give it: loadSettings, reloadScreenData).
     */
    protected void loadData() {
        loadSettings();
    }

    protected void loadSettings() {
        reloadScreenData();
    }

    protected void reloadScreenData() {
        onLoadContent();
    }

    protected void onLoadContent() {
        refreshContent();
    }

    protected void refreshContent() {
    }

    /**
     * @return true when the title bar offers a refresh of the screen's data
     */
    protected boolean isRefreshButtonShown() {
        return supportsRefresh();
    }

    protected boolean supportsRefresh() {
        return false;
    }

    /**
     * @return true when a refresh shows the progress indicator
     */
    protected boolean isRefreshProgressShown() {
        return false;
    }

    @Override
    protected boolean isDataAvailable() {
        return !isLoadingBlocked();
    }

    /**
     * @return true while the screen must not load its content
     */
    protected boolean isLoadingBlocked() {
        return false;
    }

    /**
     * @return true when the screen's content can be pulled down to load it again
     */
    protected boolean isRefreshEnabled() {
        return false;
    }

    @Override
    protected boolean isContentLoaded() {
        return isFragmentReady();
    }

    /**
     * @return true once the content is loaded (the name some screens give {@link #isContentLoaded()})
     */
    protected boolean isFragmentReady() {
        return true;
    }

    @Override
    protected void showEmptyState() {
    }

    /**
     * Sets up the views of the screen's own layout, once the title bar is set up.
     */
    protected void initCustomViews() {
        setUpCustomViews();
    }

    /**
     * Sets up the views and the title once the intent is read (the name some screens give {@link #initViews()}).
     */
    protected void setupViews() {
        setUpViews();
    }

    /**
     * The name some screens give {@link #setupViews()}.
     */
    protected void setUpViews() {
    }

    protected void setUpCustomViews() {
    }

    /**
     * Reads what the launching intent carries; runs within onCreate, before the subclass's own
     * onCreate code.
     */
    protected void readIntentExtras(@Nullable Bundle savedInstanceState) {
    }

    /**
     * Runs once the subclass's onCreate has read its intent: restores the saved state, then loads
     * the content.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (savedInstanceState != null) {
            handleRestoredState(savedInstanceState);
        }
        initViews();
        initTitle();
        View title = findViewById(R.id.wp_actionbar_title);
        if (title != null && !isTitleVisible()) {
            title.setVisibility(View.GONE);
        }
        handleLoadState();
        onPostCreateSetup(savedInstanceState);
    }

    @Override
    protected boolean shouldShowActionBar() {
        return shouldShowSystemBars() && isToolbarEnabled();
    }

    /**
     * @return false when the screen uses the whole display, without status and action bars
     */
    protected boolean shouldShowSystemBars() {
        return true;
    }

    /**
     * Sets the screen's views up once its layout is shown.
     */
    protected void setupLayout() {
        setupStatusAndActionBars();
    }

    /**
     * Sets the status and action bars of the screen's layout up (see {@link #setupLayout()}).
     */
    protected void setupStatusAndActionBars() {
        configureLayout();
    }

    /**
     * Fits the screen's layout to the status and action bars (the name some screens give {@link #setupLayout()}).
     */
    protected void configureLayout() {
        ActivityLayoutHelper.setUpLayout(this, findViewById(R.id.wp_sudo_status_bar), findViewById(R.id.wp_sudo_action_bar),
                findViewById(R.id.wp_root_component_view), findViewById(R.id.wp_main_layout_view), null);
    }

    /**
     * Shows that the content is loading; screens that load show their progress here.
     */
    protected void showLoading() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (MyChartSession.getInstance() != null && menu.findItem(R.id.myc_postloginmenu_logout) == null
                && getResources().getBoolean(R.bool.Branding_Enable_Logout_Button)) {
            getMenuInflater().inflate(R.menu.wp_post_login, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.myc_postloginmenu_logout) {
            handleLogoutMenuItem(item);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Receives the result of an activity this screen started.
     */
    protected void handleActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    }

    /**
     * The user asked to sign out from the menu.
     */
    protected void handleLogoutMenuItem(MenuItem menuItem) {
        performLogout();
    }

    /**
     * Signs the user out.
     */
    public void performLogout() {
        ActivityUtils.logout(this);
    }
}
