/*
 * Groups backup clips under the clip they stand in for. processBaseClip copies the raw skipNext
 * flag onto a clip. renderPlaylist then uses those flags: each clip that follows a clip marked
 * skip-next is removed from the clip list and attached as a failover to the last clip kept.
 */
package com.calbeto.pdk.renderer.processes.managers;

import com.calbeto.pdk.smil.api.shared.data.BaseClip;
import com.calbeto.pdk.smil.api.shared.data.BaseClipRaw;
import com.calbeto.pdk.smil.api.shared.data.Playlist;
import com.calbeto.util.log.debug.Debug;

import java.util.List;

/**
 * The FailoverManager is repsonible for excuting any process that needs to be run on the playlist wide
 * processing.
 *
 */
public class FailoverManager {

    public BaseClip processBaseClip(BaseClip bc) {
        BaseClipRaw raw = bc.getRawData();

        if ("true".equals(raw.skipNext))
            bc.setSkipNext(true);
        return bc;
    }

    public Playlist renderPlaylist(Playlist pl) {
        List<BaseClip> baseClips = pl.getBaseClips();
        if (baseClips == null || baseClips.isEmpty()) {
            Debug.get().warn("the playlist has no BaseClips to render", this.getClass().getSimpleName());
            return pl;
        }
        int i = 1;
        BaseClip lastBC;
        boolean skipNext;

        BaseClip curBC;
        lastBC = baseClips.get(0);
        skipNext = lastBC.isSkipNext();
        // Example: A(skip), B(skip), C, D. B is moved into A; because B is marked too, C is moved
        // into A as well; D stays, which leaves A and D. i does not advance after a removal,
        // because the next clip slides into position i.
        while (i < baseClips.size()) {
            if (skipNext) {
                curBC = baseClips.remove(i);
                skipNext = curBC.isSkipNext();
                lastBC.addFailover(curBC);
            } else {
                lastBC = baseClips.get(i);
                skipNext = lastBC.isSkipNext();
                ++i;
            }
        }
        return pl;
    }
}
