/*
 * Gives ad plug-ins ready-made listener channels. The two add methods register on the protected
 * channels, and subclasses report by calling fireEvent on those same channels with a
 * ValueChangeEvent that holds the state or the error. Subclasses still implement the rest of the
 * shared contract.
 */
package com.calbeto.pdk.ads.impl.core;

import com.calbeto.event.HandlerRegistration;
import com.calbeto.event.HasValueChangeHandlers;
import com.calbeto.event.HasValueChangeHandlersTrait;
import com.calbeto.event.ValueChangeHandler;
import com.calbeto.pdk.ads.api.AdErrorException;
import com.calbeto.pdk.ads.api.AdPlaybackState;
import com.calbeto.pdk.ads.api.AdvertiserImplementationShared;

/**
 * Base of the ad plug-ins: owns their pod event and error channels, which subclasses fire.
 */
public abstract class AdvertiserImplementationAbstract implements AdvertiserImplementationShared {

    /**
     * Protected so that subclasses can fire on it; each plug-in instance has its own listener
     * list.
     */
    protected final HasValueChangeHandlers<AdPlaybackState> adPlaybackStateHasValueChangeHandlers = new HasValueChangeHandlersTrait<AdPlaybackState>();
    protected final HasValueChangeHandlers<AdErrorException> adErrorExceptionHasValueChangeHandlers = new HasValueChangeHandlersTrait<AdErrorException>();

    @Override
    public HandlerRegistration addEventListener(ValueChangeHandler<AdPlaybackState> handler) {
        return adPlaybackStateHasValueChangeHandlers.addValueChangeHandler(handler);
    }

    @Override
    public HandlerRegistration addErrorListener(ValueChangeHandler<AdErrorException> handler) {
        return adErrorExceptionHasValueChangeHandlers.addValueChangeHandler(handler);
    }
}
