/*
 * Wraps a Guice-built playback stack behind one object that an Activity places inside a view
 * group. The constructor adds an inner FrameLayout for ad views, builds an injector from the
 * supplied kernel, advertisers and entitlements, pulls out the presenter, controls, error listener
 * and event dispatcher, and collects each component's Lifecycle in a fixed order. Release URLs are
 * handed to the presenter as tasks on the player thread, and the domain holder is given the same
 * URL. Pause, resume and destroy fan out over the collected lifecycles on that thread and then
 * reach the thread's own lifecycle, while failures reach callers as PlayerException events through
 * error listeners.
 */
package com.calbeto.adk;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.calbeto.adk.drm.Entitlements;
import com.calbeto.adk.drm.MpxDomain;
import com.calbeto.adk.lifecycle.HasLifecycle;
import com.calbeto.adk.lifecycle.Lifecycle;
import com.calbeto.adk.player.di.CanAttachVideoImplementation;
import com.calbeto.adk.player.di.CustomerAdvertiserImplementationsContainer;
import com.calbeto.adk.player.di.CustomerEventBusContainer;
import com.calbeto.adk.player.di.EntitlementsContainer;
import com.calbeto.adk.player.di.PlayerHasLiveMediaPlayerControlProvider;
import com.calbeto.adk.player.di.PlayerHasMediaPlayerControlProvider;
import com.calbeto.adk.player.di.PlayerPresenterModule;
import com.calbeto.adk.player.di.VideoImplementationContainer;
import com.calbeto.adk.player.event.api.EventDispatcher;
import com.calbeto.adk.player.event.api.HasEventDispatcher;
import com.calbeto.adk.player.event.dispatcher.api.CustomerEventBusState;
import com.calbeto.adk.player.event.dispatcher.api.MediaEndEventDispatcher;
import com.calbeto.adk.player.event.dispatcher.api.MediaPlayingDispatcher;
import com.calbeto.adk.player.event.dispatcher.api.MediaStartEventDispatcher;
import com.calbeto.adk.player.event.dispatcher.api.PauseDispatcher;
import com.calbeto.adk.player.event.dispatcher.api.PauseHandler;
import com.calbeto.adk.player.event.dispatcher.api.ReleaseEventDispatcher;
import com.calbeto.adk.player.event.dispatcher.api.SeekCompletedDispatcher;
import com.calbeto.adk.player.event.dispatcher.api.SeekHandler;
import com.calbeto.adk.player.event.impl.core.tracking.TrackingDispatcher;
import com.calbeto.adk.player.thread.api.HasPlayerThread;
import com.calbeto.adk.texttracks.api.HasTextTracksClient;
import com.calbeto.adk.texttracks.api.TextTracksClient;
import com.calbeto.adk.token.api.EndUserToken;
import com.calbeto.adk.token.api.EndUserTokenProvider;
import com.calbeto.adk.videokernel.api.VideoImplementation;
import com.calbeto.adk.videokernel.impl.core.VideoImplementationTimer;
import com.calbeto.event.HandlerRegistration;
import com.calbeto.event.ValueChangeEvent;
import com.calbeto.event.ValueChangeHandler;
import com.calbeto.pdk.ads.api.AdErrorException;
import com.calbeto.pdk.ads.api.AdvertiserImplementation;
import com.calbeto.pdk.error.api.HasPlayerExceptionListener;
import com.calbeto.pdk.error.api.PlayerException;
import com.calbeto.pdk.player.api.MediaPlayingTimer;
import com.calbeto.pdk.player.api.shared.PlayerPresenter;
import com.calbeto.pdk.player.control.api.HasLiveMediaPlayerControl;
import com.calbeto.pdk.player.control.api.HasMediaPlayerControl;
import com.calbeto.pdk.player.control.api.LiveMediaPlayerControl;
import com.calbeto.pdk.smil.service.api.shared.SMILService;
import com.calbeto.pdk.state.api.PlaybackPlayer;
import com.calbeto.pdk.util.M3U8QueuedDownloader;
import com.calbeto.util.log.debug.Debug;

import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * {@link Player} provides a simple interface for customers to playback of media from a URL. To playback video, the
 * {@link Player} must be added into the layout of an Activity.
 * <p/>
 * Example:
 * <pre>
 *     public class ThisActivity extends Activity {
 *         Player player;
 *         protected void onCreate(Bundle b) {
 *             // perform any other create operations ...
 *             super.onCreate(b);
 *
 *             // add player to layout
 *             FrameLayout layout = (FrameLayout) findViewById(R.id.LayoutThatContainsVideoPlayer);
 *             player = new Player(layout);
 *
 *             // play release by URL
 *             URL url = new URL("http://example.com/video.mp4");
 *             player.playReleaseUrl(url);
 *         }
 *     }
 * </pre>
 * Supports sending player events via EventDispatcher.
 * <p/>
 */
