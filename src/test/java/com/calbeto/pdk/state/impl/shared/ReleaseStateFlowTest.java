package com.calbeto.pdk.state.impl.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.calbeto.adk.player.thread.api.HasPlayerThread;
import com.calbeto.adk.player.thread.impl.core.HasPlayerThreadDefaultImpl;
import com.calbeto.adk.plugins.ads.ssa.ServerSideAdvertiserImplementation;
import com.calbeto.adk.texttracks.api.HasTextTracks;
import com.calbeto.adk.videokernel.api.CanShowVideo;
import com.calbeto.adk.videokernel.api.VideoImplementation;
import com.calbeto.adk.videokernel.impl.core.VideoImplementationTimer;
import com.calbeto.adk.videokernel.impl.debug.perfect.PerfectVideoImplementation;
import com.calbeto.event.ValueChangeEvent;
import com.calbeto.event.ValueChangeHandler;
import com.calbeto.pdk.ads.api.AdPlaybackState;
import com.calbeto.pdk.ads.api.AdvertiserImplementationShared;
import com.calbeto.pdk.ads.api.HasAdHasTextTracks;
import com.calbeto.pdk.ads.api.HasAdMediaPlayerControl;
import com.calbeto.pdk.ads.api.HasAdMediaPlayerControls;
import com.calbeto.pdk.ads.api.HasAdTextTracks;
import com.calbeto.pdk.ads.api.HasAdvertiserImplementations;
import com.calbeto.pdk.ads.impl.core.AdvertiserImplementationAbstract;
import com.calbeto.pdk.chapters.api.ChapterContentBuilder;
import com.calbeto.pdk.chapters.api.ContentMonitor;
import com.calbeto.pdk.chapters.impl.core.ChapterContentBuilderDefaultImpl;
import com.calbeto.pdk.chapters.impl.core.ContentMonitorDefaultImpl;
import com.calbeto.pdk.contentsequencer.api.ContentSequencer;
import com.calbeto.pdk.contentsequencer.impl.core.ContentSequencerDefaultImpl;
import com.calbeto.pdk.error.api.HasPlayerExceptionListener;
import com.calbeto.pdk.error.api.PlayerException;
import com.calbeto.pdk.error.impl.core.HasPlayerExceptionListenerDefaultImpl;
import com.calbeto.pdk.playback.api.HasPlaybackStatusHandler;
import com.calbeto.pdk.player.api.shared.PlaybackManager;
import com.calbeto.pdk.player.api.shared.PlayerPresenter;
import com.calbeto.pdk.player.control.api.HasLiveMediaPlayerControl;
import com.calbeto.pdk.player.control.api.HasMediaPlayerControl;
import com.calbeto.pdk.player.control.api.LiveMediaPlayerControl;
import com.calbeto.pdk.player.impl.core.MediaPlayingTimerDefaultImpl;
import com.calbeto.pdk.player.impl.shared.PlaybackManagerDefaultImpl;
import com.calbeto.pdk.player.impl.shared.PlayerPresenterDefaultImpl;
import com.calbeto.pdk.release.api.ReleaseWarmer;
import com.calbeto.pdk.release.impl.shared.ReleaseWarmerDefaultImpl;
import com.calbeto.pdk.renderer.parsers.IPlaylistParser;
import com.calbeto.pdk.renderer.parsers.m3u8.PlaylistParserDefaultImpl;
import com.calbeto.pdk.renderer.parsers.m3u8.domain.formatter.DecimalFormatterAndroid;
import com.calbeto.pdk.renderer.parsers.m3u8.domain.formatter.IFormatter;
import com.calbeto.pdk.renderer.processes.managers.decoder.IUrlDecoder;
import com.calbeto.pdk.renderer.processes.managers.decoder.UrlDecoderDefaultImpl;
import com.calbeto.pdk.smil.api.shared.data.Clip;
import com.calbeto.pdk.smil.api.shared.data.Playlist;
import com.calbeto.pdk.smil.api.shared.data.TextTrack;
import com.calbeto.pdk.smil.service.api.shared.SMILService;
import com.calbeto.pdk.smil.service.impl.shared.SMILServiceDefaultImpl;
import com.calbeto.pdk.state.api.CanShowPlayer;
import com.calbeto.pdk.state.api.HasPlaylistInfo;
import com.calbeto.pdk.state.api.MediaPlayerControlProxy;
import com.calbeto.pdk.state.api.OverlayHider;
import com.calbeto.pdk.state.api.PlaybackPlayer;
import com.calbeto.pdk.state.api.PlayerState;
import com.calbeto.pdk.state.api.PlayerStateStatus;
import com.calbeto.pdk.state.api.ReleaseState;
import com.calbeto.pdk.state.api.ReleaseStateStatus;
import com.calbeto.pdk.state.impl.android.CanShowPlayerAndroidImpl;
import com.calbeto.pdk.state.impl.android.ChapteredMediaPlayerControl;
import com.calbeto.pdk.state.impl.android.MediaPlayerControlProxyAndroidImpl;
import com.calbeto.pdk.state.impl.android.StandbyMediaPlayerControlDefaultImpl;
import com.calbeto.pdk.state.impl.shared.ads.AdController;
import com.calbeto.pdk.state.impl.shared.ads.AdPlaybackControl;
import com.calbeto.pdk.state.impl.shared.ads.impl.AdControllerImpl;
import com.calbeto.pdk.state.impl.shared.ads.impl.AsyncRunnerDefaultImpl;
import com.calbeto.pdk.util.ILoader;
import com.calbeto.pdk.util.M3U8QueuedDownloader;
import com.calbeto.pdk.warming.view.api.shared.HasOverlayButtonValueChangeHandler;
import com.calbeto.pdk.warming.view.api.shared.PlayOverlayView;
import com.calbeto.pdk.warming.view.api.shared.WarmingImageView;
import com.calbeto.pdk.warming.view.api.shared.WarmingOverlayView;
import com.calbeto.pdk.warming.view.impl.android.PlayOverlayViewAndroidImpl;
import com.calbeto.pdk.warming.view.impl.android.WarmingImageViewAndroidImpl;
import com.calbeto.pdk.warming.view.impl.shared.WarmingOverlayViewDefaultImpl;
import com.calbeto.playback.api.ControlPlayback;
import com.calbeto.service.json.api.JSONService;
import com.calbeto.service.json.impl.JSONServiceDefaultImpl;
import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.google.inject.TypeLiteral;
import com.google.inject.name.Names;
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
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.inject.Named;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Drives ReleaseStateDefaultImpl and PlayerStateDefaultImpl together, over the real SMIL and JSON
 * services, the M3U8 parser, the ad controller and the debug kernel, against releases served from
 * this machine.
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

    /** Ads stitched into the stream, short: ad 0-1 s, chapter 1-2 s, ad 2-3 s, chapter 3-4 s. */
    private static final String STITCHED_RELEASE = "#EXTM3U\n"
            + "#EXT-X-VERSION:3\n"
            + "#EXT-X-TARGETDURATION:1\n"
            + "#EXT-X-VAST-VIDEO:pre-roll\n#EXT-X-VAST-ID:pre1\n#EXTINF:1.0,\nad1.ts\n"
            + "#EXT-X-DISCONTINUITY\n"
            + "#EXTINF:1.0,\nch1.ts\n"
            + "#EXT-X-DISCONTINUITY\n"
            + "#EXT-X-VAST-VIDEO:mid-roll\n#EXT-X-VAST-ID:mid1\n#EXTINF:1.0,\nad2.ts\n"
            + "#EXT-X-DISCONTINUITY\n"
            + "#EXTINF:1.0,\nch2.ts\n"
            + "#EXT-X-ENDLIST\n";

    /** One chapter and no ads. */
    private static final String SHORT_RELEASE = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n"
            + "#EXTINF:2.0,\nonly.ts\n#EXT-X-ENDLIST\n";

    private HttpServer server;
    private String base;
    private byte[] thumbnail;
    private Injector injector;
    private FrameLayout playerView;
    private PerfectVideoImplementation kernel;
    private TestAdvertiser advertiser;
    /** The ad implementation the ad controller and the proxy see: the test one, or the server-side one. */
    private AdvertiserImplementationShared adImplementation;
    private HasAdMediaPlayerControl adControl;

    @Rule
    public TestName testName = new TestName();
    private HasPlayerThread hasPlayerThread;

    private final List<ReleaseStateStatus> releaseStatuses = Collections.synchronizedList(new ArrayList<ReleaseStateStatus>());
    private final List<PlayerStateStatus> playerStatuses = Collections.synchronizedList(new ArrayList<PlayerStateStatus>());
    private final List<PlayerException> errors = Collections.synchronizedList(new ArrayList<PlayerException>());

    @Before
    public void setUp() throws Exception {
        thumbnail = png();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
        base = "http://localhost:" + server.getAddress().getPort();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        playerView = new FrameLayout(activity);
        activity.setContentView(playerView);
        kernel = new PerfectVideoImplementation(playerView, 10, 10);
        advertiser = new TestAdvertiser();
        adImplementation = advertiser;
        adControl = advertiser;
        if (testName.getMethodName().contains("ServerSide")) {
            HasMediaPlayerControl kernelControl = new HasMediaPlayerControl() {
                @Override
                public MediaController.MediaPlayerControl asMediaPlayerControl() {
                    return kernel.asMediaPlayerControl();
                }
            };
            ServerSideAdvertiserImplementation serverSide = new ServerSideAdvertiserImplementation(kernelControl,
                    new MediaPlayingTimerDefaultImpl(kernelControl), kernel.asPlaybackStatusHandler());
            adImplementation = serverSide;
            adControl = serverSide;
        }

        injector = Guice.createInjector(new TestModule());
        hasPlayerThread = injector.getInstance(HasPlayerThread.class);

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
        injector.getInstance(VideoImplementationTimer.class).getLifecycle().destroy();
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
        if (path.startsWith("/slow")) {
            try {
                Thread.sleep(1500);
            } catch (InterruptedException ignore) {
            }
            body = SHORT_RELEASE.getBytes("UTF-8");
        } else if (path.startsWith("/thumb")) {
            body = thumbnail;
            // The host JVM would hand an image type to its own image decoder instead of a stream.
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        } else if (path.startsWith("/missing")) {
            code = 404;
            body = "not here".getBytes("UTF-8");
        } else if (query != null && query.contains("formats=json")) {
            body = ("{\"defaultThumbnailUrl\":\"" + base + "/thumb.png\",\"mediaPID\":\"pid1\"}").getBytes("UTF-8");
        } else if (path.startsWith("/stitched")) {
            body = STITCHED_RELEASE.getBytes("UTF-8");
        } else if (path.startsWith("/short")) {
            body = SHORT_RELEASE.getBytes("UTF-8");
        } else if (path.startsWith("/release")) {
            body = RELEASE.getBytes("UTF-8");
        } else {
            code = 404;
            body = new byte[0];
        }
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    @Test
    public void anHttpReleaseReachesPlayingAndItsFirstChapterStartsAfterThePreRolls() throws Exception {
        setReleaseUrl(new URL(base + "/release.m3u8"));

        ReleaseStateStatus playing = awaitPlaying(1);
        Playlist playlist = playing.getPlaylist();
        assertEquals(5, playlist.getClips().size());
        assertTrue(playlist.getClips().get(0).getURL().startsWith(base + "/release.m3u8"));

        PlayerStateStatus start = awaitContentStart(2);
        assertSame(playlist, start.getPlaylist());
        // Both pre-roll ads went through the ad controller before the chapter started.
        assertEquals(2, advertiser.started.size());
        assertEquals(0, advertiser.started.get(0).intValue());
        assertEquals(1, advertiser.started.get(1).intValue());
        // The chapter's media is in the kernel at the chapter's position, and content has control.
        int position = onPlayerThread(new Callable<Integer>() {
            @Override
            public Integer call() {
                return kernel.asMediaPlayerControl().getCurrentPosition();
            }
        });
        assertTrue("kernel position " + position, position >= 4000 && position < 8000);
        assertEquals(MediaPlayerControlProxy.PlayerType.CONTENT, injector.getInstance(MediaPlayerControlProxyAndroidImpl.class).getPlayerType());
        assertTrue(errors.isEmpty());
    }

    @Test
    public void aFileReleaseReachesPlaying() throws Exception {
        File file = File.createTempFile("release", ".m3u8");
        file.deleteOnExit();
        FileOutputStream out = new FileOutputStream(file);
        out.write(RELEASE.getBytes("UTF-8"));
        out.close();

        setReleaseUrl(file.toURI().toURL());

        ReleaseStateStatus playing = awaitPlaying(1);
        assertEquals(5, playing.getPlaylist().getClips().size());
        assertEquals(file.toURI().toURL().toString(), playing.getPlaylist().getClips().get(0).getURL());
        awaitContentStart(2);
    }

    @Test
    public void aSecondRequestWhileTheFirstDownloadsCancelsItAndPlaysTheSecond() throws Exception {
        setReleaseUrl(new URL(base + "/slow.m3u8"));
        setReleaseUrl(new URL(base + "/release.m3u8"));

        ReleaseStateStatus playing = awaitPlaying(1);
        assertTrue(playing.getPlaylist().getClips().get(0).getURL().startsWith(base + "/release.m3u8"));
        // The slow download finishes later; its result is dropped.
        Thread.sleep(2000);
        idle();
        assertEquals(1, countPlaying());
    }

    @Test
    public void aFailedDownloadGoesBackToStartingAndReportsTheFailure() throws Exception {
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
        assertEquals(ReleaseStateStatus.State.LOADING_RELEASE, releaseStatuses.get(0).getState());
        assertEquals(0, countPlaying());

        overlay.performClick();

        ReleaseStateStatus playing = awaitPlaying(1);
        assertEquals(5, playing.getPlaylist().getClips().size());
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
        final MediaController.MediaPlayerControl control = injector.getInstance(ChapteredMediaPlayerControl.class).asMediaPlayerControl();

        assertEquals(8000, control.getDuration());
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
        awaitContentStart(4);
        assertTrue(advertiser.started.contains(3));
        int kernelPosition = onPlayerThread(new Callable<Integer>() {
            @Override
            public Integer call() {
                return kernel.asMediaPlayerControl().getCurrentPosition();
            }
        });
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
    public void aChapterEndCompletesItAndTheReleaseCompletesAfterTheLastAds() throws Exception {
        setReleaseUrl(new URL(base + "/short.m3u8"));
        awaitContentStart(0);
        await(new Condition() {
            @Override
            public boolean holds() {
                synchronized (playerStatuses) {
                    return playerStatuses.size() >= 3;
                }
            }
        });
        assertEquals(PlayerStateStatus.State.CONTENT_PLAYBACK_START, playerStatuses.get(0).getState());
        assertEquals(PlayerStateStatus.State.CONTENT_PLAYBACK_COMPLETE, playerStatuses.get(1).getState());
        assertEquals(0, playerStatuses.get(1).getClipIndex());
        assertEquals(PlayerStateStatus.State.RELEASE_PLAYBACK_COMPLETE, playerStatuses.get(2).getState());
        assertTrue(advertiser.started.isEmpty());
    }

    @Test
    public void aServerSideReleasePlaysItsStitchedAdsAndChaptersToTheEnd() throws Exception {
        setReleaseUrl(new URL(base + "/stitched.m3u8"));
        await(new Condition() {
            @Override
            public boolean holds() {
                synchronized (playerStatuses) {
                    return playerStatuses.size() >= 5;
                }
            }
        });
        assertStatus(0, PlayerStateStatus.State.CONTENT_PLAYBACK_START, 1);
        assertStatus(1, PlayerStateStatus.State.CONTENT_PLAYBACK_COMPLETE, 1);
        assertStatus(2, PlayerStateStatus.State.CONTENT_PLAYBACK_START, 3);
        assertStatus(3, PlayerStateStatus.State.CONTENT_PLAYBACK_COMPLETE, 3);
        assertEquals(PlayerStateStatus.State.RELEASE_PLAYBACK_COMPLETE, playerStatuses.get(4).getState());
        assertTrue(errors.isEmpty());
    }

    // ---- helpers

    private void assertStatus(int index, PlayerStateStatus.State state, int clipIndex) {
        assertEquals(state, playerStatuses.get(index).getState());
        assertEquals(clipIndex, playerStatuses.get(index).getClipIndex());
    }

    private void setReleaseUrl(final URL url) {
        final PlayerPresenter presenter = injector.getInstance(PlayerPresenter.class);
        hasPlayerThread.getPlayerThread().asExecutorService().submit(new Runnable() {
            @Override
            public void run() {
                presenter.setReleaseUrl(url);
            }
        });
    }

    private <T> T onPlayerThread(Callable<T> callable) throws Exception {
        return hasPlayerThread.getPlayerThread().asExecutorService().submit(callable).get();
    }

    private int countPlaying() {
        int count = 0;
        synchronized (releaseStatuses) {
            for (ReleaseStateStatus status : releaseStatuses) {
                if (status.getState() == ReleaseStateStatus.State.PLAYING) {
                    count++;
                }
            }
        }
        return count;
    }

    private ReleaseStateStatus awaitPlaying(final int count) {
        await(new Condition() {
            @Override
            public boolean holds() {
                return countPlaying() >= count;
            }
        });
        synchronized (releaseStatuses) {
            for (ReleaseStateStatus status : releaseStatuses) {
                if (status.getState() == ReleaseStateStatus.State.PLAYING) {
                    assertNotNull(status.getPlaylist());
                    return status;
                }
            }
        }
        throw new AssertionError();
    }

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

    private void await(Condition condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out; release " + releaseStatuses.size() + " player " + playerStatuses.size() + " errors " + errors);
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

    private static byte[] png() throws IOException {
        BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * Takes every ad; starting it reports the pod's start and end at once.
     */
    private static class TestAdvertiser extends AdvertiserImplementationAbstract implements HasAdMediaPlayerControl {
        final List<Integer> started = Collections.synchronizedList(new ArrayList<Integer>());
        private Clip current;

        @Override
        public boolean preloadPod(Clip clip) {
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
        public MediaController.MediaPlayerControl asMediaPlayerControl() {
            return new StandbyMediaPlayerControlDefaultImpl() {
                @Override
                public void start() {
                    started.add(current.getClipIndex());
                    adPlaybackStateHasValueChangeHandlers.fireEvent(new ValueChangeEvent<AdPlaybackState>(new AdPlaybackState(current, new Playlist(), AdPlaybackState.State.ON_AD_POD_START)));
                    adPlaybackStateHasValueChangeHandlers.fireEvent(new ValueChangeEvent<AdPlaybackState>(new AdPlaybackState(current, new Playlist(), AdPlaybackState.State.ON_AD_POD_END)));
                }
            };
        }
    }

    private class TestModule extends AbstractModule {
        @Override
        protected void configure() {
            bind(ViewGroup.class).annotatedWith(Names.named("playerView")).toInstance(playerView);
            bind(VideoImplementation.class).toInstance(kernel);
            bind(CanShowVideo.class).toInstance(kernel.asCanShowVideo());
            bind(HasPlaybackStatusHandler.class).toInstance(kernel.asPlaybackStatusHandler());

            bind(HasPlayerThread.class).to(HasPlayerThreadDefaultImpl.class);
            bind(HasPlayerThreadDefaultImpl.class).in(Singleton.class);
            bind(HasPlayerExceptionListener.class).to(HasPlayerExceptionListenerDefaultImpl.class);
            bind(HasPlayerExceptionListenerDefaultImpl.class).in(Singleton.class);

            bind(PlayerPresenter.class).to(PlayerPresenterDefaultImpl.class);
            bind(PlayerPresenterDefaultImpl.class).in(Singleton.class);
            bind(PlaybackManager.class).to(PlaybackManagerDefaultImpl.class);
            bind(ControlPlayback.class).to(PlaybackManagerDefaultImpl.class);
            bind(PlaybackManagerDefaultImpl.class).in(Singleton.class);
            bind(ReleaseState.class).to(ReleaseStateDefaultImpl.class);
            bind(ReleaseStateDefaultImpl.class).in(Singleton.class);
            bind(PlayerState.class).to(PlayerStateDefaultImpl.class);
            bind(PlaybackPlayer.class).to(PlayerStateDefaultImpl.class);
            bind(HasPlaylistInfo.class).to(PlayerStateDefaultImpl.class);
            bind(PlayerStateDefaultImpl.class).in(Singleton.class);
            bind(AdController.class).to(AdControllerImpl.class);
            bind(AdControllerImpl.class).in(Singleton.class);
            bind(AdControllerImpl.AsyncRunner.class).to(AsyncRunnerDefaultImpl.class);
            bind(CanShowPlayer.class).to(CanShowPlayerAndroidImpl.class);

            bind(ReleaseWarmer.class).to(ReleaseWarmerDefaultImpl.class);
            bind(JSONService.class).to(JSONServiceDefaultImpl.class);
            bind(SMILService.class).to(SMILServiceDefaultImpl.class);
            bind(SMILServiceDefaultImpl.class).in(Singleton.class);
            bind(M3U8QueuedDownloader.class).in(Singleton.class);
            bind(new TypeLiteral<ILoader<String>>() {}).to(M3U8QueuedDownloader.class);
            bind(IPlaylistParser.class).to(PlaylistParserDefaultImpl.class);
            bind(IUrlDecoder.class).to(UrlDecoderDefaultImpl.class);
            bind(IFormatter.class).to(DecimalFormatterAndroid.class);

            bind(ContentMonitor.class).to(ContentMonitorDefaultImpl.class);
            bind(ContentMonitorDefaultImpl.class).in(Singleton.class);
            bind(ContentSequencer.class).to(ContentSequencerDefaultImpl.class);
            bind(ContentSequencerDefaultImpl.class).in(Singleton.class);
            bind(ChapterContentBuilder.class).to(ChapterContentBuilderDefaultImpl.class);

            bind(OverlayHider.class).to(WarmingOverlayViewDefaultImpl.class);
            bind(WarmingOverlayView.class).to(WarmingOverlayViewDefaultImpl.class);
            bind(WarmingOverlayViewDefaultImpl.class).in(Singleton.class);
            bind(PlayOverlayView.class).to(PlayOverlayViewAndroidImpl.class);
            bind(HasOverlayButtonValueChangeHandler.class).to(PlayOverlayViewAndroidImpl.class);
            bind(PlayOverlayViewAndroidImpl.class).in(Singleton.class);
            bind(WarmingImageView.class).to(WarmingImageViewAndroidImpl.class);
            bind(WarmingImageViewAndroidImpl.class).in(Singleton.class);

            bind(MediaPlayerControlProxy.class).to(MediaPlayerControlProxyAndroidImpl.class);
            bind(AdPlaybackControl.class).to(MediaPlayerControlProxyAndroidImpl.class);
            bind(MediaPlayerControlProxyAndroidImpl.class).in(Singleton.class);
            bind(HasMediaPlayerControl.class).annotatedWith(Names.named("chapteredMediaPlayerControl")).to(ChapteredMediaPlayerControl.class);
            bind(ChapteredMediaPlayerControl.class).in(Singleton.class);
            bind(HasMediaPlayerControl.class).annotatedWith(Names.named("standbyMediaPlayerControl")).to(StandbyMediaPlayerControlDefaultImpl.class);
        }

        @Provides
        @Named("videoKernelMediaPlayerControl")
        HasMediaPlayerControl videoKernelMediaPlayerControl() {
            return new HasMediaPlayerControl() {
                @Override
                public MediaController.MediaPlayerControl asMediaPlayerControl() {
                    return kernel.asMediaPlayerControl();
                }
            };
        }

        @Provides
        @Named("videoKernelLiveMediaPlayerControl")
        HasLiveMediaPlayerControl videoKernelLiveMediaPlayerControl() {
            return new HasLiveMediaPlayerControl() {
                @Override
                public LiveMediaPlayerControl asLiveMediaPlayerControl() {
                    return kernel.asLiveMediaPlayerControl();
                }
            };
        }

        @Provides
        @Named("hasTextTracksVideoImplementation")
        HasTextTracks hasTextTracksVideoImplementation() {
            return new HasTextTracks() {
                @Override
                public TextTrack[] getTextTracks() {
                    return kernel.getTextTracks();
                }

                @Override
                public void setTextTrackByIndex(int index) {
                    kernel.setTextTrackByIndex(index);
                }
            };
        }

        @Provides
        HasAdvertiserImplementations hasAdvertiserImplementations() {
            return new HasAdvertiserImplementations() {
                @Override
                public Collection<AdvertiserImplementationShared> getAdvertiserImplementations() {
                    return Collections.<AdvertiserImplementationShared>singletonList(adImplementation);
                }
            };
        }

        @Provides
        HasAdMediaPlayerControls hasAdMediaPlayerControls() {
            return new HasAdMediaPlayerControls() {
                @Override
                public Iterable<HasAdMediaPlayerControl> getMediaPlayerControls() {
                    return Collections.<HasAdMediaPlayerControl>singletonList(adControl);
                }
            };
        }

        @Provides
        HasAdHasTextTracks hasAdHasTextTracks() {
            return new HasAdHasTextTracks() {
                @Override
                public Iterable<HasAdTextTracks> getTextTracks() {
                    return Collections.<HasAdTextTracks>emptyList();
                }
            };
        }
    }
}
