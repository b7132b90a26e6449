/*
 * Adds placement and timing fields to what Banner holds; all are public, and unset values default
 * to null, false or zero.
 */
package com.calbeto.pdk.smil.api.shared.data;

/**
 * An image shown over the video, such as a non-linear ad.
 */
public class Overlay extends Banner {
    public String alignment;
    public boolean noSkip;
    public int duration;
    public int startTime;
    public int zIndex;
    public boolean stretchToFit;
    public String id;
}
