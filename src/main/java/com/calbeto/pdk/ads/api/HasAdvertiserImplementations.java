/*
 * Returns the platform-neutral contract, so callers of this interface see no Android view methods.
 */
package com.calbeto.pdk.ads.api;

import java.util.Collection;

/**
 * Holds the ad plug-ins of a player; the collection is empty, never null, when there are none.
 */
public interface HasAdvertiserImplementations {
    Collection<AdvertiserImplementationShared> getAdvertiserImplementations();
}
