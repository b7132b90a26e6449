/*
 * The accessor through which the player exposes its TextTracksClient.
 */
package com.calbeto.adk.texttracks.api;

/**
 * Gives access to the customer's text-track client.
 */
public interface HasTextTracksClient {
    TextTracksClient getTextTracksClient();
}
