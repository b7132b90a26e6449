/*
 * Backs every event channel with a copy-on-write list. Adding returns a registration that removes
 * that same handler. Firing casts the event to a value change event and hands it to each handler
 * in turn.
 */
package com.calbeto.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The reusable handler list: fires synchronously on the caller's thread, in the order the handlers
 * were added. A handler's exception reaches the firer. Handlers may be added or removed from any
 * thread, also while an event is being fired.
 */
public class HasValueChangeHandlersTrait<T> implements HasValueChangeHandlers<T> {
    private final List<ValueChangeHandler<T>> handlers = new CopyOnWriteArrayList<ValueChangeHandler<T>>();

    @Override
    public HandlerRegistration addValueChangeHandler(final ValueChangeHandler<T> handler) {
        // Duplicates are kept, so a handler added twice runs twice per event, and one
        // removeHandler call drops only one copy.
        handlers.add(handler);
        return new HandlerRegistration() {
            @Override
            public void removeHandler() {
                handlers.remove(handler);
            }
        };
    }

    @Override
    @SuppressWarnings("unchecked")
    public void fireEvent(PLEvent<?> event) {
        // The loop walks a snapshot of the list, so handlers added or removed during firing take
        // effect from the next event.
        for (ValueChangeHandler<T> handler : handlers) {
            handler.onValueChange((ValueChangeEvent<T>) event);
        }
    }
}
