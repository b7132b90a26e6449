/*
 * Adapts an inner video control to a chaptered timeline. Duration comes from the content
 * sequencer, and positions and seeks are translated between the inner player's clock and the
 * overall timeline through the content monitor. Start, pause and capability queries go straight to
 * the inner control. A seek either reaches the inner player at once or, for SSA playlists that
 * land in content not starting at zero, is stored as a delayed seek in the playlist info.
 * Illegal-state errors become sentinel return values, and rejected seeks are reported to the
 * player exception listener.
 */
package com.calbeto.pdk.state.impl.android;

import android.annotation.TargetApi;
import android.os.Build;
import android.widget.MediaController;

import com.calbeto.event.ValueChangeEvent;
import com.calbeto.pdk.chapters.api.ContentMonitor;
import com.calbeto.pdk.contentsequencer.api.ContentSequencer;
import com.calbeto.pdk.contentsequencer.api.data.Content;
import com.calbeto.pdk.contentsequencer.api.data.ContentChange;
import com.calbeto.pdk.error.api.HasPlayerExceptionListener;
import com.calbeto.pdk.error.api.PlayerException;
import com.calbeto.pdk.player.control.api.HasMediaPlayerControl;
import com.calbeto.pdk.state.api.HasPlaylistInfo;

import javax.inject.Inject;
import javax.inject.Named;

public class ChapteredMediaPlayerControl implements HasMediaPlayerControl,MediaController.MediaPlayerControl {

    private final HasMediaPlayerControl mediaPlayerControl;
    private final ContentSequencer contentSequencer;
    private final ContentMonitor chapterMonitor;
    private final HasPlayerExceptionListener hasPlayerExceptionListener;
    private final HasPlaylistInfo hasPlaylistInfo;

    @Inject
    public ChapteredMediaPlayerControl(
            @Named("videoKernelMediaPlayerControl") HasMediaPlayerControl mediaPlayerControl,
            ContentSequencer contentSequencer,
            ContentMonitor chapterMonitor,
            HasPlayerExceptionListener hasPlayerExceptionListener,
            HasPlaylistInfo hasPlaylistInfo
    ) {
        this.mediaPlayerControl = mediaPlayerControl;
        this.contentSequencer = contentSequencer;
        this.chapterMonitor = chapterMonitor;
        this.hasPlayerExceptionListener = hasPlayerExceptionListener;
        this.hasPlaylistInfo = hasPlaylistInfo;
    }

    @Override
    public void start() {
        mediaPlayerControl.asMediaPlayerControl().start();
    }

    @Override
    public void pause() {
        mediaPlayerControl.asMediaPlayerControl().pause();
    }

    @Override
    public int getDuration() {
        // Narrowing cast: a sequencer duration above Integer.MAX_VALUE would wrap.
        return (int) contentSequencer.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        try {
            // The inner player's raw position is mapped by the monitor onto the whole timeline,
            // then narrowed to int.
            return (int) chapterMonitor.getPlaybackPosition(mediaPlayerControl.asMediaPlayerControl().getCurrentPosition());
        }
        catch(IllegalStateException ise){
            // -1 marks a position that could not be read because the inner player was in an
            // illegal state.
            return -1;
        }
    }

    @Override
    public void seekTo(int pos) {
        try {
            // The monitor turns the requested timeline position into a content change: the
            // contents reached and the position at which the change happens.
            ContentChange contentChange = chapterMonitor.seek(pos);

            // Becomes true if any reached content starts at time 0; an empty contents list leaves
            // it false.
            boolean isFirstChapter = false;
            for(Content content: contentChange.getContents()){
                if(content.getStartTime() == 0){
                    isFirstChapter = true;
                    break;
                }
            }

            // The seek is immediate unless the playlist is SSA and the reached contents are
            // non-empty with none starting at 0. For example, SSA with a content starting at 0
            // seeks now, while SSA with contents starting only at 30000 does not.
            if(!hasPlaylistInfo.getPlaylistInfo().isSSA() || contentChange.getContents().isEmpty() || isFirstChapter) {
                mediaPlayerControl.asMediaPlayerControl().seekTo((int) contentChange.getChangedAtPosition());
            }
            // This condition is the exact negation of the one above. Either the inner player has
            // just seeked and the pending delayed seek is cleared with -1, or the change position
            // is stored to be applied later.
            if (hasPlaylistInfo.getPlaylistInfo().isSSA() && !contentChange.getContents().isEmpty() && !isFirstChapter) {
                hasPlaylistInfo.updateDelayedSeek(contentChange.getChangedAtPosition());
            }
            else {
                hasPlaylistInfo.updateDelayedSeek(-1);
            }
        }
        catch (IllegalArgumentException e) {
            // An invalid seek is wrapped in a PlayerException and fired to listeners instead of
            // propagating to the caller.
            hasPlayerExceptionListener.fireEvent(new ValueChangeEvent<PlayerException>(new PlayerException(e, 1000, 0)));
        }
    }

    @Override
    public boolean isPlaying() {
        try {
            return mediaPlayerControl.asMediaPlayerControl().isPlaying();
        }
        catch (IllegalStateException ise){
            // An inner player in an illegal state is reported as not playing.
            return false;
        }
    }

    @Override
    public int getBufferPercentage() {
        return mediaPlayerControl.asMediaPlayerControl().getBufferPercentage();
    }

    @Override
    public boolean canPause() {
        return mediaPlayerControl.asMediaPlayerControl().canPause();
    }

    @Override
    public boolean canSeekBackward() {
        return mediaPlayerControl.asMediaPlayerControl().canSeekBackward();
    }

    @Override
    public boolean canSeekForward() {
        return mediaPlayerControl.asMediaPlayerControl().canSeekForward();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public int getAudioSessionId() { return  0;}

    @Override
    public MediaController.MediaPlayerControl asMediaPlayerControl() {
        // Returning this, rather than the inner control, keeps callers on the chapter-translated
        // behaviour.
        return this;
    }
}
