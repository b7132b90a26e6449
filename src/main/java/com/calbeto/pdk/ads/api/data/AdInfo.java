package com.calbeto.pdk.ads.api.data;

/**
 * Describes one ad to play.
 */
public interface AdInfo {
}
