package com.brivitra.patientengagement.core.mvvmObserver;

import java.util.Objects;

/**
 * A value whose observers are told when it changes.
 */
public class PEChangeObservable<T> extends PEObservable<IPEChangeEventListener<Object, T>> {
    private T _value;

    public PEChangeObservable(T value) {
        _value = value;
    }

    public T getValue() {
        return _value;
    }

    /**
     * Sets the value; observers are told only when it differs from the current one.
     */
    public void setValue(T value) {
        T oldValue = _value;
        if (Objects.equals(oldValue, value)) {
            return;
        }
        _value = value;
        notifyObservers((observer, listener) -> listener.onChange(observer, oldValue, value));
    }

    @SuppressWarnings("unchecked")
    public <O> void bind(O observer, IPEChangeEventListener<O, T> listener) {
        addBinding(observer, (IPEChangeEventListener<Object, T>) listener);
    }

    /**
     * Binds and tells the listener the current value at once.
     */
    public <O> void bindAndFire(O observer, IPEChangeEventListener<O, T> listener) {
        bind(observer, listener);
        listener.onChange(observer, _value, _value);
    }
}
