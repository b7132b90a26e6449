/*
 * Immutable result pairing a parsed release with the converted and original URIs of its request,
 * so a receiver can tie an answer back to the request that produced it.
 */
package com.calbeto.service.json.api;

import java.net.URL;

/**
 * The release read from the JSON with the two URIs it was asked for; the release is null on cancel.
 */
public class JSONServiceValue {
    /**
     * Check for null before use, because a cancelled request still yields a value but without a
     * release.
     */
    private final Release release;
    private final URL convertedReleaseURI;
    private final URL originalReleaseURI;

    public JSONServiceValue(Release release, URL convertedReleaseURI, URL originalReleaseURI) {
        this.release = release;
        this.convertedReleaseURI = convertedReleaseURI;
        this.originalReleaseURI = originalReleaseURI;
    }

    public Release getRelease() {
        return release;
    }

    public URL getConvertedReleaseURI() {
        return convertedReleaseURI;
    }

    public URL getOriginalReleaseURI() {
        return originalReleaseURI;
    }
}
