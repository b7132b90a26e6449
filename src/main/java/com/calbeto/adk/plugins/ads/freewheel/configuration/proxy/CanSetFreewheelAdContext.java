/*
 * A single setter for the FreeWheel context that later settings apply to.
 */
package com.calbeto.adk.plugins.ads.freewheel.configuration.proxy;

import tv.freewheel.ad.interfaces.IAdContext;

/**
 * Takes the FreeWheel context that later settings are applied to.
 */
public interface CanSetFreewheelAdContext {
    void setFreeWheelAdContext(IAdContext fwContext);
}
