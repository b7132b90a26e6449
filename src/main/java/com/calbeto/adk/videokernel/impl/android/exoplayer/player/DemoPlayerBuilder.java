/*
 * Assembles a ready-to-play DemoPlayer for a content URI. The injected RendererBuilderFactory
 * picks a renderer builder, and the player is then seeked to the start position and given an
 * ExoErrorHandler, the caption listener and an ExoEventLogger. After that it is prepared, bound to
 * the holder's surface and told whether to play when ready. The one ExoMediaPlayerControlWrapper
 * goes to the renderer builder and to the error handler, and finally receives the player's control
 * and the start position, so all of them act on the same wrapper.
 */
package com.calbeto.adk.videokernel.impl.android.exoplayer.player;

import android.view.SurfaceHolder;

import com.google.android.exoplayer.util.VerboseLogUtil;
import com.calbeto.adk.videokernel.impl.android.exoplayer.ExoMediaPlayerControlWrapper;
import com.calbeto.adk.videokernel.impl.android.exoplayer.player.exolib.DemoPlayer;
import com.calbeto.adk.videokernel.impl.core.HasPlaybackStatusHandlerDefaultImpl;

public class DemoPlayerBuilder {
    private final DemoPlayer.CaptionListener captionListener;
    private final ExoMediaPlayerControlWrapper playerCtrlWrap;
    private final RendererBuilderFactory rendererBuilderFactory;
    private final SurfaceHolder playerSurfaceHolder;
    private final HasPlaybackStatusHandlerDefaultImpl hasPlaybackStatusHandler;

    public DemoPlayerBuilder(RendererBuilderFactory rendererBuilderFactory, SurfaceHolder surfaceHolder, ExoMediaPlayerControlWrapper playerControlWrapper, HasPlaybackStatusHandlerDefaultImpl hasPlaybackStatusHandler, DemoPlayer.CaptionListener captionListener) {
        this.rendererBuilderFactory = rendererBuilderFactory;
        this.playerSurfaceHolder = surfaceHolder;
        this.playerCtrlWrap = playerControlWrapper;
        this.hasPlaybackStatusHandler = hasPlaybackStatusHandler;
        this.captionListener = captionListener;
    }

    /**
     * Returns null instead of throwing when the factory or the DemoPlayer constructor fails, so
     * callers must check the result. currentPosition serves both as the player's first seek and as
     * the wrapper's initial seek target.
     */
    public DemoPlayer makeDemoPlayer(String contentUri, String mimeType, int currentPosition, boolean autoPlay, boolean startMuted) {
        DemoPlayer player;
        try {
            player = new DemoPlayer(rendererBuilderFactory.makeRenderer(contentUri, mimeType, startMuted, playerCtrlWrap));
        } catch (Exception exc) {
            return null;
        }

        player.seekTo(currentPosition);

        // adding event logger here
        ExoEventLogger logger = new ExoEventLogger();
        // The handler's session start is set before it is registered, because its log lines
        // measure time from it. The control and status handler are also set before addListener,
        // because onStateChanged and onError use both without null checks.
        ExoErrorHandler exoErrorHandler = new ExoErrorHandler(player, playerSurfaceHolder);
        logger.startSession();
        exoErrorHandler.startSession();
        exoErrorHandler.setPlayerControl(playerCtrlWrap);
        exoErrorHandler.setStatusHandler(hasPlaybackStatusHandler);

        player.addListener(exoErrorHandler);
        player.setCaptionListener(captionListener);
        player.setInfoListener(logger);
        player.setInternalErrorListener(logger);

        VerboseLogUtil.setEnabledTags("ExoEventLogger");
        VerboseLogUtil.setEnableAllTags(true);

        player.prepare();
        player.setSurface(playerSurfaceHolder.getSurface());
        player.setPlayWhenReady(autoPlay);
        playerCtrlWrap.setMediaPlayerControl(player.getPlayerControl());
        playerCtrlWrap.initSeek(currentPosition);

        return player;
    }

}