@SuppressWarnings({"SameParameterValue", "unused"})
public class Player implements HasMediaPlayerControl, HasLiveMediaPlayerControl, HasLifecycle, HasEventDispatcher, HasTextTracksClient, EndUserToken {
    private final PlayerPresenter playerPresenter;
    private final HasMediaPlayerControl mediaPlayerControl;
    private final HasLiveMediaPlayerControl liveMediaPlayerControl;
    private final HasPlayerExceptionListener hasPlayerExceptionListener;
    private final Lifecycle lifecycle;
    private final EventDispatcher eventDispatcher;
    // Component lifecycles in registration order. After construction the list is only touched
    // inside tasks run on the player thread: destroy drains it from the front, onPause walks it
    // front to back and onResume walks it back to front.
    private final List<Lifecycle> lifecycles = new ArrayList<Lifecycle>();
    // Supplies the executor on which presenter calls and lifecycle fan-outs run. Each method that
    // submits work first checks that this executor is neither shut down nor terminated.
    private final HasPlayerThread hasPlayerThread;
    private final TextTracksClient textTracks;
    private final EndUserToken endUserToken;
    // Receives every URL passed to playReleaseUrl or loadReleaseUrl, and getMpxDomain reads its
    // domain back.
    private final MpxDomain domain;

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    @Override
    public EventDispatcher asEventDispatcher() {
        return eventDispatcher;
    }

    @Override
    public TextTracksClient getTextTracksClient() {
        return textTracks;
    }


    // Each short constructor forwards to the four-argument one and passes null for whatever was
    // left out, so the containers built there receive those nulls.
    public Player(ViewGroup playerView) {
        this(playerView, null, null, null);
    }

    public Player(ViewGroup playerView, Collection<AdvertiserImplementation> advertiserImplementations) {
        this(playerView, null, advertiserImplementations, null);
    }

    public Player(ViewGroup playerView, VideoImplementation videoKernel) {
        this(playerView, videoKernel, null, null);
    }

    public Player(ViewGroup playerView, VideoImplementation videoKernel, Collection<AdvertiserImplementation> advertiserImplementations) {
        this(playerView, videoKernel, advertiserImplementations, null);
    }

    public Player(ViewGroup playerView, Entitlements entitlements) {
        this(playerView, null, null, entitlements);
    }

    public Player(ViewGroup playerView, Collection<AdvertiserImplementation> advertiserImplementations, Entitlements entitlements) {
        this(playerView, null, advertiserImplementations, entitlements);
    }

    public Player(ViewGroup playerView, VideoImplementation videoKernel, Entitlements entitlements) {
        this(playerView, videoKernel, null, entitlements);
    }

