/*
 * In PlayerStateDefaultImpl the info is rebuilt per playlist, and a non-negative delayed seek
 * jumps chapters.
 */
package com.calbeto.pdk.state.api;

import com.calbeto.pdk.state.api.data.PlaylistInfo;

/**
 * The facts about the playing playlist and the seek held until the ads before its chapter end.
 */
public interface HasPlaylistInfo {
    PlaylistInfo getPlaylistInfo();

    /**
     * -1 clears the held seek.
     */
    void updateDelayedSeek(long position);
}
