/*
 * Adapts HasDrmService to ExoPlayer's MediaDrmCallback, which is what the DASH DRM session manager
 * calls.
 */
package com.calbeto.adk.videokernel.impl.android.exoplayer.player.drm;

import com.google.android.exoplayer.drm.MediaDrmCallback;

import java.util.UUID;

/**
 * Lets ExoPlayer's DRM session send its key requests through the player's DRM service. The
 * service is looked up on every request, so a service set later is used.
 */
public class ExoDrmServiceWrapper implements MediaDrmCallback
{
    private final HasDrmService hasDrmService;

    public ExoDrmServiceWrapper(HasDrmService hasDrmService)
    {
        this.hasDrmService = hasDrmService;
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, byte[] request) throws Exception
    {
        // The UUID is not used. The request bytes are passed through unchanged, and any exception
        // from the service propagates to the DRM session.
        return hasDrmService.getDrmService().callLicenseServer(request);
    }
}