    // playerView must be non-null, since its context builds the inner frame.
    // advertiserImplementations may be null, in which case no ad parent view, ad error forwarding
    // or ad lifecycles are set up.
    public Player(ViewGroup playerView, VideoImplementation videoKernel, Collection<AdvertiserImplementation> advertiserImplementations, Entitlements entitlements) {
        // add a container view inside the player view; advertiser implementations use it as their parent view
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        FrameLayout frameLayout = new FrameLayout(playerView.getContext());
        playerView.addView(frameLayout, lp);

        // create Guice Injector and use it to initialize player dependencies
        Injector injector = Guice.createInjector(
                new PlayerPresenterModule(
                        playerView,
                        new VideoImplementationContainer(videoKernel),
                        new CustomerAdvertiserImplementationsContainer(advertiserImplementations),
                        new EntitlementsContainer(entitlements)
                )
        );

        // initialize class members
        playerPresenter = injector.getInstance(PlayerPresenter.class);

        // The providers are asked for their control objects once here. asMediaPlayerControl and
        // asLiveMediaPlayerControl later delegate to these cached results.
        mediaPlayerControl = injector.getInstance(PlayerHasMediaPlayerControlProvider.class).get();
        liveMediaPlayerControl = injector.getInstance(PlayerHasLiveMediaPlayerControlProvider.class).get();
        hasPlayerExceptionListener = injector.getInstance(HasPlayerExceptionListener.class);
        CustomerEventBusContainer customerEventBusContainer = injector.getInstance(CustomerEventBusContainer.class);
        // The customer-facing dispatcher comes from this container, whose own lifecycle is
        // registered later, after the timers and the video implementation.
        eventDispatcher = customerEventBusContainer.getEventDispatcher();

        if (advertiserImplementations != null) {
            for (AdvertiserImplementation advertiserImplementation : advertiserImplementations) {
                advertiserImplementation.setParentView(frameLayout);
                advertiserImplementation.addErrorListener(new ValueChangeHandler<AdErrorException>() {
                    @Override
                    public void onValueChange(ValueChangeEvent<AdErrorException> adErrorExceptionValueChangeEvent) {
                        // Ad errors are rewrapped as a PlayerException carrying the ad exception,
                        // so handlers added through addErrorListener see them like any other
                        // player error. A null event is dropped.
                        if (hasPlayerExceptionListener != null && adErrorExceptionValueChangeEvent != null)
                            hasPlayerExceptionListener.fireEvent(
                                    new ValueChangeEvent<PlayerException>(
                                            new PlayerException("AdvertiserImplementation exception", adErrorExceptionValueChangeEvent.getValue(), 0, 0)));
                    }
                });
                // Advertiser lifecycles go in first, so destroy and onPause reach them before any
                // dispatcher, and onResume reaches them last.
                lifecycles.add(advertiserImplementation.getLifecycle());
            }
        }

        // Handler and dispatcher lifecycles follow in this order. A component's position in the
        // list decides when it is paused, resumed and destroyed relative to the others.
        lifecycles.add(injector.getInstance(CustomerEventBusState.class).getLifecycle());
        lifecycles.add(injector.getInstance(PauseHandler.class).getLifecycle());
        lifecycles.add(injector.getInstance(SeekHandler.class).getLifecycle());
        lifecycles.add(injector.getInstance(ReleaseEventDispatcher.class).getLifecycle());
        lifecycles.add(injector.getInstance(MediaStartEventDispatcher.class).getLifecycle());
        lifecycles.add(injector.getInstance(MediaEndEventDispatcher.class).getLifecycle());
        lifecycles.add(injector.getInstance(PauseDispatcher.class).getLifecycle());
        lifecycles.add(injector.getInstance(MediaPlayingDispatcher.class).getLifecycle());
        lifecycles.add(injector.getInstance(TrackingDispatcher.class).getLifecycle());
        lifecycles.add(injector.getInstance(SeekCompletedDispatcher.class).getLifecycle());

        textTracks = injector.getInstance(TextTracksClient.class);
        endUserToken = injector.getInstance(EndUserToken.class);
        domain = injector.getInstance(MpxDomain.class);

        // Text tracks, the timers, the playback state, the video implementation, the event bus
        // container, the SMIL service and the M3U8 downloader make up the tail of the list, so
        // they are destroyed and paused after the dispatchers and resumed before them.
        lifecycles.add(textTracks.getLifecycle());
        lifecycles.add(injector.getInstance(VideoImplementationTimer.class).getLifecycle());
        lifecycles.add(injector.getInstance(PlaybackPlayer.class).getLifecycle());
        lifecycles.add(injector.getInstance(MediaPlayingTimer.class).getLifecycle());
        lifecycles.add(injector.getInstance(VideoImplementation.class).getLifecycle());
        lifecycles.add(customerEventBusContainer.getLifecycle());
        lifecycles.add(injector.getInstance(SMILService.class).getLifecycle());
		lifecycles.add(injector.getInstance(M3U8QueuedDownloader.class).getLifecycle());
        this.hasPlayerThread = injector.getInstance(HasPlayerThread.class);
        // Created only after every component lifecycle is in the list; getLifecycle returns this
        // object.
        lifecycle = new LifecycleDefaultImpl();
        // Attaching the video implementation is the last step, so it happens once all ad listeners
        // and lifecycles are registered.
        injector.getInstance(CanAttachVideoImplementation.class).attach();
    }

    // Any exception from the conversion or from the URL overload is reported as a conversion
    // failure, and nothing is thrown to the caller. That covers the NullPointerException for a
    // null URI and the IllegalArgumentException for a relative one.
    @Deprecated
    public void playReleaseUrl(final URI releaseUrl) {
        try {
            playReleaseUrl(releaseUrl.toURL());
        } catch (Exception e) {
            hasPlayerExceptionListener.fireEvent(new ValueChangeEvent<PlayerException>(
                    new PlayerException("failed to play release because URI cannot be converted to URL", 0, 0)));
        }
    }

