/*
 * Wires one player's object graph for Guice from four values the caller passes in: the view the
 * video goes into, and containers for the customer's kernel, ad implementations and entitlements,
 * whose contents may be null. configure() links interfaces to implementations and marks which of
 * them are singletons. The @Provides methods cover what depends on those runtime values: they
 * choose the kernel, derive views of it, expose the firing side of the customer bus and append the
 * server-side ad implementation. Guice singleton scope lasts for the injector built from this
 * module, so sharing below holds within that injector only.
 */
package com.calbeto.adk.player.di;

import android.view.ViewGroup;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.TypeLiteral;
import com.google.inject.name.Names;
import com.calbeto.adk.drm.MpxDomain;
import com.calbeto.adk.player.event.dispatcher.api.CustomerEventBusState;
import com.calbeto.adk.player.event.dispatcher.api.MediaEndEventDispatcher;
import com.calbeto.adk.player.event.dispatcher.api.MediaPlayingDispatcher;
import com.calbeto.adk.player.event.dispatcher.api.MediaStartEventDispatcher;
import com.calbeto.adk.player.event.dispatcher.api.PauseDispatcher;
import com.calbeto.adk.player.event.dispatcher.api.PauseHandler;
import com.calbeto.adk.player.event.dispatcher.api.ReleaseEventDispatcher;
import com.calbeto.adk.player.event.dispatcher.api.SeekCompletedDispatcher;
import com.calbeto.adk.player.event.dispatcher.api.SeekHandler;
import com.calbeto.adk.player.event.impl.core.CustomerEventBusStateDefaultImpl;
import com.calbeto.adk.player.event.impl.core.MediaEndEventDispatcherDefaultImpl;
import com.calbeto.adk.player.event.impl.core.MediaPlayingDispatcherDefaultImpl;
import com.calbeto.adk.player.event.impl.core.MediaStartEventDispatcherDefaultImpl;
import com.calbeto.adk.player.event.impl.core.PauseDispatcherDefaultImpl;
import com.calbeto.adk.player.event.impl.core.PauseHandlerDefaultImpl;
import com.calbeto.adk.player.event.impl.core.ReleaseEventDispatcherDefaultImpl;
import com.calbeto.adk.player.event.impl.core.SeekCompletedDispatcherDefaultImpl;
import com.calbeto.adk.player.event.impl.core.SeekHandlerDefaultImpl;
import com.calbeto.adk.player.event.impl.core.tracking.TrackingDispatcher;
import com.calbeto.adk.player.thread.api.HasPlayerThread;
import com.calbeto.adk.player.thread.impl.core.HasPlayerThreadDefaultImpl;
import com.calbeto.adk.plugins.ads.ssa.ServerSideAdvertiserImplementation;
import com.calbeto.adk.texttracks.api.HasTextTracks;
import com.calbeto.adk.texttracks.api.TextTracksClient;
import com.calbeto.adk.texttracks.impl.core.TextTracksClientDefaultImpl;
import com.calbeto.adk.token.api.EndUserToken;
import com.calbeto.adk.token.impl.core.EndUserTokenDefaultImpl;
import com.calbeto.adk.videokernel.api.CanShowVideo;
import com.calbeto.adk.videokernel.api.VideoImplementation;
import com.calbeto.adk.videokernel.impl.android.exoplayer.ExoVideoImplementation;
import com.calbeto.adk.videokernel.impl.core.VideoImplementationTimer;
import com.calbeto.adk.videokernel.impl.core.VideoKernelPlaybackMetricsDefaultImpl;
import com.calbeto.pdk.ads.api.AdvertiserImplementation;
import com.calbeto.pdk.ads.api.HasAdHasTextTracks;
import com.calbeto.pdk.ads.api.HasAdMediaPlayerControls;
import com.calbeto.pdk.ads.api.HasAdvertiserImplementations;
import com.calbeto.pdk.chapters.api.ChapterContentBuilder;
import com.calbeto.pdk.chapters.api.ContentMonitor;
import com.calbeto.pdk.chapters.impl.core.ChapterContentBuilderDefaultImpl;
import com.calbeto.pdk.chapters.impl.core.ContentMonitorDefaultImpl;
import com.calbeto.pdk.contentsequencer.api.ContentSequencer;
import com.calbeto.pdk.contentsequencer.impl.core.ContentSequencerDefaultImpl;
import com.calbeto.pdk.error.api.HasPlayerExceptionListener;
import com.calbeto.pdk.error.impl.core.HasPlayerExceptionListenerDefaultImpl;
import com.calbeto.pdk.eventbus.api.CanFireEvents;
import com.calbeto.pdk.playback.api.HasPlaybackStatusHandler;
import com.calbeto.pdk.playback.api.metrics.HasPlaybackMetrics;
import com.calbeto.pdk.player.api.MediaPlayingTimer;
import com.calbeto.pdk.player.api.shared.PlaybackManager;
import com.calbeto.pdk.player.api.shared.PlayerPresenter;
import com.calbeto.pdk.player.control.api.HasLiveMediaPlayerControl;
import com.calbeto.pdk.player.control.api.HasMediaPlayerControl;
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
import com.calbeto.pdk.smil.service.api.shared.SMILService;
import com.calbeto.pdk.smil.service.impl.shared.SMILServiceDefaultImpl;
import com.calbeto.pdk.state.api.CanShowPlayer;
import com.calbeto.pdk.state.api.HasPlaylistInfo;
import com.calbeto.pdk.state.api.MediaPlayerControlProxy;
import com.calbeto.pdk.state.api.OverlayHider;
import com.calbeto.pdk.state.api.PlaybackPlayer;
import com.calbeto.pdk.state.api.PlayerState;
import com.calbeto.pdk.state.api.ReleaseState;
import com.calbeto.pdk.state.impl.android.CanShowPlayerAndroidImpl;
import com.calbeto.pdk.state.impl.android.ChapteredMediaPlayerControl;
import com.calbeto.pdk.state.impl.android.MediaPlayerControlProxyAndroidImpl;
import com.calbeto.pdk.state.impl.android.StandbyMediaPlayerControlDefaultImpl;
import com.calbeto.pdk.state.impl.shared.PlayerStateDefaultImpl;
import com.calbeto.pdk.state.impl.shared.ReleaseStateDefaultImpl;
import com.calbeto.pdk.state.impl.shared.ads.AdController;
import com.calbeto.pdk.state.impl.shared.ads.AdPlaybackControl;
import com.calbeto.pdk.state.impl.shared.ads.impl.AdControllerImpl;
import com.calbeto.pdk.state.impl.shared.ads.impl.AsyncRunnerDefaultImpl;
import com.calbeto.pdk.util.ILoader;
import com.calbeto.pdk.util.M3U8QueuedDownloader;
import com.calbeto.pdk.warming.view.api.shared.HasOverlayButtonValueChangeHandler;
import com.calbeto.pdk.warming.view.api.shared.PlayOverlayView;
import com.calbeto.pdk.warming.view.api.shared.WarmingImageView;
import com.calbeto.pdk.warming.view.impl.android.PlayOverlayViewAndroidImpl;
import com.calbeto.pdk.warming.view.impl.android.WarmingImageViewAndroidImpl;
import com.calbeto.pdk.warming.view.impl.shared.WarmingOverlayViewDefaultImpl;
import com.calbeto.playback.api.ControlPlayback;
import com.calbeto.service.json.api.JSONService;
import com.calbeto.service.json.impl.JSONServiceDefaultImpl;
import com.calbeto.util.log.debug.Debug;

