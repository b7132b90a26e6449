/*
 * Implements DemoPlayer's info and internal-error listeners by writing one debug or error line per
 * event, tagged with the seconds since startSession. If startSession was never called, the start
 * value is zero, so the time shown counts from device boot.
 */
package com.calbeto.adk.videokernel.impl.android.exoplayer.player;

import android.os.SystemClock;

import com.calbeto.adk.videokernel.impl.android.exoplayer.player.exolib.DemoPlayer;
import com.calbeto.util.log.debug.Debug;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Logs the player's info and internal errors, with the seconds since startSession().
 */
public class ExoEventLogger implements DemoPlayer.InfoListener, DemoPlayer.InternalErrorListener {

    private static final String TAG = "ExoEventLogger";
    /**
     * Locale.US keeps a dot as the decimal separator, and exactly two fraction digits are shown.
     * For example, 1234 ms becomes 1.234 and prints as 1.23.
     */
    private static final NumberFormat TIME_FORMAT;
    static {
        TIME_FORMAT = NumberFormat.getInstance(Locale.US);
        TIME_FORMAT.setMinimumFractionDigits(2);
        TIME_FORMAT.setMaximumFractionDigits(2);
    }

    private long sessionStartTimeMs;

    public void startSession() {
        // elapsedRealtime is monotonic, so wall-clock changes do not skew the session times.
        sessionStartTimeMs = SystemClock.elapsedRealtime();
        Debug.get().log("start [0]", TAG);
    }

    @Override
    public void onMediaReady(long durationMs) {
        Debug.get().log("ready [" + getSessionTimeString() + ", duration " + durationMs + "]", TAG);
    }

    @Override
    public void onRendererInitializationError(Exception e) {
        Debug.get().error("rendererInitError [" + getSessionTimeString() + "] " + e, TAG);
    }

    @Override
    public void onPlaybackError(Exception e) {
        Debug.get().error("playbackError [" + getSessionTimeString() + "] " + e, TAG);
    }

    private String getSessionTimeString() {
        return TIME_FORMAT.format((SystemClock.elapsedRealtime() - sessionStartTimeMs) / 1000f);
    }
}
