// Stand-in for ExoPlayer 1.x com.google.android.exoplayer.drm.StreamingDrmSessionManager. It has
// no MediaDrm: opening a session sends the media's init data as the key request.
package com.google.android.exoplayer.drm;

import com.google.android.exoplayer.util.Util;

import java.util.UUID;

/**
 * A DRM session for protected media.
 */
public class StreamingDrmSessionManager {

    public static final UUID WIDEVINE_UUID = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);

    private final UUID uuid;
    private final MediaDrmCallback callback;

    /** Fails on a platform without MediaDrm (before API 18). */
    public static StreamingDrmSessionManager newWidevineInstance(MediaDrmCallback callback) throws UnsupportedDrmException {
        if (Util.SDK_INT < 18) {
            throw new UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME);
        }
        return new StreamingDrmSessionManager(WIDEVINE_UUID, callback);
    }

    public StreamingDrmSessionManager(UUID uuid, MediaDrmCallback callback) {
        this.uuid = uuid;
        this.callback = callback;
    }

    /** Runs on the engine thread; a failure fails the playback. */
    public synchronized void open(byte[] initData) throws Exception {
        callback.executeKeyRequest(uuid, initData);
    }
}
