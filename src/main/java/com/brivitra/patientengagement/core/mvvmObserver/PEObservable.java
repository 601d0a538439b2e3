package com.brivitra.patientengagement.core.mvvmObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * A value or event that observers bind to with a listener. Observers are held weakly, so a bound
 * view that is gone stops being told; {@link PEBindingManager} tracks the bindings so that an
 * observer can drop all of its own at once.
 *
 * @param <L> the listener type
 */
public abstract class PEObservable<L> {
    private final List<Binding<L>> _bindings = new ArrayList<>();

    protected static final class Binding<L> {
        final WeakReference<Object> observer;
        final L listener;

        Binding(Object observer, L listener) {
            this.observer = new WeakReference<>(observer);
            this.listener = listener;
        }
    }

    protected interface Notification<L> {
        void notify(Object observer, L listener);
    }

    protected void addBinding(Object observer, L listener) {
        synchronized (_bindings) {
            _bindings.add(new Binding<>(observer, listener));
        }
        PEBindingManager.notifyStoredBinding(observer, this);
    }

    /**
     * Drops every binding of the observer to this observable.
     */
    public void removeObserver(Object observer) {
        synchronized (_bindings) {
            for (int i = _bindings.size() - 1; i >= 0; i--) {
                Object bound = _bindings.get(i).observer.get();
                if (bound == null || bound == observer) {
                    _bindings.remove(i);
                }
            }
        }
        PEBindingManager.notifyRemovedBinding(observer, this);
    }

    /**
     * Tells every observer that is still alive, in the order they bound.
     */
    protected void notifyObservers(Notification<L> notification) {
        List<Binding<L>> bindings;
        synchronized (_bindings) {
            bindings = new ArrayList<>(_bindings);
        }
        for (Binding<L> binding : bindings) {
            Object observer = binding.observer.get();
            if (observer != null) {
                notification.notify(observer, binding.listener);
            }
        }
    }
}
