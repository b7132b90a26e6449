/*
 * The caller fires without holding any reference to the listeners that receive the event.
 */
package com.calbeto.pdk.eventbus.api;

import com.calbeto.event.PLEvent;

/**
 * The firing side of an event bus: every listener subscribed to the event's class receives it.
 */
public interface CanFireEvents {
    void fireEvent(PLEvent<?> event);
}
