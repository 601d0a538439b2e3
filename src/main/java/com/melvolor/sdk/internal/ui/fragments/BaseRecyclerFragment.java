/*
 * Keeps a recycler list and a separate empty-state view in step with the adapter's item count,
 * cross-fading between them. A data observer registered in onViewCreated calls checkEmptyView on
 * every change, insert or remove, including the notifyDataSetChanged issued right after
 * registration. Subclasses supply the adapter, the list and the empty view.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melvolor.sdk.internal.utils.AnimationUtils;

public abstract class BaseRecyclerFragment extends Fragment {
    private RecyclerView.Adapter adapter;
    private RecyclerView recyclerView;
    private View emptyView;

    /**
     * Only events that change the item count are observed; in-place changes and moves cannot
     * change whether the list is empty.
     */
    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            checkEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            checkEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            checkEmptyView();
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The subclass getters are called after super, so their views must already exist in the
        // inflated layout.
        recyclerView = getRecyclerView();
        emptyView = getEmptyView();
        adapter = getAdapter();
        // Registering before notifyDataSetChanged makes the observer run once at start, setting
        // the initial empty or list state.
        adapter.registerAdapterDataObserver(dataObserver);
        adapter.notifyDataSetChanged();
    }

    /**
     * Here we check if adapter has items. According to that change RecyclerView visibility.
     */
    private void checkEmptyView() {
        // The choice depends on the empty view's current visibility: it must start as GONE or
        // VISIBLE, since INVISIBLE matches neither branch.
        AnimatorSet set = new AnimatorSet();
        set.setDuration(200);
        // Example: with 0 items and the empty view GONE, the empty view fades in over 200 ms while
        // the list fades out.
        if (adapter.getItemCount() == 0 && emptyView.getVisibility() == View.GONE) {
            set.playTogether(ObjectAnimator.ofFloat(emptyView, "alpha", 0, 1),
                    ObjectAnimator.ofFloat(recyclerView, "alpha", 1, 0));
            set.addListener(new AnimationUtils.SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Visibility flips only when the animation ends, so a change arriving during
                    // the 200 ms still sees the old visibility.
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            });
        } else if (adapter.getItemCount() > 0 && emptyView.getVisibility() == View.VISIBLE) {
            set.playTogether(ObjectAnimator.ofFloat(recyclerView, "alpha", 0, 1),
                    ObjectAnimator.ofFloat(emptyView, "alpha", 1, 0));
            set.addListener(new AnimationUtils.SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
            });
        }

        // When neither case applies the set holds no animators, so starting it changes nothing.
        set.start();
    }

    protected abstract RecyclerView.Adapter getAdapter();

    protected abstract RecyclerView getRecyclerView();

    protected abstract View getEmptyView();
}
