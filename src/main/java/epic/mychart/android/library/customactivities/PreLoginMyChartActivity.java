package epic.mychart.android.library.customactivities;

import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * A library screen shown before sign-in (organization choice, account management). Its steps:
 * {@link #onPreSetup}, {@link #initializeState}, {@link #setUpContent} and {@link #onPostSetup};
 * then, once data can be shown, {@link #loadData} and {@link #showData}; {@link #updateUi} runs
 * when there is nothing to show. Each step does nothing unless the screen overrides it.
 */
public abstract class PreLoginMyChartActivity extends MyChartActivity {
    private Bundle savedState;

    protected void onPreSetup() {
    }

    protected void initializeState(@Nullable Bundle savedInstanceState) {
    }

    /**
     * Fills the screen's views.
     */
    protected void setUpContent() {
    }

    protected void onPostSetup() {
    }

    protected void restoreInstanceState(@Nullable Bundle savedInstanceState) {
    }

    protected void restoreSavedState(Bundle savedInstanceState) {
    }

    protected void saveState(Bundle outState) {
    }

    /**
     * @return true when the retained data was taken over
     */
    protected boolean restoreRetainedData(@Nullable Object data) {
        return false;
    }

    @Nullable
    protected Object getRetainedData() {
        return null;
    }

    protected void loadData() {
    }

    protected void showData() {
    }

    protected boolean isDataLoaded() {
        return true;
    }

    protected boolean canShowData() {
        return true;
    }

    /**
     * Shows the screen's state when there is no data to show.
     */
    protected void updateUi() {
    }

    /**
     * The user has confirmed the screen's message; the message closes after this.
     */
    protected void onAlertAcknowledged() {
    }

    protected boolean hasToolbar() {
        return false;
    }

    /**
     * A screen before sign-in needs no session unless it says so.
     */
    protected boolean isSessionRequired() {
        return false;
    }

    protected boolean isLoginRequired() {
        return false;
    }

    @Nullable
    protected Object getAdditionalData() {
        return null;
    }

    protected boolean isEnabled(Object feature) {
        return true;
    }

    /**
     * Runs once the subclass's onCreate has read its intent.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        savedState = savedInstanceState;
        if (savedInstanceState != null) {
            handleRestoredState(savedInstanceState);
        }
        handleLoadState();
    }

    @Override
    protected final Object getCustomRetainedState() {
        return getRetainedData();
    }

    @Override
    protected final boolean checkRetainedData(Object lastState) {
        return restoreRetainedData(lastState);
    }

    @Override
    protected final void restoreCustomState(Bundle savedInstanceState) {
        restoreInstanceState(savedInstanceState);
        restoreSavedState(savedInstanceState);
    }

    @Override
    protected void saveCustomState(Bundle outState) {
        saveState(outState);
    }

    @Override
    protected final void onInitialize() {
        onPreSetup();
        initializeState(savedState);
        setUpContent();
        onPostSetup();
    }

    @Override
    protected final void loadContent() {
        loadData();
        showData();
    }

    @Override
    protected final boolean isDataAvailable() {
        return canShowData();
    }

    @Override
    protected final boolean isContentLoaded() {
        return isDataLoaded();
    }

    @Override
    protected final void showEmptyState() {
        updateUi();
    }
}
