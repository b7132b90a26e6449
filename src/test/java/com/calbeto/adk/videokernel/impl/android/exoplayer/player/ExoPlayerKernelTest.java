/*
 * Exercises the ExoPlayer-based playback path against a small HTTP server on the loopback address
 * that serves a two-segment HLS playlist at /stream.m3u8 and a 404 for every other path. Shared
 * fixtures link a status handler, a seek monitor that reports seek completions to it, and a
 * control wrapper built on that monitor; listen() turns error and completion events into a list
 * and two one-shot latches that the tests wait on. Each test builds a player either directly
 * through DemoPlayerBuilder or through the whole ExoVideoImplementation kernel. tearDown then
 * releases the player, destroys the seek monitor and stops the server. All waits poll with waitFor
 * or use latch timeouts of five seconds, so a stuck player fails the test instead of hanging it.
 */
package com.calbeto.adk.videokernel.impl.android.exoplayer.player;

import android.content.Context;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.google.android.exoplayer.text.SubtitleLayout;
import com.calbeto.adk.videokernel.impl.android.exoplayer.ExoMediaPlayerControlWrapper;
import com.calbeto.adk.videokernel.impl.android.exoplayer.ExoVideoImplementation;
import com.calbeto.adk.videokernel.impl.android.exoplayer.player.drm.DrmService;
import com.calbeto.adk.videokernel.impl.android.exoplayer.player.drm.HasDrmService;
import com.calbeto.adk.videokernel.impl.android.exoplayer.player.exolib.DemoPlayer;
import com.calbeto.adk.videokernel.impl.core.HasPlaybackStatusHandlerDefaultImpl;
import com.calbeto.event.ValueChangeEvent;
import com.calbeto.event.ValueChangeHandler;
import com.calbeto.pdk.playback.api.HasPlaybackStatusHandler;
import com.calbeto.pdk.playback.api.data.PlaybackCompletion;
import com.calbeto.pdk.playback.api.data.PlaybackError;
import com.calbeto.pdk.playback.api.data.PlaybackPrepared;
import com.calbeto.pdk.playback.api.data.PlaybackSeekComplete;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The ExoPlayer-based kernel over the ExoPlayer stand-in: an HLS playlist served from this machine
 * plays to its end, and a missing URL is reported as a PlaybackError.
 */
@RunWith(RobolectricTestRunner.class)
public class ExoPlayerKernelTest {

    /** Two segments of 0.6 s: the stream lasts 1200 ms. */
    private static final String PLAYLIST = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:1\n"
            + "#EXTINF:0.6,\nsegment-0.ts\n#EXTINF:0.6,\nsegment-1.ts\n#EXT-X-ENDLIST\n";

    /**
     * Created fresh for every test and bound to port 0, so the system picks a free port, which
     * base then records.
     */
    private HttpServer server;
    /**
     * Scheme, host and bound port with no trailing slash, so the tests append paths that start
     * with a slash.
     */
    private String base;
    private final Context context = RuntimeEnvironment.getApplication();

    private final HasPlaybackStatusHandlerDefaultImpl statusHandler = new HasPlaybackStatusHandlerDefaultImpl();
    /**
     * The seek monitor reports seek completions to statusHandler, and the wrapper built on it is
     * the control the direct-player tests drive.
     */
    private final SeekProxyMonitor seekProxyMonitor = new SeekProxyMonitor(statusHandler);
    private final ExoMediaPlayerControlWrapper wrapper = new ExoMediaPlayerControlWrapper(seekProxyMonitor, new ExoPauseNormalizer());
    /**
     * Filled from event handlers and read from the test thread, hence a copy-on-write list.
     */
    private final List<Integer> errors = new CopyOnWriteArrayList<Integer>();
    /**
     * Each latch has a count of one: the first error or completion releases a waiting test, and
     * later ones change nothing.
     */
    private final CountDownLatch errored = new CountDownLatch(1);
    private final CountDownLatch completed = new CountDownLatch(1);
    /**
     * Set only by tests that build a player directly, so tearDown knows whether there is one to
     * release.
     */
    private DemoPlayer player;

