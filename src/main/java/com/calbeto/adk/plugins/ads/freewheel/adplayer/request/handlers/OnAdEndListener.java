/*
 * Counts the current latch down when FreeWheel reports a slot ended. Callers arm it with
 * setupLatch before a slot plays, then block in waitForCompletion. The volatile field lets the
 * waiting thread and the event thread see the same latch.
 */
package com.calbeto.adk.plugins.ads.freewheel.adplayer.request.handlers;

import com.calbeto.util.log.debug.Debug;

import java.util.concurrent.CountDownLatch;

import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.interfaces.IEventListener;

/**
 * Lets a thread wait until the playing slot ends. setupLatch releases any waiter and arms the
 * latch for the next slot.
 */
public class OnAdEndListener implements IEventListener {

    private final IConstants fwConstants;
    /**
     * Armed from the start, so the first slot needs no setupLatch.
     */
    private volatile CountDownLatch latch = new CountDownLatch(1);

    public OnAdEndListener(IConstants fwConstants, IAdContext fwContext) {
        this.fwConstants = fwConstants;
    }

    @Override
    public void onEvent(IEvent event) {
        if (fwConstants.EVENT_SLOT_ENDED().equals(event.getType())) {
            Debug.get().info("Ad slot ended", getClass().getSimpleName());
            latch.countDown();
        }
    }

    public void setupLatch() {
        CountDownLatch old = latch;
        // The new latch is published before the old one is released, so a thread woken by the
        // release that waits again blocks on the new latch.
        latch = new CountDownLatch(1);
        old.countDown();
    }

    public void waitForCompletion() throws InterruptedException {
        // Returns at once if the slot already ended after the last setupLatch.
        latch.await();
    }
}
