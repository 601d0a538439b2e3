package com.brivitra.patientengagement.core.mvvmObserver;

/**
 * Told when a {@link PEEventInfoObservable} fires, with what it fired.
 */
public interface IPEEventInfoListener<O, T> {
    void onEvent(O observer, T info);
}
