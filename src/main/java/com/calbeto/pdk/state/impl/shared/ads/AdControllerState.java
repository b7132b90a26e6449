/*
 * Ad queue and active flag: init indexes clips, load methods fill the queue and activate,
 * getAndIncrementNextAdClip drains it, exitAdPlayback resets.
 */
package com.calbeto.pdk.state.impl.shared.ads;

import com.calbeto.pdk.smil.api.shared.data.BaseClip;
import com.calbeto.pdk.smil.api.shared.data.Clip;

import java.util.List;

public interface AdControllerState {
    boolean isActive();

    void init(List<BaseClip> baseClips);

    void exitAdPlayback();

    Clip getCurrentAdClip();

    Clip getAndIncrementNextAdClip();

    void loadAdClipsPrior(int chapterSmilIndex);

    void loadAdClipsPost();

    boolean hasAds(int smilIndex);
}
