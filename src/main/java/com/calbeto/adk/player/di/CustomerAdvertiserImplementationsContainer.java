/*
 * Copies the ad implementations it is given and serves them under the ad interfaces. Each getter
 * builds a new list, so callers may change what they receive without touching the stored order.
 * PlayerPresenterModule reads the customer's copy, appends the server-side implementation and
 * wraps the result in a new container.
 */
package com.calbeto.adk.player.di;

import com.calbeto.pdk.ads.api.AdvertiserImplementation;
import com.calbeto.pdk.ads.api.AdvertiserImplementationShared;
import com.calbeto.pdk.ads.api.HasAdHasTextTracks;
import com.calbeto.pdk.ads.api.HasAdMediaPlayerControl;
import com.calbeto.pdk.ads.api.HasAdMediaPlayerControls;
import com.calbeto.pdk.ads.api.HasAdTextTracks;
import com.calbeto.pdk.ads.api.HasAdvertiserImplementations;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Holds ad implementations in the order given (none when given null) and lists them for the ad
 * controller, the control proxy and the event bus.
 */
public class CustomerAdvertiserImplementationsContainer implements HasAdvertiserImplementations, HasAdMediaPlayerControls, HasAdHasTextTracks {
    /**
     * Never null; it stays empty when the constructor gets null, and every getter then returns an
     * empty list.
     */
    private final List<AdvertiserImplementation> advertiserImplementations = new ArrayList<AdvertiserImplementation>();

    public CustomerAdvertiserImplementationsContainer(Collection<AdvertiserImplementation> advertiserImplementations) {
        if (advertiserImplementations != null) {
            this.advertiserImplementations.addAll(advertiserImplementations);
        }
    }

    public List<AdvertiserImplementation> getCustomerAdvertiserImplementations() {
        // The module appends to this copy; returning the field itself would put the server-side
        // implementation into the customer's container as well.
        return new ArrayList<AdvertiserImplementation>(advertiserImplementations);
    }

    @Override
    public Collection<AdvertiserImplementationShared> getAdvertiserImplementations() {
        // AdvertiserImplementation is assignable to AdvertiserImplementationShared and to
        // HasAdMediaPlayerControl, so each copy takes every element, in order.
        return new ArrayList<AdvertiserImplementationShared>(advertiserImplementations);
    }

    @Override
    public Iterable<HasAdMediaPlayerControl> getMediaPlayerControls() {
        return new ArrayList<HasAdMediaPlayerControl>(advertiserImplementations);
    }

    /**
     * Only the implementations that have text tracks are listed.
     */
    @Override
    public Iterable<HasAdTextTracks> getTextTracks() {
        // Example: given [A, B] where only B implements HasAdTextTracks, the result is [B]; given
        // no implementations, it is an empty list.
        List<HasAdTextTracks> textTracks = new ArrayList<HasAdTextTracks>();
        for (AdvertiserImplementation advertiserImplementation : advertiserImplementations) {
            if (advertiserImplementation instanceof HasAdTextTracks) {
                textTracks.add((HasAdTextTracks) advertiserImplementation);
            }
        }
        return textTracks;
    }
}
