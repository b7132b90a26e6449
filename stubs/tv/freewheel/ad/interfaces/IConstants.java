/*
 * Stand-in for tv.freewheel.ad.interfaces.IConstants of the FreeWheel ad SDK, which no registry serves here: only
 * the members this project calls. It contacts no ad server.
 */
package tv.freewheel.ad.interfaces;

/**
 * Time-position classes of slots and names of events.
 */
public interface IConstants {
    int TIME_POSITION_CLASS_PREROLL();

    int TIME_POSITION_CLASS_MIDROLL();

    int TIME_POSITION_CLASS_POSTROLL();

    String EVENT_SLOT_ENDED();

    String EVENT_REQUEST_COMPLETE();
}
