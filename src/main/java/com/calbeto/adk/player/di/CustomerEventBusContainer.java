/*
 * All three getters return the same private CustomerEventBus. Listeners added through the
 * dispatcher side therefore hear what is fired through the firing side, and destroy through the
 * lifecycle side drops them all. The module scopes this container as a singleton, so one bus
 * serves a whole injector.
 */
package com.calbeto.adk.player.di;

import com.calbeto.adk.lifecycle.Lifecycle;
import com.calbeto.adk.player.event.api.EventDispatcher;
import com.calbeto.adk.player.event.api.ListenerRegistration;
import com.calbeto.event.PLEvent;
import com.calbeto.pdk.eventbus.api.CanFireEvents;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.inject.Inject;

/**
 * Holds the player's one customer event bus: the customer subscribes through
 * {@link #getEventDispatcher()}, the dispatchers fire through {@link #getCanFireEvents()}.
 * Events are delivered synchronously on the firing thread.
 */
public class CustomerEventBusContainer {
    private final CustomerEventBus customerEventBus = new CustomerEventBus();

    @Inject
    public CustomerEventBusContainer() {
    }

    public EventDispatcher getEventDispatcher() {
        return customerEventBus;
    }

    public CanFireEvents getCanFireEvents() {
        return customerEventBus;
    }

    public Lifecycle getLifecycle() {
        return customerEventBus;
    }

    private static class CustomerEventBus implements EventDispatcher, CanFireEvents, Lifecycle {
        /**
         * Keyed by exact event class. Each list is copy-on-write, so firing walks a snapshot while
         * listeners are added or removed, without ConcurrentModificationException.
         */
        private final Map<Class<?>, List<EventListener<?>>> listeners = new ConcurrentHashMap<Class<?>, List<EventListener<?>>>();

        @Override
        public <E> ListenerRegistration addEventListener(final Class<E> eventType, final EventListener<E> listener) {
            // The lock makes the get-then-put atomic, so two first registrations for one type
            // cannot each create a list and lose a listener.
            synchronized (listeners) {
                List<EventListener<?>> typeListeners = listeners.get(eventType);
                if (typeListeners == null) {
                    typeListeners = new CopyOnWriteArrayList<EventListener<?>>();
                    listeners.put(eventType, typeListeners);
                }
                // A listener added twice is called twice per event; each registration's remove
                // takes out one occurrence.
                typeListeners.add(listener);
            }
            return new ListenerRegistration() {
                @Override
                public void remove() {
                    // The list is looked up again at removal time; after destroy none is found and
                    // nothing happens.
                    List<EventListener<?>> typeListeners = listeners.get(eventType);
                    if (typeListeners != null) {
                        typeListeners.remove(listener);
                    }
                }
            };
        }

        @Override
        @SuppressWarnings("unchecked")
        public void fireEvent(PLEvent<?> event) {
            // Lookup uses event.getClass(), so a listener registered for a supertype or interface
            // never receives events of a subclass.
            List<EventListener<?>> typeListeners = listeners.get(event.getClass());
            if (typeListeners == null) {
                return;
            }
            for (EventListener<?> listener : typeListeners) {
                ((EventListener<Object>) listener).onEvent(event);
            }
        }

        @Override
        public void destroy() {
            // Registrations made earlier stay callable but remove nothing; later additions start
            // fresh lists.
            listeners.clear();
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onResume() {
        }
    }
}
