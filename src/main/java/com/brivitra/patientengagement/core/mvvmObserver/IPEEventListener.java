package com.brivitra.patientengagement.core.mvvmObserver;

/**
 * Told when a {@link PEEventObservable} fires.
 */
public interface IPEEventListener<O> {
    void onEvent(O observer);
}
