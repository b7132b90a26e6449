/*
 * Implemented by listeners and passed to addValueChangeHandler; it is called on the firing thread.
 */
package com.calbeto.event;

/**
 * Receives the value change events of one value type.
 */
public interface ValueChangeHandler<T> {
    void onValueChange(ValueChangeEvent<T> event);
}
