package com.brivitra.patientengagement.core.mvvmObserver;

import com.brivitra.patientengagement.core.model.PEIndexRange;

import java.util.List;

/**
 * Told how a {@link PEListObservable}'s list changed. A listener that only handles whole changes
 * can leave the others: by default they are handled as a whole change.
 */
public interface IPEListEventListener<O, T> {
    /**
     * The list was replaced as a whole.
     */
    void onChange(O observer, List<T> oldList, List<T> newList);

    /**
     * Items were inserted at the range of the new list.
     */
    default void onInsert(O observer, List<T> oldList, List<T> newList, PEIndexRange range) {
        onChange(observer, oldList, newList);
    }

    /**
     * The items in the range of the old list were deleted.
     */
    default void onDelete(O observer, List<T> oldList, List<T> newList, PEIndexRange range) {
        onChange(observer, oldList, newList);
    }

    /**
     * The items in the old range were replaced by those in the new range.
     */
    default void onReplace(O observer, List<T> oldList, List<T> newList, PEIndexRange oldRange, PEIndexRange newRange) {
        onChange(observer, oldList, newList);
    }
}
