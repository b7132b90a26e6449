/*
 * Receives DemoPlayer state, error and video-size callbacks and logs each one with the seconds
 * elapsed since startSession. It turns them into effects on the player control wrapper and the
 * playback status handler. Each state is mirrored into the wrapper: the ended flag is cleared on
 * preparing, and set on ended, where a PlaybackCompletion event is also fired. An error either
 * restarts the player on its surface or fires a PlaybackError whose code is chosen by exception
 * type. setPlayerControl and setStatusHandler must be called before the player delivers callbacks,
 * because both fields are used unchecked.
 */
package com.calbeto.adk.videokernel.impl.android.exoplayer.player;

import android.media.MediaCodec;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;

import com.google.android.exoplayer.BehindLiveWindowException;
import com.google.android.exoplayer.drm.UnsupportedDrmException;
import com.google.android.exoplayer.upstream.HttpDataSource;
import com.calbeto.adk.videokernel.impl.android.exoplayer.ExoMediaPlayerControlWrapper;
import com.calbeto.adk.videokernel.impl.android.exoplayer.player.exolib.DemoPlayer;
import com.calbeto.adk.videokernel.impl.core.HasPlaybackStatusHandlerDefaultImpl;
import com.calbeto.event.ValueChangeEvent;
import com.calbeto.pdk.playback.api.data.PlaybackCompletion;
import com.calbeto.pdk.playback.api.data.PlaybackError;

import java.text.NumberFormat;
import java.util.Locale;

public class ExoErrorHandler implements DemoPlayer.Listener{

    private static final String TAG = "ExoEventLogger";
    /**
     * A shared US-locale formatter with exactly two fraction digits, so 1234 ms of session time
     * prints as 1.23.
     */
    private static final NumberFormat TIME_FORMAT;
    static {
        TIME_FORMAT = NumberFormat.getInstance(Locale.US);
        TIME_FORMAT.setMinimumFractionDigits(2);
        TIME_FORMAT.setMaximumFractionDigits(2);
    }
    // private variables
    private long sessionStartTimeMs;
    private final DemoPlayer player;
    private final SurfaceHolder surfaceHolder;

    private ExoMediaPlayerControlWrapper playerControl;
    private HasPlaybackStatusHandlerDefaultImpl statusHandler;

    public ExoErrorHandler(DemoPlayer player, SurfaceHolder surfaceHolder) {
       this.player = player;
        this.surfaceHolder = surfaceHolder;

    }

    @Override
    public void onStateChanged(boolean playWhenReady, int state) {
        Log.d(TAG, "state [" + getSessionTimeString() + ", " + playWhenReady + ", "
                + getStateString(state) + "]");
        // Every state, not just the two handled below, is passed to the wrapper first.
        playerControl.setState(state);
        if(state == DemoPlayer.STATE_PREPARING) {
            playerControl.setEnded(false);
        }
        if(state == DemoPlayer.STATE_ENDED) {
            playerControl.setEnded(true);
            statusHandler.getOnCompletionHandler().fireEvent(
                    new ValueChangeEvent<PlaybackCompletion>(new PlaybackCompletion())
            );
        }
    }

    @Override
    public void onError(Exception e) {
        Log.e(TAG, "playerFailed [" + getSessionTimeString() + "]", e);
       // The branches are checked in order and the first match wins. CryptoException, the HTTP
       // response-code case and the live-window case are tested on the cause, and
       // UnsupportedDrmException on the exception itself. A crypto failure re-prepares the player,
       // rebinds the surface and forces playback on, and fires no error event. The other cases
       // fire a PlaybackError with first argument 2, 4 or 8, or 0 for anything unmatched.
       if(e.getCause() instanceof MediaCodec.CryptoException) {
            // crypto failures are retried by preparing the player again
            player.prepare();
            player.setSurface(surfaceHolder.getSurface());
           player.setPlayWhenReady(true);

       } else if(e instanceof UnsupportedDrmException) {
           statusHandler.getOnErrorHandler().fireEvent(new ValueChangeEvent<PlaybackError>(new PlaybackError(2, 0)));
       } else if(e.getCause() instanceof HttpDataSource.InvalidResponseCodeException) {
           statusHandler.getOnErrorHandler().fireEvent(new ValueChangeEvent<PlaybackError>(new PlaybackError(4, 0)));
       } else if (e.getCause() instanceof BehindLiveWindowException) {
           statusHandler.getOnErrorHandler().fireEvent(new ValueChangeEvent<PlaybackError>(new PlaybackError(8, 0)));
       }else {
           statusHandler.getOnErrorHandler().fireEvent(new ValueChangeEvent<PlaybackError>(new PlaybackError(0, 0)));
       }
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        Log.d(TAG, "videoSizeChanged [" + width + ", " + height + ", "
                + pixelWidthHeightRatio + "]");
    }

    // Internal methods

    private String getSessionTimeString() {
        long sessionTimeMs = SystemClock.elapsedRealtime() - sessionStartTimeMs;
        return getTimeString(sessionTimeMs);
    }

    private String getTimeString(long timeMs) {
        // Divides in float, so 1500 ms becomes 1.5 and prints as 1.50.
        return TIME_FORMAT.format((timeMs) / 1000f);
    }

    private String getStateString(int state) {
        // Maps each player state to a one-letter code for the log; any unknown value prints as ?.
        switch (state) {
            case DemoPlayer.STATE_BUFFERING:
                return "B";
            case DemoPlayer.STATE_ENDED:
                return "E";
            case DemoPlayer.STATE_IDLE:
                return "I";
            case DemoPlayer.STATE_PREPARING:
                return "P";
            case DemoPlayer.STATE_READY:
                return "R";
            default:
                return "?";
        }
    }

    public void setPlayerControl(ExoMediaPlayerControlWrapper wrapper) {
        playerControl = wrapper;
    }

    public void setStatusHandler(HasPlaybackStatusHandlerDefaultImpl handler) {
        statusHandler = handler;
    }

    public void startSession() {
        sessionStartTimeMs = SystemClock.elapsedRealtime();

        Log.d(TAG, "start [0]");
    }
}
