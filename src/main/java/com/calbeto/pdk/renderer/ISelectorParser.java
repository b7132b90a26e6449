/*
 * The caller gets no return value; every outcome, error playlists included, reaches it only
 * through onComplete.
 */
package com.calbeto.pdk.renderer;

import com.calbeto.pdk.smil.api.shared.data.Playlist;

/**
 * Turns a release text into a post-processed Playlist and hands it to a callback.
 */
public interface ISelectorParser {

    void parseAsync(String rawBlob, String releaseUrl, ICallback callback);

    /**
     * Receives the finished playlist, which may be an error playlist (Playlist.isError()).
     */
    interface ICallback {
        void onComplete(Playlist playlist);
    }
}
