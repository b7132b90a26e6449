/*
 * Connects server-side ad handling to the main player. The superclass gets seek, position and
 * duration from the main player through an anonymous HasPlayerControls. A single
 * SSAAdMediaPlayerControl, backed by the inner HasControlsDefaultImpl, serves as both the ad
 * control and the media player control. A start request starts the main player and then the
 * superclass controls at once if the inherited initLatch is already released; otherwise a
 * background thread waits up to 10 seconds for it.
 */
package com.calbeto.adk.plugins.ads.ssa;

import android.widget.FrameLayout;
import android.widget.MediaController;

import com.calbeto.adk.plugins.ads.ssa.shared.ServerSideAdvertiserImplementationShared;
import com.calbeto.pdk.ads.api.AdMediaPlayerControl;
import com.calbeto.pdk.ads.api.AdvertiserImplementation;
import com.calbeto.pdk.playback.api.HasPlaybackStatusHandler;
import com.calbeto.pdk.player.api.MediaPlayingTimer;
import com.calbeto.pdk.player.control.api.HasMediaPlayerControl;
import com.calbeto.util.log.debug.Debug;

import java.util.concurrent.TimeUnit;

public class ServerSideAdvertiserImplementation extends ServerSideAdvertiserImplementationShared implements AdvertiserImplementation {
    private final SSAAdMediaPlayerControl ssaAdMediaPlayerControl;
    private final HasMediaPlayerControl playerMediaPlayerControl;

    public ServerSideAdvertiserImplementation(final HasMediaPlayerControl playerMediaPlayerControl,
                                              MediaPlayingTimer mediaPlayingTimer,
                                              HasPlaybackStatusHandler hasPlaybackStatusHandler) {
        // The constructor parameter, not the field, is captured here, because the field cannot be
        // assigned before super() returns.
        super(mediaPlayingTimer, new HasPlayerControls() {
            @Override
            public void seekTo(int mSec) {
                playerMediaPlayerControl.asMediaPlayerControl().seekTo(mSec);
            }

            @Override
            public int getCurrentPosition() {
                return playerMediaPlayerControl.asMediaPlayerControl().getCurrentPosition();
            }

            @Override
            public int getDuration() {
                return playerMediaPlayerControl.asMediaPlayerControl().getDuration();
            }
        }, hasPlaybackStatusHandler);

        this.playerMediaPlayerControl = playerMediaPlayerControl;
        // Its HasControls reports duration and position from the superclass controls but the
        // playing state from the main player.
        this.ssaAdMediaPlayerControl = new SSAAdMediaPlayerControl(new HasControlsDefaultImpl());
    }

    @Override
    public void setParentView(FrameLayout frameLayout) {
        // don't care
    }

    @Override
    public AdMediaPlayerControl asAdMediaPlayerControl() {
        return ssaAdMediaPlayerControl;
    }

    @Override
    public MediaController.MediaPlayerControl asMediaPlayerControl() {
        return ssaAdMediaPlayerControl;
    }

    private class HasControlsDefaultImpl implements SSAAdMediaPlayerControl.HasControls {

        @Override
        public void start() {
            // A count of 0 means the latch has already been released, so starting happens right
            // away on the calling thread.
            if(initLatch.getCount() == 0) {
                ServerSideAdvertiserImplementation.this.start();
            } else {
                // Returns immediately; the caller is not blocked while the wait runs on a new
                // thread.
                delayedStart(10000);
            }
        }

        @Override
        public int getDuration() {
            return ServerSideAdvertiserImplementation.this.asControls().getDuration();
        }

        @Override
        public int getCurrentPosition() {
            return ServerSideAdvertiserImplementation.this.asControls().getCurrentPosition();
        }

        @Override
        public boolean isPlaying() {
            return playerMediaPlayerControl.asMediaPlayerControl().isPlaying();
        }
    }

    private void start() {
        playerMediaPlayerControl.asMediaPlayerControl().start();
        asControls().start();
    }

    private void delayedStart(final int timeoutMsec) {
        // Because of 2 different timelines: AdvertiserController's internal player's timeline and the main player's timeline
        // the client might call .start() method before the main player could load the main video, so we wait here until that is done:
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // await returns false once timeoutMsec passes without a release; playback is
                    // then not started and only a warning is logged. On success start() runs on
                    // this background thread, not the caller's.
                    if(initLatch.await(timeoutMsec, TimeUnit.MILLISECONDS)) {
                        start();
                    } else {
                        Debug.get().warn(String.format("ServerSideAdvertiserImplementation Timed out after %s ms, waiting for main video to load", timeoutMsec));
                    }
                } catch (InterruptedException e) {
                    // On interruption the start is dropped and only a warning is logged.
                    Debug.get().warn("ServerSideAdvertiserImplementation Thread got interrupted while waiting for player init complete");
                }
            }
        }).start();
    }
}
