/*
 * Immutable request value: the type constructor leaves seekInfo null, while the SeekInfo
 * constructor always sets type SEEK.
 */
package com.calbeto.pdk.state.api;

/**
 * A customer's start, pause or seek request on the media control.
 */
public class CustomerMediaControllerRequest {

    public enum Type {
        START,
        PAUSE,
        SEEK
    }

    /**
     * Where a seek request goes, in ms on the chapter timeline.
     */
    public static class SeekInfo {
        /**
         * Not checked: a negative or past-the-end destination is stored as given.
         */
        private final int seekDestination;

        public SeekInfo(int seekDestination) {
            this.seekDestination = seekDestination;
        }

        public int getSeekDestination() {
            return seekDestination;
        }
    }

    private final Type type;
    private final SeekInfo seekInfo;

    /**
     * A SEEK made through this constructor carries no destination, so getSeekInfo returns null and
     * callers must check it before reading the destination.
     */
    public CustomerMediaControllerRequest(Type type) {
        this.type = type;
        this.seekInfo = null;
    }

    public CustomerMediaControllerRequest(SeekInfo seekInfo) {
        this.type = Type.SEEK;
        this.seekInfo = seekInfo;
    }

    public Type getType() {
        return type;
    }

    public SeekInfo getSeekInfo() {
        return seekInfo;
    }
}
