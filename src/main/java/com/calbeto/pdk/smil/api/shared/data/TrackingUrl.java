/*
 * Bare public fields; triggerValue is a Number so one field can hold each trigger kind.
 */
package com.calbeto.pdk.smil.api.shared.data;

/**
 * A tracking beacon. triggerType 0 means triggerValue is a percentage of the clip, 1 a time in
 * milliseconds, 2 a named event code.
 */
public class TrackingUrl {
    public int triggerType;
    public Number triggerValue;
    public String URL;
}
