package com.brivitra.patientengagement.core.mvvmObserver;

/**
 * An event whose observers are told what it carries each time it fires.
 */
public class PEEventInfoObservable<T> extends PEObservable<IPEEventInfoListener<Object, T>> {
    @SuppressWarnings("unchecked")
    public <O> void bind(O observer, IPEEventInfoListener<O, T> listener) {
        addBinding(observer, (IPEEventInfoListener<Object, T>) listener);
    }

    public void fire(T info) {
        notifyObservers((observer, listener) -> listener.onEvent(observer, info));
    }
}
