/*
 * Immutable; PlayerStateDefaultImpl replaces its instance per playlist and, when isSSA is true,
 * loads the first chapter's stream before the opening ads.
 */
package com.calbeto.pdk.state.api.data;

/**
 * Whether a playlist's ads are stitched into its content stream. Only that is read; the other
 * facts PlaylistInfoBuilder passes are not kept.
 */
public class PlaylistInfo {
    private final boolean ssa;

    public PlaylistInfo(boolean ssa, boolean firstAdSSA, boolean lastAdSSA, int firstChapterIdx) {
        this.ssa = ssa;
    }

    public boolean isSSA() {
        return ssa;
    }
}
