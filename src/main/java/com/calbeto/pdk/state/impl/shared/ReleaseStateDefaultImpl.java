/*
 * Drives the life cycle of a media release through an event-driven state machine: loading release
 * metadata to show a warming overlay, resolving a release into a playlist and handing it to
 * playback, and clearing it. Callers push Actions through input(), which map onto internal Inputs.
 * The transition table built in the constructor picks the next State, and onStateChange runs that
 * state's entry actions. Asynchronous JSON and SMIL requests report back by feeding COMPLETE,
 * CANCELED or ERROR inputs into the same machine. A request that arrives while another is in
 * flight passes through a canceling state, which parks the new URIs in the pending fields, cancels
 * the old request and resumes from its onCancelled callback.
 */
package com.calbeto.pdk.state.impl.shared;

import com.calbeto.adk.videokernel.api.CanShowVideo;
import com.calbeto.event.HasValueChangeHandlers;
import com.calbeto.event.HasValueChangeHandlersTrait;
import com.calbeto.event.ValueChangeEvent;
import com.calbeto.event.ValueChangeHandler;
import com.calbeto.pdk.ads.api.AdvertiserImplementationShared;
import com.calbeto.pdk.ads.api.HasAdvertiserImplementations;
import com.calbeto.pdk.error.api.HasPlayerExceptionListener;
import com.calbeto.pdk.error.api.PlayerException;
import com.calbeto.pdk.playback.api.HasPlaybackStatusHandler;
import com.calbeto.pdk.playback.api.data.PlaybackError;
import com.calbeto.pdk.release.api.ReleaseWarmer;
import com.calbeto.pdk.smil.service.api.shared.SMILService;
import com.calbeto.pdk.smil.service.api.shared.SMILServiceValue;
import com.calbeto.pdk.state.api.CanShowPlayer;
import com.calbeto.pdk.state.api.OverlayHider;
import com.calbeto.pdk.state.api.ReleaseState;
import com.calbeto.pdk.state.api.ReleaseStateData;
import com.calbeto.pdk.state.api.ReleaseStateStatus;
import com.calbeto.playback.api.ControlPlayback;
import com.calbeto.service.json.api.JSONService;
import com.calbeto.service.json.api.JSONServiceValue;
import com.calbeto.state.dsl.Function;
import com.calbeto.state.dsl.OnInput;
import com.calbeto.state.dsl.StateExit;
import com.calbeto.state.dsl.StateMachine;
import com.calbeto.util.log.debug.Debug;

import java.net.MalformedURLException;
import java.net.URL;

import javax.inject.Inject;

public class ReleaseStateDefaultImpl implements ReleaseState {
    private final ControlPlayback controlPlayback;
    private final OverlayHider overlayHider;
    private final ReleaseWarmer releaseWarmer;
    private final JSONService jsonService;
    private final SMILService smilService;

    //releaseStateStatusHandlerTrait.fireEvent is called in
    //these states: LOADING_RELEASE,  SETTING_RELEASE, PLAYING_RELEASE, CLEARING_RELEASE
    private final HasValueChangeHandlers<ReleaseStateStatus> releaseStateStatusHandlerTrait = new HasValueChangeHandlersTrait<ReleaseStateStatus>();

    /**
     * Handle to the SMIL request started on entering SETTING_RELEASE. The three
     * CANCELING_SETTING_RELEASE states call cancel() on it, and the table reaches those states
     * only from SETTING_RELEASE, so the handle has always been set by then.
     */
    private SMILService.CallbackRegistration setReleaseCallbackRegistration;
    /**
     * Handle to the JSON request started on entering LOADING_RELEASE. The
     * CANCELING_LOADING_RELEASE states cancel through it, and the table reaches them only from
     * LOADING_RELEASE.
     */
    private JSONService.CallbackRegistration loadReleaseCallbackRegistration;
    /**
     * URIs of a request that arrived during a load or set. They are stored on entering a CANCELING
     * state for a set or load, read back by the onCancelled callbacks to rebuild the data for the
     * resumed request, and reset to null in CLEARING_RELEASE.
     */
    private URL pendingReleaseURI;
    private URL pendingOriginalReleaseURI;
    private HasPlayerExceptionListener hasPlayerExceptionListener;
    private final CanShowPlayer canShowPlayer;

