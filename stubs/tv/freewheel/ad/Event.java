/*
 * Part of the stand-in for the FreeWheel ad SDK (tv.freewheel.ad), which no registry serves here;
 * the stand-in's own implementation class. It contacts no ad server.
 */
package tv.freewheel.ad;

import tv.freewheel.ad.interfaces.IEvent;

/**
 * An event fired by the stand-in's contexts and slots.
 */
public class Event implements IEvent {

    private final String type;
    private final boolean success;

    public Event(String type, boolean success) {
        this.type = type;
        this.success = success;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public boolean isSuccess() {
        return success;
    }
}
