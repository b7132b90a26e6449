/*
 * An immutable record built once from two TimeInfo snapshots and a clip; its public final fields
 * are read directly.
 */
package com.calbeto.pdk.smil.api.shared.data;

/**
 * A seek: the time before it, the time after it, and the clip it concerns.
 */
public class SeekInfo {
    public final TimeInfo start;
    public final TimeInfo end;
    public final Clip clip;

    public SeekInfo(TimeInfo start, TimeInfo end, Clip clip) {
        this.start = start;
        this.end = end;
        this.clip = clip;
    }
}
