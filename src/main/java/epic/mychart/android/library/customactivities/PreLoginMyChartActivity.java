package epic.mychart.android.library.customactivities;

import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * A library screen shown before sign-in (organization choice, account management). Its steps:
 * {@link #initializeState}, then, once data can be shown, {@link #loadData} and {@link #showData};
 * {@link #updateUi} runs when there is nothing to show.
 */
public abstract class PreLoginMyChartActivity extends MyChartActivity {
    private Bundle savedState;

    protected abstract void initializeState(@Nullable Bundle savedInstanceState);

    protected abstract void restoreInstanceState(@Nullable Bundle savedInstanceState);

    /**
     * @return true when the retained data was taken over
     */
    protected abstract boolean restoreRetainedData(@Nullable Object data);

    @Nullable
    protected abstract Object getRetainedData();

    protected abstract void loadData();

    protected abstract void showData();

    protected abstract boolean isDataLoaded();

    protected abstract boolean canShowData();

    /**
     * Shows the screen's state when there is no data to show.
     */
    protected abstract void updateUi();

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
    }

    @Override
    protected void saveCustomState(Bundle outState) {
    }

    @Override
    protected final void onInitialize() {
        initializeState(savedState);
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
