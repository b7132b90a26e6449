/*
 * An immutable holder of the settings passed to the constructor. FWContextBuilder reads the
 * network id, profile, site section and key-values from it. The key-value map is kept as passed,
 * so later changes by the caller show through getKeyValues.
 */
package com.calbeto.adk.plugins.ads.freewheel.configuration;

import java.util.Map;

/**
 * The customer's FreeWheel settings: ad server, network, profile, site section and the key-values
 * sent with every request.
 */
public class FreeWheelConfiguration {

    private final String adsURL;
    private final int networkId;
    private final String profile;
    private final String siteSectionId;
    private final Map<String, String> keyValues;

    public FreeWheelConfiguration(String adsURL, int networkId, String profile, String siteSectionId, Map<String, String> keyValues) {
        this.adsURL = adsURL;
        this.networkId = networkId;
        this.profile = profile;
        this.siteSectionId = siteSectionId;
        this.keyValues = keyValues;
    }

    public String getAdsURL() {
        return adsURL;
    }

    public int getNetworkId() {
        return networkId;
    }

    public String getProfile() {
        return profile;
    }

    public String getSiteSectionId() {
        return siteSectionId;
    }

    public Map<String, String> getKeyValues() {
        return keyValues;
    }
}
