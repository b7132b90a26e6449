package com.calbeto.event;

/**
 * Base type of every event fired through {@link HasValueChangeHandlers#fireEvent(PLEvent)}.
 *
 * @param <H> the handler type that receives the event
 */
public abstract class PLEvent<H> {
}
