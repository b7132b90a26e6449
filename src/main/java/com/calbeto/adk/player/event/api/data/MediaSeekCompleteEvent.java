/*
 * Holds only the seek info, set once by the constructor; unlike the clip events it carries no
 * playlist or clip, and the getter returns the stored reference.
 */
package com.calbeto.adk.player.event.api.data;

import com.calbeto.adk.player.event.api.EventDispatcher;
import com.calbeto.event.PLEvent;
import com.calbeto.pdk.smil.api.shared.data.SeekInfo;

/**
 * Customer event: a seek has landed. It is followed by a {@link MediaSeekEvent} with the same seek info.
 */
public class MediaSeekCompleteEvent extends PLEvent<EventDispatcher.EventListener<MediaSeekCompleteEvent>> {
    private final SeekInfo seekInfo;

    public MediaSeekCompleteEvent(SeekInfo seekInfo) {
        this.seekInfo = seekInfo;
    }

    public SeekInfo getSeekInfo() {
        return seekInfo;
    }
}
