/*
 * Immutable holder of the licence URL; CanAttachVideoImplementation builds a
 * PlatformDrmServiceDefaultImpl from it when attaching a kernel.
 */
package com.calbeto.adk.drm;

import java.net.URL;

/**
 * What a customer gives the player for protected media: the URL the DRM licence is fetched from.
 */
public class Entitlements
{
    private final URL licenseUrl;

    public Entitlements(URL licenseUrl)
    {
        this.licenseUrl = licenseUrl;
    }

    public URL getLicenseUrl()
    {
        return licenseUrl;
    }
}
