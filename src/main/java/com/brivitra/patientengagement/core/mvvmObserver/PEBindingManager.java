/*
 * Keeps a process-wide record of which observers are bound to which observables, holding both
 * sides only through weak references so that the record itself keeps neither alive. Observables
 * report each new or dropped binding through notifyStoredBinding and notifyRemovedBinding, and
 * callers detach an observer from everything at once with removeBindingsFromObserver. All three
 * methods reach the single lazily created instance and rebuild its map through MapUtil and
 * ListUtil helpers. Entries are matched by comparing referents with ==, not by equals.
 */
package com.brivitra.patientengagement.core.mvvmObserver;

import com.brivitra.patientengagement.core.utilities.ListUtil;
import com.brivitra.patientengagement.core.utilities.MapUtil;

import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tracks the bindings between observers and observables using weak references
 */
public final class PEBindingManager {
    /**
     * Created on demand by getInstance and set back to null by removeBindingsFromObserver once no
     * live binding remains, so the next call starts with a fresh instance whose map is still null.
     */
    private static PEBindingManager _instance;
    /**
     * WeakReference does not override equals, so a new reference to the same observer never
     * matches an existing key; every lookup runs a predicate that compares referents instead of
     * using get or containsKey.
     */
    private HashMap<WeakReference<Object>, List<WeakReference<PEObservable>>> _bindingInfo;

    private PEBindingManager() {
    }

    private static PEBindingManager getInstance() {
        if (_instance == null) {
            _instance = new PEBindingManager();
        }
        return _instance;
    }

    /**
     * Removes all bindings for the given observer
     *
     * @param observer The observer to unbind all bindings
     */
    public static void removeBindingsFromObserver(final Object observer) {
        PEBindingManager pebm = getInstance();

        // A null observer yields null here, so the whole method does nothing for it.
        List<WeakReference<PEObservable>> observables = pebm.getObservablesForObserver(observer);
        if (observables != null) {
            for (WeakReference<PEObservable> WR : observables) {
                // Skips references whose observable has already been garbage collected.
                if (WR == null || WR.get() == null) {
                    continue;
                }
                WR.get().removeObserver(observer);
            }

            // Drops the entry keyed by this observer but keeps entries whose key was cleared;
            // those are left for purgeEmptyBindings to remove.
            pebm._bindingInfo = MapUtil.filter(pebm._bindingInfo,
                    new MapUtil.IConditionalPredicate<WeakReference<Object>, List<WeakReference<PEObservable>>>() {
                        @Override
                        public boolean apply(WeakReference<Object> item1, List<WeakReference<PEObservable>> item2) {
                            Object key = item1 == null ? null : item1.get();
                            return !(key != null && key == observer);
                        }
                    });

            // Once no entry has both a live observer and a live observable, the singleton is
            // discarded to free its map.
            if (!pebm.isStoringBindings()) {
                _instance = null;
            }
        }
    }

    /**
     * Removes only the matching observable from this observer's list and leaves the entry in place
     * even if the list becomes empty; empty pairs are pruned later by purgeEmptyBindings.
     */
    static void notifyRemovedBinding(final Object observer, final PEObservable observable) {
        PEBindingManager pebm = getInstance();
        pebm._bindingInfo = MapUtil.transform(pebm._bindingInfo,
                new MapUtil.ITransformPredicate<WeakReference<Object>, List<WeakReference<PEObservable>>>() {
                    @Override
                    public AbstractMap.SimpleEntry<WeakReference<Object>, List<WeakReference<PEObservable>>> transform(WeakReference<Object> item1, List<WeakReference<PEObservable>> item2) {
                        if (item1 != null && item1.get() != null && item1.get() == observer) {
                            item2 = ListUtil.filter(item2, new ListUtil.IConditionalPredicate<WeakReference<PEObservable>>() {
                                @Override
                                public boolean apply(WeakReference<PEObservable> item) {
                                    return !(item != null && item.get() != null && item.get() == observable);
                                }
                            });
                        }
                        return new AbstractMap.SimpleEntry<>(item1, item2);
                    }
                });
    }

