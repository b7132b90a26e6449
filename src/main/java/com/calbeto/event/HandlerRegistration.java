/*
 * Returned by addValueChangeHandler; channels offer no other way to remove a handler.
 */
package com.calbeto.event;

/**
 * Detaches the handler it was returned for.
 */
public interface HandlerRegistration {
    void removeHandler();
}
