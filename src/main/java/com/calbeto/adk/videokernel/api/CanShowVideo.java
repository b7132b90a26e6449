/*
 * The two calls that make the kernel's view visible or hidden.
 */
package com.calbeto.adk.videokernel.api;

/**
 * Shows or hides the kernel's video view.
 */
public interface CanShowVideo
{
    void show();

    void hide();
}
