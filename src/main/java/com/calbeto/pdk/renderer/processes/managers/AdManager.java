package com.calbeto.pdk.renderer.processes.managers;

import com.calbeto.pdk.smil.api.shared.data.AdPattern;
import com.calbeto.pdk.smil.api.shared.data.BaseClip;
import com.calbeto.pdk.smil.api.shared.data.BaseClipRaw;
import com.calbeto.pdk.smil.api.shared.data.Clip;
import com.calbeto.pdk.smil.api.shared.data.Playlist;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is responsible for the ad processes that need to be run on the playlsit wide
 * processing.
 */
public class AdManager {
    /**
     * An explicit isAd of "true" or "false" overrides the noSkip rule below, and a mid-roll tag
     * overrides both because it is applied last.
     */
    public BaseClip processBaseClip(BaseClip bc) {

        BaseClipRaw raw = bc.getRawData();
        bc.setNoSkip("true".equals(raw.noSkip));
        bc.setAd(raw.noSkip != null); // if the noSkip data existed, this is an ad, no matter what noSkip was set to.

        if ("true".equals(raw.isAd))
            bc.setAd(true);
        if ("false".equals(raw.isAd))
            bc.setAd(false);
        if (raw.tags != null) {
            String tags = raw.tags.toLowerCase();
            // The tag must equal one of these words as a whole, ignoring case; "mid,pre" does not
            // match.
            if (tags.equals("mid") || tags.equals("mid-roll") || tags.equals("midroll"))
            {
                bc.setMid(true);
                bc.setAd(true);
            }
        }
        if (raw.keywords != null) {
            bc.setKeywords(raw.keywords);
        }

        return bc;
    }

    /**
     * Assigns to every ad clip without an adPattern the adPattern of the content clip that follows it
     * (or of the last content clip for trailing ads).
     *
     * @param pl
     */
    public Playlist renderPlaylist(Playlist pl) {
        List<Clip> adList = new ArrayList<Clip>();

        Clip curContent = null;
        List<Clip> clips = pl.getClips();

        if (clips == null) return pl;

        // Ads are held until the next content clip, which hands its pattern to every held ad; for
        // example A1 A2 C1 A3 C2 gives A1 and A2 C1's pattern and A3 C2's.
        for (Clip clip : clips) {

            if (clip.isAd()) {
                adList.add(clip);
            } else {
                curContent = clip;
                addAdPattern(adList, curContent.getAdPattern());
            }
        }
        // Trailing ads take the last content clip's pattern; if there is no content clip at all,
        // ads are left unchanged.
        if (curContent != null) {
            addAdPattern(adList, curContent.getAdPattern());
        }
        return pl;
    }

    private void addAdPattern(List<Clip> adStack, AdPattern adPattern) {
        while (adStack.size() > 0) {
            Clip adClip = adStack.remove(0);
            // Only ads without a pattern get one, but the list is emptied either way.
            if (adClip.getAdPattern() == null) {
                adClip.setAdPattern(adPattern);
            }
        }
    }

}
