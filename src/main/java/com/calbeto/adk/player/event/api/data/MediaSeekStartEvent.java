/*
 * Immutable carrier of a seek request: only the seek info, fixed at construction, is kept, and the
 * getter hands back that same reference.
 */
package com.calbeto.adk.player.event.api.data;

import com.calbeto.adk.player.event.api.EventDispatcher;
import com.calbeto.event.PLEvent;
import com.calbeto.pdk.smil.api.shared.data.SeekInfo;

/**
 * Customer event: the customer asked for a seek. The seek info holds where it started and where it goes.
 */
public class MediaSeekStartEvent extends PLEvent<EventDispatcher.EventListener<MediaSeekStartEvent>> {
    private final SeekInfo seekInfo;

    public MediaSeekStartEvent(SeekInfo seekInfo) {
        this.seekInfo = seekInfo;
    }

    public SeekInfo getSeekInfo() {
        return seekInfo;
    }
}
