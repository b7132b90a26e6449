/*
 * In the M3U8 implementation, releaseUrl becomes the URL and content guid that every clip plays.
 */
package com.calbeto.pdk.renderer.parsers;

import com.calbeto.pdk.smil.api.shared.data.Playlist;

/**
 * Turns a release text into a raw Playlist, ready for post-processing. Never returns null.
 */
public interface IPlaylistParser {
    Playlist parsePlaylist(String rawBlob, String releaseUrl);
}
