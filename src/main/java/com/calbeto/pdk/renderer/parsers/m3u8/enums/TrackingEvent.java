/*
 * Translates VAST tracking event names into the player's own tracking values, each tagged as
 * either a playback percentage or a named event. Two lookup tables are built once at class load.
 * They let callers go from a VAST name to a constant, or back from a player value to a constant.
 */
package com.calbeto.pdk.renderer.parsers.m3u8.enums;

import java.util.HashMap;
import java.util.Map;

public enum TrackingEvent {
    START("start", PdkType.PERCENTAGE, "0%"),
    FIRST_QUARTILE("firstquartile", PdkType.PERCENTAGE, "25%"),
    MID_POINT("midpoint", PdkType.PERCENTAGE, "50%"),
    THIRD_QUARTILE("thirdquartile", PdkType.PERCENTAGE, "75%"),
    COMPLETE("complete", PdkType.PERCENTAGE, "90%"),
    STOP("stop", PdkType.EVENT, "stop"),
    MUTE("mute", PdkType.EVENT, "mute"),
    UNMUTE("unmute", PdkType.EVENT, "unmute"),
    PAUSE("pause", PdkType.EVENT, "pause"),
    RESUME("resume", PdkType.EVENT, "unpause"),
    REPLAY("replay", PdkType.EVENT, "replay"),
    FULLSCREEN("fullscreen", PdkType.EVENT, "fullscreen"),
    CLOSE("close", PdkType.EVENT, "close"),
    ACCEPT_INVITATION("acceptinvitation", PdkType.EVENT, "acceptInvitation"),

    CREATE_VIEW("creativeview", PdkType.EVENT, "start"),
    BREAK_START("breakstart", PdkType.EVENT, "start"),
    BREAK_END("breakend", PdkType.EVENT, "complete"),
    ;

    public enum PdkType {
        PERCENTAGE,
        EVENT
    }

    private final String vastType;
    private final PdkType pdkType;
    private final String value;

    /**
     * Keys are the lowercase VAST names, which getForVastType relies on by lowercasing its
     * argument.
     */
    private static Map<String, TrackingEvent> vastTypeToTrackingEventMap = new HashMap<String, TrackingEvent>();
    /**
     * Player values repeat: "start" is the value of both CREATE_VIEW and BREAK_START, and the
     * later put wins, so getForValue("start") returns BREAK_START. The START constant is reached
     * only through "0%".
     */
    private static Map<String, TrackingEvent> valueToTrackingEventMap = new HashMap<String, TrackingEvent>();

    static {
        for (TrackingEvent trackingEvent : values()) {
            vastTypeToTrackingEventMap.put(trackingEvent.vastType, trackingEvent);
            valueToTrackingEventMap.put(trackingEvent.value, trackingEvent);
        }
    }

    TrackingEvent(String vastType, PdkType pdkType, String pdkValue) {

        this.vastType = vastType;
        this.pdkType = pdkType;
        this.value = pdkValue;
    }

    public String getPdkValue() {
        return value;
    }

    public String getVastType() {
        return vastType;
    }

    public PdkType getPdkType() {
        return pdkType;
    }

    /**
     * Case-insensitive: "FirstQuartile" becomes "firstquartile" and returns FIRST_QUARTILE. An
     * unknown name returns null, and a null argument throws NullPointerException.
     */
    public static TrackingEvent getForVastType(String vastType) {
        return vastTypeToTrackingEventMap.get(vastType.toLowerCase());
    }

    public static TrackingEvent getForValue(String value) {
        return valueToTrackingEventMap.get(value);
    }
}
