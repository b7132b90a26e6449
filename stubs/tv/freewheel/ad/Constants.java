/*
 * Part of the stand-in for the FreeWheel ad SDK (tv.freewheel.ad), which no registry serves here;
 * the stand-in's own implementation class. It contacts no ad server.
 */
package tv.freewheel.ad;

import tv.freewheel.ad.interfaces.IConstants;

/**
 * The stand-in's constants.
 */
public class Constants implements IConstants {

    @Override
    public int TIME_POSITION_CLASS_PREROLL() {
        return 1;
    }

    @Override
    public int TIME_POSITION_CLASS_MIDROLL() {
        return 2;
    }

    @Override
    public int TIME_POSITION_CLASS_POSTROLL() {
        return 3;
    }

    @Override
    public String EVENT_SLOT_ENDED() {
        return "slotEnded";
    }

    @Override
    public String EVENT_REQUEST_COMPLETE() {
        return "requestComplete";
    }
}
