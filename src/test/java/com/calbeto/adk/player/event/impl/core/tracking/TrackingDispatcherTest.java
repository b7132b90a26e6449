/*
 * Checks that TrackingDispatcher calls each tracking URL of a clip exactly once, when its trigger
 * is passed. A loopback HTTP server records each request path. The test fires state, pause, seek
 * and timer events through proxied collaborators while moving the playback position, then waits
 * for the recorded paths. Delivery is asynchronous, so every check polls the list until it matches
 * or about two seconds pass. The same clip is played twice to show that triggers reset between
 * plays and that a seek blocks percentage triggers.
 */
package com.calbeto.adk.player.event.impl.core.tracking;

import static com.calbeto.adk.player.event.impl.core.CustomerEventsTest.clip;
import static com.calbeto.adk.player.event.impl.core.CustomerEventsTest.fake;
import static org.junit.Assert.assertEquals;

import com.calbeto.adk.player.event.dispatcher.api.CustomerEventBusState;
import com.calbeto.adk.player.event.dispatcher.api.PauseHandler;
import com.calbeto.adk.player.event.dispatcher.api.SeekHandler;
import com.calbeto.adk.player.event.dispatcher.api.data.CustomerEventBusStateChange;
import com.calbeto.adk.player.event.dispatcher.api.data.PauseStateChange;
import com.calbeto.adk.player.event.dispatcher.api.data.SeekStateChange;
import com.calbeto.adk.player.event.impl.core.CustomerEventsTest.Metrics;
import com.calbeto.event.ValueChangeEvent;
import com.calbeto.pdk.player.api.MediaPlayingTimer;
import com.calbeto.pdk.player.api.MediaPlayingTimerStatus;
import com.calbeto.pdk.smil.api.shared.data.Clip;
import com.calbeto.pdk.smil.api.shared.data.Playlist;
import com.calbeto.pdk.smil.api.shared.data.TrackingUrl;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays a clip whose tracking URLs point at a server on this machine, and checks that each URL is
 * called once, when its trigger passes.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingDispatcherTest {
    /**
     * Written on the server's handler threads and read by the test thread, so a copy-on-write list
     * is used.
     */
    private final List<String> calls = new CopyOnWriteArrayList<String>();

    /**
     * Sets the public fields directly; the trigger type and value are passed through unchanged.
     */
    private static TrackingUrl trackingUrl(int type, Number value, String url) {
        TrackingUrl trackingUrl = new TrackingUrl();
        trackingUrl.triggerType = type;
        trackingUrl.triggerValue = value;
        trackingUrl.URL = url;
        return trackingUrl;
    }

    /**
     * Compares the whole path list as a string every 20 ms, for up to 100 rounds, then asserts it;
     * extra or reordered calls fail.
     */
    private void awaitCalls(String expected) throws InterruptedException {
        for (int i = 0; i < 100 && !calls.toString().equals(expected); i++) {
            Thread.sleep(20);
        }
        assertEquals(expected, calls.toString());
    }

    @Test
    public void eachTrackingUrlIsCalledOnceWhenItsTriggerPasses() throws Exception {
        // Port 0 lets the system choose a free port, which is read back to build the URLs.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                calls.add(exchange.getRequestURI().getPath());
                // Status 204 with length -1 sends no body, and closing the exchange ends the
                // request.
                exchange.sendResponseHeaders(204, -1);
                exchange.close();
            }
        });
        server.start();
        // The URLs use localhost while the server binds the loopback address.
        String base = "http://localhost:" + server.getAddress().getPort();

        Playlist playlist = new Playlist();
        Clip clip = clip(10000, 20000);
        List<TrackingUrl> trackingUrls = new ArrayList<TrackingUrl>();
        // The clip spans 10000 to 20000, so position 15000 is half of its 10000 ms length and
        // 19000 would be 90 percent.
        trackingUrls.add(trackingUrl(2, 5, base + "/start"));
        trackingUrls.add(trackingUrl(0, 50.0, base + "/half"));
        trackingUrls.add(trackingUrl(2, 1, base + "/pause"));
        trackingUrls.add(trackingUrl(2, 11, base + "/complete"));
        trackingUrls.add(trackingUrl(0, 90.0, base + "/q90"));
        clip.getBaseClip().setTrackingURLs(trackingUrls);
        playlist.addClip(clip);

        Metrics metrics = new Metrics();
        CustomerEventBusState state = fake(CustomerEventBusState.class);
        PauseHandler pauseHandler = fake(PauseHandler.class);
        SeekHandler seekHandler = fake(SeekHandler.class);
        MediaPlayingTimer timer = fake(MediaPlayingTimer.class);
        // The dispatcher subscribes on construction to the handler lists that these proxies
        // return, so the fires below reach it.
        TrackingDispatcher trackingDispatcher = new TrackingDispatcher(state, pauseHandler, seekHandler, timer, metrics, metrics);
        // One tick, pause and playing event object each are reused for every fire.
        ValueChangeEvent<MediaPlayingTimerStatus> tick = new ValueChangeEvent<MediaPlayingTimerStatus>(new MediaPlayingTimerStatus());
        ValueChangeEvent<PauseStateChange> pause = new ValueChangeEvent<PauseStateChange>(new PauseStateChange(PauseStateChange.State.PAUSE, playlist, clip, null));
        ValueChangeEvent<CustomerEventBusStateChange> playing = new ValueChangeEvent<CustomerEventBusStateChange>(
                new CustomerEventBusStateChange(CustomerEventBusStateChange.State.PLAYING_CLIP, playlist, clip));
        ValueChangeEvent<CustomerEventBusStateChange> ending = new ValueChangeEvent<CustomerEventBusStateChange>(
                new CustomerEventBusStateChange(CustomerEventBusStateChange.State.ENDING_CLIP, playlist, clip));

        // A release is loaded first, with no clip.
        state.getStateChangeHandlers().fireEvent(new ValueChangeEvent<CustomerEventBusStateChange>(
                new CustomerEventBusStateChange(CustomerEventBusStateChange.State.LOADING_RELEASE, playlist, null)));
        // The playing clip starts at 10100, just inside its 10000 start, and yields /start.
        metrics.position = 10100;
        state.getStateChangeHandlers().fireEvent(playing);
        // At 14000 the clip is 4000 ms into its 10000 ms, 40 percent, so the tick must not yet
        // call /half.
        metrics.position = 14000;
        timer.getStatusChangeHandler().fireEvent(tick);
        // The calls go out in order on one thread, so a half call made too early would come first.
        pauseHandler.getStateChangeHandlers().fireEvent(pause);
        awaitCalls("[/start, /pause]");

        metrics.position = 15000;
        // At 15000 the clip is at 50 percent, which reaches the half trigger.
        timer.getStatusChangeHandler().fireEvent(tick);
        metrics.position = 16000;
        // At 16000, 60 percent, the 90 percent trigger is still not reached.
        timer.getStatusChangeHandler().fireEvent(tick);
        // A second pause in the same play adds no second /pause call.
        pauseHandler.getStateChangeHandlers().fireEvent(pause);
        // The clip ran to its end after the last tick, so its last percentage is due then.
        metrics.position = 20100;
        state.getStateChangeHandlers().fireEvent(ending);
        awaitCalls("[/start, /pause, /half, /q90, /complete]");

        // Played again and left by a seek, it has passed no percentage trigger.
        calls.clear();
        // calls was cleared before this, and playing the clip again calls /start anew.
        metrics.position = 10100;
        state.getStateChangeHandlers().fireEvent(playing);
        // A seek starts while the clip plays; after it, even an ending past 100 percent calls
        // neither /half nor /q90.
        seekHandler.getStateChangeHandlers().fireEvent(new ValueChangeEvent<SeekStateChange>(new SeekStateChange(SeekStateChange.State.START_SEEK, null, clip)));
        // 30000 lies past the clip's end of 20000.
        metrics.position = 30000;
        state.getStateChangeHandlers().fireEvent(ending);
        awaitCalls("[/start, /complete]");
        // A further wait after the match, so a late extra call would still show in the list.
        Thread.sleep(100);
        assertEquals("[/start, /complete]", calls.toString());

        // The dispatcher is destroyed before the server stops.
        trackingDispatcher.getLifecycle().destroy();
        server.stop(0);
    }
}