import java.util.List;

import javax.inject.Named;
import javax.inject.Singleton;

/**
 * The bindings of one player. Where several keys reach one object, each key is linked to the
 * implementation class and only that class is scoped, so all of them share the one instance.
 */
public class PlayerPresenterModule extends AbstractModule {
    /**
     * Read by configure() and the providers; the module never reassigns or replaces any of them.
     */
    private final ViewGroup playerView;
    /**
     * Its kernel may be null; provideVideoImplementation handles that case.
     */
    private final VideoImplementationContainer videoImplementationContainer;
    /**
     * The customer's list only. Injected code never receives this object, because the ad keys
     * resolve to the container built by provideAdvertiserImplementations.
     */
    private final CustomerAdvertiserImplementationsContainer customerAdvertiserImplementationsContainer;
    private final EntitlementsContainer entitlementsContainer;

    /**
     * Arguments are not checked. playerView and entitlementsContainer end up in toInstance
     * bindings, which Guice refuses for null, so both must be non-null.
     */
    public PlayerPresenterModule(ViewGroup playerView,
                                 VideoImplementationContainer videoImplementationContainer,
                                 CustomerAdvertiserImplementationsContainer customerAdvertiserImplementationsContainer,
                                 EntitlementsContainer entitlementsContainer) {
        this.playerView = playerView;
        this.videoImplementationContainer = videoImplementationContainer;
        this.customerAdvertiserImplementationsContainer = customerAdvertiserImplementationsContainer;
        this.entitlementsContainer = entitlementsContainer;
    }

