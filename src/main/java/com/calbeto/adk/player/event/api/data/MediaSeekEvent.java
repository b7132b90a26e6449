/*
 * Immutable carrier of a completed seek: the seek info is set once by the constructor and returned
 * unchanged, and no playlist or clip travels with it.
 */
package com.calbeto.adk.player.event.api.data;

import com.calbeto.adk.player.event.api.EventDispatcher;
import com.calbeto.event.PLEvent;
import com.calbeto.pdk.smil.api.shared.data.SeekInfo;

/**
 * Customer event: a seek has happened, from the start to the end of its seek info.
 */
public class MediaSeekEvent extends PLEvent<EventDispatcher.EventListener<MediaSeekEvent>> {
    private final SeekInfo seekInfo;

    public MediaSeekEvent(SeekInfo seekInfo) {
        this.seekInfo = seekInfo;
    }

    public SeekInfo getSeekInfo() {
        return seekInfo;
    }
}
