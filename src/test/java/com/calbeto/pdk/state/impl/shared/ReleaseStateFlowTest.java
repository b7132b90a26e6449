/*
 * Runs the release and player state machines end to end against a real HTTP server on the loopback
 * interface, with the debug kernel and a scripted ad plug-in, all wired through Guice. Requests
 * reach the player by being submitted to its player thread's executor and are not awaited. Results
 * are observed through release-status, player-status and exception listeners that append to
 * synchronized lists. await polls those lists and idles Robolectric's main looper between polls so
 * that work posted there runs. tearDown destroys the playback player, kernel, downloader and
 * player thread before stopping the server.
 */
package com.calbeto.pdk.state.impl.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.calbeto.adk.lifecycle.Lifecycle;
import com.calbeto.adk.player.di.CustomerAdvertiserImplementationsContainer;
import com.calbeto.adk.player.di.CustomerEventBusContainer;
import com.calbeto.adk.player.di.EntitlementsContainer;
import com.calbeto.adk.player.di.PlayerPresenterModule;
import com.calbeto.adk.player.di.VideoImplementationContainer;
import com.calbeto.adk.player.event.api.EventDispatcher;
import com.calbeto.adk.player.event.api.data.MediaEndEvent;
import com.calbeto.adk.player.event.api.data.MediaStartEvent;
import com.calbeto.adk.player.event.dispatcher.api.CustomerEventBusState;
import com.calbeto.adk.player.event.dispatcher.api.MediaEndEventDispatcher;
import com.calbeto.adk.player.event.dispatcher.api.MediaStartEventDispatcher;
import com.calbeto.adk.player.thread.api.HasPlayerThread;
import com.calbeto.adk.videokernel.impl.debug.perfect.PerfectVideoImplementation;
import com.calbeto.event.ValueChangeEvent;
import com.calbeto.event.ValueChangeHandler;
import com.calbeto.pdk.ads.api.AdMediaPlayerControl;
import com.calbeto.pdk.ads.api.AdPlaybackState;
import com.calbeto.pdk.ads.api.AdvertiserImplementation;
import com.calbeto.pdk.ads.impl.core.AdvertiserImplementationAbstract;
import com.calbeto.pdk.error.api.HasPlayerExceptionListener;
import com.calbeto.pdk.error.api.PlayerException;
import com.calbeto.pdk.player.api.shared.PlayerPresenter;
import com.calbeto.pdk.smil.api.shared.data.Clip;
import com.calbeto.pdk.smil.api.shared.data.Playlist;
import com.calbeto.pdk.state.api.MediaPlayerControlProxy;
import com.calbeto.pdk.state.api.PlaybackPlayer;
import com.calbeto.pdk.state.api.PlayerState;
import com.calbeto.pdk.state.api.PlayerStateStatus;
import com.calbeto.pdk.state.api.ReleaseState;
import com.calbeto.pdk.state.api.ReleaseStateStatus;
import com.calbeto.pdk.state.impl.android.ChapteredMediaPlayerControl;
import com.calbeto.pdk.state.impl.android.MediaPlayerControlProxyAndroidImpl;
import com.calbeto.pdk.state.impl.android.StandbyMediaPlayerControlDefaultImpl;
import com.calbeto.pdk.util.M3U8QueuedDownloader;
import com.calbeto.pdk.warming.view.impl.android.PlayOverlayViewAndroidImpl;
import com.calbeto.pdk.warming.view.impl.android.WarmingImageViewAndroidImpl;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Drives ReleaseStateDefaultImpl and PlayerStateDefaultImpl together, wired by the real
 * PlayerPresenterModule over the debug kernel and an ad plug-in that ends each pod at once, against
 * releases served from this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class ReleaseStateFlowTest {
    /** A pre-roll pod of two ads, two chapters and a mid-roll pod: ads 0-2 s and 2-4 s, chapter 4-8 s, ad 8-10 s, chapter 10-14 s. */
    private static final String RELEASE = "#EXTM3U\n"
            + "#EXT-X-VERSION:3\n"
            + "#EXT-X-TARGETDURATION:2\n"
            + "#EXT-X-VAST-VIDEO:pre-roll\n#EXT-X-VAST-ID:pre1\n#EXTINF:2.0,\nad1.ts\n"
            + "#EXT-X-DISCONTINUITY\n"
            + "#EXT-X-VAST-VIDEO:pre-roll\n#EXT-X-VAST-ID:pre2\n#EXTINF:2.0,\nad2.ts\n"
            + "#EXT-X-DISCONTINUITY\n"
            + "#EXTINF:2.0,\nch1a.ts\n#EXTINF:2.0,\nch1b.ts\n"
            + "#EXT-X-DISCONTINUITY\n"
            + "#EXT-X-VAST-VIDEO:mid-roll\n#EXT-X-VAST-ID:mid1\n#EXTINF:2.0,\nad3.ts\n"
            + "#EXT-X-DISCONTINUITY\n"
            + "#EXTINF:2.0,\nch2a.ts\n#EXTINF:2.0,\nch2b.ts\n"
            + "#EXT-X-ENDLIST\n";

    /** No ads: chapter 0-2 s, chapter 2-4 s. */
    private static final String PLAIN_RELEASE = "#EXTM3U\n#EXT-X-TARGETDURATION:2\n#EXTINF:2.0,\nch1.ts\n"
            + "#EXT-X-DISCONTINUITY\n#EXTINF:2.0,\nch2.ts\n#EXT-X-ENDLIST\n";

    /**
     * A server on a free loopback port; base holds its scheme, host and port for building release
     * URLs.
     */
    private HttpServer server;
    private String base;
    private Injector injector;
    private FrameLayout playerView;
    /**
     * The debug kernel given to the module; tests read its position to see where the chapter's
     * media was placed.
     */
    private PerfectVideoImplementation kernel;
    private TestAdvertiser advertiser;
    private HasPlayerThread hasPlayerThread;
    /**
     * Written on the server's thread after the slow response has been sent, and read on the test
     * thread, hence volatile.
     */
    private volatile boolean slowServed;

    /**
     * Listeners may be called on other threads, so these lists are synchronized and are iterated
     * only while holding their own lock.
     */
    private final List<ReleaseStateStatus> releaseStatuses = Collections.synchronizedList(new ArrayList<ReleaseStateStatus>());
    private final List<PlayerStateStatus> playerStatuses = Collections.synchronizedList(new ArrayList<PlayerStateStatus>());
    private final List<PlayerException> errors = Collections.synchronizedList(new ArrayList<PlayerException>());

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which is read back into base.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
        base = "http://localhost:" + server.getAddress().getPort();

        // The player view is the content view of a set-up activity, so the overlay and thumbnail
        // views the module adds to it sit in a real view hierarchy.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        playerView = new FrameLayout(activity);
        activity.setContentView(playerView);
        kernel = new PerfectVideoImplementation(playerView, 10, 10);
        advertiser = new TestAdvertiser();
        // The test advertiser is the only customer ad plug-in, and the entitlements container is
        // given null.
        injector = Guice.createInjector(new PlayerPresenterModule(playerView, new VideoImplementationContainer(kernel),
                new CustomerAdvertiserImplementationsContainer(Collections.<AdvertiserImplementation>singletonList(advertiser)),
                new EntitlementsContainer(null)));
        // Kept because every helper submits its work to this thread.
        hasPlayerThread = injector.getInstance(HasPlayerThread.class);

        // The listeners are registered before any request, so the first status, LOADING_RELEASE,
        // is also recorded.
        injector.getInstance(ReleaseState.class).getReleaseStateStatusHandler().addValueChangeHandler(new ValueChangeHandler<ReleaseStateStatus>() {
            @Override
            public void onValueChange(ValueChangeEvent<ReleaseStateStatus> event) {
                releaseStatuses.add(event.getValue());
            }
        });
        injector.getInstance(PlayerState.class).getPlayerStateStatusHandler().addValueChangeHandler(new ValueChangeHandler<PlayerStateStatus>() {
            @Override
            public void onValueChange(ValueChangeEvent<PlayerStateStatus> event) {
                playerStatuses.add(event.getValue());
            }
        });
        injector.getInstance(HasPlayerExceptionListener.class).addValueChangeHandler(new ValueChangeHandler<PlayerException>() {
            @Override
            public void onValueChange(ValueChangeEvent<PlayerException> event) {
                errors.add(event.getValue());
            }
        });
    }

    @After
    public void tearDown() {
        injector.getInstance(PlaybackPlayer.class).getLifecycle().destroy();
        kernel.getLifecycle().destroy();
        injector.getInstance(M3U8QueuedDownloader.class).getLifecycle().destroy();
        hasPlayerThread.getPlayerThread().getLifecycle().destroy();
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        byte[] body;
        int code = 200;
        // /slow answers with the full ad release after one second, leaving time for a second
        // request to overtake it.
        if (path.startsWith("/slow")) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ignore) {
            }
            body = RELEASE.getBytes("UTF-8");
        } else if (path.startsWith("/thumb")) {
            // A 4x4 PNG served as the thumbnail that the JSON answer points to.
            body = png();
            // The host JVM would hand an image type to its own image decoder instead of a stream.
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        } else if (query != null && query.contains("formats=json")) {
            // The query check comes before the path checks, so any path asking for formats=json
            // gets this JSON. It carries a thumbnail URL pointing back at this server.
            body = ("{\"defaultThumbnailUrl\":\"" + base + "/thumb.png\",\"mediaPID\":\"pid1\"}").getBytes("UTF-8");
        } else if (path.startsWith("/plain")) {
            // /plain is the release without ads, and /release the one with ads. Any other path,
            // such as /missing, gets a 404.
            body = PLAIN_RELEASE.getBytes("UTF-8");
        } else if (path.startsWith("/release")) {
            body = RELEASE.getBytes("UTF-8");
        } else {
            code = 404;
            body = "not here".getBytes("UTF-8");
        }
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
        // Set only after the body is written and the stream closed, so once a test sees it true,
        // the slow response has been fully sent.
        slowServed |= path.startsWith("/slow");
    }

    @Test
    public void anHttpOrFileReleaseReachesPlayingAndItsFirstChapterStartsAfterThePreRolls() throws Exception {
        setReleaseUrl(new URL(base + "/release.m3u8"));

        // The first PLAYING status has five clips: two pre-roll ads, a chapter, a mid-roll ad and
        // a chapter.
        Playlist playlist = awaitPlaying(1).getPlaylist();
        assertEquals(5, playlist.getClips().size());
        assertTrue(playlist.getClips().get(0).getURL().startsWith(base + "/release.m3u8"));

        // Clip 2 is the first chapter. Its content start comes only after the pre-rolls at indexes
        // 0 and 1 have gone through the advertiser, each ending at once.
        PlayerStateStatus start = awaitContentStart(2);
        assertSame(playlist, start.getPlaylist());
        // Both pre-roll ads went through the ad controller before the chapter started.
        assertEquals(2, advertiser.started.size());
        assertEquals(0, advertiser.started.get(0).intValue());
        assertEquals(1, advertiser.started.get(1).intValue());
        // The chapter's media is in the kernel at the chapter's position, and content has control.
        int position = kernelPosition();
        assertTrue("kernel position " + position, position >= 4000 && position < 8000);
        assertEquals(MediaPlayerControlProxy.PlayerType.CONTENT, injector.getInstance(MediaPlayerControlProxyAndroidImpl.class).getPlayerType());

        // The same release read from a file replaces it.
        File file = File.createTempFile("release", ".m3u8");
        file.deleteOnExit();
        FileOutputStream out = new FileOutputStream(file);
        out.write(RELEASE.getBytes("UTF-8"));
        out.close();
        setReleaseUrl(file.toURI().toURL());
        playlist = awaitPlaying(2).getPlaylist();
        assertEquals(5, playlist.getClips().size());
        assertEquals(file.toURI().toURL().toString(), playlist.getClips().get(0).getURL());
        assertTrue(errors.isEmpty());
    }

    @Test
    public void aSecondRequestWhileTheFirstDownloadsCancelsItAndPlaysTheSecond() throws Exception {
        // Both requests are queued back to back on the player thread, so the second arrives while
        // the server is still holding back the slow response.
        setReleaseUrl(new URL(base + "/slow.m3u8"));
        setReleaseUrl(new URL(base + "/release.m3u8"));

        ReleaseStateStatus playing = awaitPlaying(1);
        assertTrue(playing.getPlaylist().getClips().get(0).getURL().startsWith(base + "/release.m3u8"));
        // The slow download finishes later; its result is dropped.
        await(new Condition() {
            @Override
            public boolean holds() {
                return slowServed;
            }
        });
        // Once the slow response is out, a 500 ms wait and an idle of the main looper give a late
        // result time to surface. The count staying at 1 shows that result was dropped.
        Thread.sleep(500);
        idle();
        assertEquals(1, countPlaying());
    }

    @Test
    public void aFailedDownloadGoesBackToStartingAndReportsTheFailure() throws Exception {
        // This path hits the server's 404 branch. The test waits for the failure to be reported
        // through the exception listener.
        setReleaseUrl(new URL(base + "/missing.m3u8"));
        await(new Condition() {
            @Override
            public boolean holds() {
                return !errors.isEmpty();
            }
        });
        assertEquals(0, countPlaying());

        // STARTING takes a new request.
        setReleaseUrl(new URL(base + "/release.m3u8"));
        awaitPlaying(1);
    }

    @Test
    public void aLoadRequestShowsTheThumbnailAndOverlayAndATapPlaysTheRelease() throws Exception {
        // Calls loadReleaseUrl, not setReleaseUrl. This shows the thumbnail and the play overlay
        // and waits for a tap before playing.
        final PlayerPresenter presenter = injector.getInstance(PlayerPresenter.class);
        final URL url = new URL(base + "/release.m3u8");
        hasPlayerThread.getPlayerThread().asExecutorService().submit(new Runnable() {
            @Override
            public void run() {
                presenter.loadReleaseUrl(url);
            }
        });

        final PlayOverlayViewAndroidImpl overlay = injector.getInstance(PlayOverlayViewAndroidImpl.class);
        final WarmingImageViewAndroidImpl image = injector.getInstance(WarmingImageViewAndroidImpl.class);
        await(new Condition() {
            @Override
            public boolean holds() {
                return overlay.getVisibility() == View.VISIBLE && image.getVisibility() == View.VISIBLE;
            }
        });
        assertSame(playerView, overlay.getParent());
        assertSame(playerView, image.getParent());
        // The first release status recorded is LOADING_RELEASE, and nothing plays before the tap.
        assertEquals(ReleaseStateStatus.State.LOADING_RELEASE, releaseStatuses.get(0).getState());
        assertEquals(0, countPlaying());

        // The tap starts playback: the five-clip playlist reaches PLAYING and the overlay is then
        // hidden.
        overlay.performClick();

        assertEquals(5, awaitPlaying(1).getPlaylist().getClips().size());
        await(new Condition() {
            @Override
            public boolean holds() {
                return overlay.getVisibility() != View.VISIBLE;
            }
        });
    }

    @Test
    public void theChapteredControlWorksOnTheChapterTimelineAndSeeksIntoTheRightChapter() throws Exception {
        setReleaseUrl(new URL(base + "/release.m3u8"));
        awaitContentStart(2);
        // The chaptered control counts only chapter time: two chapters of 4000 ms each give a
        // duration of 8000.
        final MediaController.MediaPlayerControl control = injector.getInstance(ChapteredMediaPlayerControl.class).asMediaPlayerControl();

        assertEquals(8000, control.getDuration());
        // The position is read on the player thread through onPlayerThread, like every read of
        // player state in this test.
        int position = onPlayerThread(new Callable<Integer>() {
            @Override
            public Integer call() {
                return control.getCurrentPosition();
            }
        });
        assertTrue("chapter position " + position, position >= 0 && position < 4000);

        // 5000 on the chapter timeline is 1000 into the second chapter, which starts at 10000 in
        // the stream; the mid-roll before it plays first.
        onPlayerThread(new Callable<Integer>() {
            @Override
            public Integer call() {
                control.seekTo(5000);
                return 0;
            }
        });
        // Clip 4 is the second chapter. Reaching its content start means the mid-roll at clip 3
        // was started by the advertiser on the way.
        awaitContentStart(4);
        assertTrue(advertiser.started.contains(3));
        int kernelPosition = kernelPosition();
        // The second chapter starts at 10000 in the stream, so a seek 1000 into it places the
        // kernel at 11000 or later, before the chapter ends at 14000.
        assertTrue("kernel position " + kernelPosition, kernelPosition >= 11000 && kernelPosition < 14000);
        int chapterPosition = onPlayerThread(new Callable<Integer>() {
            @Override
            public Integer call() {
                return control.getCurrentPosition();
            }
        });
        assertTrue("chapter position " + chapterPosition, chapterPosition >= 5000 && chapterPosition < 8000);
    }

    @Test
    public void aSeekIntoTheNextChapterOfAReleaseWithoutAdsPlaysOnFromThere() throws Exception {
        // With no ads, chapter time and stream time coincide. Seeking to 3000 lands 1000 into the
        // second chapter, so clip 1 starts and the kernel is at 3000 or beyond.
        setReleaseUrl(new URL(base + "/plain.m3u8"));
        awaitContentStart(0);
        final MediaController.MediaPlayerControl control = injector.getInstance(ChapteredMediaPlayerControl.class).asMediaPlayerControl();
        onPlayerThread(new Callable<Integer>() {
            @Override
            public Integer call() {
                control.seekTo(3000);
                return 0;
            }
        });
        awaitContentStart(1);
        int kernelPosition = kernelPosition();
        assertTrue("kernel position " + kernelPosition, kernelPosition >= 3000);
    }

    /**
     * An ad plug-in that ends its pod on its own thread: the customer hears the ad's end before the
     * ad controller moves on to the next ad.
     */
    @Test
    public void anAdEndedOnThePlugInsThreadReachesTheCustomerBeforeTheNextAdStarts() throws Exception {
        // The event bus and its dispatchers are built before the release plays, as Player builds them.
        injector.getInstance(MediaStartEventDispatcher.class);
        injector.getInstance(MediaEndEventDispatcher.class);
        // The dispatcher that delivers player events to the customer.
        EventDispatcher dispatcher = injector.getInstance(CustomerEventBusContainer.class).getEventDispatcher();
        final List<Integer> adsStarted = Collections.synchronizedList(new ArrayList<Integer>());
        final List<Integer> adsStartedAtAdEnd = Collections.synchronizedList(new ArrayList<Integer>());
        dispatcher.addEventListener(MediaStartEvent.class, new EventDispatcher.EventListener<MediaStartEvent>() {
            @Override
            public void onEvent(MediaStartEvent event) {
                // Records the clip index of each MediaStartEvent the customer receives.
                adsStarted.add(event.getClip().getClipIndex());
            }
        });
        dispatcher.addEventListener(MediaEndEvent.class, new EventDispatcher.EventListener<MediaEndEvent>() {
            @Override
            public void onEvent(MediaEndEvent event) {
                // Queued on the player thread behind whatever the ad controller has queued by now.
                hasPlayerThread.getPlayerThread().asExecutorService().submit(new Runnable() {
                    @Override
                    public void run() {
                        // Records how many ads the advertiser had started when this queued task
                        // ran. A value of 1 means the second ad had not started yet.
                        adsStartedAtAdEnd.add(advertiser.started.size());
                    }
                });
            }
        });
        // With this set, start only reports the pod's start, and the test ends the pod itself
        // through endPod.
        advertiser.endsOnItsOwnThread = true;
        setReleaseUrl(new URL(base + "/release.m3u8"));
        await(new Condition() {
            @Override
            public boolean holds() {
                return !adsStarted.isEmpty();
            }
        });

        // The pod ends on this thread while the player thread is busy.
        final CountDownLatch busy = new CountDownLatch(1);
        hasPlayerThread.getPlayerThread().asExecutorService().submit(new Callable<Boolean>() {
            @Override
            public Boolean call() throws InterruptedException {
                return busy.await(15, TimeUnit.SECONDS);
            }
        });
        advertiser.endPod();
        busy.countDown();
        await(new Condition() {
            @Override
            public boolean holds() {
                return !adsStartedAtAdEnd.isEmpty();
            }
        });
        // Exactly one entry, 1: the customer's ad-end work ran before the second ad started.
        // Reading the count on the player thread then shows that the second ad did start.
        assertEquals(Collections.singletonList(1), adsStartedAtAdEnd);
        assertEquals(2, onPlayerThread(new Callable<Integer>() {
            @Override
            public Integer call() {
                return advertiser.started.size();
            }
        }).intValue());
        // The customer event bus state is destroyed at the end of this test; tearDown does not
        // destroy it.
        injector.getInstance(CustomerEventBusState.class).getLifecycle().destroy();
    }

    // ---- helpers

    private void setReleaseUrl(final URL url) {
        // Submits the request and returns at once; callers observe its effects through await.
        final PlayerPresenter presenter = injector.getInstance(PlayerPresenter.class);
        hasPlayerThread.getPlayerThread().asExecutorService().submit(new Runnable() {
            @Override
            public void run() {
                presenter.setReleaseUrl(url);
            }
        });
    }

    /**
     * Blocks until the callable has run on the player thread and returns its value. A failure
     * inside the callable surfaces from get.
     */
    private <T> T onPlayerThread(Callable<T> callable) throws Exception {
        return hasPlayerThread.getPlayerThread().asExecutorService().submit(callable).get();
    }

    private int kernelPosition() throws Exception {
        return onPlayerThread(new Callable<Integer>() {
            @Override
            public Integer call() {
                // The kernel's position is read on the player thread, where the player drives the
                // kernel.
                return kernel.asMediaPlayerControl().getCurrentPosition();
            }
        });
    }

    /**
     * Copies the PLAYING statuses while holding the list's lock, so callers can use the copy while
     * listeners keep appending.
     */
    private List<ReleaseStateStatus> playing() {
        List<ReleaseStateStatus> playing = new ArrayList<ReleaseStateStatus>();
        synchronized (releaseStatuses) {
            for (ReleaseStateStatus status : releaseStatuses) {
                if (status.getState() == ReleaseStateStatus.State.PLAYING) {
                    playing.add(status);
                }
            }
        }
        return playing;
    }

    private int countPlaying() {
        return playing().size();
    }

    /** Waits for the count-th PLAYING and returns it. */
    private ReleaseStateStatus awaitPlaying(final int count) {
        await(new Condition() {
            @Override
            public boolean holds() {
                return countPlaying() >= count;
            }
        });
        // count is 1-based: awaitPlaying(2) returns the second PLAYING.
        return playing().get(count - 1);
    }

    /**
     * Searches every recorded player status, so a content start that happened before the call is
     * also found. clipIndex is the clip's index in the playlist, for example 2 for the first
     * chapter of the ad release.
     */
    private PlayerStateStatus awaitContentStart(final int clipIndex) {
        final PlayerStateStatus[] found = new PlayerStateStatus[1];
        await(new Condition() {
            @Override
            public boolean holds() {
                synchronized (playerStatuses) {
                    for (PlayerStateStatus status : playerStatuses) {
                        if (status.getState() == PlayerStateStatus.State.CONTENT_PLAYBACK_START && status.getClipIndex() == clipIndex) {
                            found[0] = status;
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    private interface Condition {
        boolean holds();
    }

    /**
     * Polls every 20 ms for up to 15 s, idling the main looper each round. On timeout the error
     * lists every recorded status and exception.
     */
    private void await(Condition condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out; release " + releaseStatuses + " player " + playerStatuses + " errors " + errors);
            }
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private void idle() {
        ShadowLooper.idleMainLooper();
    }

    /**
     * An all-black 4x4 RGB PNG built in memory for the thumbnail response.
     */
    private static byte[] png() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /**
     * Takes every ad; starting it reports the pod's start and, unless a test ends the pod itself,
     * its end at once. The ad's position is the time since it started.
     */
    private static class TestAdvertiser extends AdvertiserImplementationAbstract implements AdvertiserImplementation {
        /**
         * Clip indexes of the ads started, in order. The test thread reads this list while the
         * player thread appends to it.
         */
        final List<Integer> started = Collections.synchronizedList(new ArrayList<Integer>());
        volatile boolean endsOnItsOwnThread;
        /**
         * Time of the latest start, read by getCurrentPosition.
         */
        private volatile long startedAt;
        /**
         * The clip of the latest preloadPod; start and endPod report the pod for this clip.
         */
        private Clip current;

        @Override
        public boolean preloadPod(Clip clip) {
            // Every pod is accepted and its clip remembered for the next start.
            current = clip;
            return true;
        }

        @Override
        public void prepareAds(Playlist playlist) {
        }

        @Override
        public boolean isAdClip(Clip clip) {
            return clip.isAd();
        }

        @Override
        public boolean hasPlaybackView() {
            return false;
        }

        @Override
        public void finish() {
        }

        @Override
        public String getId() {
            return "test";
        }

        @Override
        public void setParentView(FrameLayout frameLayout) {
        }

        @Override
        public AdMediaPlayerControl asAdMediaPlayerControl() {
            return null;
        }

        @Override
        public Lifecycle getLifecycle() {
            return null;
        }

        @Override
        public MediaController.MediaPlayerControl asMediaPlayerControl() {
            // A new standby control is made on each call. Its start records the time and the clip,
            // fires ON_AD_POD_START with an empty playlist, and ends the pod at once unless
            // endsOnItsOwnThread is set.
            return new StandbyMediaPlayerControlDefaultImpl() {
                @Override
                public void start() {
                    startedAt = System.currentTimeMillis();
                    started.add(current.getClipIndex());
                    adPlaybackStateHasValueChangeHandlers.fireEvent(new ValueChangeEvent<AdPlaybackState>(new AdPlaybackState(current, new Playlist(), AdPlaybackState.State.ON_AD_POD_START)));
                    if (!endsOnItsOwnThread) {
                        endPod();
                    }
                }

                @Override
                public int getCurrentPosition() {
                    // Milliseconds since the latest start: 1500 ms after start it reports 1500.
                    return (int) (System.currentTimeMillis() - startedAt);
                }
            };
        }

        /**
         * Fires ON_AD_POD_END for the current clip on whichever thread calls it, the player thread
         * from start or the test thread directly.
         */
        void endPod() {
            adPlaybackStateHasValueChangeHandlers.fireEvent(new ValueChangeEvent<AdPlaybackState>(new AdPlaybackState(current, new Playlist(), AdPlaybackState.State.ON_AD_POD_END)));
        }
    }
}
