/*
 * Checks the debug kernel's clock-driven playback: loading media fires prepared, a timer update
 * sets the duration, seeks complete either at once while paused or after the seek time while
 * playing, and playback completes at the duration. Listeners registered in setUp record each seek
 * completion's native flag in order and release latches for prepared and completion. For
 * completions that are not native and for the end of playback, they also note whether the current
 * thread holds the lock of the kernel's media control. The test polls with waitFor and then checks
 * the order of these records.
 */
package com.calbeto.adk.videokernel.impl.debug.perfect;

import android.widget.FrameLayout;
import android.widget.MediaController;

import com.calbeto.event.ValueChangeEvent;
import com.calbeto.event.ValueChangeHandler;
import com.calbeto.pdk.playback.api.data.PlaybackCompletion;
import com.calbeto.pdk.playback.api.data.PlaybackPrepared;
import com.calbeto.pdk.playback.api.data.PlaybackSeekComplete;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The debug kernel, told an expected duration, advances, seeks and completes.
 */
@RunWith(RobolectricTestRunner.class)
public class PerfectVideoImplementationTest {

    private static final long SEEK_TIME = 100;

    private PerfectVideoImplementation kernel;
    /**
     * One entry per seek completion, in order: true when it came from the native side.
     */
    private final List<Boolean> seekCompletes = new CopyOnWriteArrayList<Boolean>();
    private final CountDownLatch prepared = new CountDownLatch(1);
    private final CountDownLatch completed = new CountDownLatch(1);
    /** Whether the kernel's lock was held while a completion from its clock was fired. */
    private final List<Boolean> lockHeld = new CopyOnWriteArrayList<Boolean>();

    @Before
    public void setUp() {
        // The kernel gets the seek time above and 0 as its other numeric argument, plus a real
        // FrameLayout from Robolectric's application.
        kernel = new PerfectVideoImplementation(new FrameLayout(RuntimeEnvironment.getApplication()), SEEK_TIME, 0);
        kernel.asPlaybackStatusHandler().getOnPreparedHandler().addValueChangeHandler(new ValueChangeHandler<PlaybackPrepared>() {
            @Override
            public void onValueChange(ValueChangeEvent<PlaybackPrepared> event) {
                prepared.countDown();
            }
        });
        kernel.asPlaybackStatusHandler().getOnSeekCompleteHandler().addValueChangeHandler(new ValueChangeHandler<PlaybackSeekComplete>() {
            @Override
            public void onValueChange(ValueChangeEvent<PlaybackSeekComplete> event) {
                seekCompletes.add(event.getValue().isFromNative());
                if (!event.getValue().isFromNative()) {
                    // Only completions that are not native are checked here, as those are the ones
                    // fired from the kernel's clock.
                    lockHeld.add(Thread.holdsLock(kernel.asMediaPlayerControl()));
                }
            }
        });
        kernel.asPlaybackStatusHandler().getOnCompletionHandler().addValueChangeHandler(new ValueChangeHandler<PlaybackCompletion>() {
            @Override
            public void onValueChange(ValueChangeEvent<PlaybackCompletion> event) {
                // Checked on the thread that fires the completion, while the listener is running.
                lockHeld.add(Thread.holdsLock(kernel.asMediaPlayerControl()));
                completed.countDown();
            }
        });
    }

    @After
    public void tearDown() {
        // Destroyed after every test so the kernel does not keep running past it.
        kernel.getLifecycle().destroy();
    }

    @Test
    public void advancesSeeksAndCompletes() throws Exception {
        MediaController.MediaPlayerControl control = kernel.asMediaPlayerControl();
        // No duration is given at load (0), and prepared must already have fired when loadMedia
        // returns.
        kernel.loadMedia(new URL("http://localhost/media.m3u8"), 0, null);
        assertEquals(0, prepared.getCount());

        // Supplies the 1500 ms duration at which playback later completes.
        kernel.asTimerUpdater().update(1500);
        // A seek while paused completes at once.
        control.seekTo(200);
        // The seek made while paused gives one native completion straight away.
        assertEquals(Boolean.TRUE, seekCompletes.get(0));

        control.start();
        // The paused seek is then finished by the first ticks of playback.
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return seekCompletes.size() == 2;
            }
        });
        // This second completion, for the same paused seek, is not native, and playback is then at
        // 200 ms or beyond.
        assertEquals(Boolean.FALSE, seekCompletes.get(1));
        final int afterSeek = control.getCurrentPosition();
        assertTrue("position " + afterSeek, afterSeek >= 200);
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                // Waits until playback is clearly past the seek target before seeking again.
                return kernel.asMediaPlayerControl().getCurrentPosition() > afterSeek + 100;
            }
        });

        // A seek while playing completes once the seek time has passed.
        control.seekTo(1000);
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return seekCompletes.size() == 3;
            }
        });
        // The seek made while playing gives a single completion that is not native.
        assertEquals(Boolean.FALSE, seekCompletes.get(2));

        assertTrue("no completion", completed.await(5, TimeUnit.SECONDS));
        // Completion leaves the position exactly at the 1500 ms duration and playback stopped.
        assertEquals(1500, control.getCurrentPosition());
        assertTrue(!control.isPlaying());
        // A listener that takes another lock cannot then deadlock with a caller of the kernel.
        assertEquals(Arrays.asList(false, false, false), lockHeld);
    }

    interface Condition {
        boolean holds();
    }

    /**
     * Same polling as in the ExoPlayer tests: every 10 ms, failing after 5 s.
     */
    static void waitFor(Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.holds()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }
}
