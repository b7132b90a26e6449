package com.calbeto.event;

/**
 * Detaches the one handler it was returned for; removing it twice does nothing more.
 */
public interface HandlerRegistration {
    void removeHandler();
}