    private final CanShowVideo canShowVideo;
    private final HasAdvertiserImplementations hasAdvertiserImplementations;

    /**
     * States are grouped by phase: loading metadata with its cancel variants, the warmed overlay
     * with the menu card shown or hidden, setting a release with its cancel variants, then
     * playback with its menu card states and clearing. Each CANCELING state records which request
     * (set, load or clear) follows once the cancel lands.
     */
    private enum State {
        STARTING,

        LOADING_RELEASE,
        CANCELING_LOADING_RELEASE_FOR_SET_RELEASE,
        CANCELING_LOADING_RELEASE_FOR_LOAD_RELEASE,
        CANCELING_LOADING_RELEASE_FOR_CLEAR_RELEASE,

        SHOWING_OVERLAY,
        SHOWING_MENU_CARD_WARMED,
        HIDDEN_MENU_CARD_WARMED,

        SETTING_RELEASE,
        CANCELING_SETTING_RELEASE_FOR_SET_RELEASE,
        CANCELING_SETTING_RELEASE_FOR_LOAD_RELEASE,
        CANCELING_SETTING_RELEASE_FOR_CLEAR_RELEASE,
        SETTING_WARMED_RELEASE,

        PLAYING_RELEASE,
        SHOWING_MENU_CARD_PLAYING_RELEASE,
        HIDDEN_MENU_CARD_PLAYING_RELEASE,
        CLEARING_RELEASE
    };
    /**
     * REQUEST inputs and CLEAR_RELEASE come from callers through input(). COMPLETE, CANCELED and
     * ERROR inputs are fed by the service callbacks in onStateChange, which also feeds
     * REQUEST_SET_RELEASE and CLEAR_RELEASE itself to chain states.
     */
    private enum Input {
        REQUEST_SET_RELEASE, COMPLETE_SET_RELEASE, CANCELED_SET_RELEASE, ERROR_SET_RELEASE,
        REQUEST_LOAD_RELEASE, COMPLETE_LOAD_RELEASE, CANCELED_LOAD_RELEASE, ERROR_LOAD_RELEASE,
        REQUEST_SHOW_MENU_CARD, COMPLETE_SHOW_MENU_CARD,
        REQUEST_HIDE_MENU_CARD, COMPLETE_HIDE_MENU_CARD,
        REQUEST_SET_WARMED_RELEASE,
        CLEAR_RELEASE
    };

    /**
     * Holds the current State. An input moves it only where the current state's definition lists a
     * when() for that input.
     */
    private final StateMachine<State, Input, ReleaseStateData> stateMachine;


