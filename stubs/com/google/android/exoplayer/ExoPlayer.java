// Stand-in for ExoPlayer 1.x com.google.android.exoplayer.ExoPlayer (no registry here serves
// ExoPlayer 1.x). It decodes and draws nothing: a small engine with the states preparing, ready and
// ended, a position that advances with the clock while playing, seeks, and load errors.
package com.google.android.exoplayer;

/**
 * The player engine. Listener calls arrive on the engine's own thread, in order.
 */
public interface ExoPlayer {

    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    int STATE_ENDED = 5;

    /** A time or duration that is not known. */
    long UNKNOWN_TIME = -1;

    /**
     * This stub calls listeners on its own engine thread, unlike ExoPlayer 1.x, which posts
     * listener calls to the Looper of the thread that created the player.
     */
    interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(ExoPlaybackException error);
    }

    final class Factory {
        private Factory() {
        }

        public static ExoPlayer newInstance(int rendererCount) {
            return new ExoPlayerImpl(rendererCount);
        }
    }

    void addListener(Listener listener);

    void prepare(TrackRenderer... renderers);

    int getTrackCount(int rendererIndex);

    MediaFormat getTrackFormat(int rendererIndex, int trackIndex);

    void setSelectedTrack(int rendererIndex, int trackIndex);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    void seekTo(long positionMs);

    void stop();

    void release();

    int getPlaybackState();

    long getDuration();

    long getCurrentPosition();

    int getBufferedPercentage();
}
