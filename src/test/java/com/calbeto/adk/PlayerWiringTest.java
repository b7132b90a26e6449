/*
 * Drives a Player end to end under Robolectric. A loopback HttpServer on a free port serves a
 * stitched playlist, a variant without the mid-roll, a JSON feed and a thumbnail, and a debug
 * video kernel plays without real media. listen registers listeners that append short tags to
 * seen, while the server records each requested path in calls. Tests poll with await, which keeps
 * draining the main looper until a tag appears, and then compare the tagged sequence against
 * PLAYED. setUp assigns base before any request arrives, and tearDown destroys the player, then
 * the kernel, then stops the server.
 */
package com.calbeto.adk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;

import com.calbeto.adk.drm.Entitlements;
import com.calbeto.adk.player.event.api.EventDispatcher;
import com.calbeto.adk.player.event.api.data.MediaEndEvent;
import com.calbeto.adk.player.event.api.data.MediaPauseEvent;
import com.calbeto.adk.player.event.api.data.MediaPlayingEvent;
import com.calbeto.adk.player.event.api.data.MediaSeekCompleteEvent;
import com.calbeto.adk.player.event.api.data.MediaSeekStartEvent;
import com.calbeto.adk.player.event.api.data.MediaStartEvent;
import com.calbeto.adk.player.event.api.data.MediaUnpauseEvent;
import com.calbeto.adk.player.event.api.data.ReleaseEndEvent;
import com.calbeto.adk.player.event.api.data.ReleaseStartEvent;
import com.calbeto.adk.token.api.EndUserTokenProvider;
import com.calbeto.adk.videokernel.impl.debug.perfect.PerfectVideoImplementation;
import com.calbeto.pdk.ads.api.AdvertiserImplementation;
import com.calbeto.pdk.ads.qa.AdvertiserImplementationTestImpl;
import com.calbeto.pdk.ads.qa.MediaPlayerControlTestImpl;
import com.calbeto.pdk.smil.api.shared.data.Clip;
import com.calbeto.pdk.warming.view.impl.android.PlayOverlayViewAndroidImpl;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

