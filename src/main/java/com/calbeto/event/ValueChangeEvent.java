/*
 * Wraps one value for a channel's handlers; the constructor stores it unchecked, null included.
 */
package com.calbeto.event;

/**
 * An immutable event carrying one value; it may be fired again on other handlers.
 */
public class ValueChangeEvent<T> extends PLEvent<ValueChangeHandler<T>> {
    private final T value;

    public ValueChangeEvent(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }
}
