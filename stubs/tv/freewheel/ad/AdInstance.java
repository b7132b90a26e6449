/*
 * Stand-in for tv.freewheel.ad.AdInstance of the FreeWheel ad SDK, which no registry serves here: only
 * the members this project calls. It contacts no ad server.
 */
package tv.freewheel.ad;

import tv.freewheel.ad.interfaces.IAdInstance;

/**
 * One ad of a slot; the stand-in knows only its duration.
 */
public class AdInstance implements IAdInstance {

    private final double duration;

    public AdInstance(double durationSeconds) {
        this.duration = durationSeconds;
    }

    /**
     * @return the duration in seconds
     */
    public double getDuration() {
        return duration;
    }
}
