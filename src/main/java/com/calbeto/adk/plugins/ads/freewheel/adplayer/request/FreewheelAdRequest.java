/*
 * Handles one request on a FreeWheel ad context. submitRequest registers a listener for the
 * request-complete event and then sends the request. Other threads block on that listener through
 * waitForRequestComplete or poll it through isRequestComplete. destroy disposes the context and
 * drops the listener and constants, so each instance serves a single submission.
 */
package com.calbeto.adk.plugins.ads.freewheel.adplayer.request;

import com.calbeto.adk.plugins.ads.freewheel.adplayer.FreewheelAdPlayer;
import com.calbeto.adk.plugins.ads.freewheel.adplayer.request.handlers.OnRequestCompleteListener;
import com.calbeto.util.log.debug.Debug;

import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IConstants;

public class FreewheelAdRequest {

    private final FreewheelAdPlayer.FWAdHandler handler;
    /**
     * These are volatile because destroy may clear them on one thread while the ad thread is
     * reading them.
     */
    private volatile IAdContext fwContext = null;
    private volatile IConstants fwConstants = null;
    private volatile OnRequestCompleteListener onRequestComplete;

    public FreewheelAdRequest(IAdContext fwContext, FreewheelAdPlayer.FWAdHandler handler) {
        this.fwContext = fwContext;
        this.handler = handler;
    }

    public void submitRequest() {
        // The listener is built with the player's handler and registered before the request is
        // sent, so the request-complete event cannot fire before the listener is attached.
        fwConstants = fwContext.getConstants();
        onRequestComplete = new OnRequestCompleteListener(fwConstants, handler);
        fwContext.addEventListener(fwConstants.EVENT_REQUEST_COMPLETE(), onRequestComplete);
        log("Submitting ad request");
        fwContext.submitRequest(3.0);
    }

    /**
     * This and isRequestComplete are valid only between submitRequest and destroy. Outside that
     * window onRequestComplete is null, and a wait returns at once.
     */
    public void waitForRequestComplete() throws InterruptedException{
        // Read once: destroy may clear it from another thread.
        final OnRequestCompleteListener listener = onRequestComplete;
        if (listener != null) {
            listener.waitForCompletion();
        }
    }

    public boolean isRequestComplete(){
        return onRequestComplete.isComplete();
    }

    private void log(String msg){
        Debug.get().info(msg, getClass().getSimpleName());
    }

    /**
     * Each step checks for null, so destroy can run before submitRequest or more than once without
     * failing.
     */
    public void destroy() {
        if (onRequestComplete != null) {
            onRequestComplete.setupLatch();
        }
        if (fwContext != null) {
            fwContext.dispose();
        }
        onRequestComplete = null;
        fwContext = null;
        fwConstants = null;
    }
}
