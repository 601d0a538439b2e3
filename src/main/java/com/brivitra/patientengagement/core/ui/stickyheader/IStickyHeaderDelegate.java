package com.brivitra.patientengagement.core.ui.stickyheader;

import android.content.Context;
import android.view.View;

/**
 * What a {@link StickyHeaderItemDecoration} asks of its list: the section of each row and that section's header.
 */
public interface IStickyHeaderDelegate {
    int getSectionForItem(int itemPosition);

    boolean sectionIncludesStickyHeader(int sectionNumber);

    /** The view drawn as the header; null draws none. */
    View getStickyHeaderView(Context context, int sectionNumber);

    void bindStickyHeaderData(View stickyHeader, int sectionNumber);

    /** The header of a section was drawn over the top of the list, showing this many pixels of it. */
    void stickyHeaderDrawnOverSection(int sectionNumber, int stickyHeaderOnScreenHeight, View decorView);

    void stickyHeaderNotDrawn();
}