    /**
     * Stores the collaborators, subscribes to playback errors, then builds the transition table.
     * The error handler reaches stateMachine through input(), so it depends on the assignment
     * below having completed.
     */
    @Inject
    public ReleaseStateDefaultImpl(ControlPlayback controlPlayback, OverlayHider overlayHider, ReleaseWarmer releaseWarmer, JSONService jsonService, SMILService smilService, HasPlayerExceptionListener hasPlayerExceptionListener, CanShowPlayer canShowPlayer, CanShowVideo canShowVideo, HasAdvertiserImplementations hasAdvertiserImplementations,  HasPlaybackStatusHandler hasPlaybackStatusHandler) {
        this.controlPlayback = controlPlayback;
        this.overlayHider = overlayHider;
        this.releaseWarmer = releaseWarmer;
        this.jsonService = jsonService;
        this.smilService = smilService;
        this.hasPlayerExceptionListener = hasPlayerExceptionListener;
        this.canShowPlayer = canShowPlayer;
        this.canShowVideo = canShowVideo;
        this.hasAdvertiserImplementations = hasAdvertiserImplementations;

        hasPlaybackStatusHandler.getOnErrorHandler().addValueChangeHandler(new ValueChangeHandler<PlaybackError>() {
            @Override public void onValueChange(ValueChangeEvent<PlaybackError> event) {
                //playback error codes 4 and 8 clear the release
                if (event.getValue().getErrorCode() == 4 || event.getValue().getErrorCode() == 8) {

                    // Goes through the public input() like any caller, so it is logged and mapped
                    // to Input.CLEAR_RELEASE with empty data. From PLAYING_RELEASE this leads to
                    // CLEARING_RELEASE, which then cascades to STARTING. STARTING lists no
                    // CLEAR_RELEASE transition.
                    ReleaseStateDefaultImpl.this.input(Action.CLEAR_RELEASE, new ReleaseStateData());
                }
            }
        });

        // define(state) opens a state, each when(input).change(target) adds one transition, and
        // end() closes it. The CANCELING states list only their CANCELED input or CLEAR_RELEASE,
        // so a further request made during a cancel has no transition. For example,
        // COMPLETE_LOAD_RELEASE arriving in SETTING_RELEASE has no entry either.
        this.stateMachine = new StateMachine<State, Input, ReleaseStateData>()
            .init(State.STARTING)
            .define(State.STARTING)
                .when(Input.REQUEST_LOAD_RELEASE).change(State.LOADING_RELEASE)
                .when(Input.REQUEST_SET_RELEASE).change(State.SETTING_RELEASE)
            .end()

            .define(State.LOADING_RELEASE)
                .when(Input.REQUEST_LOAD_RELEASE).change(State.CANCELING_LOADING_RELEASE_FOR_LOAD_RELEASE)
                .when(Input.REQUEST_SET_RELEASE).change(State.CANCELING_LOADING_RELEASE_FOR_SET_RELEASE)

                .when(Input.COMPLETE_LOAD_RELEASE).change(State.SHOWING_OVERLAY)

                .when(Input.ERROR_LOAD_RELEASE).change(State.STARTING)

                .when(Input.CLEAR_RELEASE).change(State.CANCELING_LOADING_RELEASE_FOR_CLEAR_RELEASE)

            .end()
            .define(State.CANCELING_LOADING_RELEASE_FOR_LOAD_RELEASE)
                .when(Input.CANCELED_LOAD_RELEASE).change(State.LOADING_RELEASE)
            .end()
            .define(State.CANCELING_LOADING_RELEASE_FOR_SET_RELEASE)
                .when(Input.CANCELED_LOAD_RELEASE).change(State.SETTING_RELEASE)
            .end()

            .define(State.CANCELING_LOADING_RELEASE_FOR_CLEAR_RELEASE)
                .when(Input.CLEAR_RELEASE).change(State.CLEARING_RELEASE)
            .end()

            .define(State.SHOWING_OVERLAY)
                .when(Input.REQUEST_LOAD_RELEASE).change(State.LOADING_RELEASE)
                .when(Input.REQUEST_SET_RELEASE).change(State.SETTING_RELEASE)
                .when(Input.REQUEST_SET_WARMED_RELEASE).change(State.SETTING_WARMED_RELEASE)
                .when(Input.REQUEST_SHOW_MENU_CARD).change(State.SHOWING_MENU_CARD_WARMED)
                .when(Input.CLEAR_RELEASE).change(State.CLEARING_RELEASE)
            .end()

            .define(State.SHOWING_MENU_CARD_WARMED)
                .when(Input.REQUEST_HIDE_MENU_CARD).change(State.HIDDEN_MENU_CARD_WARMED)
                .when(Input.REQUEST_LOAD_RELEASE).change(State.LOADING_RELEASE)
                .when(Input.REQUEST_SET_RELEASE).change(State.SETTING_RELEASE)
                .when(Input.REQUEST_SET_WARMED_RELEASE).change(State.SETTING_WARMED_RELEASE)
                .when(Input.CLEAR_RELEASE).change(State.CLEARING_RELEASE)
            .end()
            .define(State.HIDDEN_MENU_CARD_WARMED)
                .when(Input.REQUEST_SHOW_MENU_CARD).change(State.SHOWING_MENU_CARD_WARMED)
                .when(Input.REQUEST_LOAD_RELEASE).change(State.LOADING_RELEASE)
                .when(Input.REQUEST_SET_RELEASE).change(State.SETTING_RELEASE)
                .when(Input.REQUEST_SET_WARMED_RELEASE).change(State.SETTING_WARMED_RELEASE)
                .when(Input.CLEAR_RELEASE).change(State.CLEARING_RELEASE)

            .end()

            .define(State.SETTING_RELEASE)
                .when(Input.REQUEST_LOAD_RELEASE).change(State.CANCELING_SETTING_RELEASE_FOR_LOAD_RELEASE)
                .when(Input.REQUEST_SET_RELEASE).change(State.CANCELING_SETTING_RELEASE_FOR_SET_RELEASE)

                .when(Input.COMPLETE_SET_RELEASE).change(State.PLAYING_RELEASE)

                .when(Input.ERROR_SET_RELEASE).change(State.STARTING)
                .when(Input.CLEAR_RELEASE).change(State.CANCELING_SETTING_RELEASE_FOR_CLEAR_RELEASE)
            .end()

            .define(State.SETTING_WARMED_RELEASE)
                //will wait for URI from REQUEST_SET_WARMED_RELEASE -> this internal detail is behind the Input
                .when(Input.REQUEST_SET_RELEASE).change(State.SETTING_RELEASE)
            .end()

            .define(State.CANCELING_SETTING_RELEASE_FOR_LOAD_RELEASE)
                .when(Input.CANCELED_SET_RELEASE).change(State.LOADING_RELEASE)
            .end()
            .define(State.CANCELING_SETTING_RELEASE_FOR_SET_RELEASE)
                .when(Input.CANCELED_SET_RELEASE).change(State.SETTING_RELEASE)
            .end()

            .define(State.PLAYING_RELEASE)
                .when(Input.REQUEST_SHOW_MENU_CARD).change(State.SHOWING_MENU_CARD_PLAYING_RELEASE)
                .when(Input.REQUEST_SET_RELEASE).change(State.SETTING_RELEASE)
                .when(Input.REQUEST_LOAD_RELEASE).change(State.LOADING_RELEASE)
                .when(Input.CLEAR_RELEASE).change(State.CLEARING_RELEASE)
            .end()
            .define(State.SHOWING_MENU_CARD_PLAYING_RELEASE)
                .when(Input.REQUEST_HIDE_MENU_CARD).change(State.HIDDEN_MENU_CARD_PLAYING_RELEASE)
                .when(Input.REQUEST_SET_RELEASE).change(State.SETTING_RELEASE)
                .when(Input.REQUEST_LOAD_RELEASE).change(State.LOADING_RELEASE)
                .when(Input.CLEAR_RELEASE).change(State.CLEARING_RELEASE)
            .end()
            .define(State.HIDDEN_MENU_CARD_PLAYING_RELEASE)
                .when(Input.REQUEST_SHOW_MENU_CARD).change(State.SHOWING_MENU_CARD_PLAYING_RELEASE)
                .when(Input.REQUEST_SET_RELEASE).change(State.SETTING_RELEASE)
                .when(Input.REQUEST_LOAD_RELEASE).change(State.LOADING_RELEASE)
                .when(Input.CLEAR_RELEASE).change(State.CLEARING_RELEASE)
            .end()

            .define(State.CANCELING_SETTING_RELEASE_FOR_CLEAR_RELEASE)
                .when(Input.CLEAR_RELEASE).change(State.CLEARING_RELEASE)
            .end()
            .define(State.CANCELING_LOADING_RELEASE_FOR_CLEAR_RELEASE)
                .when(Input.CLEAR_RELEASE).change(State.CLEARING_RELEASE)
            .end()

            .define(State.CLEARING_RELEASE)
                .when(Input.CLEAR_RELEASE).change(State.STARTING)
            .end()

            .call(new Function<State, ReleaseStateData>() {
                // Every transition reaches onStateChange with the old state, the new state and the
                // data passed to input(). All entry actions live there.
                @Override
                public void when(State oldState, State newState, ReleaseStateData releaseStateData) {
                    onStateChange(oldState, newState, releaseStateData);
                }
            })

            .call(new OnInput<State, ReleaseStateData>() {
                @Override
                public void when(State fromState, ReleaseStateData releaseStateData) {
                    //not used
                }
            })

            .allow(new StateExit<State, ReleaseStateData>() {
                // Permits every exit, so no transition in the table is vetoed.
                @Override
                public boolean when(State fromState, State toState, ReleaseStateData data) {
                    return true;
                }
            })

            .end();
    }

