package com.calbeto.adk.plugins.ads.freewheel.adplayer;

import android.app.Activity;
import android.widget.FrameLayout;

import com.calbeto.adk.plugins.ads.freewheel.adplayer.request.FreewheelAdRequest;
import com.calbeto.adk.plugins.ads.freewheel.adplayer.request.FreewheelSlotPlayer;
import com.calbeto.adk.plugins.ads.freewheel.adplayer.util.FWContextBuilder;
import com.calbeto.adk.plugins.ads.freewheel.configuration.FreeWheelConfiguration;
import com.calbeto.adk.plugins.ads.freewheel.configuration.proxy.FreewheelConfigurationProxy;
import com.calbeto.adk.plugins.ads.freewheel.controls.FreewheelAdMediaPlayerControl;
import com.calbeto.pdk.ads.impl.core.AdInfoBean;
import com.calbeto.pdk.smil.api.shared.data.Playlist;
import com.calbeto.util.log.debug.Debug;

import tv.freewheel.ad.AdManager;
import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IAdManager;

/**
 * Runs one FreeWheel ad request at a time. Each submitAdRequest replaces the previous request and
 * slot player with new ones that share a single new context.
 */
public class FreewheelAdPlayer {

    public interface HasParentView {
        FrameLayout getParentView();
    }

    public interface FWAdHandler {
        void onError(Throwable throwable);
        void onAdStart(Playlist adPlaylist);
        void onAdEnd();
    }

    private FreewheelSlotPlayer slotPlayer;
    private FreewheelAdRequest request;
    private final FWAdHandler handler;
    private FWContextBuilder contextBuilder;
    private volatile boolean destroyed = false;
    private FreewheelAdMediaPlayerControl freewheelAdMediaPlayerControl;
    Thread adThread;

    public FreewheelAdPlayer(Activity activity, final HasParentView hasParentView,
                             FreeWheelConfiguration configuration, FWAdHandler handler, FreewheelConfigurationProxy configurationProxy,
                             FreewheelAdMediaPlayerControl freewheelAdMediaPlayerControl) {
        this.freewheelAdMediaPlayerControl = freewheelAdMediaPlayerControl;
        this.handler = handler;
        log("Loading AdManager");
        // The manager is configured here, before contextBuilder can build any context from it.
        IAdManager fwAdm = AdManager.getInstance(activity.getApplicationContext());
        fwAdm.setServer(configuration.getAdsURL());
        fwAdm.setNetwork(configuration.getNetworkId());
        this.contextBuilder = new FWContextBuilder(fwAdm, activity, handler, configuration, configurationProxy,
                new FWContextBuilder.HasParentView() {
                    @Override
                    public FrameLayout getParentView() {
                        return hasParentView.getParentView();
                    }
                });
    }

    public void submitAdRequest(Playlist playerContentAsPlaylist){
        if(!destroyed) {
            // The old request is disposed before the new context is built. The old slot player is
            // dropped only after the new request has been submitted.
            if (request != null) {
                request.destroy();
            }
            IAdContext fwContext = contextBuilder.buildFreewheelContext(playerContentAsPlaylist);
            this.request = new FreewheelAdRequest(fwContext, handler);
            this.request.submitRequest();
            if (this.slotPlayer != null) {
                this.slotPlayer.destroy();
            }
            this.slotPlayer = new FreewheelSlotPlayer(fwContext, handler, freewheelAdMediaPlayerControl);
        }
    }

    /**
     * Non-blocking call that will return immediately but will start a thread to play the ad when ads are ready.
     * This method must be called after calling submitAdRequest that will do the request to the FW service.
     * @param adInfo
     * @throws InterruptedException
     *
     */
    synchronized public void playAsyncWhenReady(final AdInfoBean adInfo) throws InterruptedException {
        if(!destroyed) {
            if(request == null){
                throw new IllegalStateException("Cannot play ad before submitting a FreeWheel request first");
            }
            adThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // request and slotPlayer are read when the thread runs, not when it is
                        // started, so a submitAdRequest in between changes which request this
                        // waits on. Each is read once, as destroy may clear them meanwhile.
                        final FreewheelAdRequest currentRequest = request;
                        final FreewheelSlotPlayer currentSlotPlayer = slotPlayer;
                        if (currentRequest != null && currentSlotPlayer != null && !Thread.currentThread().isInterrupted()) {
                            // Blocks this worker thread, not the caller, until the response
                            // arrives. playAd then blocks again until the slot ends.
                            currentRequest.waitForRequestComplete();
                            currentSlotPlayer.playAd(adInfo);
                        }
                    } catch (InterruptedException e) {
                        handler.onError(e);
                        log("Thread was interrupt when trying to play ad, aborted.");
                    }
                }
            });
            adThread.start();
        }
    }

    /**
     * Will tell you if the ad slot is available or not.  If ad request is already complete, then it will be
     * determined immediately, otherwise, it will return true assuming that it will be there.  It will get
     * interrupted if it is not.
     * @param adInfo
     * @return
     */
    public boolean canPlayAd(AdInfoBean adInfo) {
        if(request == null){
            return false;
        }else if(request.isRequestComplete()){
            return slotPlayer.hasSlotForAd(adInfo);
        }else{
            return true;
        }
    }

    public void stopPlaying() {
        if(slotPlayer != null){
            slotPlayer.stop();
        }
    }

    private void log(String msg){
        Debug.get().info(msg, getClass().getSimpleName());
    }

    public void destroy() {
        // Set first, so submitAdRequest and playAsyncWhenReady do nothing from here on.
        destroyed = true;
        if (adThread != null) {
            // Interrupted before the slot player and request are destroyed, so a worker thread
            // still waiting stops.
            adThread.interrupt();
        }
        if(slotPlayer != null){
            slotPlayer.destroy();
        }
        if (request != null) {
            request.destroy();
        }
        slotPlayer = null;
        request = null;
        contextBuilder = null;
    }

}
