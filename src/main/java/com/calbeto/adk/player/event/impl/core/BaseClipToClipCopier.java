/*
 * Looks up a clip in a playlist by its clip index with a linear scan over the playlist's clips.
 */
package com.calbeto.adk.player.event.impl.core;

import com.calbeto.pdk.smil.api.shared.data.Clip;
import com.calbeto.pdk.smil.api.shared.data.Playlist;

/**
 * Finds the clip with a given clip (smil) index in a playlist. It returns the playlist's own Clip
 * instance, not a copy, so callers can compare the results by reference.
 */
public class BaseClipToClipCopier {

    /**
     * Returns null when the playlist has no clip with that index.
     */
    public Clip asClip(Playlist playlist, int clipIndex) {
        for (Clip clip : playlist.getClips()) {
            // The first match in list order wins if two clips share an index.
            if (clip.getClipIndex() == clipIndex) {
                return clip;
            }
        }
        return null;
    }
}
