/*
 * Holds one provider, which can be replaced by setting a new one.
 */
package com.calbeto.adk.token.api;

/**
 * Keeps the customer's end-user token provider.
 */
public interface EndUserToken {
    EndUserTokenProvider getEndUserTokenProvider();

    void setEndUserTokenProvider(EndUserTokenProvider endUserTokenProvider);
}