    static void notifyStoredBinding(final Object observer, final PEObservable observable) {
        PEBindingManager pebm = getInstance();

        /* Remove any null/garbage-collected WR's and potentialy remove key-value for a given "observer" if
         * the collection of WR's for "observer" is empty
         */
        pebm.purgeEmptyBindings();

        if (pebm._bindingInfo == null) {
            pebm._bindingInfo = new HashMap<>();
        }

        List<WeakReference<PEObservable>> observables = pebm.getObservablesForObserver(observer);
        if (observables == null) {
            observables = new ArrayList<>();
        }

        // Check to make sure the observables collection for the "observer" doesn't already contain this observable
        if (!ListUtil.containsWhere(observables, new ListUtil.IConditionalPredicate<WeakReference<PEObservable>>() {
            @Override
            public boolean apply(WeakReference<PEObservable> item) {
                PEObservable obs = item == null ? null : item.get();
                return (obs != null && obs == observable);
            }
        })) {
            observables.add(new WeakReference<>(observable));
        }

        // If the bindingInfo map already contains a reference to "observer" then replace the associated collection of observables
        // Otherwise, put a new entry for "observer" and associate the "observables" collection with the new entry
        if (MapUtil.containsKeyWhere(pebm._bindingInfo, new MapUtil.IConditionalPredicate<WeakReference<Object>, List<WeakReference<PEObservable>>>() {
            @Override
            public boolean apply(WeakReference<Object> item1, List<WeakReference<PEObservable>> item2) {
                Object key = item1 == null ? null : item1.get();

                return (key != null && key == observer);
            }
        })) {
            pebm._bindingInfo = MapUtil.replaceWhere(pebm._bindingInfo, new WeakReference<>(observer),
                    observables, new MapUtil.IConditionalPredicate<WeakReference<Object>, List<WeakReference<PEObservable>>>() {
                        @Override
                        public boolean apply(WeakReference<Object> item1, List<WeakReference<PEObservable>> item2) {
                            Object key = item1 == null ? null : item1.get();

                            return (key != null && key == observer);
                        }
                    });
        } else {
            pebm._bindingInfo.put(new WeakReference<>(observer), observables);
        }
    }

    private void purgeEmptyBindings() {
        // Returns null for any pair that isBindingPairEmpty reports as empty, so that entry is
        // removed, and otherwise keeps the key with only the still-live observable references.
        _bindingInfo = MapUtil.transform(_bindingInfo, new MapUtil.ITransformPredicate<WeakReference<Object>, List<WeakReference<PEObservable>>>() {
            @Override
            public AbstractMap.SimpleEntry<WeakReference<Object>, List<WeakReference<PEObservable>>> transform(WeakReference<Object> item1, List<WeakReference<PEObservable>> item2) {
                if (isBindingPairEmpty(item1, item2)) {
                    return null;
                } else {
                    List<WeakReference<PEObservable>> observables = ListUtil.filter(item2, new ListUtil.IConditionalPredicate<WeakReference<PEObservable>>() {
                        @Override
                        public boolean apply(WeakReference<PEObservable> item) {
                            return (item != null && item.get() != null);
                        }
                    });

                    return new AbstractMap.SimpleEntry<>(item1, observables);
                }
            }
        });
    }

    /**
     * Returns true as soon as one entry holds a live observer with at least one live observable.
     * removeBindingsFromObserver uses this to decide whether the singleton can be reset.
     */
    private boolean isStoringBindings() {
        for (Map.Entry<WeakReference<Object>, List<WeakReference<PEObservable>>> obj : _bindingInfo.entrySet()) {
            if (!isBindingInfoEntryEmpty(obj)) {
                return true;
            }
        }
        return false;
    }

    private boolean isBindingInfoEntryEmpty(Map.Entry<WeakReference<Object>, List<WeakReference<PEObservable>>> entry) {
        return isBindingPairEmpty(entry.getKey(), entry.getValue());
    }

    /**
     * An entry is empty when its observer is gone, or when its observer is alive but the list
     * holds no live observable. For example, a live observer with [cleared, null] is empty, and
     * [cleared, live] is not. The list is only read when the observer is alive.
     */
    private boolean isBindingPairEmpty(WeakReference<Object> observerRef, List<WeakReference<PEObservable>> observableList) {
        if (observerRef != null && observerRef.get() != null) {
            for (WeakReference<PEObservable> observable : observableList) {
                if (observable != null && observable.get() != null) {
                    return false;
                }
            }
        }
        return true;
    }

    private List<WeakReference<PEObservable>> getObservablesForObserver(final Object observer) {
        if (observer == null) {
            return null;
        }

        // Returns the list for the first key whose referent is this observer, matched by identity.
        return MapUtil.getFirstValueWhere(_bindingInfo, new MapUtil.IConditionalPredicate<WeakReference<Object>, List<WeakReference<PEObservable>>>() {
            @Override
            public boolean apply(WeakReference<Object> item1, List<WeakReference<PEObservable>> item2) {
                return item1 != null && item1.get() != null && item1.get() == observer;
            }
        });
    }

}
