/*
 * Immutable record of one task outcome. The success flag picks the branch, the release holds the
 * parsed data on success and the throwable holds the cause otherwise. Both URIs travel along
 * unchanged, so the result can be reported against the request that caused it.
 */
package com.calbeto.service.json.impl;

import com.calbeto.service.json.api.ReleaseDefaultImpl;

import java.net.URL;

/**
 * Result of a MarshalReleaseTask run: the release or the failure, with the two URIs.
 */
public class MarshalReleaseTaskPayload {
    private final URL convertedReleaseURI;
    private final URL originalReleaseURI;
    private final ReleaseDefaultImpl release;
    private final Throwable throwable;
    /**
     * Read this flag rather than testing the other fields for null, because the constructor does
     * not check that they agree.
     */
    private final boolean taskSuccessful;

    public MarshalReleaseTaskPayload(URL convertedReleaseURI, URL originalReleaseURI, ReleaseDefaultImpl release, Throwable throwable, boolean taskSuccessful) {
        this.convertedReleaseURI = convertedReleaseURI;
        this.originalReleaseURI = originalReleaseURI;
        this.release = release;
        this.throwable = throwable;
        this.taskSuccessful = taskSuccessful;
    }

    public boolean wasTaskSuccessful() {
        return taskSuccessful;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public ReleaseDefaultImpl getRelease() {
        return release;
    }

    public URL getConvertedReleaseURI() {
        return convertedReleaseURI;
    }

    public URL getOriginalReleaseURI() {
        return originalReleaseURI;
    }
}