    @Override
    protected void configure() {
        // Only the name-qualified key is bound, so a plain ViewGroup request gets nothing from
        // here; CanAttachVideoImplementation asks for exactly this name.
        bind(ViewGroup.class).annotatedWith(Names.named("playerView")).toInstance(playerView);
        // Binding the container rather than the Entitlements lets absent entitlements travel as a
        // null inside it.
        bind(EntitlementsContainer.class).toInstance(entitlementsContainer);

        // the player thread, errors, token, domain, text tracks
        bind(HasPlayerThread.class).to(HasPlayerThreadDefaultImpl.class);
        bind(HasPlayerThreadDefaultImpl.class).in(Singleton.class);
        bind(HasPlayerExceptionListener.class).to(HasPlayerExceptionListenerDefaultImpl.class);
        bind(HasPlayerExceptionListenerDefaultImpl.class).in(Singleton.class);
        bind(EndUserToken.class).to(EndUserTokenDefaultImpl.class);
        bind(EndUserTokenDefaultImpl.class).in(Singleton.class);
        // Scoped on its own class through its @Inject constructor, so the URL one user passes to
        // setUrl is what getDomain returns to every other user in this injector.
        bind(MpxDomain.class).in(Singleton.class);
        bind(TextTracksClient.class).to(TextTracksClientDefaultImpl.class);
        bind(TextTracksClientDefaultImpl.class).in(Singleton.class);

        // presenter, release and content playback
        bind(PlayerPresenter.class).to(PlayerPresenterDefaultImpl.class);
        bind(PlayerPresenterDefaultImpl.class).in(Singleton.class);
        bind(PlaybackManager.class).to(PlaybackManagerDefaultImpl.class);
        // ControlPlayback is a second key onto PlaybackManagerDefaultImpl, and the scoping below
        // makes that one instance for both keys.
        bind(ControlPlayback.class).to(PlaybackManagerDefaultImpl.class);
        bind(PlaybackManagerDefaultImpl.class).in(Singleton.class);
        bind(ReleaseState.class).to(ReleaseStateDefaultImpl.class);
        bind(ReleaseStateDefaultImpl.class).in(Singleton.class);
        bind(PlayerState.class).to(PlayerStateDefaultImpl.class);
        // PlayerState, PlaybackPlayer and HasPlaylistInfo all resolve to one
        // PlayerStateDefaultImpl.
        bind(PlaybackPlayer.class).to(PlayerStateDefaultImpl.class);
        bind(HasPlaylistInfo.class).to(PlayerStateDefaultImpl.class);
        bind(PlayerStateDefaultImpl.class).in(Singleton.class);
        bind(AdController.class).to(AdControllerImpl.class);
        bind(AdControllerImpl.class).in(Singleton.class);
        bind(CanShowPlayer.class).to(CanShowPlayerAndroidImpl.class);
        bind(CanShowPlayerAndroidImpl.class).in(Singleton.class);
        bind(MediaPlayingTimer.class).to(MediaPlayingTimerDefaultImpl.class);
        bind(MediaPlayingTimerDefaultImpl.class).in(Singleton.class);
        // Has no interface key; it is injected by its class, one per injector.
        bind(VideoImplementationTimer.class).in(Singleton.class);
        // The next three bindings carry no scope, so each injection point gets its own new
        // ReleaseWarmerDefaultImpl, JSONServiceDefaultImpl or AsyncRunnerDefaultImpl.
        bind(ReleaseWarmer.class).to(ReleaseWarmerDefaultImpl.class);
        bind(JSONService.class).to(JSONServiceDefaultImpl.class);
        bind(AdControllerImpl.AsyncRunner.class).to(AsyncRunnerDefaultImpl.class);

        // the release download and its parsing
        bind(SMILService.class).to(SMILServiceDefaultImpl.class);
        bind(SMILServiceDefaultImpl.class).in(Singleton.class);
        // Guice applies bindings regardless of their order inside configure(), so scoping this
        // before linking the generic key to it changes nothing.
        bind(M3U8QueuedDownloader.class).in(Singleton.class);
        // A class literal cannot carry a type argument, so the anonymous TypeLiteral subclass
        // records ILoader<String>. Only that parameterisation is bound, and it yields the one
        // M3U8QueuedDownloader.
        bind(new TypeLiteral<ILoader<String>>() {}).to(M3U8QueuedDownloader.class);
        // The parser, formatter and URL decoder are unscoped, so each injection builds a new
        // object.
        bind(IPlaylistParser.class).to(PlaylistParserDefaultImpl.class);
        bind(IFormatter.class).to(DecimalFormatterAndroid.class);
        bind(IUrlDecoder.class).to(UrlDecoderDefaultImpl.class);

        // chapters
        bind(ContentMonitor.class).to(ContentMonitorDefaultImpl.class);
        bind(ContentMonitorDefaultImpl.class).in(Singleton.class);
        bind(ContentSequencer.class).to(ContentSequencerDefaultImpl.class);
        bind(ContentSequencerDefaultImpl.class).in(Singleton.class);
        // Unscoped, so each injection gets a new builder, while the monitor and sequencer above
        // are shared.
        bind(ChapterContentBuilder.class).to(ChapterContentBuilderDefaultImpl.class);

        // warming views: the play overlay shown is the one whose taps the presenter hears
        bind(OverlayHider.class).to(WarmingOverlayViewDefaultImpl.class);
        bind(WarmingOverlayViewDefaultImpl.class).in(Singleton.class);
        bind(PlayOverlayView.class).to(PlayOverlayViewAndroidImpl.class);
        bind(HasOverlayButtonValueChangeHandler.class).to(PlayOverlayViewAndroidImpl.class);
        // Without this, PlayOverlayView and HasOverlayButtonValueChangeHandler would resolve to
        // two different objects.
        bind(PlayOverlayViewAndroidImpl.class).in(Singleton.class);
        bind(WarmingImageView.class).to(WarmingImageViewAndroidImpl.class);
        bind(WarmingImageViewAndroidImpl.class).in(Singleton.class);

        // the customer's control: one proxy over content, ads and standby
        bind(MediaPlayerControlProxy.class).to(MediaPlayerControlProxyAndroidImpl.class);
        // Ad playback, the player-state metrics and the proxy's text tracks all go through the
        // same proxy as MediaPlayerControlProxy.
        bind(AdPlaybackControl.class).to(MediaPlayerControlProxyAndroidImpl.class);
        bind(HasPlaybackMetrics.class).annotatedWith(Names.named("playerStatePlaybackMetrics")).to(MediaPlayerControlProxyAndroidImpl.class);
        bind(HasTextTracks.class).annotatedWith(Names.named("hasTextTracksMediaPlayerControlProxy")).to(MediaPlayerControlProxyAndroidImpl.class);
        // PlayerHasMediaPlayerControlProvider injects this concrete class directly, so it receives
        // this same singleton.
        bind(MediaPlayerControlProxyAndroidImpl.class).in(Singleton.class);
        bind(HasMediaPlayerControl.class).annotatedWith(Names.named("chapteredMediaPlayerControl")).to(ChapteredMediaPlayerControl.class);
        bind(ChapteredMediaPlayerControl.class).in(Singleton.class);
        // Unscoped, so every injection under the standby name builds a new
        // StandbyMediaPlayerControlDefaultImpl.
        bind(HasMediaPlayerControl.class).annotatedWith(Names.named("standbyMediaPlayerControl")).to(StandbyMediaPlayerControlDefaultImpl.class);

        // the kernel's own control, live flag and text tracks, whatever control the customer sees
        bind(HasMediaPlayerControl.class).annotatedWith(Names.named("videoKernelMediaPlayerControl")).to(VideoImplementation.class);
        bind(HasLiveMediaPlayerControl.class).annotatedWith(Names.named("videoKernelLiveMediaPlayerControl")).to(VideoImplementation.class);
        bind(HasTextTracks.class).annotatedWith(Names.named("hasTextTracksVideoImplementation")).to(VideoImplementation.class);

        // the kernel's own metrics
        bind(HasPlaybackMetrics.class).annotatedWith(Names.named("videoKernelPlaybackMetrics")).to(VideoKernelPlaybackMetricsDefaultImpl.class);
        bind(VideoKernelPlaybackMetricsDefaultImpl.class).in(Singleton.class);

        // ads
        bind(HasAdvertiserImplementations.class).to(CustomerAdvertiserImplementationsContainer.class);
        bind(HasAdMediaPlayerControls.class).to(CustomerAdvertiserImplementationsContainer.class);
        bind(HasAdHasTextTracks.class).to(CustomerAdvertiserImplementationsContainer.class);

        // customer events
        bind(CustomerEventBusContainer.class).in(Singleton.class);
        bind(CustomerEventBusState.class).to(CustomerEventBusStateDefaultImpl.class);
        bind(CustomerEventBusStateDefaultImpl.class).in(Singleton.class);
        bind(PauseHandler.class).to(PauseHandlerDefaultImpl.class);
        bind(PauseHandlerDefaultImpl.class).in(Singleton.class);
        bind(SeekHandler.class).to(SeekHandlerDefaultImpl.class);
        bind(SeekHandlerDefaultImpl.class).in(Singleton.class);
        bind(ReleaseEventDispatcher.class).to(ReleaseEventDispatcherDefaultImpl.class);
        bind(ReleaseEventDispatcherDefaultImpl.class).in(Singleton.class);
        bind(MediaStartEventDispatcher.class).to(MediaStartEventDispatcherDefaultImpl.class);
        bind(MediaStartEventDispatcherDefaultImpl.class).in(Singleton.class);
        bind(MediaEndEventDispatcher.class).to(MediaEndEventDispatcherDefaultImpl.class);
        bind(MediaEndEventDispatcherDefaultImpl.class).in(Singleton.class);
        bind(PauseDispatcher.class).to(PauseDispatcherDefaultImpl.class);
        bind(PauseDispatcherDefaultImpl.class).in(Singleton.class);
        bind(MediaPlayingDispatcher.class).to(MediaPlayingDispatcherDefaultImpl.class);
        bind(MediaPlayingDispatcherDefaultImpl.class).in(Singleton.class);
        // Injected by its own class only, with no interface key.
        bind(TrackingDispatcher.class).in(Singleton.class);
        bind(SeekCompletedDispatcher.class).to(SeekCompletedDispatcherDefaultImpl.class);
        bind(SeekCompletedDispatcherDefaultImpl.class).in(Singleton.class);
    }

