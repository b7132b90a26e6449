// Stand-in for ExoPlayer 1.x com.google.android.exoplayer.drm.MediaDrmCallback (reduced: the key
// request is passed as its raw bytes).
package com.google.android.exoplayer.drm;

import java.util.UUID;

/**
 * Sends the key requests of a DRM session to a licence server.
 */
public interface MediaDrmCallback {

    byte[] executeKeyRequest(UUID uuid, byte[] request) throws Exception;
}
