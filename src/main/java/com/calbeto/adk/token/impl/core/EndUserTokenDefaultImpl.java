/*
 * A single volatile field holds the provider. A provider set on one thread is seen by later gets
 * on any thread. Setting null clears it.
 */
package com.calbeto.adk.token.impl.core;

import com.calbeto.adk.token.api.EndUserToken;
import com.calbeto.adk.token.api.EndUserTokenProvider;

import javax.inject.Inject;

/**
 * Holds the provider last set; null until one is set.
 */
public class EndUserTokenDefaultImpl implements EndUserToken {
    private volatile EndUserTokenProvider endUserTokenProvider;

    @Inject
    public EndUserTokenDefaultImpl() {
    }

    @Override
    public EndUserTokenProvider getEndUserTokenProvider() {
        return endUserTokenProvider;
    }

    @Override
    public void setEndUserTokenProvider(EndUserTokenProvider endUserTokenProvider) {
        this.endUserTokenProvider = endUserTokenProvider;
    }
}
