/*
 * Each input pairs an action with a ReleaseStateData holder; progress arrives as
 * ReleaseStateStatus events through the returned handler, which listeners register on.
 */
package com.calbeto.pdk.state.api;

import com.calbeto.event.HasValueChangeHandlers;

/**
 * The release state machine: takes set, load and clear requests and reports its progress.
 */
public interface ReleaseState {

    enum Action {
        REQUEST_SET_RELEASE,
        REQUEST_SET_WARMED_RELEASE,
        REQUEST_LOAD_RELEASE,
        REQUEST_SHOW_MENU_CARD,
        REQUEST_HIDE_MENU_CARD,
        CLEAR_RELEASE
    }

    void input(Action action, ReleaseStateData releaseStateData);

    HasValueChangeHandlers<ReleaseStateStatus> getReleaseStateStatusHandler();
}
