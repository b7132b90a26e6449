/*
 * Connects MediaPlayingTimerDefaultImpl to the debug kernel's media player control and counts the
 * status events the timer fires. The test sleeps in real time between changes of the kernel's
 * playing state. The timer sees the kernel only through the HasMediaPlayerControl given to its
 * constructor. Both lifecycles are destroyed in finally, so they are torn down even when an
 * assertion fails.
 */
package com.calbeto.pdk.player.impl.core;

import android.widget.FrameLayout;
import android.widget.MediaController;

import com.calbeto.adk.videokernel.impl.debug.perfect.PerfectVideoImplementation;
import com.calbeto.event.ValueChangeEvent;
import com.calbeto.event.ValueChangeHandler;
import com.calbeto.pdk.player.api.MediaPlayingTimerStatus;
import com.calbeto.pdk.player.control.api.HasMediaPlayerControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The timer ticks while the kernel plays, and not while it is paused.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayingTimerDefaultImplTest {

    @Test
    public void ticksOnlyWhileMediaPlays() throws Exception {
        final PerfectVideoImplementation kernel = new PerfectVideoImplementation(new FrameLayout(RuntimeEnvironment.getApplication()), 0, 0);
        // The anonymous provider returns the kernel's control on every call, so the timer follows
        // the kernel's current state.
        MediaPlayingTimerDefaultImpl timer = new MediaPlayingTimerDefaultImpl(new HasMediaPlayerControl() {
            @Override
            public MediaController.MediaPlayerControl asMediaPlayerControl() {
                return kernel.asMediaPlayerControl();
            }
        });
        final AtomicInteger ticks = new AtomicInteger();
        timer.getStatusChangeHandler().addValueChangeHandler(new ValueChangeHandler<MediaPlayingTimerStatus>() {
            @Override
            public void onValueChange(ValueChangeEvent<MediaPlayingTimerStatus> event) {
                ticks.incrementAndGet();
            }
        });
        try {
            // The media is loaded but not started, so over 1200 ms no tick may arrive.
            kernel.loadMedia(new URL("http://localhost/media.m3u8"), null);
            kernel.asTimerUpdater().update(60000);
            Thread.sleep(1200);
            assertEquals(0, ticks.get());

            kernel.asMediaPlayerControl().start();
            Thread.sleep(1200);
            // At least two ticks within 1200 ms of starting; the lower bound leaves room for
            // scheduling delays.
            assertTrue("ticks " + ticks.get(), ticks.get() >= 2);

            kernel.asMediaPlayerControl().pause();
            // The 600 ms wait lets a tick already under way arrive before the count is taken.
            // After that the count must stay the same for 1200 ms.
            Thread.sleep(600);
            int paused = ticks.get();
            Thread.sleep(1200);
            assertEquals(paused, ticks.get());
        } finally {
            // The timer is destroyed before the kernel it reads from.
            timer.getLifecycle().destroy();
            kernel.getLifecycle().destroy();
        }
    }
}
