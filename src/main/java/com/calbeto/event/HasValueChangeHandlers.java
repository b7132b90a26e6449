/*
 * Pairs registration with firing, so whoever holds a channel can both listen and fire.
 */
package com.calbeto.event;

/**
 * A source of value change events of one value type.
 */
public interface HasValueChangeHandlers<T> {
    HandlerRegistration addValueChangeHandler(ValueChangeHandler<T> handler);

    void fireEvent(PLEvent<?> event);
}
