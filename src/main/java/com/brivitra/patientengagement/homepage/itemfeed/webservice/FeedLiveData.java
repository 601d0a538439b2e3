package com.brivitra.patientengagement.homepage.itemfeed.webservice;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The feed's subjects as live data. It keeps the feed observers to tell them of single item
 * changes, and asks its model for a deferred reload when it becomes active again.
 */
public class FeedLiveData extends MutableLiveData<List<Subject>> {

    /**
     * A model whose reload may wait until someone observes the feed.
     */
    public interface FeedRefreshable {
        void refreshIfPending();
    }

    private final FeedRefreshable refreshable;
    private final List<WeakReference<ItemFeedLiveModel.FeedObserver>> observers = new ArrayList<>();

    public FeedLiveData(FeedRefreshable refreshable) {
        this.refreshable = refreshable;
    }

    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super List<Subject>> observer) {
        super.observe(owner, observer);
        if (observer instanceof ItemFeedLiveModel.FeedObserver) {
            observers.add(new WeakReference<>((ItemFeedLiveModel.FeedObserver) observer));
        }
    }

    @Override
    public void removeObserver(@NonNull Observer<? super List<Subject>> observer) {
        super.removeObserver(observer);
        observers.removeIf(reference -> reference.get() == null || reference.get() == observer);
    }

    /**
     * The feed observers still alive.
     */
    public List<WeakReference<ItemFeedLiveModel.FeedObserver>> getObservers() {
        observers.removeIf(reference -> reference.get() == null);
        return new ArrayList<>(observers);
    }

    @Override
    protected void onActive() {
        super.onActive();
        refreshable.refreshIfPending();
    }
}
