/*
 * Drives a server-side advertiser over one stitched stream whose playlist holds a chapter, an ad
 * and a chapter, and checks which ad events it emits as the playhead crosses the ad's edges. The
 * advertiser is wired to a player whose position the test sets by hand, to a timer whose status
 * handlers the test fires itself through tick(), and to a playback status handler on which the
 * test fires prepared. Events are gathered in a list, so each assertion on its size pins down
 * exactly when an event fired. Order matters: the playlist is handed over and prepared is fired
 * before the ad is checked and preloaded, and every position change is followed by a tick before
 * events are checked.
 */
package com.calbeto.adk.plugins.ads.ssa;

import android.widget.MediaController;

import com.calbeto.adk.lifecycle.Lifecycle;
import com.calbeto.adk.videokernel.impl.core.HasPlaybackStatusHandlerDefaultImpl;
import com.calbeto.event.HasValueChangeHandlers;
import com.calbeto.event.HasValueChangeHandlersTrait;
import com.calbeto.event.ValueChangeEvent;
import com.calbeto.event.ValueChangeHandler;
import com.calbeto.pdk.ads.api.AdMediaPlayerControl;
import com.calbeto.pdk.ads.api.AdPlaybackState;
import com.calbeto.pdk.ads.qa.MediaPlayerControlTestImpl;
import com.calbeto.pdk.ads.qa.lifecycle.NoOpLifecycle;
import com.calbeto.pdk.playback.api.data.PlaybackPrepared;
import com.calbeto.pdk.player.api.MediaPlayingTimer;
import com.calbeto.pdk.player.api.MediaPlayingTimerStatus;
import com.calbeto.pdk.player.control.api.HasMediaPlayerControl;
import com.calbeto.pdk.smil.api.shared.data.BaseClip;
import com.calbeto.pdk.smil.api.shared.data.Clip;
import com.calbeto.pdk.smil.api.shared.data.Playlist;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The server-side advertiser, fed positions through its player controls and the timer's ticks,
 * reports pod start at the ad's stream start and pod end at its stream end.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerSideAdvertiserImplementationTest {

    /**
     * One URL shared by every clip, so all three clips point into the same stream and only their
     * begin and end times tell them apart.
     */
    private static final String STREAM = "http://localhost/stream.m3u8";

    /**
     * Kept in a field so tick() can fire it; the advertiser reaches these same handlers through
     * the anonymous timer's getStatusChangeHandler.
     */
    private final HasValueChangeHandlers<MediaPlayingTimerStatus> ticks = new HasValueChangeHandlersTrait<MediaPlayingTimerStatus>();

    @Test
    public void reportsPodStartAndEndFromThePlayheadPosition() {
        final MediaPlayerControlTestImpl player = new MediaPlayerControlTestImpl();
        // 90000 ms, the end of the last chapter built below.
        player.setDuration(90000);
        HasPlaybackStatusHandlerDefaultImpl playbackStatus = new HasPlaybackStatusHandlerDefaultImpl();
        ServerSideAdvertiserImplementation advertiser = new ServerSideAdvertiserImplementation(
                new HasMediaPlayerControl() {
                    @Override
                    public MediaController.MediaPlayerControl asMediaPlayerControl() {
                        return player;
                    }
                },
                new MediaPlayingTimer() {
                    @Override
                    public HasValueChangeHandlers<MediaPlayingTimerStatus> getStatusChangeHandler() {
                        return ticks;
                    }

                    @Override
                    public Lifecycle getLifecycle() {
                        return new NoOpLifecycle();
                    }
                },
                playbackStatus);

        final List<AdPlaybackState> events = new ArrayList<AdPlaybackState>();
        advertiser.addEventListener(new ValueChangeHandler<AdPlaybackState>() {
            @Override
            public void onValueChange(ValueChangeEvent<AdPlaybackState> event) {
                events.add(event.getValue());
            }
        });

        // Chapter 0 to 30 s, a stitched mid-roll from 30 s to 45 s, chapter 45 s to 90 s.
        Playlist playlist = new Playlist();
        addClip(playlist, false, 0, 30000);
        Clip ad = addClip(playlist, true, 30000, 45000);
        addClip(playlist, false, 45000, 90000);

        advertiser.prepareAds(playlist);
        // Nothing else fires prepared here, so the test fires it itself, after prepareAds has been
        // given the playlist.
        playbackStatus.getOnPreparedHandler().fireEvent(new ValueChangeEvent<PlaybackPrepared>(new PlaybackPrepared()));
        // The clip built second with isAd true must be recognised as an ad and have its pod
        // preloaded before playback starts.
        assertTrue(advertiser.isAdClip(ad));
        assertTrue(advertiser.preloadPod(ad));

        // Half a second before the ad begins, so the first tick must not report a pod start.
        player.setCurrentPosition(29500);
        AdMediaPlayerControl adControl = advertiser.asAdMediaPlayerControl();
        // Starting the ad control starts the underlying player, as the next assertion checks.
        adControl.start();
        assertTrue(player.isPlaying());

        tick();
        // At 29500 ms the playhead is still in the first chapter, so no event yet.
        assertEquals(0, events.size());

        player.setCurrentPosition(30000);
        // Exactly at the ad's stream start of 30000 ms the pod start fires, carrying the ad clip:
        // index 1 in the playlist and length 45000 - 30000 = 15000.
        tick();
        assertEquals(1, events.size());
        assertEquals(AdPlaybackState.State.ON_AD_POD_START, events.get(0).getState());
        assertEquals(1, events.get(0).getClip().getClipIndex());
        assertEquals(15000, events.get(0).getClip().getLength());

        player.setCurrentPosition(37000);
        // A tick in the middle of the ad adds no event; the ad control reports its position
        // relative to the ad, 37000 - 30000 = 7000, and the ad's length as its duration.
        tick();
        assertEquals(1, events.size());
        assertEquals(7000, adControl.getCurrentPosition());
        assertEquals(15000, adControl.getDuration());
        // The ad plays as long as the stream under it plays.
        assertTrue(adControl.isPlaying());
        // Pausing the underlying player is enough for the ad control to report that it is not
        // playing.
        player.pause();
        assertFalse(adControl.isPlaying());

        player.setCurrentPosition(45000);
        // At the ad's stream end of 45000 ms the pod end fires as the second event.
        tick();
        assertEquals(2, events.size());
        assertEquals(AdPlaybackState.State.ON_AD_POD_END, events.get(1).getState());
    }

    /**
     * Fires one freshly built timer status to every handler registered on ticks.
     */
    private void tick() {
        ticks.fireEvent(new ValueChangeEvent<MediaPlayingTimerStatus>(new MediaPlayingTimerStatus()));
    }

    /**
     * Builds a clip the way the ad controller hands it over: stream begin and end as start and end
     * time, and its position in the playlist as clip index.
     */
    private static Clip addClip(Playlist playlist, boolean isAd, int begin, int end) {
        // Each clip is added both as a base clip and as a clip, so getBaseClips() and getClips()
        // stay the same length and index i names the same clip in both lists.
        BaseClip baseClip = new BaseClip();
        baseClip.setAd(isAd);
        baseClip.setURL(STREAM);
        baseClip.setClipBegin(begin);
        baseClip.setClipEnd(end);
        // The index is read before the add below, so the first clip gets 0 and the ad, built
        // second, gets 1.
        baseClip.setSmilIndex(playlist.getClips().size());
        Clip clip = new Clip();
        clip.setBaseClip(baseClip);
        clip.setURL(STREAM);
        clip.setStartTime(begin);
        clip.setEndTime(end);
        // Length is derived from the times: for the ad, 45000 - 30000 = 15000.
        clip.setLength(end - begin);
        clip.setClipIndex(playlist.getClips().size());
        playlist.getBaseClips().add(baseClip);
        playlist.getClips().add(clip);
        return clip;
    }
}
