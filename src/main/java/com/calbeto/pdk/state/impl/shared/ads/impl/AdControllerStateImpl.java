/*
 * Holds one group's ad queue and a three-value state over an AdClipCache. The load methods replace
 * the queue with cache lookups and mark it STARTED. getAndIncrementNextAdClip pops the head and
 * marks FINISHED once the queue is empty, and exitAdPlayback clears the current clip and returns
 * to IDLE.
 */
package com.calbeto.pdk.state.impl.shared.ads.impl;

import com.calbeto.pdk.smil.api.shared.data.BaseClip;
import com.calbeto.pdk.smil.api.shared.data.Clip;
import com.calbeto.pdk.state.impl.shared.ads.AdControllerState;

import java.util.LinkedList;
import java.util.List;

public class AdControllerStateImpl implements AdControllerState {

    /**
     * Only STARTED counts as active; FINISHED lasts from the empty dequeue until exitAdPlayback.
     */
    protected enum State {
        IDLE, //at the start, and after playing all ad groups, before playback continues
        STARTED, //during the idle to idle process
        FINISHED//done playing the group
    }
    private State currentState = State.IDLE;
    private void update(State state) {
        this.currentState = state;
    }

    private AdClipCache adCache;

    //state
    private List<Clip> adClipQueue = new LinkedList<Clip>();
    private Clip currentAdClip = null;

    public AdControllerStateImpl(AdClipCache adCache) {
        this.adCache = adCache;
    }

    @Override
    public boolean isActive() {
        return currentState == State.STARTED;
    }

    @Override
    public void init(List<BaseClip> baseClips) {
        adCache.saveAdIndexToClipMap(baseClips);
    }

    @Override
    public void exitAdPlayback() {
        this.currentAdClip = null;
        update(State.IDLE);
    }

    @Override
    public Clip getCurrentAdClip() {
        return currentAdClip;
    }

    @Override
    public Clip getAndIncrementNextAdClip() {
        Clip outClip = null;
        if(adClipQueue.size() > 0){
            outClip = adClipQueue.get(0);
            adClipQueue.remove(0);
        }
        // An empty dequeue sets this to null, so getCurrentAdClip always reflects the last pop.
        this.currentAdClip = outClip;
        if(outClip == null) {
            update(State.FINISHED);
        }
        return outClip;
    }

    @Override
    public void loadAdClipsPrior(int chapterSmilIndex) {
        // Replaces the queue rather than appending, so clips left from an unfinished group are
        // dropped.
        adClipQueue = adCache.findPreChAdClips(chapterSmilIndex);
        update(State.STARTED);
    }

    @Override
    public void loadAdClipsPost() {
        adClipQueue = adCache.findPostChAdClips();
        update(State.STARTED);
    }

    @Override
    public boolean hasAds(int chapterSmilIndex) {
        // Builds a fresh list on each call and counts only the ads directly before the chapter.
        return adCache.findPreChAdClips(chapterSmilIndex).size() > 0;
    }

}
