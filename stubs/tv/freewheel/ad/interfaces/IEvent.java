/*
 * Stand-in for tv.freewheel.ad.interfaces.IEvent of the FreeWheel ad SDK, which no registry serves here: only
 * the members this project calls. It contacts no ad server.
 */
package tv.freewheel.ad.interfaces;

/**
 * An event of a context.
 */
public interface IEvent {
    String getType();

    /**
     * @return false when a request failed
     */
    boolean isSuccess();
}