    // Returns without waiting, because the presenter call runs later on the player thread and the
    // returned Future is never read. An exception thrown by setReleaseUrl therefore stays in that
    // Future and reaches no listener. If the executor is shut down or terminated, an error event
    // naming the URL is fired instead.
    public void playReleaseUrl(final URL releaseUrl) {
        if (!hasPlayerThread.getPlayerThread().asExecutorService().isShutdown() && !hasPlayerThread.getPlayerThread().asExecutorService().isTerminated()) {
            hasPlayerThread.getPlayerThread().asExecutorService().submit(new Callable<Object>() {

                @Override
                public Object call() throws Exception {
                    playerPresenter.setReleaseUrl(releaseUrl);
                    return null;

                }
            });
        } else {
            hasPlayerExceptionListener.fireEvent(new ValueChangeEvent<PlayerException>(
                    new PlayerException("failed to play release " + releaseUrl.toString() + " because player thread is shut down", 0, 0)));

        }
        // Runs after either branch, so the domain holder takes the URL even when playback could
        // not be queued.
        domain.setUrl(releaseUrl);
    }

    @Deprecated
    public void loadReleaseUrl(URI releaseUrl) {
        try {
            loadReleaseUrl(releaseUrl.toURL());
        } catch (Exception e) {
            hasPlayerExceptionListener.fireEvent(new ValueChangeEvent<PlayerException>(
                    new PlayerException("failed to load release because URI cannot be converted to URL", 0, 0)));
        }
    }

    // Same flow as playReleaseUrl, except that the queued task calls the presenter's
    // loadReleaseUrl instead of setReleaseUrl.
    public void loadReleaseUrl(final URL releaseUrl) {
        if (!hasPlayerThread.getPlayerThread().asExecutorService().isShutdown() && !hasPlayerThread.getPlayerThread().asExecutorService().isTerminated()) {
            hasPlayerThread.getPlayerThread().asExecutorService().submit(new Callable<Object>() {

                @Override
                public Object call() throws Exception {
                    playerPresenter.loadReleaseUrl(releaseUrl);
                    return null;

                }
            });
        } else {
            hasPlayerExceptionListener.fireEvent(new ValueChangeEvent<PlayerException>(
                    new PlayerException("failed to load release " + releaseUrl.toString() + " because player thread is shut down", 0, 0)));

        }

        domain.setUrl(releaseUrl);

    }

    // Getting and setting the token provider pass straight through to the injected EndUserToken,
    // so the value is held there and not in this class.
    @Override
    public EndUserTokenProvider getEndUserTokenProvider() {
        return endUserToken.getEndUserTokenProvider();
    }

    @Override
    public void setEndUserTokenProvider(EndUserTokenProvider token) {
        endUserToken.setEndUserTokenProvider(token);
    }

    // Reads the domain from the holder that the last playReleaseUrl or loadReleaseUrl call
    // updated.
    public String getMpxDomain() {
        return domain.getDomain();
    }

    @Override
    public MediaController.MediaPlayerControl asMediaPlayerControl() {
        return this.mediaPlayerControl.asMediaPlayerControl();
    }

    @Override
    public LiveMediaPlayerControl asLiveMediaPlayerControl() {
        return this.liveMediaPlayerControl.asLiveMediaPlayerControl();
    }

    // Each PlayerException event is wrapped in a PlayerError that names this player and is passed
    // to l, whether it comes from the player's own failures or from an advertiser. The outer this
    // is captured in player because inside the anonymous handler this refers to the handler.
    // Calling remove on the result detaches only the handler made by this call.
    public ListenerRegistration addErrorListener(final ErrorListener l) {
        final Player player = this;
        final HandlerRegistration handlerRegistration = this.hasPlayerExceptionListener.addValueChangeHandler(new ValueChangeHandler<PlayerException>() {
            @Override
            public void onValueChange(ValueChangeEvent<PlayerException> playerExceptionValueChangeEvent) {
                l.onError(new PlayerError(playerExceptionValueChangeEvent.getValue(), player));
            }
        });
        return new ListenerRegistration() {

            @Override
            public void remove() {
                handlerRegistration.removeHandler();
            }
        };
    }

    // Nested alias of the event package's ListenerRegistration, so callers can name the type as
    // Player.ListenerRegistration.
    public interface ListenerRegistration extends com.calbeto.adk.player.event.api.ListenerRegistration {
    }

    public interface ErrorListener {
        void onError(PlayerError error);
    }