    /**
     * Maps each of the six public Actions to the Input of the same name and passes the caller's
     * data along as entry data for the next state. For example, REQUEST_LOAD_RELEASE must carry
     * both release URIs because LOADING_RELEASE reads them. Any other Action is only logged.
     */
    @Override
    public void input(Action action, ReleaseStateData releaseStateData) {
        Debug.get().log("ReleaseState got action:" + action.toString(), ReleaseStateDefaultImpl.class.getSimpleName());
        switch(action) {
            case REQUEST_SET_RELEASE:
                stateMachine.input(Input.REQUEST_SET_RELEASE, releaseStateData);
                break;
            case REQUEST_SET_WARMED_RELEASE:
                stateMachine.input(Input.REQUEST_SET_WARMED_RELEASE, releaseStateData);
                break;
            case REQUEST_LOAD_RELEASE:
                stateMachine.input(Input.REQUEST_LOAD_RELEASE, releaseStateData);
                break;
            case REQUEST_SHOW_MENU_CARD:
                stateMachine.input(Input.REQUEST_SHOW_MENU_CARD, releaseStateData);
                break;
            case REQUEST_HIDE_MENU_CARD:
                stateMachine.input(Input.REQUEST_HIDE_MENU_CARD, releaseStateData);
                break;
            case CLEAR_RELEASE:
                stateMachine.input(Input.CLEAR_RELEASE, releaseStateData);
                break;
            default:
        }
    }

