package com.brivitra.patientengagement.core.mvvmObserver;

/**
 * Told when a {@link PEChangeObservable}'s value changes.
 */
public interface IPEChangeEventListener<O, T> {
    void onChange(O observer, T oldValue, T newValue);
}
