/*
 * Creates a new LineClipGroup on each get call, handing it the chapter clip currently stored here
 * and the injected provider of ad clip builders. The stored clip is read at call time, so
 * setSharedChapterClip must run before get; until then, groups receive null.
 */
package com.calbeto.pdk.renderer.parsers.m3u8.injection;

import com.calbeto.pdk.renderer.parsers.m3u8.LineClipGroup;
import com.calbeto.pdk.renderer.parsers.m3u8.domain.AdClipBuilder;
import com.calbeto.pdk.smil.api.shared.data.BaseClip;

import javax.inject.Inject;
import javax.inject.Provider;

public class LineClipGroupProvider implements Provider<LineClipGroup> {

    // injected
    @Inject
    Provider<AdClipBuilder> adClipBuilderProvider;

    private BaseClip sharedChapterClip;

    @Override
    public LineClipGroup get() {

        LineClipGroup lineClipGroup = new LineClipGroup(this.sharedChapterClip);
        lineClipGroup.setAdClipBuilderProvider(adClipBuilderProvider);

        return lineClipGroup;
    }

    public void setSharedChapterClip(BaseClip sharedChapterClip) {
        this.sharedChapterClip = sharedChapterClip;
    }

    public BaseClip getSharedChapterClip() {
        return this.sharedChapterClip;
    }
}
