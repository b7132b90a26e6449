package com.calbeto.adk.token.api;

/**
 * The customer's source of end-user tokens, handed to the player through {@link EndUserToken}.
 */
public interface EndUserTokenProvider {
}
