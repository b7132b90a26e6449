/*
 * Immutable result pair that SMILServiceDefaultImpl builds with the parsed playlist on success and
 * with a null playlist on cancel, so cancel handlers must expect getPlaylist to return null.
 */
package com.calbeto.pdk.smil.service.api.shared;

import com.calbeto.pdk.smil.api.shared.data.Playlist;

import java.net.URL;

/**
 * A playlist and the release URL it came from; the playlist is null on cancel.
 */
public class SMILServiceValue {
    private final Playlist playlist;
    private final URL releaseURI;

    public SMILServiceValue(Playlist playlist, URL releaseURI) {
        this.playlist = playlist;
        this.releaseURI = releaseURI;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public URL getReleaseURI() {
        return releaseURI;
    }
}
