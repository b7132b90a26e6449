/*
 * Immutable value: every field is final and set once by the constructor in the order current time,
 * duration, aggregate time, aggregate duration, live flag, so callers must pass them in that
 * order.
 */
package com.calbeto.pdk.smil.api.shared.data;

/**
 * A snapshot of playback time, made by the kernel's time utility. Times are in milliseconds:
 * within the current clip, and on the whole (chapter) timeline.
 */
public class TimeInfo {
    public final int currentTime;
    public final int duration;
    public final int currentTimeAggregate;
    public final int durationAggregate;
    public final boolean isLive;

    public TimeInfo(int currentTime, int duration, int currentTimeAggregate, int durationAggregate, boolean isLive) {
        this.currentTime = currentTime;
        this.duration = duration;
        this.currentTimeAggregate = currentTimeAggregate;
        this.durationAggregate = durationAggregate;
        this.isLive = isLive;
    }
}
