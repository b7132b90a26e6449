/*
 * Immutable value pairing one seek state with its seek info, both set once in the constructor. No
 * getter exists for a clip, so listeners see only the state and the seek info, whatever the
 * constructor's third argument was.
 */
package com.calbeto.adk.player.event.dispatcher.api.data;

import com.calbeto.pdk.smil.api.shared.data.Clip;
import com.calbeto.pdk.smil.api.shared.data.SeekInfo;

/**
 * One state of a customer seek, with its seek info. Nothing reads the clip its callers pass, so it
 * is not kept.
 */
public class SeekStateChange {

    /**
     * START_SEEK and FINISH_SEEK are the ones customer events are made from; the PRE_ and POST_
     * states come just before and after them for ordering.
     */
    public enum State {
        START_SEEK,
        POST_START_SEEK,
        PRE_FINISH_SEEK,
        FINISH_SEEK,
        POST_FINISH_SEEK
    }

    private final State state;
    private final SeekInfo seekInfo;

    public SeekStateChange(State state, SeekInfo seekInfo, Clip clip) {
        this.state = state;
        this.seekInfo = seekInfo;
    }

    public State getState() {
        return state;
    }

    public SeekInfo getSeekInfo() {
        return seekInfo;
    }
}
