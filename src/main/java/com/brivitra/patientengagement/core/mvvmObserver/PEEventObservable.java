package com.brivitra.patientengagement.core.mvvmObserver;

/**
 * An event without information whose observers are told each time it fires.
 */
public class PEEventObservable extends PEObservable<IPEEventListener<Object>> {
    @SuppressWarnings("unchecked")
    public <O> void bind(O observer, IPEEventListener<O> listener) {
        addBinding(observer, (IPEEventListener<Object>) listener);
    }

    public void fire() {
        notifyObservers((observer, listener) -> listener.onEvent(observer));
    }
}
