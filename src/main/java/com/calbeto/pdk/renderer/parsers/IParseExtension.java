/*
 * Callers ask canParse first and call parse only for playlists it accepts. The extension then
 * reports through onComplete or onFail, and both callbacks hand the playlist back, so the caller
 * has it either way.
 */
package com.calbeto.pdk.renderer.parsers;

import com.calbeto.pdk.smil.api.shared.data.Playlist;

/**
 * An optional, asynchronous step that enriches a parsed playlist before post-processing.
 */
public interface IParseExtension {

    boolean canParse(Playlist playlist);

    void parse(Playlist playlist, ICallback callback);

    /**
     * Told once, when the extension has finished with the playlist or has failed.
     */
    interface ICallback {
        void onComplete(Playlist playlist);

        void onFail(Playlist playlist);
    }
}
