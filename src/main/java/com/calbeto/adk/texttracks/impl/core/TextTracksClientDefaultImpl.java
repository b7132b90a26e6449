/*
 * Forwards both text-track calls to the proxy injected as hasTextTracksMediaPlayerControlProxy.
 * Its lifecycle does nothing on destroy, pause or resume, so the proxy stays as it is. The index
 * given to setTextTrackByIndex is passed through unchecked.
 */
package com.calbeto.adk.texttracks.impl.core;

import com.calbeto.adk.lifecycle.Lifecycle;
import com.calbeto.adk.texttracks.api.HasTextTracks;
import com.calbeto.adk.texttracks.api.TextTracksClient;
import com.calbeto.pdk.smil.api.shared.data.TextTrack;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Answers the customer from the text tracks of the control that currently plays (content or ad).
 */
public class TextTracksClientDefaultImpl implements TextTracksClient {
    private final HasTextTracks hasTextTracks;
    /**
     * A single instance, returned on every getLifecycle call.
     */
    private final Lifecycle lifecycle = new Lifecycle() {
        @Override
        public void destroy() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onResume() {
        }
    };

    @Inject
    public TextTracksClientDefaultImpl(@Named("hasTextTracksMediaPlayerControlProxy") HasTextTracks hasTextTracks) {
        this.hasTextTracks = hasTextTracks;
    }

    @Override
    public TextTrack[] getTextTracks() {
        return hasTextTracks.getTextTracks();
    }

    @Override
    public void setTextTrackByIndex(int index) {
        hasTextTracks.setTextTrackByIndex(index);
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }
}
