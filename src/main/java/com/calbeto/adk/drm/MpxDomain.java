/*
 * Keeps one replaceable URL and derives a host name from it on each read.
 */
package com.calbeto.adk.drm;

import java.net.URL;

import javax.inject.Inject;

/**
 * Remembers the last release URL given to the player; its domain is the host of that URL.
 */
public class MpxDomain {
    /**
     * Volatile, so a URL set on one thread is seen by getDomain on another.
     */
    private volatile URL url;

    @Inject
    public MpxDomain() {
    }

    public void setUrl(URL url) {
        this.url = url;
    }

    /**
     * Returns null until a URL has been given.
     */
    public String getDomain() {
        // Read once into a local, so the null check and getHost use the same URL even if setUrl
        // runs in between.
        URL current = url;
        return current == null ? null : current.getHost();
    }
}
