/*
 * Drives the customer event pipeline from outside and checks the customer events that come out.
 * The test builds the state machine, pause and seek handlers and six dispatchers on one player
 * thread, with every collaborator they listen to built by a reflective proxy. It then fires
 * upstream status changes in a set order. It waits at points where delivery runs on the player
 * thread, and compares the recorded event names against one expected sequence. Both tests rely on
 * getters of the same proxy returning the same handler list, so that the component and the test
 * share it.
 */
package com.calbeto.adk.player.event.impl.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calbeto.adk.lifecycle.HasLifecycle;
import com.calbeto.adk.player.di.CustomerEventBusContainer;
import com.calbeto.adk.player.event.api.EventDispatcher;
import com.calbeto.adk.player.event.api.data.MediaEndEvent;
import com.calbeto.adk.player.event.api.data.MediaPauseEvent;
import com.calbeto.adk.player.event.api.data.MediaPlayingEvent;
import com.calbeto.adk.player.event.api.data.MediaSeekCompleteEvent;
import com.calbeto.adk.player.event.api.data.MediaSeekEvent;
import com.calbeto.adk.player.event.api.data.MediaSeekStartEvent;
import com.calbeto.adk.player.event.api.data.MediaStartEvent;
import com.calbeto.adk.player.event.api.data.MediaUnpauseEvent;
import com.calbeto.adk.player.event.api.data.ReleaseEndEvent;
import com.calbeto.adk.player.event.api.data.ReleaseStartEvent;
import com.calbeto.adk.player.thread.impl.core.HasPlayerThreadDefaultImpl;
import com.calbeto.event.HasValueChangeHandlers;
import com.calbeto.event.HasValueChangeHandlersTrait;
import com.calbeto.event.ValueChangeEvent;
import com.calbeto.pdk.ads.api.HasAdvertiserImplementations;
import com.calbeto.pdk.chapters.api.ContentMonitor;
import com.calbeto.pdk.chapters.api.data.ChapterChange;
import com.calbeto.pdk.contentsequencer.api.ContentSequencer;
import com.calbeto.pdk.contentsequencer.api.data.Content;
import com.calbeto.pdk.contentsequencer.api.data.ContentChange;
import com.calbeto.pdk.contentsequencer.api.data.Sequence;
import com.calbeto.pdk.contentsequencer.api.data.Track;
import com.calbeto.pdk.playback.api.HasPlaybackStatusHandler;
import com.calbeto.pdk.playback.api.data.PlaybackSeekComplete;
import com.calbeto.pdk.playback.api.metrics.HasPlaybackMetrics;
import com.calbeto.pdk.playback.api.metrics.PlaybackMetrics;
import com.calbeto.pdk.player.api.MediaPlayingTimer;
import com.calbeto.pdk.player.api.MediaPlayingTimerStatus;
import com.calbeto.pdk.smil.api.shared.data.BaseClip;
import com.calbeto.pdk.smil.api.shared.data.Clip;
import com.calbeto.pdk.smil.api.shared.data.Playlist;
import com.calbeto.pdk.state.api.CustomerMediaControllerRequest;
import com.calbeto.pdk.state.api.MediaPlayerControlProxy;
import com.calbeto.pdk.state.api.PlayerState;
import com.calbeto.pdk.state.api.PlayerStateStatus;
import com.calbeto.pdk.state.api.ReleaseState;
import com.calbeto.pdk.state.api.ReleaseStateStatus;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays a two-chapter playlist through CustomerEventBusStateDefaultImpl and the dispatchers, and
 * checks the customer events a listener on the EventDispatcher receives.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerEventsTest {
    /**
     * Listeners run on the player thread while the test thread polls and reads this list, so every
     * access goes through the synchronized wrapper.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    /** A stand-in whose HasValueChangeHandlers getters each return their own handler list. */
    @SuppressWarnings("unchecked")
    public static <T> T fake(Class<T> type, final Object... answers) {
        // Only the interface named by type is proxied, so a class that also needs another
        // interface cannot be built here.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
            // Keyed by method name, so repeated calls to one getter return the same handler list,
            // and a handler added by a component is reached when the test fires on that getter
            // later.
            private final Map<String, Object> handlers = new HashMap<String, Object>();

            @Override
            public synchronized Object invoke(Object proxy, Method method, Object[] args) {
                // answers alternates method name and return value; the first matching name wins,
                // whatever the arguments, so getSequence with sequence always returns that object.
                for (int i = 0; i < answers.length; i += 2) {
                    if (answers[i].equals(method.getName())) return answers[i + 1];
                }
                // The list is created on the first call and reused afterwards.
                if (method.getReturnType() == HasValueChangeHandlers.class) {
                    if (!handlers.containsKey(method.getName())) handlers.put(method.getName(), new HasValueChangeHandlersTrait<Object>());
                    return handlers.get(method.getName());
                }
                // A boolean return gets FALSE because null cannot be unboxed into a primitive
                // boolean; every other unmatched method returns null.
                return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
            }
        });
    }

    /** Metrics of one player: a position that the test moves. */
    public static class Metrics implements HasPlaybackMetrics, PlaybackMetrics {
        /**
         * Volatile because the test thread writes it while components read it from the player
         * thread.
         */
        public volatile int position;
        public int getCurrentPosition() { return position; }
        /**
         * A fixed 20000 ms duration, which matches the end of the two-clip playlist built in the
         * tests.
         */
        public int getDuration() { return 20000; }
        public boolean isPlaying() { return true; }
        public boolean isLive() { return false; }
        public PlaybackMetrics getPlaybackMetrics() { return this; }
    }

    /**
     * Builds a clip with an empty base clip whose length is derived from its bounds, so
     * clip(10000, 20000) has length 10000.
     */
    public static Clip clip(int start, int end) {
        Clip clip = new Clip();
        clip.setBaseClip(new BaseClip());
        clip.setStartTime(start);
        clip.setEndTime(end);
        clip.setLength(end - start);
        return clip;
    }

    /**
     * Delivers value to every handler currently on the list, in the caller's thread.
     */
    private static <T> void fire(HasValueChangeHandlers<T> handlers, T value) {
        handlers.fireEvent(new ValueChangeEvent<T>(value));
    }

    /**
     * Adds one listener per type, each recording its type's simple name, so the list shows the
     * order in which the dispatcher delivered events of different types.
     */
    @SuppressWarnings("unchecked")
    private void listen(EventDispatcher eventDispatcher, Class<?>... types) {
        for (final Class<?> type : types) {
            eventDispatcher.addEventListener((Class<Object>) type, new EventDispatcher.EventListener<Object>() {
                @Override
                public void onEvent(Object event) {
                    events.add(type.getSimpleName());
                }
            });
        }
    }

    private void awaitLast(String name) throws InterruptedException {
        // Polls every 20 ms for up to 100 rounds, about two seconds, until the newest recorded
        // name is the one expected; earlier entries are not checked here.
        for (int i = 0; i < 100 && (events.isEmpty() || !events.get(events.size() - 1).equals(name)); i++) {
            Thread.sleep(20);
        }
        // Fails with the whole list in the message if the expected name still isn't last after the
        // wait.
        assertTrue(events + " should end with " + name, events.get(events.size() - 1).equals(name));
    }

    @Test
    public void playlistPlayedThroughGivesCustomerEventsInOrder() throws Exception {
        Playlist playlist = new Playlist();
        playlist.addClip(clip(0, 10000));
        playlist.addClip(clip(10000, 20000));
        // Each Content spans the same range as its clip, and the second is chapter index 1,
        // matching the chapter numbers later passed in PlayerStateStatus.
        Content first = new Content(0, 10000, 0, 10000, 0, null, false, null);
        Content second = new Content(10000, 20000, 10000, 20000, 1, null, false, null);
        Track track = new Track();
        track.addContent(first);
        track.addContent(second);
        Sequence sequence = new Sequence();
        sequence.addTrack(track);

        Metrics metrics = new Metrics();
        PlayerState playerState = fake(PlayerState.class);
        ReleaseState releaseState = fake(ReleaseState.class);
        MediaPlayerControlProxy proxy = fake(MediaPlayerControlProxy.class);
        MediaPlayingTimer timer = fake(MediaPlayingTimer.class);
        ContentMonitor contentMonitor = fake(ContentMonitor.class);
        HasPlaybackStatusHandler playbackStatus = fake(HasPlaybackStatusHandler.class);
        // findNewContentAtPosition answers with the second chapter whatever position it is given,
        // which is the chapter the 15000 seek below lands in.
        ContentSequencer sequencer = fake(ContentSequencer.class, "getSequence", sequence,
                "findNewContentAtPosition", new HashSet<Content>(Collections.singleton(second)));
        CustomerEventBusContainer container = new CustomerEventBusContainer();
        HasPlayerThreadDefaultImpl playerThread = new HasPlayerThreadDefaultImpl();

        // The same Metrics object serves as both metrics arguments, so moving position moves what
        // every component reads.
        CustomerEventBusStateDefaultImpl state = new CustomerEventBusStateDefaultImpl(playerState, releaseState,
                fake(HasAdvertiserImplementations.class, "getAdvertiserImplementations", Collections.emptyList()),
                metrics, metrics, playerThread);
        PauseHandlerDefaultImpl pauseHandler = new PauseHandlerDefaultImpl(proxy, state, metrics, metrics);
        SeekHandlerDefaultImpl seekHandler = new SeekHandlerDefaultImpl(playbackStatus, contentMonitor, releaseState,
                proxy, metrics, metrics, state, sequencer);
        // Collected only so each component's lifecycle can be destroyed at the end.
        List<HasLifecycle> parts = new ArrayList<HasLifecycle>();
        parts.add(state);
        parts.add(pauseHandler);
        parts.add(seekHandler);
        parts.add(new ReleaseEventDispatcherDefaultImpl(state, container.getCanFireEvents()));
        parts.add(new MediaStartEventDispatcherDefaultImpl(state, container.getCanFireEvents()));
        parts.add(new MediaEndEventDispatcherDefaultImpl(state, container.getCanFireEvents()));
        parts.add(new PauseDispatcherDefaultImpl(pauseHandler, container.getCanFireEvents()));
        parts.add(new MediaPlayingDispatcherDefaultImpl(timer, state, pauseHandler, metrics, metrics, container.getCanFireEvents()));
        parts.add(new SeekCompletedDispatcherDefaultImpl(seekHandler, container.getCanFireEvents()));
        // Registered after every dispatcher is built, so no event is missed before the first fire
        // below.
        listen(container.getEventDispatcher(), ReleaseStartEvent.class, ReleaseEndEvent.class, MediaStartEvent.class,
                MediaEndEvent.class, MediaPlayingEvent.class, MediaPauseEvent.class, MediaUnpauseEvent.class,
                MediaSeekStartEvent.class, MediaSeekCompleteEvent.class, MediaSeekEvent.class);

        // A playlist reaching PLAYING yields ReleaseStartEvent.
        fire(releaseState.getReleaseStateStatusHandler(), new ReleaseStateStatus(playlist, ReleaseStateStatus.State.PLAYING));
        fire(sequencer.getContentChangeHandler(), new ContentChange(Collections.singleton(first), 0, false, false));
        fire(contentMonitor.getSeekHandler(), new ChapterChange(first));
        fire(playerState.getPlayerStateStatusHandler(), new PlayerStateStatus(PlayerStateStatus.State.CONTENT_PLAYBACK_START, playlist, 0));
        // MediaStartEvent is awaited only after the position moves past zero to 500, so the start
        // is reported once playback is seen to advance.
        metrics.position = 500;
        awaitLast("MediaStartEvent");
        // The first timer tick after the start yields MediaPlayingEvent.
        fire(timer.getStatusChangeHandler(), new MediaPlayingTimerStatus());

        fire(proxy.getCustomerMediaControllerRequestHandler(), new CustomerMediaControllerRequest(CustomerMediaControllerRequest.Type.PAUSE));
        // This tick comes while paused, and the expected list holds no MediaPlayingEvent between
        // pause and unpause.
        fire(timer.getStatusChangeHandler(), new MediaPlayingTimerStatus());
        // START after PAUSE yields MediaUnpauseEvent.
        fire(proxy.getCustomerMediaControllerRequestHandler(), new CustomerMediaControllerRequest(CustomerMediaControllerRequest.Type.START));
        // A seek to the very end lies in no chapter, so it starts no seek.
        fire(proxy.getCustomerMediaControllerRequestHandler(), new CustomerMediaControllerRequest(new CustomerMediaControllerRequest.SeekInfo(20000)));

        // A seek into the second chapter: it lands before that chapter is reported playing.
        fire(proxy.getCustomerMediaControllerRequestHandler(), new CustomerMediaControllerRequest(new CustomerMediaControllerRequest.SeekInfo(15000)));
        // The seek request to 15000 produced MediaSeekStartEvent; this chapter change then ends
        // the first chapter and the next line starts the second chapter, before the seek
        // completes.
        fire(contentMonitor.getSeekHandler(), new ChapterChange(second));
        fire(playerState.getPlayerStateStatusHandler(), new PlayerStateStatus(PlayerStateStatus.State.CONTENT_PLAYBACK_START, playlist, 1));
        // Seek completion yields MediaSeekCompleteEvent, then MediaSeekEvent once the position at
        // 15100 is seen inside the second chapter.
        fire(playbackStatus.getOnSeekCompleteHandler(), new PlaybackSeekComplete(false));
        metrics.position = 15100;
        awaitLast("MediaSeekEvent");
        fire(timer.getStatusChangeHandler(), new MediaPlayingTimerStatus());

        // CONTENT_PLAYBACK_COMPLETE gives the second MediaEndEvent, and the release completion
        // after it gives ReleaseEndEvent.
        fire(playerState.getPlayerStateStatusHandler(), new PlayerStateStatus(PlayerStateStatus.State.CONTENT_PLAYBACK_COMPLETE, playlist, 1));
        fire(playerState.getPlayerStateStatusHandler(), new PlayerStateStatus(PlayerStateStatus.State.RELEASE_PLAYBACK_COMPLETE, playlist, 1));
        // A tick after the release ended must add no MediaPlayingEvent.
        fire(timer.getStatusChangeHandler(), new MediaPlayingTimerStatus());
        // The next release's load reports the ended release's end again; the customer gets it once.
        fire(releaseState.getReleaseStateStatusHandler(), new ReleaseStateStatus(null, ReleaseStateStatus.State.SETTING_RELEASE));

        // Compared as one string, so an extra, missing or reordered event fails with the whole
        // sequence shown.
        assertEquals("[ReleaseStartEvent, MediaStartEvent, MediaPlayingEvent, MediaPauseEvent, MediaUnpauseEvent, "
                + "MediaSeekStartEvent, MediaEndEvent, MediaStartEvent, MediaSeekCompleteEvent, MediaSeekEvent, "
                + "MediaPlayingEvent, MediaEndEvent, ReleaseEndEvent]", events.toString());

        // Components are destroyed before the container that holds the event dispatcher.
        for (HasLifecycle part : parts) {
            part.getLifecycle().destroy();
        }
        container.getLifecycle().destroy();
        // The player thread goes last so that no component is left with a stopped thread while it
        // is still live.
        playerThread.getPlayerThread().getLifecycle().destroy();
    }

    /**
     * Checks two state-machine rules on their own: a new release loaded before any clip started
     * still ends the old release, and a chapter start after a completed chapter gives a fresh
     * MediaStartEvent.
     */
    @Test
    public void aNewReleaseBeforeAnyClipEndsTheOldOneAndAChapterAfterACompletedOneStarts() throws Exception {
        Playlist playlist = new Playlist();
        playlist.addClip(clip(0, 10000));
        playlist.addClip(clip(10000, 20000));
        Metrics metrics = new Metrics();
        PlayerState playerState = fake(PlayerState.class);
        ReleaseState releaseState = fake(ReleaseState.class);
        CustomerEventBusContainer container = new CustomerEventBusContainer();
        HasPlayerThreadDefaultImpl playerThread = new HasPlayerThreadDefaultImpl();
        CustomerEventBusStateDefaultImpl state = new CustomerEventBusStateDefaultImpl(playerState, releaseState,
                fake(HasAdvertiserImplementations.class, "getAdvertiserImplementations", Collections.emptyList()),
                metrics, metrics, playerThread);
        // The dispatchers subscribe themselves on construction; no reference is kept because only
        // the state and the player thread are destroyed below.
        new ReleaseEventDispatcherDefaultImpl(state, container.getCanFireEvents());
        new MediaStartEventDispatcherDefaultImpl(state, container.getCanFireEvents());
        new MediaEndEventDispatcherDefaultImpl(state, container.getCanFireEvents());
        listen(container.getEventDispatcher(), ReleaseStartEvent.class, ReleaseEndEvent.class, MediaStartEvent.class, MediaEndEvent.class);

        fire(releaseState.getReleaseStateStatusHandler(), new ReleaseStateStatus(playlist, ReleaseStateStatus.State.PLAYING));
        // SETTING_RELEASE while a release is playing yields ReleaseEndEvent; the PLAYING that
        // follows starts a new release.
        fire(releaseState.getReleaseStateStatusHandler(), new ReleaseStateStatus(null, ReleaseStateStatus.State.SETTING_RELEASE));
        fire(releaseState.getReleaseStateStatusHandler(), new ReleaseStateStatus(playlist, ReleaseStateStatus.State.PLAYING));
        fire(playerState.getPlayerStateStatusHandler(), new PlayerStateStatus(PlayerStateStatus.State.CONTENT_PLAYBACK_START, playlist, 0));
        metrics.position = 500;
        awaitLast("MediaStartEvent");
        // Completing chapter 0 yields MediaEndEvent.
        fire(playerState.getPlayerStateStatusHandler(), new PlayerStateStatus(PlayerStateStatus.State.CONTENT_PLAYBACK_COMPLETE, playlist, 0));
        fire(playerState.getPlayerStateStatusHandler(), new PlayerStateStatus(PlayerStateStatus.State.CONTENT_PLAYBACK_START, playlist, 1));
        // The position is moved into the second clip, 10500, so the second start is seen advancing
        // inside clip 1.
        metrics.position = 10500;
        awaitLast("MediaStartEvent");

        assertEquals("[ReleaseStartEvent, ReleaseEndEvent, ReleaseStartEvent, MediaStartEvent, MediaEndEvent, MediaStartEvent]", events.toString());
        // Only the state and the player thread have lifecycles destroyed here; the dispatchers and
        // container are left to be collected.
        state.getLifecycle().destroy();
        playerThread.getPlayerThread().getLifecycle().destroy();
    }
}
