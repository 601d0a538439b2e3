/*
 * Keeps a private copy of a list and tells bound listeners about each edit through the matching
 * IPEListEventListener callback. Each mutating method snapshots the list, edits its working copy,
 * snapshots again and then notifies with both snapshots. Because of this, listeners never see
 * later edits through the lists they were handed. Weak binding and delivery in binding order come
 * from PEObservable.
 */
package com.brivitra.patientengagement.core.mvvmObserver;

import com.brivitra.patientengagement.core.model.PEIndexRange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A list whose observers are told how it changes. Each change gives them the list before and after.
 */
public class PEListObservable<T> extends PEObservable<IPEListEventListener<Object, T>> {
    private List<T> _list;

    public PEListObservable(List<T> list) {
        // Copies the list, so later changes by the caller don't reach observers, and turns null
        // into an empty list.
        _list = list != null ? new ArrayList<>(list) : new ArrayList<>();
    }

    /**
     * @return the items, as a list that cannot be changed
     */
    public List<T> getValue() {
        return Collections.unmodifiableList(_list);
    }

    public int size() {
        return _list.size();
    }

    public T get(int index) {
        return _list.get(index);
    }

    public void setList(List<T> list) {
        // Unlike PEChangeObservable.setValue, this has no equality check, so observers are told
        // even when the new list has the same items.
        List<T> oldList = snapshot();
        _list = list != null ? new ArrayList<>(list) : new ArrayList<>();
        List<T> newList = snapshot();
        notifyObservers((observer, listener) -> listener.onChange(observer, oldList, newList));
    }

    public void add(T item) {
        insert(_list.size(), Collections.singletonList(item));
    }

    public void insert(int index, List<T> items) {
        List<T> oldList = snapshot();
        _list.addAll(index, items);
        List<T> newList = snapshot();
        // The range is half-open over the new list, so inserting 2 items at index 3 gives [3, 5).
        PEIndexRange range = new PEIndexRange(index, index + items.size());
        notifyObservers((observer, listener) -> listener.onInsert(observer, oldList, newList, range));
    }

    public void delete(PEIndexRange range) {
        List<T> oldList = snapshot();
        // Clearing the subList view removes the items from _list itself. A range outside the list
        // throws IndexOutOfBoundsException before any observer is told.
        _list.subList(range.getLowerBound(), range.getUpperBoundExclusive()).clear();
        List<T> newList = snapshot();
        notifyObservers((observer, listener) -> listener.onDelete(observer, oldList, newList, range));
    }

    public void removeAll() {
        delete(new PEIndexRange(0, _list.size()));
    }

    public void replace(int index, T item) {
        List<T> oldList = snapshot();
        _list.set(index, item);
        List<T> newList = snapshot();
        // The same one-item range serves as old and new range, since a replace shifts no other
        // items.
        PEIndexRange range = new PEIndexRange(index, index + 1);
        notifyObservers((observer, listener) -> listener.onReplace(observer, oldList, newList, range, range));
    }

    @SuppressWarnings("unchecked")
    public <O> void bind(O observer, IPEListEventListener<O, T> listener) {
        addBinding(observer, (IPEListEventListener<Object, T>) listener);
    }

    /**
     * Binds and tells the listener the current list at once.
     */
    public <O> void bindAndFire(O observer, IPEListEventListener<O, T> listener) {
        bind(observer, listener);
        List<T> list = snapshot();
        listener.onChange(observer, list, list);
    }

    private List<T> snapshot() {
        return Collections.unmodifiableList(new ArrayList<>(_list));
    }
}