/**
 * The jobs of the player as a customer reaches them through {@link Player}, on releases served
 * from a server on this machine or from a file.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerWiringTest {
    /** Both the sample and the served release: a pre-roll pod of two ads, a chapter, a mid-roll ad, a chapter. */
    private static final List<String> PLAYED = Arrays.asList("release start",
            "start ad", "end ad", "start ad", "end ad", "start content", "end content",
            "start ad", "end ad", "start content", "end content", "release end");

    /**
     * Tags are appended by listeners on player threads and read by the polling test thread, hence
     * the synchronized list. Readers iterate a copy so a concurrent append cannot break their
     * loop.
     */
    private final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Paths requested from the server, recorded on its handler thread; used to check that the
     * tracking URLs were hit.
     */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;
    private String base;
    private FrameLayout layout;
    private PerfectVideoImplementation kernel;
    /**
     * Set by listen; tearDown destroys it unless a test has already destroyed it and cleared the
     * field.
     */
    private Player player;

    @Before
    public void setUp() throws Exception {
        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        // Port 0 lets the system pick a free port, so runs do not collide; the real port is read
        // back after start.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                String query = exchange.getRequestURI().getQuery();
                calls.add(path);
                byte[] body = new byte[0];
                // Any request whose query asks for JSON gets a feed that points at the thumbnail
                // path, whatever its own path is.
                if (query != null && query.contains("formats=json")) {
                    // base is read when the request arrives, which is always after setUp has
                    // assigned it.
                    body = ("{\"defaultThumbnailUrl\":\"" + base + "/thumb\"}").getBytes("UTF-8");
                } else if (path.equals("/thumb")) {
                    body = png.toByteArray();
                    exchange.getResponseHeaders().set("Content-Type", "image/png");
                } else if (path.equals("/release.m3u8")) {
                    body = release().getBytes("UTF-8");
                } else if (path.equals("/chapters.m3u8")) {
                    // The lazy DOTALL pattern removes the mid-roll ad from its tag through its
                    // segment and also removes the following chapter's discontinuity. This leaves
                    // the two chapters separated by a single discontinuity, with no ad between
                    // them.
                    body = release().replaceAll("(?s)#EXT-X-VAST-VIDEO:mid-roll.*?\\.ts\n#EXT-X-DISCONTINUITY\n", "").getBytes("UTF-8");
                }
                // An empty body means an unknown path, answered with 404 and length -1, which
                // tells HttpServer that no body follows. Tracking and licence paths land here too,
                // but they are still recorded in calls, which is all the tests check.
                exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        // The release URLs carry the host name localhost, which the domain test expects to get
        // back.
        base = "http://localhost:" + server.getAddress().getPort();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new FrameLayout(activity);
        activity.setContentView(layout);
        // The debug kernel shown inside the layout, shared by the tests that pass it to Player and
        // destroyed in tearDown.
        kernel = new PerfectVideoImplementation(layout, 10, 10);
    }

    @After
    public void tearDown() {
        if (player != null) {
            // Destroy the player before the kernel it plays on, then stop the server without a
            // grace delay.
            player.getLifecycle().destroy();
        }
        kernel.getLifecycle().destroy();
        server.stop(0);
    }

    /** 1 s segments but the first ad, of 2 s, which has an impression and a first-quartile tracking URL. */
    private String release() {
        // The ad slots take the VAST id, optional extra tag lines and the segment name; the
        // chapter uses %1$s twice, so one argument names both of its 1 s segments.
        String ad = "#EXT-X-DISCONTINUITY\n#EXT-X-VAST-VIDEO:pre-roll\n#EXT-X-VAST-ID:%s\n%s#EXTINF:1.0,\n%s.ts\n";
        String chapter = "#EXT-X-DISCONTINUITY\n#EXTINF:1.0,\n%1$s-0.ts\n#EXTINF:1.0,\n%1$s-1.ts\n";
        // The first ad drops its first 21 characters, its leading discontinuity line, since
        // nothing comes before it, and its segment becomes 2.0 s; the third ad is retagged as
        // mid-roll. Example: the timeline runs ad1 2 s, ad2 1 s, ch1 2 s, ad3 1 s, ch2 2 s.
        return "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n"
                + String.format(ad, "pre1", "#EXT-X-VAST-IMPRESSION:" + base + "/impression\n#EXT-X-VAST-VIDEO-TRACKING:firstquartile," + base + "/quartile\n", "ad1").substring(21).replace("1.0", "2.0")
                + String.format(ad, "pre2", "", "ad2") + String.format(chapter, "ch1")
                + String.format(ad, "mid1", "", "ad3").replace("pre-roll", "mid-roll") + String.format(chapter, "ch2")
                + "#EXT-X-ENDLIST\n";
    }

    @Test
    public void playsStitchedAdsAndChaptersInOrderWithTheDebugKernelAndCallsTheTrackingUrls() throws Exception {
        // Plays the whole served release; the tags must match PLAYED, and the first ad's
        // impression and quartile URLs must have been requested.
        listen(new Player(layout, kernel)).playReleaseUrl(new URL(base + "/release.m3u8"));
        await("release end");
        assertEquals(PLAYED, played());
        assertTrue(seen.contains("playing"));
        // calls.toString() is the failure message, so a failure shows which paths were actually
        // requested.
        assertTrue(calls.toString(), calls.contains("/impression") && calls.contains("/quartile"));
    }

    @Test
    public void playsTheSampleFileGivenAsAUriWithTheDefaultKernel() throws Exception {
        // Loaded from the test classpath as a file URI, so no server is involved, and the Player
        // uses its own kernel.
        listen(new Player(layout)).playReleaseUrl(getClass().getResource("/example/sample-release.m3u8").toURI());
        await("release end");
        assertEquals(PLAYED, played());
    }

    @Test
    public void loadShowsTheThumbnailAndThePlayOverlayAndATapPlays() throws Exception {
        listen(new Player(layout, kernel)).loadReleaseUrl(new URL(base + "/release.m3u8"));
        PlayOverlayViewAndroidImpl overlay = null;
        ImageView thumbnail = null;
        // Polls for up to 20 s, draining the main looper each round, until a visible overlay and a
        // visible thumbnail holding a drawable are both children of the layout.
        long end = System.currentTimeMillis() + 20000;
        while ((overlay == null || thumbnail == null) && System.currentTimeMillis() < end) {
            idle();
            for (int i = 0; i < layout.getChildCount(); i++) {
                View child = layout.getChildAt(i);
                if (child instanceof PlayOverlayViewAndroidImpl && child.getVisibility() == View.VISIBLE) {
                    overlay = (PlayOverlayViewAndroidImpl) child;
                } else if (child instanceof ImageView && child.getVisibility() == View.VISIBLE && ((ImageView) child).getDrawable() != null) {
                    thumbnail = (ImageView) child;
                }
            }
        }
        assertNotNull(overlay);
        assertNotNull(thumbnail);
        // Loading alone must not start playback, so no event or error has been tagged yet.
        assertTrue(seen.isEmpty());
        overlay.performClick();
        await("start content");
        // The tap starts the release from its beginning, so the release start comes before every
        // other tag.
        assertEquals("release start", seen.get(0));
    }

    @Test
    public void controlsPlaybackOnTheChapterTimelineAndReportsPauseAndSeek() throws Exception {
        listen(new Player(layout, kernel)).playReleaseUrl(new URL(base + "/release.m3u8"));
        await("start content");
        MediaController.MediaPlayerControl control = player.asMediaPlayerControl();
        assertFalse(player.asLiveMediaPlayerControl().isLive());
        // The duration counts only the two 2 s chapters, giving 4000 ms, so ad time is left out of
        // the chapter timeline.
        assertEquals(4000, control.getDuration());
        control.pause();
        await("pause");
        assertFalse(control.isPlaying());
        control.start();
        await("unpause");
        // 3000 ms on the chapter timeline lands 1 s into the second chapter, so content starts
        // again there: a second start content tag and a position of at least 3000.
        control.seekTo(3000);
        await("seek complete");
        assertTrue(seen.contains("seek start"));
        await("start content", 2);
        assertTrue(String.valueOf(control.getCurrentPosition()), control.getCurrentPosition() >= 3000);
        // Seeking back to 500 ms re-enters the first chapter, giving a third start content tag and
        // a position below 2000, where the first chapter ends.
        control.seekTo(500);
        await("seek complete", 2);
        assertEquals(3, count("start content"));
        assertTrue(String.valueOf(control.getCurrentPosition()), control.getCurrentPosition() < 2000);
        await("release end");
    }

    @Test
    public void aSeekIntoTheNextChapterWithNoAdBetweenCompletesOnTheDebugKernel() throws Exception {
        // chapters.m3u8 has no mid-roll ad, so 2500 ms falls 0.5 s into the second chapter, which
        // is reached directly; the seek must complete and start it as the second content clip.
        listen(new Player(layout, kernel)).playReleaseUrl(new URL(base + "/chapters.m3u8"));
        await("start content");
        player.asMediaPlayerControl().seekTo(2500);
        await("seek complete");
        assertEquals(2, count("start content"));
    }

    @Test
    public void reportsErrorsToEachListenerUntilItIsRemoved() throws Exception {
        listen(new Player(layout));
        final List<PlayerError> removed = new ArrayList<PlayerError>();
        // This listener is removed at once through the handle that addErrorListener returns, so it
        // must never receive an error.
        player.addErrorListener(new Player.ErrorListener() {
            @Override
            public void onError(PlayerError error) {
                removed.add(error);
            }
        }).remove();
        // The relative URI must produce the first error; the missing path is answered with 404 and
        // must produce the second, whose message names that path.
        player.playReleaseUrl(new URI("relative/release.m3u8"));
        player.playReleaseUrl(new URL(base + "/missing.m3u8"));
        await("error", 2);
        assertTrue(seen.get(1), seen.get(1).contains("/missing.m3u8"));
        assertTrue(removed.isEmpty());
    }

    @Test
    public void lifecyclePausesAndResumesWhilePlayingAndDestroyStopsThePlayer() throws Exception {
        listen(new Player(layout, kernel)).playReleaseUrl(new URL(base + "/release.m3u8"));
        await("start content");
        // Pausing and resuming the lifecycle during content must still let the release play to its
        // end.
        player.getLifecycle().onPause();
        player.getLifecycle().onResume();
        await("release end");
        player.getLifecycle().destroy();
        // After destroy, a new play request must report an error saying the player has shut down;
        // the field is cleared so tearDown does not destroy the player a second time.
        player.playReleaseUrl(new URL(base + "/release.m3u8"));
        assertTrue(seen.get(seen.size() - 1).contains("shut down"));
        player = null;
    }

    @Test
    public void givesTextTracksTheTokenProviderAndTheDomain() throws Exception {
        // An empty anonymous provider is enough, because only its identity is checked.
        EndUserTokenProvider token = new EndUserTokenProvider() {
        };
        listen(new Player(layout, kernel)).setEndUserTokenProvider(token);
        player.playReleaseUrl(new URL(base + "/release.m3u8"));
        await("start content");
        // The served release has no text tracks, so the list is empty, and selecting index 0 must
        // not throw.
        assertEquals(0, player.getTextTracksClient().getTextTracks().length);
        player.getTextTracksClient().setTextTrackByIndex(0);
        assertSame(token, player.getEndUserTokenProvider());
        assertEquals("localhost", player.getMpxDomain());
    }

    @Test
    public void customerAdsPlayThePodsTheyTakeAndTheEntitlementsGiveTheLicenceCall() throws Exception {
        final AtomicReference<Clip> taken = new AtomicReference<Clip>();
        // Stands in for the ad player; the loop below advances its position by hand.
        final MediaPlayerControlTestImpl adControl = new MediaPlayerControlTestImpl();
        // The QA ad implementation, taking every pod and playing it on the QA control.
        AdvertiserImplementationTestImpl ads = new AdvertiserImplementationTestImpl() {
            // Records each offered pod so the loop below can play it, and accepts every pod by
            // returning true.
            @Override
            public boolean preloadPod(Clip clip) {
                super.preloadPod(clip);
                taken.set(clip);
                return true;
            }

            @Override
            public MediaController.MediaPlayerControl asMediaPlayerControl() {
                return adControl;
            }
        };
        URL licence = new URL(base + "/licence");
        listen(new Player(layout, kernel, Collections.<AdvertiserImplementation>singletonList(ads), new Entitlements(licence)));
        player.playReleaseUrl(new URL(base + "/release.m3u8"));
        long end = System.currentTimeMillis() + 30000;
        // Plays up to three pods within 30 s. When a pod has been taken, the loop signals pod
        // start, advances the QA control 20 ms per round until one more start ad tag appears, then
        // signals pod end. Example: for the second pod, the inner loop runs until count("start
        // ad") reaches 2.
        for (int pods = 1; pods <= 3 && System.currentTimeMillis() < end; idle()) {
            if (taken.getAndSet(null) != null) {
                ads.fireOnAdPodStart(null);
                while (count("start ad") < pods && System.currentTimeMillis() < end) {
                    adControl.setCurrentPosition(adControl.getCurrentPosition() + 20);
                    idle();
                }
                ads.fireOnAdPodEnd(null);
                pods++;
            }
        }
        await("release end");
        assertEquals(Arrays.asList("prepareAds", "preloadPod 0", "preloadPod 1", "preloadPod 3"), Arrays.asList(ads.getLog()));
        assertEquals(PLAYED, played());
        // The kernel must have received the licence URL given to the Player through its
        // entitlements.
        assertEquals(licence, kernel.getLastEntitlementsUrl());
    }

    /**
     * Stores the player for the tests and for tearDown, then tags every error and each tracked
     * event in seen; start and end events are tagged ad or content according to their clip.
     */
    private Player listen(Player newPlayer) {
        player = newPlayer;
        player.addErrorListener(new Player.ErrorListener() {
            @Override
            public void onError(PlayerError error) {
                seen.add("error " + error.getException().getMessage());
            }
        });
        EventDispatcher dispatcher = player.asEventDispatcher();
        on(dispatcher, ReleaseStartEvent.class, "release start");
        on(dispatcher, ReleaseEndEvent.class, "release end");
        on(dispatcher, MediaPlayingEvent.class, "playing");
        on(dispatcher, MediaPauseEvent.class, "pause");
        on(dispatcher, MediaUnpauseEvent.class, "unpause");
        on(dispatcher, MediaSeekStartEvent.class, "seek start");
        on(dispatcher, MediaSeekCompleteEvent.class, "seek complete");
        dispatcher.addEventListener(MediaStartEvent.class, new EventDispatcher.EventListener<MediaStartEvent>() {
            @Override
            public void onEvent(MediaStartEvent event) {
                seen.add("start " + (event.getClip().isAd() ? "ad" : "content"));
            }
        });
        dispatcher.addEventListener(MediaEndEvent.class, new EventDispatcher.EventListener<MediaEndEvent>() {
            @Override
            public void onEvent(MediaEndEvent event) {
                seen.add("end " + (event.getClip().isAd() ? "ad" : "content"));
            }
        });
        return player;
    }

    private <E> void on(EventDispatcher dispatcher, Class<E> type, final String name) {
        dispatcher.addEventListener(type, new EventDispatcher.EventListener<E>() {
            @Override
            public void onEvent(E event) {
                seen.add(name);
            }
        });
    }

    /** The events of the release and its clips, in order. */
    private List<String> played() {
        List<String> played = new ArrayList<String>();
        for (String event : new ArrayList<String>(seen)) {
            // Keeps only clip and release boundaries and drops the playing, pause, seek and error
            // tags, so the result can be compared against PLAYED.
            if (event.startsWith("start") || event.startsWith("end") || event.startsWith("release")) {
                played.add(event);
            }
        }
        return played;
    }

    private void await(String event) throws InterruptedException {
        await(event, 1);
    }

    /** Waits until the event (or an error, for "error") was seen count times. */
    private void await(String event, int count) throws InterruptedException {
        // Gives up after 30 s and fails with everything seen so far, which shows where playback
        // stopped.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            if (count(event) >= count) {
                return;
            }
            idle();
        }
        throw new AssertionError("no " + event + " in " + seen);
    }

    private int count(String event) {
        int found = 0;
        for (String s : new ArrayList<String>(seen)) {
            // Matches by prefix, so await("error") counts every error tag whatever its message,
            // and "start content" also counts the restarts after seeks.
            found += s.startsWith(event) ? 1 : 0;
        }
        return found;
    }

    private void idle() throws InterruptedException {
        // Drains the tasks queued on the main looper, then sleeps 20 ms so that server and player
        // threads can make progress between polls.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
    }
}