    /**
     * The customer's kernel, or the ExoPlayer-based kernel when the customer gave none.
     */
    @Provides
    @Singleton
    VideoImplementation provideVideoImplementation() {
        // @Singleton makes this run at most once per injector, and this null check is the only
        // place the default kernel is chosen.
        VideoImplementation videoImplementation = videoImplementationContainer.getVideoImplementation();
        if (videoImplementation == null) {
            Debug.get().info("PlayerPresenterModule, no video implementation given, using " + ExoVideoImplementation.class.getSimpleName());
            // The default kernel also receives the player view.
            videoImplementation = new ExoVideoImplementation(playerView);
        }
        return videoImplementation;
    }

    /**
     * Unscoped, so this and the next provider run on every injection; what they return comes from
     * the one singleton kernel.
     */
    @Provides
    CanShowVideo provideCanShowVideo(VideoImplementation videoImplementation) {
        return videoImplementation.asCanShowVideo();
    }

    @Provides
    HasPlaybackStatusHandler provideHasPlaybackStatusHandler(VideoImplementation videoImplementation) {
        return videoImplementation.asPlaybackStatusHandler();
    }

    /**
     * The named key gives dispatchers the firing side of the same singleton bus the customer
     * subscribes to.
     */
    @Provides
    @Named("CanFireCustomerEvents")
    CanFireEvents provideCanFireCustomerEvents(CustomerEventBusContainer customerEventBusContainer) {
        return customerEventBusContainer.getCanFireEvents();
    }

    /**
     * The customer's ad implementations followed by the server-side one, which plays the ads
     * stitched into the stream on the kernel's own control.
     */
    @Provides
    @Singleton
    CustomerAdvertiserImplementationsContainer provideAdvertiserImplementations(
            @Named("videoKernelMediaPlayerControl") HasMediaPlayerControl videoKernelMediaPlayerControl,
            MediaPlayingTimer mediaPlayingTimer,
            HasPlaybackStatusHandler hasPlaybackStatusHandler) {
        // This is a copy, so appending to it leaves the customer's container untouched.
        List<AdvertiserImplementation> advertiserImplementations = customerAdvertiserImplementationsContainer.getCustomerAdvertiserImplementations();
        // The server-side implementation goes last and is handed the kernel's own control, not the
        // customer's proxy.
        advertiserImplementations.add(new ServerSideAdvertiserImplementation(videoKernelMediaPlayerControl, mediaPlayingTimer, hasPlaybackStatusHandler));
        // Example: if the customer gave [A, B], the container holds [A, B, server-side]; if the
        // customer gave null, it holds [server-side]. As a singleton it is built once and serves
        // all three ad keys.
        return new CustomerAdvertiserImplementationsContainer(advertiserImplementations);
    }
}
