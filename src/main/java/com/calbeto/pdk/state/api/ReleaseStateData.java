/*
 * Plain getter and setter pairs over four fields, with no checks or copying; since states share
 * one instance, a value set by one step stays visible to the next until it is overwritten.
 */
package com.calbeto.pdk.state.api;

import com.calbeto.pdk.smil.api.shared.data.Playlist;

import java.net.URL;

/**
 * Mutable holder passed between release states. Every field may be null.
 */
public class ReleaseStateData {
    private URL releaseURI;
    private URL originalReleaseURI;
    /**
     * Holds the Playlist object itself, so changes made through it show wherever the same Playlist
     * is referenced.
     */
    private Playlist playlist;
    private URL warmingOverlayThumbnailURI;

    public URL getReleaseURI() {
        return releaseURI;
    }

    public void setReleaseURI(URL releaseURI) {
        this.releaseURI = releaseURI;
    }

    public URL getOriginalReleaseURI() {
        return originalReleaseURI;
    }

    public void setOriginalReleaseURI(URL originalReleaseURI) {
        this.originalReleaseURI = originalReleaseURI;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    public URL getWarmingOverlayThumbnailURI() {
        return warmingOverlayThumbnailURI;
    }

    public void setWarmingOverlayThumbnailURI(URL warmingOverlayThumbnailURI) {
        this.warmingOverlayThumbnailURI = warmingOverlayThumbnailURI;
    }
}