    // All three methods follow one pattern. If the player thread's executor is neither shut down
    // nor terminated, the method runs the fan-out over lifecycles there, blocks with get() until
    // it finishes, then forwards the same call to the player thread's own lifecycle. Otherwise it
    // only fires an error event.
    private class LifecycleDefaultImpl implements Lifecycle {
        @Override
        public void destroy() {
            if (!hasPlayerThread.getPlayerThread().asExecutorService().isShutdown() && !hasPlayerThread.getPlayerThread().asExecutorService().isTerminated()) {
                try {
                    hasPlayerThread.getPlayerThread().asExecutorService().submit(new Callable<Object>() {

                        @Override
                        public Object call() throws Exception {
                            // Each entry is removed from the front before its destroy runs, so it
                            // leaves the list once it has been tried. If one throws, the loop
                            // stops, the entries after it stay in the list, and the wrapped
                            // ExecutionException lands in the catch below.
                            while(!lifecycles.isEmpty()) {
                                final Lifecycle lifecycle = lifecycles.remove(0);
                                Debug.get().info("Destroying " + lifecycle.getClass().getName());
                                lifecycle.destroy();
                            }
                            return null;
                        }
                    }).get();
                } catch (Exception e) {
                    hasPlayerExceptionListener.fireEvent(new ValueChangeEvent<PlayerException>(
                            new PlayerException("failed to shutdown Player because player thread is unavailable." , e, 0, 0)));
                }
                // Reached after the catch as well, so the player thread's lifecycle is destroyed
                // last whether or not the fan-out succeeded.
                hasPlayerThread.getPlayerThread().getLifecycle().destroy();
            } else {
                hasPlayerExceptionListener.fireEvent(new ValueChangeEvent<PlayerException>(
                        new PlayerException("failed to shutdown Player because player thread is unavailable.", 0, 0)));

            }
        }

        @Override
        public void onPause() {
            if (!hasPlayerThread.getPlayerThread().asExecutorService().isShutdown() && !hasPlayerThread.getPlayerThread().asExecutorService().isTerminated()) {
                try {
                    hasPlayerThread.getPlayerThread().asExecutorService().submit(new Callable<Object>() {

                        @Override
                        public Object call() throws Exception {
                            // Front to back, in registration order: advertisers first, the M3U8
                            // downloader last. An exception from one entry stops the loop, leaves
                            // later entries unpaused and is reported through the catch below.
                            for (Lifecycle lifecycle : lifecycles) {
                                lifecycle.onPause();
                            }
                            return null;
                        }
                    }).get();
                } catch (Exception e) {
                    hasPlayerExceptionListener.fireEvent(new ValueChangeEvent<PlayerException>(
                            new PlayerException("failed to pause Player because player thread is unavailable.", e, 0, 0)));
                }
                // The player thread's lifecycle is paused only after the components, and also
                // after a failed fan-out.
                hasPlayerThread.getPlayerThread().getLifecycle().onPause();
            } else {
                hasPlayerExceptionListener.fireEvent(new ValueChangeEvent<PlayerException>(
                        new PlayerException("failed to pause Player because player thread is unavailable.", 0, 0)));

            }
        }

        @Override
        public void onResume() {
            if (!hasPlayerThread.getPlayerThread().asExecutorService().isShutdown() && !hasPlayerThread.getPlayerThread().asExecutorService().isTerminated()) {
                try {
                    hasPlayerThread.getPlayerThread().asExecutorService().submit(new Callable<Object>() {

                        @Override
                        public Object call() throws Exception {
                            // Back to front, the reverse of onPause: the M3U8 downloader resumes
                            // first and the advertisers resume last. With three entries, i runs 2,
                            // 1, 0, and with an empty list the loop body never runs.
                            for (int i=lifecycles.size()-1; i>=0; i--) {
                                lifecycles.get(i).onResume();
                            }
                            return null;
                        }
                    }).get();
                } catch (Exception e) {
                    hasPlayerExceptionListener.fireEvent(new ValueChangeEvent<PlayerException>(
                            new PlayerException("failed to resume Player because player thread is unavailable.", e, 0, 0)));
                }
                // The player thread's lifecycle is resumed after the components, the same position
                // it has in onPause.
                hasPlayerThread.getPlayerThread().getLifecycle().onResume();
            } else {
                hasPlayerExceptionListener.fireEvent(new ValueChangeEvent<PlayerException>(
                        new PlayerException("failed to resume Player because player thread is unavailable.", 0, 0)));

            }
        }
    }
}
