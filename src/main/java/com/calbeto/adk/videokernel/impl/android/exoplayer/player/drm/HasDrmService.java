/*
 * Adds a level of indirection, so the DRM service can be changed after the players that use it are
 * built.
 */
package com.calbeto.adk.videokernel.impl.android.exoplayer.player.drm;

/**
 * Supplies the DRM service currently in use.
 */
public interface HasDrmService
{
    DrmService getDrmService();
}
