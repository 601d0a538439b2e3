package com.brivitra.patientengagement.core.ui.stickyheader;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The StickyHeaderAdapter is used to display a list with optional headers for each section.
 * It was specifically built with optional sticky headers in mind.
 *
 * You must provide a Section for each section that you'd like to display.
 * Each Section can specify the header and/or rows for that section.
 */
public abstract class StickyHeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements IStickyHeaderDelegate {
    /** StickyHeaders can be tapped. This method is called to notify what header was tapped. */
    protected abstract void stickyHeaderTapped(int section, View stickyHeader);
    /** Returns the view associated with the entire sticky header.  A single view will represent every sticky header. */
    protected abstract View getStickyHeaderView(Context context);

    private List<Section> _sections = new ArrayList<>();
    private final ItemCacheManager _cacheManager = new ItemCacheManager();
    private WeakReference<RecyclerView> _recyclerViewBox = new WeakReference<>(null);
    private final OnItemTouchListener _itemTouchListener = new OnItemTouchListener();
    private StickyHeaderItemDecoration _itemDecoration;

    private final View _stickyHeaderView;

    /**
     * Creates the adapter without a sticky header view.
     */
    @Deprecated
    public StickyHeaderAdapter() {
        // With this constructor getStickyHeaderView(Context, int) always returns null.
        _stickyHeaderView = null;
    }

    public StickyHeaderAdapter(Context context) {
        // The abstract getter runs during construction, before any subclass field initializers
        // have run.
        _stickyHeaderView = getStickyHeaderView(context);
    }

    /** @deprecated The use of this method can be dangerous.  Each Section should report back any changes individually.  */
    @Deprecated
    public final List<Section> getSections() {
        // This returns the live list. Changes made through it skip the cache rebuild and the
        // change notifications.
        return _sections;
    }

    /**
     * Loads the passed in Sections into the adapter.
     * Using this method in lieu of directly setting Sections via getSections() ensures that the old values are released properly.
     */
    public void setSections(List<Section> sections) {
        // The list is copied, so later changes to the caller's list do not reach the adapter.
        _sections = new ArrayList<>(sections);

        // Mark Section ownership for callbacks
        for (Section section : sections) {
            // The ownership is set on each section so that its reload calls reach this adapter.
            section.setParentAdapter(this);
        }

        _cacheManager.updateCache();
        // Every position may have changed, so a full refresh is sent.
        notifyDataSetChanged();
    }

    public final void addSection(int position, Section section) {
        if (position < 0 || position > _sections.size()) {
            return;
        }

        // Mark Section ownership for callbacks
        section.setParentAdapter(this);

        _sections.add(position, section);
        // The cache is rebuilt before the start lookup so the new section's entries exist. A
        // section with zero items gives an empty range at its start.
        _cacheManager.updateCache();
        notifyItemRangeInserted(getStartPositionOfSection(position), section.getItemCount());
    }

    public final void removeSection(Section section) {
        int position = _sections.indexOf(section);
        if (position == -1) {
            // Section doesn't exist
            return;
        }

        // Both the count and the start position are read while the section is still in the list
        // and cache. After removal its entries are gone and the lookup would give the next
        // section's start.
        int sectionCount = section.getItemCount();
        Integer startPosition = getStartPositionOfSection(position);
        // Remove section before notifying adapter in case subscribers call methods on adapter.
        _sections.remove(position);
        _cacheManager.updateCache();
        notifyItemRangeRemoved(startPosition, sectionCount);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // A weak reference is kept, so the adapter does not keep the RecyclerView alive. Section
        // callbacks do nothing once it is gone.
        _recyclerViewBox = new WeakReference<>(recyclerView);
        // A new decoration is added on every attach and removed on detach.
        _itemDecoration = new StickyHeaderItemDecoration(this);
        recyclerView.addItemDecoration(_itemDecoration);

        _cacheManager.updateCache();
        notifyDataSetChanged();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (_itemDecoration != null) {
            recyclerView.removeItemDecoration(_itemDecoration);
            _itemDecoration = null;
        }
        recyclerView.removeOnItemTouchListener(_itemTouchListener);
    }

    @Override // Never override this method!!
    public final int getItemCount() {
        return _cacheManager.cachedItemCount();
    }

    @Override // Never override this method!!
    public final int getItemViewType(int position) {
        ItemCacheManager.ItemCache cache = _cacheManager.getCacheForItem(position);
        return cache._viewType;
    }

