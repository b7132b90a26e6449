/*
 * Wraps the nullable entitlements so they can be bound as an instance;
 * CanAttachVideoImplementation skips DRM setup when they are null.
 */
package com.calbeto.adk.player.di;

import com.calbeto.adk.drm.Entitlements;

/**
 * Holds the customer's DRM entitlements, which may be null.
 */
public class EntitlementsContainer {
    private final Entitlements entitlements;

    public EntitlementsContainer(Entitlements entitlements) {
        this.entitlements = entitlements;
    }

    public Entitlements getEntitlements() {
        return entitlements;
    }
}
