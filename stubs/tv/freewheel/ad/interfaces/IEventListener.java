/*
 * Stand-in for tv.freewheel.ad.interfaces.IEventListener of the FreeWheel ad SDK, which no registry serves here: only
 * the members this project calls. It contacts no ad server.
 */
package tv.freewheel.ad.interfaces;

/**
 * Receives the events of a context that it was added for.
 */
public interface IEventListener {
    void onEvent(IEvent event);
}
