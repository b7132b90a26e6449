/*
 * Fills a Lifecycle slot where nothing needs to happen on destroy, pause or resume.
 */
package com.calbeto.pdk.ads.qa.lifecycle;

import com.calbeto.adk.lifecycle.Lifecycle;

/**
 * Lifecycle that does nothing.
 */
public class NoOpLifecycle implements Lifecycle {

    @Override
    public void destroy() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }
}
