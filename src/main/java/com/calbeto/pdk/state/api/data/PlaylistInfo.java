package com.calbeto.pdk.state.api.data;

/**
 * Whether a playlist's ads are stitched into its content stream, and where its first chapter is.
 */
public class PlaylistInfo {
    private final boolean ssa;
    private final boolean firstAdSSA;
    private final boolean lastAdSSA;
    private final int firstChapterIdx;

    public PlaylistInfo(boolean ssa, boolean firstAdSSA, boolean lastAdSSA, int firstChapterIdx) {
        this.ssa = ssa;
        this.firstAdSSA = firstAdSSA;
        this.lastAdSSA = lastAdSSA;
        this.firstChapterIdx = firstChapterIdx;
    }

    public boolean isSSA() {
        return ssa;
    }
}
