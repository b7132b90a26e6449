/*
 * Plays one FreeWheel slot, picked by ad type and slot index, on the context shared with the
 * request, and blocks the calling thread until the slot-ended listener's wait returns. The
 * constructor fills a static map from ad type to time-position class and registers the slot-ended
 * listener. playAd resolves the slot and hands it to the media control. It also gives the handler
 * a playlist of clip timings, posts play() to the Android main thread and waits. destroy sets a
 * flag, disposes the context and drops the listener, after which playAd does nothing.
 */
package com.calbeto.adk.plugins.ads.freewheel.adplayer.request;

import android.os.Handler;

import com.calbeto.adk.plugins.ads.freewheel.adplayer.FreewheelAdPlayer;
import com.calbeto.adk.plugins.ads.freewheel.adplayer.request.handlers.OnAdEndListener;
import com.calbeto.adk.plugins.ads.freewheel.controls.FreewheelAdMediaPlayerControl;
import com.calbeto.pdk.ads.impl.core.AdInfoBean;
import com.calbeto.pdk.ads.impl.core.AdType;
import com.calbeto.pdk.smil.api.shared.data.Clip;
import com.calbeto.pdk.smil.api.shared.data.Playlist;
import com.calbeto.util.log.debug.Debug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import tv.freewheel.ad.AdInstance;
import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IAdInstance;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.ISlot;

public class FreewheelSlotPlayer {

    private final FreewheelAdPlayer.FWAdHandler handler;
    private final FreewheelAdMediaPlayerControl freewheelAdMediaPlayerControl;
    OnAdEndListener onAdEndListener;
    private volatile IAdContext fwContext = null;
    private volatile ISlot curPlayingSlot = null;
    /**
     * This map is static and shared by all instances, and each constructor rewrites its three
     * entries from its own context's constants.
     */
    private static Map<AdType, Integer> adTypeToFWTypeClassMap = new HashMap<AdType, Integer>();
    private volatile boolean destroyed = false;

    public FreewheelSlotPlayer(IAdContext fwContext, FreewheelAdPlayer.FWAdHandler handler,
                               FreewheelAdMediaPlayerControl freewheelAdMediaPlayerControl) {
        this.fwContext = fwContext;
        this.handler = handler;
        this.freewheelAdMediaPlayerControl = freewheelAdMediaPlayerControl;

        IConstants fwConstants = fwContext.getConstants();
        adTypeToFWTypeClassMap.put(AdType.PREROLL, fwConstants.TIME_POSITION_CLASS_PREROLL());
        adTypeToFWTypeClassMap.put(AdType.MIDROLL, fwConstants.TIME_POSITION_CLASS_MIDROLL());
        adTypeToFWTypeClassMap.put(AdType.POSTROLL, fwConstants.TIME_POSITION_CLASS_POSTROLL());

        onAdEndListener = new OnAdEndListener(fwConstants, fwContext);
        fwContext.addEventListener(fwConstants.EVENT_SLOT_ENDED(), onAdEndListener);
    }

    public void playAd(AdInfoBean adInfo) throws InterruptedException{
        // Read once, before the flag: destroy sets the flag and then clears the listener.
        final OnAdEndListener adEndListener = onAdEndListener;
        if(!destroyed){
            ISlot curSlot = getAdSlot(adInfo);
            log("Playing ad slot index " + adInfo.getSlotIndex() + " for type " + adInfo.getType());
            // The media control and handler are told even when no slot matched: setCurrentSlot
            // gets null, onAdStart gets an empty playlist, and onAdEnd still follows below.
            freewheelAdMediaPlayerControl.setCurrentSlot(curSlot);
            handler.onAdStart(makePlaylistForSlot(curSlot));
            if (curSlot != null) {
                log("Playing ad slot with custom id: " + curSlot.getCustomId());
                // The latch is set up before play is posted to the main thread, so the slot-ended
                // event from this play can only arrive after it.
                adEndListener.setupLatch();
                curPlayingSlot = curSlot;
                playOnMainThread(curSlot);
                // wait for the slot to be finished playing.
                adEndListener.waitForCompletion();
                curPlayingSlot = null;
                freewheelAdMediaPlayerControl.setCurrentSlot(null);
                log("Finished playing ad.");
            } else {
                log("Didn't find an Ad slot " + adInfo.getSlotIndex() + " for ad type " + adInfo.getType() +
                        " skipping ad playback");
            }
            // This is checked again after the wait because destroy may run during playback, and a
            // destroyed player gets no onAdEnd.
            if(!destroyed){
                handler.onAdEnd();
            }
        }
    }

    public boolean hasSlotForAd(AdInfoBean adInfo) {
        return getAdSlot(adInfo) != null;
    }

    private ISlot getAdSlot(AdInfoBean adInfo) {
        ArrayList<ISlot> slotList = fwContext.getSlotsByTimePositionClass(adTypeToFWTypeClassMap.get(adInfo.getType()));
        // The slot index is zero-based: with three slots, size-1 is 2, so indices 0 to 2 pass and
        // index 3 returns null.
        if(slotList != null && slotList.size()-1 >= adInfo.getSlotIndex()){
            return slotList.get(adInfo.getSlotIndex());
        }else{
            return null;
        }
    }

    private void playOnMainThread(final ISlot nextSlot) {
        // The handler is bound to the activity's main looper, so the slot's play runs there later,
        // and any exception it throws goes to onError instead of the ad thread.
        Handler h = new Handler(fwContext.getActivity().getMainLooper());
        h.post(new Runnable() {
            public void run() {
                try {
                    nextSlot.play();
                } catch (Exception e) {
                    handler.onError(e);
                }
            }
        });
    }

    public void stop() {
        if (curPlayingSlot != null) {
            curPlayingSlot.stop();
            onAdEndListener.setupLatch();
        }
    }

    private Playlist makePlaylistForSlot(ISlot curSlot) {
        Playlist playlist = new Playlist();
        if (curSlot == null) {
            //adding no current slot means that the other parts of the code can still function as they would when an ad error occurs
            return playlist;
        }
        // Clips are laid end to end in milliseconds: durations of 15.0 and 30.5 seconds give clips
        // spanning 0–15000 and 15000–45500, with the cast truncating any fraction of a
        // millisecond.
        int rollingDur = 0;
        for (IAdInstance iAdInstance : curSlot.getAdInstances()) {
            Clip clip = new Clip();
            playlist.addClip(clip);
            clip.setStartTime(rollingDur);
            int length = (int) (((AdInstance) iAdInstance).getDuration() * 1000);
            clip.setLength(length);
            rollingDur += length;
            clip.setEndTime(rollingDur);
        }
        return playlist;
    }

    private void log(String msg){
        Debug.get().info(msg, getClass().getSimpleName());
    }

    /**
     * The null checks let a second destroy call pass without disposing the context again.
     */
    public void destroy() {
        destroyed = true;
        if (onAdEndListener != null) {
            onAdEndListener.setupLatch();
        }
        if (fwContext != null) {
            fwContext.dispose();
        }
        onAdEndListener = null;
        fwContext = null;
    }
}