    @Before
    public void setUp() throws IOException {
        // Loopback only, port 0 for any free port, and a backlog of 0, which leaves the queue
        // length to the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Only the playlist path is served; any other path gets a 404 with no body, which
                // a length of -1 signals.
                if (!exchange.getRequestURI().getPath().equals("/stream.m3u8")) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                byte[] body = PLAYLIST.getBytes("UTF-8");
                // The length is the byte count of the UTF-8 body, which matches the string length
                // here because the playlist is all ASCII.
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        // Reads the port actually bound back from the server.
        base = "http://localhost:" + server.getAddress().getPort();
        // Every test listens on the fixture's handler; the kernel test also listens on its
        // kernel's own handler.
        listen(statusHandler);
    }

    @After
    public void tearDown() {
        if (player != null) {
            // Null unless the test built a player directly.
            player.release();
        }
        // The monitor is destroyed after the player is released, and the server is stopped last.
        seekProxyMonitor.destroy();
        server.stop(0);
    }

    /**
     * Records each error code and releases errored, and releases completed on completion; because
     * both latches are shared fields, calling this on a second handler makes either handler's
     * first event release them.
     */
    private void listen(HasPlaybackStatusHandler handler) {
        handler.getOnErrorHandler().addValueChangeHandler(new ValueChangeHandler<PlaybackError>() {
            @Override
            public void onValueChange(ValueChangeEvent<PlaybackError> event) {
                errors.add(event.getValue().getErrorCode());
                errored.countDown();
            }
        });
        handler.getOnCompletionHandler().addValueChangeHandler(new ValueChangeHandler<PlaybackCompletion>() {
            @Override
            public void onValueChange(ValueChangeEvent<PlaybackCompletion> event) {
                completed.countDown();
            }
        });
    }

    private DemoPlayer makePlayer(String url) {
        // The factory is given a DRM source that always returns null, so no DRM service is
        // supplied.
        RendererBuilderFactory factory = new RendererBuilderFactory(context, new HasDrmService() {
            @Override
            public DrmService getDrmService() {
                return null;
            }
        });
        FrameLayout container = new FrameLayout(context);
        // The player reports through statusHandler and is controlled through wrapper, so the
        // fixtures see its events and drive it.
        DemoPlayerBuilder builder = new DemoPlayerBuilder(factory, new SurfaceView(context).getHolder(), wrapper, statusHandler,
                new TextTracksCuesHandler(new SubtitleLayout(context), container));
        // The arguments after the URL are null, 0, false and false; every caller checks that the
        // result is not null.
        return builder.makeDemoPlayer(url, null, 0, false, false);
    }