    @Override // Never override this method!!
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ItemCacheManager.ItemCache cache = _cacheManager.getCacheForItem(position);
        // A stale cache can point at a section index that no longer exists. Binding is skipped
        // rather than indexing past the list.
        if (cache._section >= _sections.size()) {
            Log.e("MyChartError", "WPStickyHeaderSectionAdapter - item cache out of date");
            return;
        }
        Section section = _sections.get(cache._section);
        if (cache._isHeader) {
            section.onBindHeaderViewHolder(viewHolder);
        } else {
            section.onBindRowViewHolder(viewHolder, cache._itemRowInSection);
        }
    }

    private void insertedItemsInSection(final Section section, final int itemSectionPosition, final int insertedCount) {
        RecyclerView recyclerView = _recyclerViewBox.get();
        if (recyclerView == null) {
            return; // Nothing we can do without a recyclerView
        }
        // The notification runs later on the RecyclerView's queue, and the cache is rebuilt at
        // that time. With no attached RecyclerView the change is dropped, and the cache is not
        // rebuilt here.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                _cacheManager.updateCache();
                Integer startPosition = getStartPositionOfSection(section);
                // The section may have been removed before this ran, so the whole list is
                // refreshed instead.
                if (startPosition == null) {
                    notifyDataSetChanged();
                    return;
                }
                notifyItemRangeInserted(startPosition + itemSectionPosition, insertedCount);
            }
        });
    }

    private void deletedItemsInSection(final Section section, final int itemSectionPosition, final int deletedCount) {
        RecyclerView recyclerView = _recyclerViewBox.get();
        if (recyclerView == null) {
            return; // Nothing we can do without a recyclerView
        }
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                _cacheManager.updateCache();
                Integer startPosition = getStartPositionOfSection(section);
                if (startPosition == null) {
                    notifyDataSetChanged();
                    return;
                }
                notifyItemRangeRemoved(startPosition + itemSectionPosition, deletedCount);
            }
        });
    }

    private void replacedItemsInSection(final Section section, final int itemSectionPosition, final int deletedCount, final int insertedCount) {
        final RecyclerView recyclerView = _recyclerViewBox.get();
        if (recyclerView == null) {
            return; // Nothing we can do without a recyclerView
        }
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                _cacheManager.updateCache();
                Integer startPosition = getStartPositionOfSection(section);
                if (startPosition == null) {
                    notifyDataSetChanged();
                    return;
                }

                // The scroll state is read before notifying, because the removals and inserts can
                // move the list off the top. If it started at the top it is pinned back there
                // afterwards.
                boolean isTopOfList = recyclerView.computeVerticalScrollOffset() == 0;
                // Removal is sent before insertion, and both use the same start position.
                if (deletedCount > 0) {
                    notifyItemRangeRemoved(startPosition + itemSectionPosition, deletedCount);
                }
                if (insertedCount > 0) {
                    notifyItemRangeInserted(startPosition + itemSectionPosition, insertedCount);
                }
                if (isTopOfList) {
                    recyclerView.scrollToPosition(0);
                }
            }
        });
    }

    private void reloadedItemsInSection(final Section section, final int itemSectionPosition, final int reloadedCount) {
        RecyclerView recyclerView = _recyclerViewBox.get();
        if (recyclerView == null) {
            return; // Nothing we can do without a recyclerView
        }
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                _cacheManager.updateCache();
                Integer startPosition = getStartPositionOfSection(section);
                if (startPosition == null) {
                    notifyDataSetChanged();
                    return;
                }
                notifyItemRangeChanged(startPosition + itemSectionPosition, reloadedCount);
            }
        });
    }

    /** Returns null if the section is not found in _sections */
    private Integer getStartPositionOfSection(Section section) {
        int sectionNumber = _sections.indexOf(section);
        if (sectionNumber == -1) {
            return null;
        }
        return getStartPositionOfSection(sectionNumber);
    }

    /** This should never be called with an invalid sectionNumber. */
    private int getStartPositionOfSection(int sectionNumber) {
        // Returns the first flat position whose section index is at or past sectionNumber. Empty
        // sections have no cache entries, so with item counts [2, 0, 3] the cache sections are [0,
        // 0, 2, 2, 2], and sections 1 and 2 both start at 2.
        Integer startPosition = null;
        for (int q=0; q < _cacheManager.cachedItemCount(); q++) {
            ItemCacheManager.ItemCache cache = _cacheManager.getCacheForItem(q);
            if (cache._section < sectionNumber) {
                continue;
            }
            startPosition = q;
            break;
        }
        // No later entry means the section starts at the end of the list, which is the insert
        // point when appending.
        return startPosition == null ? _cacheManager.cachedItemCount() : startPosition;
    }

    @Override
    public final int getSectionForItem(int itemPosition) {
        ItemCacheManager.ItemCache cache = _cacheManager.getCacheForItem(itemPosition);
        return cache._section;
    }

    @Override
    public final void bindStickyHeaderData(View stickyHeader, int sectionNumber) {
        if (sectionNumber < 0 || sectionNumber >= _sections.size()) {
            return;
        }
        Section section = _sections.get(sectionNumber);
        section.bindStickyHeaderData(stickyHeader);
    }

    @Override
    public final View getStickyHeaderView(Context context, int sectionNumber) {
        return _stickyHeaderView;
    }

    @Override
    public final boolean sectionIncludesStickyHeader(int sectionNumber) {
        if (sectionNumber < 0 || sectionNumber >= _sections.size()) {
            return false;
        }
        Section section = _sections.get(sectionNumber);
        return section.includeSectionHeader();
    }

    @Override
    public final void stickyHeaderDrawnOverSection(int sectionNumber, int stickyHeaderOnScreenHeight, View decorView) {
        // The listener is removed before it is added, so it is registered only once. It is
        // reconfigured each time the header is drawn.
        _itemTouchListener.reset();
        RecyclerView recyclerView = _recyclerViewBox.get();
        if (recyclerView != null) {
            recyclerView.removeOnItemTouchListener(_itemTouchListener);
            _itemTouchListener.configureListener(sectionNumber, stickyHeaderOnScreenHeight, decorView);
            recyclerView.addOnItemTouchListener(_itemTouchListener);
        }
    }

    @Override
    public final void stickyHeaderNotDrawn() {
        // The header is not drawn, so taps at the top go to the rows again.
        _itemTouchListener.reset();
        RecyclerView recyclerView = _recyclerViewBox.get();
        if (recyclerView != null) {
            recyclerView.removeOnItemTouchListener(_itemTouchListener);
        }
    }

    private class ItemCacheManager {
        private List<ItemCache> _itemCache = new ArrayList<>();

        int cachedItemCount() {
            return _itemCache.size();
        }

        /** Returns an ItemCache for the itemNumber. Performs a lookup if necessary to ensure the cache is up to date. */
        ItemCache getCacheForItem(int itemNumber) {
            // A position past the cached size forces one rebuild. If the position is still out of
            // range after that, get() throws.
            if (itemNumber >= _itemCache.size()) {
                updateCache(); // Ensure the cache is up-to-date
            }
            return _itemCache.get(itemNumber);
        }

        /** Invalidates the current ItemCache and rebuilds it. */
        private void updateCache() {
            _itemCache.clear();
            for (int sectionIndex=0; sectionIndex < _sections.size(); sectionIndex++) {
                Section section = _sections.get(sectionIndex);
                boolean sectionHasHeader = section.includeSectionHeader();
                // With a header, item 0 is the header and rows shift by one. A header plus 3 rows
                // gives 4 items: header, then rows 0, 1 and 2.
                for (int q = 0; q < section.getItemCount(); q++) {
                    ItemCache cache = new ItemCache();
                    cache._section = sectionIndex;
                    // Header entries use row -1 and the section's header view type, which defaults
                    // to -1.
                    cache._isHeader = sectionHasHeader && q == 0;
                    if (cache._isHeader) {
                        cache._viewType = section.getHeaderViewType();
                        cache._itemRowInSection = -1;
                    } else {
                        int sectionRow = sectionHasHeader ? q - 1 : q;
                        cache._itemRowInSection = sectionRow;
                        cache._viewType = section.getRowViewType(sectionRow);
                    }
                    _itemCache.add(cache);
                }
            }
        }

        /**
         * Class used to cache item information.
         * The SectionAdapter works by dispersing it's items across a list of Sections.
         * The ItemCache helps avoid expensive lookups each time a method is called to get data from a particular item.
         */
        private class ItemCache {
            /**
             * All fields start at -1 or false until updateCache fills them in.
             */
            int _section = -1;
            int _itemRowInSection = -1;
            boolean _isHeader = false;
            int _viewType = -1;
        }
    }

    private class OnItemTouchListener implements RecyclerView.OnItemTouchListener {
        private boolean _trackingButtonRelease = false;
        private int _stickyHeaderOnScreenHeight = 0;
        private int _section = -1;
        private View _stickyHeaderView;

        void configureListener(int section, int stickyHeaderOnScreenHeight, View stickyHeaderView) {
            _stickyHeaderOnScreenHeight = stickyHeaderOnScreenHeight;
            _section = section;
            _stickyHeaderView = stickyHeaderView;
        }
        void reset() {
            _stickyHeaderView = null;
            _section = -1;
            _stickyHeaderOnScreenHeight = 0;
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            boolean ignoreTouch = false;
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A tap counts only if both the press and the release fall within the header's
                    // visible height, measured from the top.
                    if (e.getY() < _stickyHeaderOnScreenHeight) {
                        _trackingButtonRelease = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (e.getY() < _stickyHeaderOnScreenHeight) {
                        if (_trackingButtonRelease && _stickyHeaderView != null && _section >= 0) {
                            stickyHeaderTapped(_section, _stickyHeaderView);
                        }
                        // A release over the header area is intercepted, so the row underneath
                        // does not receive it, even when no tap is reported.
                        ignoreTouch = true;
                    }
                    // Every release ends tracking, so a later release without a new press over the
                    // header cannot fire a tap.
                    _trackingButtonRelease = false;
                    break;
                default:
                    break;
            }
            return ignoreTouch;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            // DO NOT USE
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            // DO NOT USE
        }
    }

    /**
     * A section represents a collection of rows and an optional title for the section.
     */
    public static abstract class Section {
        /** The number of rows in this section (excluding any header). */
        public abstract int getRowCount();

        /** Whether or not to include a header for this section. */
        public abstract boolean includeSectionHeader();

        /** Default implementation returns false. */
        public boolean includeEmptySectionHeader() {
            return false;
        }

        /** Returns the rowViewType that will be used when calling onBindRowViewHolder. */
        public abstract int getRowViewType(int rowInSection);

        /** Return 0 or higher to obtain the headerViewType that will be used when calling onBindHeaderViewHolder.  Defaults to -1 when not overridden. */
        public int getHeaderViewType() {
            return -1;
        }

        /** Called to bind data to your RecyclerView ViewHolder.  viewHolder.getItemViewType() will match the value returned from getRowViewType(). */
        public abstract void onBindRowViewHolder(RecyclerView.ViewHolder viewHolder, int rowInSection);

        /** Called to bind data to your RecyclerView header ViewHolder.  viewHolder.getItemViewType() will match the value returned from getHeaderViewType().
         *  This will only be called when includeSectionHeader() returns true.
         *  Override this method to display a header view for a single section.  Defaults to no action when not overridden. */
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder) {
            // Do nothing
        }

        /** Called to bind data to the standard sticky header ViewHolder. */
        public void bindStickyHeaderData(View stickyHeader) {
            // Do nothing
        }

        /** Don't override this method! */
        public final int getItemCount() {
            // A negative row count counts as no items.
            int rowCount = getRowCount();
            if (rowCount < 0) {
                return 0;
            } else if (rowCount == 0) {
                // An empty section gives 1 item only when both includeEmptySectionHeader() and
                // includeSectionHeader() are true, and 0 otherwise.
                return includeEmptySectionHeader() ? includeSectionHeader() ? rowCount + 1 : rowCount : 0; // An empty section only shows its header when includeEmptySectionHeader() is true.
            } else {
                return includeSectionHeader() ? rowCount + 1 : rowCount;
            }
        }

        // Methods added for section reloading
        @SuppressWarnings("WeakerAccess")
        StickyHeaderAdapter _parentAdapter = null;

        final void setParentAdapter(StickyHeaderAdapter parentAdapter) {
            _parentAdapter = parentAdapter;
        }

        /** Reloads the section header. Has no impact if includeSectionHeader() returns false. */
        public final void reloadSectionHeader() {
            // Only a section that has rows is reloaded. Its header is then at offset 0 of the
            // section.
            if (_parentAdapter != null && includeSectionHeader() && getRowCount() > 0) {
                _parentAdapter.reloadedItemsInSection(this, 0, 1);
            }
        }
    }
}
