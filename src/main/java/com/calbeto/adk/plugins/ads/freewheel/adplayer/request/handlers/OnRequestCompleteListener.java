/*
 * On EVENT_REQUEST_COMPLETE it sets complete, reports a failure to the handler and then counts the
 * latch down. Because of that order, a thread returning from waitForCompletion sees complete as
 * true and any error already reported. Both fields are volatile, so the event thread and waiting
 * threads agree on them.
 */
package com.calbeto.adk.plugins.ads.freewheel.adplayer.request.handlers;

import com.calbeto.adk.plugins.ads.freewheel.adplayer.FreewheelAdPlayer;
import com.calbeto.util.log.debug.Debug;

import java.util.concurrent.CountDownLatch;

import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.interfaces.IEventListener;

/**
 * Lets threads wait for the answer to an ad request; the latch is armed from the start. A failed
 * request is reported to the handler and still counts as complete. setupLatch releases any waiter
 * and arms the latch again.
 */
public class OnRequestCompleteListener implements IEventListener {

    private final IConstants fwConstants;
    private final FreewheelAdPlayer.FWAdHandler handler;
    private volatile CountDownLatch latch = new CountDownLatch(1);
    private volatile boolean complete = false;

    public OnRequestCompleteListener(IConstants fwConstants, FreewheelAdPlayer.FWAdHandler handler) {
        this.fwConstants = fwConstants;
        this.handler = handler;
    }

    @Override
    public void onEvent(IEvent event) {
        if (fwConstants.EVENT_REQUEST_COMPLETE().equals(event.getType())) {
            Debug.get().info("Ad request complete, success: " + event.isSuccess(), getClass().getSimpleName());
            // Set before the countdown, so no waiter can return while it is still false.
            complete = true;
            if (!event.isSuccess()) {
                // Reported before the latch opens, so the waiter resumes after the handler knows
                // of the failure.
                handler.onError(new Exception("FreeWheel ad request failed"));
            }
            latch.countDown();
        }
    }

    public void waitForCompletion() throws InterruptedException {
        latch.await();
    }

    public boolean isComplete() {
        // setupLatch leaves this flag alone, so once any request has completed it stays true.
        return complete;
    }

    public void setupLatch() {
        CountDownLatch old = latch;
        latch = new CountDownLatch(1);
        old.countDown();
    }
}