    /**
     * Listeners registered here receive ReleaseStateStatus events that carry the entry data's
     * playlist and a phase.
     */
    @Override
    public HasValueChangeHandlers<ReleaseStateStatus> getReleaseStateStatusHandler() {
        return releaseStateStatusHandlerTrait;
    }


    /**
     * Called by the state machine on each state change; runs the actions of the state entered.
     */
    private void onStateChange(State oldState, State newState, ReleaseStateData releaseStateData) {
        Debug.get().log("ReleaseState got state Change from:" + oldState + " to " + newState, ReleaseStateDefaultImpl.class.getSimpleName());
        // Only entry actions run here. STARTING has no case, so ERROR inputs can return to
        // STARTING with null data without that data ever being read.
        switch(newState) {
            case LOADING_RELEASE:
                this.releaseStateStatusHandlerTrait.fireEvent(new ValueChangeEvent<ReleaseStateStatus>(new ReleaseStateStatus(releaseStateData.getPlaylist(), ReleaseStateStatus.State.LOADING_RELEASE)));
                controlPlayback.stopPlayback();

                // Requests release metadata using the converted and original URIs. The
                // registration is kept so that a later request or a clear can cancel it, and each
                // of the three callbacks feeds one input back into the machine.
                loadReleaseCallbackRegistration = jsonService.get(releaseStateData.getReleaseURI(), releaseStateData.getOriginalReleaseURI(), new JSONService.Callback() {
                    @Override
                    public void onSuccess(JSONServiceValue jsonServiceValue) {
                        // A fresh data object is built, so SHOWING_OVERLAY sees only the thumbnail
                        // and the URIs returned by the service.
                        ReleaseStateData releaseStateData = new ReleaseStateData();
                        try {
                            // A null or empty default thumbnail URL sets the thumbnail to null
                            // here instead of throwing.
                            releaseStateData.setWarmingOverlayThumbnailURI(getURIFromString(jsonServiceValue.getRelease().getDefaultThumbnailUrl()));
                        }
                        catch(MalformedURLException ignore) {
                            //Leave the thumbnail unset if the URL is malformed
                        }
                        // The converted URI is the one SETTING_RELEASE later requests, while the
                        // original URI is the one SHOWING_OVERLAY hands to the warmer.
                        releaseStateData.setReleaseURI(jsonServiceValue.getConvertedReleaseURI());
                        releaseStateData.setOriginalReleaseURI(jsonServiceValue.getOriginalReleaseURI());
                        stateMachine.input(Input.COMPLETE_LOAD_RELEASE, releaseStateData);
                    }

                    @Override
                    public void onFailure(Throwable failure) {
                        // The failure is reported to the player exception listener first.
                        // ERROR_LOAD_RELEASE then returns the machine to STARTING, and null data
                        // is acceptable because STARTING runs no entry action.
                        hasPlayerExceptionListener.fireEvent(new ValueChangeEvent<PlayerException>(new PlayerException(failure, 0, 0)));
                        stateMachine.input(Input.ERROR_LOAD_RELEASE, null);
                    }

                    @Override
                    public void onCancelled(JSONServiceValue jsonServiceValue) {
                        // Runs after a cancel from a CANCELING_LOADING_RELEASE state. The parked
                        // URIs become the data for the resumed request: a load of A interrupted by
                        // a set of B yields CANCELED_LOAD_RELEASE with B's URIs, which moves to
                        // SETTING_RELEASE for B.
                        overlayHider.hideOverlay();
                        ReleaseStateData releaseStateData = new ReleaseStateData();
                        releaseStateData.setReleaseURI(pendingReleaseURI);
                        releaseStateData.setOriginalReleaseURI(pendingOriginalReleaseURI);
                        stateMachine.input(Input.CANCELED_LOAD_RELEASE, releaseStateData);
                    }
                });
                break;

            case CANCELING_LOADING_RELEASE_FOR_SET_RELEASE:
                // The cancel callback receives no request data, so the new request's URIs are
                // parked here and picked up again in onCancelled.
                pendingReleaseURI = releaseStateData.getReleaseURI();
                pendingOriginalReleaseURI = releaseStateData.getOriginalReleaseURI();
                loadReleaseCallbackRegistration.cancel();
                break;

            case CANCELING_LOADING_RELEASE_FOR_LOAD_RELEASE:
                pendingReleaseURI = releaseStateData.getReleaseURI();//URI and Original URI
                pendingOriginalReleaseURI = releaseStateData.getOriginalReleaseURI();
                loadReleaseCallbackRegistration.cancel();
                break;

            case CANCELING_LOADING_RELEASE_FOR_CLEAR_RELEASE:
                // The clear variant does not wait for onCancelled. It cancels and immediately
                // feeds CLEAR_RELEASE, moving on to CLEARING_RELEASE, and this state lists no
                // CANCELED_LOAD_RELEASE transition.
                loadReleaseCallbackRegistration.cancel();
                stateMachine.input(Input.CLEAR_RELEASE, releaseStateData);
                break;

            case SHOWING_OVERLAY:
                // The entry data comes from the load's onSuccess, so the thumbnail may be null and
                // the original URI is the one the service returned.
                overlayHider.showWarming(releaseStateData.getWarmingOverlayThumbnailURI());
                overlayHider.showOverlay();
                // SETTING_WARMED_RELEASE later reads both URIs back from the warmer.
                releaseWarmer.warm(releaseStateData.getOriginalReleaseURI());
                // While the overlay is up, the player and video are hidden and each advertiser
                // implementation is told to finish.
                canShowPlayer.hide();
                canShowVideo.hide();
                for (AdvertiserImplementationShared advertiserImplementation : hasAdvertiserImplementations.getAdvertiserImplementations()) {
                    advertiserImplementation.finish();
                }
                break;

            case SETTING_RELEASE:
                // The entry data is the caller's, the warmer's URIs, or the pending URIs after a
                // cancel. The status event reports that data's playlist.
                this.releaseStateStatusHandlerTrait.fireEvent(new ValueChangeEvent<ReleaseStateStatus>(new ReleaseStateStatus(releaseStateData.getPlaylist(), ReleaseStateStatus.State.SETTING_RELEASE)));
                controlPlayback.stopPlayback();
                overlayHider.hideWarming();
                overlayHider.hideOverlay();

                Debug.get().log("Calling SETTING_RELEASE for " + releaseStateData.getOriginalReleaseURI());
                // The converted URI is requested unless the original URI's protocol, lowercased,
                // is file; then the original URI is used instead. For example, an original with
                // protocol FILE becomes file and is requested as is. The original URI is read
                // unconditionally, so entry data must carry one.
                URL releaseURI = releaseStateData.getReleaseURI();
                if ("file".equals(releaseStateData.getOriginalReleaseURI().getProtocol().toLowerCase())) {
                    releaseURI = releaseStateData.getOriginalReleaseURI();
                }
                // The registration is kept for the CANCELING_SETTING_RELEASE states.
                setReleaseCallbackRegistration = smilService.get(releaseURI, new SMILService.Callback() {
                    @Override
                    public void onSuccess(SMILServiceValue smilServiceValue) {
                        // The success data carries the playlist that PLAYING_RELEASE loads into
                        // playback.
                        ReleaseStateData releaseStateData = new ReleaseStateData();
                        releaseStateData.setPlaylist(smilServiceValue.getPlaylist());
                        releaseStateData.setReleaseURI(smilServiceValue.getReleaseURI());
                        stateMachine.input(Input.COMPLETE_SET_RELEASE, releaseStateData);
                    }

                    @Override
                    public void onCancelled(SMILServiceValue smilServiceValue) {
                        ReleaseStateData releaseStateData = new ReleaseStateData();
                        // Mirrors the load cancel: a set of A interrupted by a load of B resumes
                        // in LOADING_RELEASE with B's parked URIs.
                        releaseStateData.setReleaseURI(pendingReleaseURI);
                        releaseStateData.setOriginalReleaseURI(pendingOriginalReleaseURI);
                        Debug.get().log("Calling CANCELED_SET_RELEASE for " + pendingOriginalReleaseURI);
                        stateMachine.input(Input.CANCELED_SET_RELEASE, releaseStateData);
                    }

                    @Override
                    public void onFailure(final Throwable failure) {
                        // failure may be null. The error is still reported and the error input
                        // sent, only the log line is skipped.
                        if (failure != null) {
                            String failMess = getClass().getName() + " got " + failure.getClass().getSimpleName()
                                    + " with message " + failure.getMessage()
                                    + ". Setting ERROR_SET_RELEASE input.";
                            Debug.get().error(failMess);
                        }
                        // As with a load failure, the error is reported first, and
                        // ERROR_SET_RELEASE with null data then returns the machine to STARTING.
                        hasPlayerExceptionListener.fireEvent(new ValueChangeEvent<PlayerException>(new PlayerException(failure, 0, 0)));
                        stateMachine.input(Input.ERROR_SET_RELEASE, null);
                    }
                });
                break;

            case SETTING_WARMED_RELEASE:
                // Builds request data from the URIs held by the warmer, then feeds
                // REQUEST_SET_RELEASE, the only input this state lists, so the machine passes
                // straight through to SETTING_RELEASE.
                ReleaseStateData releaseStateDataWarmedRelease = new ReleaseStateData();
                releaseStateDataWarmedRelease.setReleaseURI(releaseWarmer.getReleaseURI());
                releaseStateDataWarmedRelease.setOriginalReleaseURI(releaseWarmer.getOriginalReleaseURI());
                stateMachine.input(Input.REQUEST_SET_RELEASE, releaseStateDataWarmedRelease);
                break;

            case CANCELING_SETTING_RELEASE_FOR_SET_RELEASE:
                // Uses the same parking as the load cancel, and the SMIL callback's onCancelled
                // resumes the request.
                pendingReleaseURI = releaseStateData.getReleaseURI();
                pendingOriginalReleaseURI = releaseStateData.getOriginalReleaseURI();
                setReleaseCallbackRegistration.cancel();
                break;
            case CANCELING_SETTING_RELEASE_FOR_LOAD_RELEASE:
                pendingReleaseURI = releaseStateData.getReleaseURI();//URI and Original URI
                pendingOriginalReleaseURI = releaseStateData.getOriginalReleaseURI();
                setReleaseCallbackRegistration.cancel();
                break;
            case CANCELING_SETTING_RELEASE_FOR_CLEAR_RELEASE:
                // Cancels and immediately chains CLEAR_RELEASE into CLEARING_RELEASE without
                // waiting for onCancelled.
                setReleaseCallbackRegistration.cancel();
                stateMachine.input(Input.CLEAR_RELEASE, releaseStateData);
                break;

            case PLAYING_RELEASE:
                overlayHider.cancel();
                overlayHider.hideWarming();
                this.releaseStateStatusHandlerTrait.fireEvent(new ValueChangeEvent<ReleaseStateStatus>(new ReleaseStateStatus(releaseStateData.getPlaylist(), ReleaseStateStatus.State.PLAYING)));
                // The playlist comes from the SMIL success data. The PLAYING status is fired
                // before the playlist is loaded into playback.
                controlPlayback.load(releaseStateData.getPlaylist());
                break;

            // The four menu card states only toggle the overlay: showing the card hides it, and
            // hiding the card shows it again. The table keeps the warmed and playing variants
            // apart, so hiding the card returns to the matching branch.
            case SHOWING_MENU_CARD_WARMED:
                overlayHider.hideOverlay();
                break;
            case HIDDEN_MENU_CARD_WARMED:
                overlayHider.showOverlay();
                break;
            case SHOWING_MENU_CARD_PLAYING_RELEASE:
                overlayHider.hideOverlay();
                break;
            case HIDDEN_MENU_CARD_PLAYING_RELEASE:
                overlayHider.showOverlay();
                break;

            case CLEARING_RELEASE:
                // The parked URIs are dropped so that a stale pending request cannot be resumed
                // later.
                this.pendingReleaseURI = null;
                this.pendingOriginalReleaseURI = null;
                overlayHider.hideOverlay();
                overlayHider.hideWarming();
                this.releaseStateStatusHandlerTrait.fireEvent(new ValueChangeEvent<ReleaseStateStatus>(new ReleaseStateStatus(releaseStateData.getPlaylist(), ReleaseStateStatus.State.CLEARING_RELEASE)));
                // Feeds CLEAR_RELEASE from inside this state's own entry action, and the table
                // maps that to STARTING. A clear therefore ends in STARTING, for example
                // PLAYING_RELEASE to CLEARING_RELEASE to STARTING.
                stateMachine.input(Input.CLEAR_RELEASE, releaseStateData);// cascade back to starting state
                break;
        }
    }

    /**
     * Returns null for null or empty input instead of throwing. Any other string goes to the URL
     * constructor, which throws MalformedURLException for an unparsable string or an unknown
     * protocol.
     */
    private static URL getURIFromString(String url) throws MalformedURLException {
        if (url != null && !"".equals(url)) {
            return new URL(url);
        }
        else {
            return null;
        }
    }

}
