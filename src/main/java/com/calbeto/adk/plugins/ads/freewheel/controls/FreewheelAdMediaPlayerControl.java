/*
 * setCurrentSlot records the slot with the wall-clock time it was set. Both values are volatile,
 * so player threads reading the duration and position see the latest slot. The position grows with
 * real time and is capped at the slot's total duration.
 */
package com.calbeto.adk.plugins.ads.freewheel.controls;

import com.calbeto.pdk.ads.api.AdMediaPlayerControl;

import java.util.List;

import tv.freewheel.ad.AdInstance;
import tv.freewheel.ad.interfaces.IAdInstance;
import tv.freewheel.ad.interfaces.ISlot;

/**
 * Ad control of the FreeWheel slot being played: its duration is the sum of the slot's ads, its
 * position the time since the slot was set. Both are -1 while no slot is set. The slot plays by
 * itself, so start, pause and seeking do nothing.
 */
public class FreewheelAdMediaPlayerControl implements AdMediaPlayerControl {

    private volatile ISlot currentSlot;
    private volatile long slotStartMillis;

    public void setCurrentSlot(ISlot slot) {
        // The time is stored before the slot, so a reader that sees the new slot never pairs it
        // with the previous start time.
        this.slotStartMillis = System.currentTimeMillis();
        this.currentSlot = slot;
    }

    @Override
    public void start() {
    }

    @Override
    public void pause() {
    }

    @Override
    public int getDuration() {
        // Read once into a local, so a slot swapped midway cannot mix two slots.
        ISlot slot = currentSlot;
        if (slot == null) {
            return -1;
        }
        int duration = 0;
        List<IAdInstance> adInstances = slot.getAdInstances();
        for (IAdInstance adInstance : adInstances) {
            // Each ad's seconds become milliseconds and are truncated per ad. For example, ads of
            // 2.5 s and 3 s give 5500.
            duration += (int) (((AdInstance) adInstance).getDuration() * 1000);
        }
        return duration;
    }

    @Override
    public int getCurrentPosition() {
        if (currentSlot == null) {
            return -1;
        }
        // Example: 5000 ms after the slot was set with a duration of 5500, this gives 5000. After
        // 7000 ms it stays at 5500.
        return (int) Math.min(System.currentTimeMillis() - slotStartMillis, getDuration());
    }

    @Override
    public void seekTo(int pos) {
    }

    @Override
    public boolean isPlaying() {
        return currentSlot != null;
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public boolean canPause() {
        return false;
    }

    @Override
    public boolean canSeekBackward() {
        return false;
    }

    @Override
    public boolean canSeekForward() {
        return false;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }
}
