/*
 * Turns release URL requests into ReleaseState inputs and reports URL rewrite failures as player
 * exceptions. Set and load requests follow the same path: the given URL is stored as the original,
 * a rewritten copy with query parameters is made by the set or load rewriter, and both go to the
 * state with the matching request action. The constructor also subscribes to overlay button value
 * changes, so each change asks the release state to set the warmed release. The two rewriters are
 * created here rather than injected and live as long as the presenter.
 */
package com.calbeto.pdk.player.impl.shared;

import com.calbeto.event.PLEvent;
import com.calbeto.event.ValueChangeEvent;
import com.calbeto.event.ValueChangeHandler;
import com.calbeto.pdk.error.api.HasPlayerExceptionListener;
import com.calbeto.pdk.error.api.PlayerException;
import com.calbeto.pdk.player.api.shared.PlaybackManager;
import com.calbeto.pdk.player.api.shared.PlayerPresenter;
import com.calbeto.pdk.release.impl.shared.ApplyLoadReleaseQueryParamsToURI;
import com.calbeto.pdk.release.impl.shared.ApplySetReleaseQueryParamsToURI;
import com.calbeto.pdk.state.api.ReleaseState;
import com.calbeto.pdk.state.api.ReleaseStateData;
import com.calbeto.pdk.warming.view.api.shared.HasOverlayButtonValueChangeHandler;
import com.calbeto.pdk.warming.view.api.shared.OverlayButtonValue;

import java.net.MalformedURLException;
import java.net.URL;

import javax.inject.Inject;

/**
 * Default PlayerPresenter: turns set and load release requests into release state inputs.
 */
public class PlayerPresenterDefaultImpl implements PlayerPresenter {
    private final PlaybackManager playbackManager;
    private final ReleaseState releaseState;
    private final HasOverlayButtonValueChangeHandler hasOverlayButtonValueChangeHandler;
    private final ApplySetReleaseQueryParamsToURI applySetReleaseQueryParamsToURI = new ApplySetReleaseQueryParamsToURI();
    private final ApplyLoadReleaseQueryParamsToURI applyLoadReleaseQueryParamsToURI = new ApplyLoadReleaseQueryParamsToURI();
    private HasPlayerExceptionListener hasPlayerExceptionListener;

    @Inject
    public PlayerPresenterDefaultImpl(
    		  PlaybackManager playbackManager
    		, ReleaseState releaseState
    		, HasOverlayButtonValueChangeHandler hasOverlayButtonValueChangeHandler
            , HasPlayerExceptionListener hasPlayerExceptionListener
    		)
    {
        this.playbackManager = playbackManager;
        this.releaseState = releaseState;
        this.hasOverlayButtonValueChangeHandler = hasOverlayButtonValueChangeHandler;
        this.hasPlayerExceptionListener = hasPlayerExceptionListener;

        // Handlers are registered during construction, after the fields above are assigned, so the
        // overlay subscription is live as soon as the presenter exists.
        setHandlers();
    }

    /**
     * Passes the event on to the player exception listener.
     */
    private void fireEvent(PLEvent<?> event) {
        hasPlayerExceptionListener.fireEvent(event);
    }

    private void setHandlers() {
        hasOverlayButtonValueChangeHandler.getOverlayButtonValueChangeHandler().addValueChangeHandler(new ValueChangeHandler<OverlayButtonValue>() {

            @Override
            public void onValueChange(ValueChangeEvent<OverlayButtonValue> event) {
                // The event's value is ignored and no data is passed, so every overlay button
                // change sends the same request.
                releaseState.input(ReleaseState.Action.REQUEST_SET_WARMED_RELEASE, null);
            }
        });
    }

    @Override
    public void setReleaseUrl(URL releaseUrl) {
        ReleaseStateData data = new ReleaseStateData();
        // The unmodified URL is kept alongside the rewritten one, so the release state receives
        // both.
        data.setOriginalReleaseURI(releaseUrl);
        try {
            data.setReleaseURI(applySetReleaseQueryParamsToURI.apply(releaseUrl));
            // This input is reached only when the rewrite succeeded; a MalformedURLException skips
            // it, so no release request is made for that URL.
            releaseState.input(ReleaseState.Action.REQUEST_SET_RELEASE, data);
        } catch (MalformedURLException failure) {
            // The failure is wrapped in a PlayerException with both numeric arguments zero and
            // sent through the exception listener instead of being thrown to the caller.
            fireEvent(new ValueChangeEvent<PlayerException>(new PlayerException(failure, 0, 0)));
        }
    }

    @Override
    public void loadReleaseUrl(URL releaseUrl) {
        ReleaseStateData data = new ReleaseStateData();
        data.setOriginalReleaseURI(releaseUrl);
        try {
            data.setReleaseURI(applyLoadReleaseQueryParamsToURI.apply(releaseUrl));
            // Same flow as setReleaseUrl, but with the load rewriter and REQUEST_LOAD_RELEASE.
            releaseState.input(ReleaseState.Action.REQUEST_LOAD_RELEASE, data);
        } catch (MalformedURLException failure) {
            fireEvent(new ValueChangeEvent<PlayerException>(new PlayerException(failure, 0, 0)));
        }
    }
}
