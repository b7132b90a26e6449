/*
 * Carries a chapter change to listeners: the constructor stores the change data and a smil index,
 * and the class exposes only getters for them.
 */
package com.calbeto.pdk.state.api.event;

/**
 * User chapter changed the content.
 */
public class PlayerChapterChange {

    private final PlayerChapterChangeData playerChapterChangeData;
    /**
     * The zero initializer is always replaced, because the only constructor assigns this field.
     */
    private int smilIndex = 0;

    public PlayerChapterChange(PlayerChapterChangeData playerChapterChangeData, int smilIndex) {
        this.playerChapterChangeData = playerChapterChangeData;
        this.smilIndex = smilIndex;
    }

    public int getSmilIndex() { return smilIndex; }

    public PlayerChapterChangeData getPlayerChapterChangeData() {
        return playerChapterChangeData;
    }
}
