/*
 * Declares the single call by which a DRM key request reaches a licence server.
 */
package com.calbeto.adk.videokernel.impl.android.exoplayer.player.drm;

/**
 * Sends a DRM key request to the licence server and returns its answer.
 */
public interface DrmService
{
    byte[] callLicenseServer(byte[] data) throws Exception;
}
