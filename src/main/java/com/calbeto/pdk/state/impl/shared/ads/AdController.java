/*
 * Ad playback hooks: load a playlist, query ads by index, start groups on chapter change or
 * finish, and listen for group ends.
 */
package com.calbeto.pdk.state.impl.shared.ads;

import com.calbeto.event.HasValueChangeHandlers;
import com.calbeto.pdk.smil.api.shared.data.Playlist;
import com.calbeto.pdk.state.api.event.AdGroupFinish;

public interface AdController {
    boolean hasAds(int index);

    void onPlay(Playlist playlist);

    void onChapterChange(int chIndex);

    void onFinish();

    HasValueChangeHandlers<AdGroupFinish> getAdGroupFinishHandler();
}
