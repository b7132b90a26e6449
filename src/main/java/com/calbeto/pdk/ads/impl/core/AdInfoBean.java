/*
 * Immutable pair of ad type and slot index. For example, the second midroll of a playlist would
 * carry type MIDROLL and slot 1, because the slot index counts from zero.
 */
package com.calbeto.pdk.ads.impl.core;

import com.calbeto.pdk.ads.api.data.AdInfo;

/**
 * One ad to play: its type and the zero-based index of its slot among the slots of that type.
 */
public class AdInfoBean implements AdInfo {

    private final AdType type;
    private final int slotIndex;

    public AdInfoBean(AdType type, int slotIndex) {
        this.type = type;
        this.slotIndex = slotIndex;
    }

    public AdType getType() {
        return type;
    }

    public int getSlotIndex() {
        return slotIndex;
    }
}