    @Test
    public void playsAnHlsPlaylistToItsEnd() throws Exception {
        player = makePlayer(base + "/stream.m3u8");
        assertNotNull(player);
        // Playback is started through the wrapper, not through the DemoPlayer itself.
        wrapper.start();

        waitFor(new Condition() {
            @Override
            public boolean holds() {
                // Two segments of 600 ms make 1200 ms once the playlist has been read.
                return wrapper.getDuration() == 1200;
            }
        });
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                // Once the position is past 300 ms playback has advanced, yet it must still be
                // short of the end, and completion must not have fired yet.
                return wrapper.getCurrentPosition() > 300;
            }
        });
        int advanced = wrapper.getCurrentPosition();
        assertTrue("position " + advanced, advanced < 1200);
        // A count still at 1 means completion has not fired.
        assertEquals(1, completed.getCount());

        assertTrue("no completion", completed.await(5, TimeUnit.SECONDS));
        // After completion the position sits exactly at the 1200 ms duration, playback has
        // stopped, and the stream, which closes with an end-list tag, is reported as not live.
        assertEquals(1200, wrapper.getCurrentPosition());
        assertFalse(wrapper.isPlaying());
        assertFalse(wrapper.isLive());
        assertTrue(errors.isEmpty());
    }

    @Test
    public void reportsAMissingUrlAsAPlaybackError() throws Exception {
        player = makePlayer(base + "/missing.m3u8");
        assertNotNull(player);

        // The 404 for missing.m3u8 must raise an error within five seconds.
        assertTrue("no error", errored.await(5, TimeUnit.SECONDS));
        // An HTTP status failure is error code 4.
        assertEquals(Integer.valueOf(4), errors.get(0));
        // A failed load never reaches completion.
        assertEquals(1, completed.getCount());
    }

    @Test
    public void kernelFiresPreparedOnLoadAndPlaysToTheEnd() throws Exception {
        // The kernel builds its own player, status handler and control, so the fixture's wrapper
        // and statusHandler take no part in this test.
        ExoVideoImplementation kernel = new ExoVideoImplementation(new FrameLayout(context));
        final CountDownLatch prepared = new CountDownLatch(1);
        kernel.asPlaybackStatusHandler().getOnPreparedHandler().addValueChangeHandler(new ValueChangeHandler<PlaybackPrepared>() {
            @Override
            public void onValueChange(ValueChangeEvent<PlaybackPrepared> event) {
                prepared.countDown();
            }
        });
        listen(kernel.asPlaybackStatusHandler());
        try {
            kernel.loadMedia(new URL(base + "/stream.m3u8"), 600, "application/x-mpegurl");
            // The count is already 0 right after the call, so loadMedia has fired prepared before
            // it returns.
            assertEquals(0, prepared.getCount());
            kernel.asMediaPlayerControl().start();
            assertTrue("no completion", completed.await(5, TimeUnit.SECONDS));
            // Position is read through the kernel's raw metrics, which give the full 1200 ms.
            assertEquals(1200, kernel.asRawMetrics().getCurrentPosition());
        } finally {
            // Destroyed even when an assertion fails, so the kernel does not outlive the test.
            kernel.getLifecycle().destroy();
        }
    }

    @Test
    public void aSeekStartedAsTheLastOneEndsIsFollowedToItsArrival() throws Exception {
        // The fake player's position, held in a one-element array so the anonymous handler can
        // change it.
        final int[] position = {0};
        // The monitor gets a proxy control: seekTo stores its target as the position,
        // getCurrentPosition returns that position, and every other method returns null.
        seekProxyMonitor.setControl((MediaController.MediaPlayerControl) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{MediaController.MediaPlayerControl.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getName().equals("seekTo")) position[0] = (Integer) args[0];
                        return method.getName().equals("getCurrentPosition") ? position[0] : null;
                    }
                }));
        final List<Boolean> completions = new CopyOnWriteArrayList<Boolean>();
        statusHandler.getOnSeekCompleteHandler().addValueChangeHandler(new ValueChangeHandler<PlaybackSeekComplete>() {
            @Override
            public void onValueChange(ValueChangeEvent<PlaybackSeekComplete> event) {
                // Records whether each completion came from the native side.
                completions.add(event.getValue().isFromNative());
                // A listener seeks on as soon as playback passes the first seek.
                if (completions.size() == 2) seekProxyMonitor.seekTo(5000);
            }
        });

        // The proxy moves the position to 1000 at once, and the first completion must follow.
        seekProxyMonitor.seekTo(1000);
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return completions.size() == 1;
            }
        });
        // Moving one past the target takes playback past the first seek; the listener then seeks
        // again as soon as the second completion arrives.
        position[0] = 1001;
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return completions.size() == 3;
            }
        });
        // Reads as: the seek to 1000 completed from the native side, a non-native completion
        // followed once the position passed it, and the seek to 5000 started inside that listener
        // was still followed to its arrival and completed from the native side.
        assertEquals("[true, false, true]", completions.toString());
    }

    interface Condition {
        boolean holds();
    }

    /**
     * Polls every 10 ms for up to 5 s; the condition is checked before the deadline, so one that
     * already holds returns at once, and running out of time fails the test.
     */
    static void waitFor(Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.holds()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }
}
