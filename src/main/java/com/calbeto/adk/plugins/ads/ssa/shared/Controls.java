package com.calbeto.adk.plugins.ads.ssa.shared;

/**
 * Implemented by the shared advertiser, which returns -1 for both values while no clip is set.
 */
public interface Controls
{
    /**
     * starts the advertiser implementation
     */
    void start();

    /**
     * @return duration of ad clip in ms
     */
    int getDuration();

    /**
     * @return position in time [ms] of ad clip playback
     */
    int getCurrentPosition();

}
