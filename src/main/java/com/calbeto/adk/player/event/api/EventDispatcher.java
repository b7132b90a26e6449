/*
 * CustomerEventBus implements this and keys listeners by the Class passed in. The returned
 * ListenerRegistration is how a single listener is detached.
 */
package com.calbeto.adk.player.event.api;

/**
 * The customer's side of the player's event bus: subscribes a listener to one event type, such as
 * {@link com.calbeto.adk.player.event.api.data.MediaStartEvent}.
 */
public interface EventDispatcher {

    /**
     * The listener receives every event of exactly that class, on the thread that fired it.
     */
    <E> ListenerRegistration addEventListener(Class<E> eventType, EventListener<E> listener);

    interface EventListener<E> {
        void onEvent(E event);
    }
}
