/*
 * Finishes a parsed playlist by running it through the process manager's stages and then fixing
 * clip timing. The order is processPlayList, then per-clip processing of scheduled and unscheduled
 * base clips, then renderPlayList. A title fallback follows, then a pass that copies each clip's
 * index and times to its base clip and computes its length. The process manager provider must be
 * set through setter injection before postProcess is called.
 */
package com.calbeto.pdk.renderer.processes;

import com.calbeto.pdk.smil.api.shared.data.BaseClip;
import com.calbeto.pdk.smil.api.shared.data.Clip;
import com.calbeto.pdk.smil.api.shared.data.Playlist;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Provider;

public class PostProcessor {
    private Provider<ProcessManager> processManagerProvider;
    @Inject
    public void setProcessManagerProvider(Provider<ProcessManager> processManagerProvider) {
        this.processManagerProvider = processManagerProvider;
    }
    public Playlist postProcess(Playlist playlist) {

        playlist = processManagerProvider.get().processPlayList(playlist);

        playlist.setBaseClips(processBaseClips(playlist.getBaseClips(), processManagerProvider.get()));
        // Unscheduled clips are processed only when that list is non-empty, while the scheduled
        // list is always passed through.
        List<BaseClip> unscheduledBaseClips = playlist.getRawData().unscheduledBaseClips;
        if (unscheduledBaseClips != null && unscheduledBaseClips.size() > 0)
            playlist.getRawData().unscheduledBaseClips = processBaseClips(unscheduledBaseClips, processManagerProvider.get());

        playlist = processManagerProvider.get().renderPlayList(playlist);

        // The title falls back to the first non-ad clip's title, then to an empty string if it is
        // still null, so the returned playlist's title is not null.
        if (playlist.getTitle() == null)
        {
            for (int i=0;i<playlist.getClips().size(); i++)
            {
                if (!playlist.getClips().get(i).isAd()) {
                    playlist.setTitle(playlist.getClips().get(i).getTitle());
                    break;
                }
            }
        }

        if(playlist.getTitle() == null) {
            playlist.setTitle("");
        }

        for(int i=0; i<playlist.getClips().size(); i++)
        {
            Clip clip = playlist.getClips().get(i);
            clip.getBaseClip().setSmilIndex(clip.getClipIndex());
            clip.getBaseClip().setClipBegin(clip.getStartTime());

            // The end time is resolved before it is copied to the base clip and before the length
            // is computed, so both use the resolved value rather than -1.
            fixClipEndTime(playlist, i, clip);
            clip.getBaseClip().setClipEnd(clip.getEndTime());

            if("nonstop".equalsIgnoreCase(clip.getBaseClip().getExpression()))
            {
                clip.setLength(Integer.MAX_VALUE);
            }
            else
            {
                // For example, start 10000 and end 40000 give length 30000.
                clip.setLength(clip.getEndTime() - clip.getStartTime());
            }

            // Runs last, so for a vpaid clip the base clip keeps the begin and end set above, and
            // the clip keeps its computed length, while the clip itself is reset to start 0 and
            // end -1.
            setVpaidValues(clip);
        }

        return playlist;
    }

    private void fixClipEndTime(Playlist playlist, int i, Clip clip) {
        // -1 marks an unknown end. If no later non-ad clip is found, the media length is used.
        if(clip.getEndTime() == -1) {
            //we can assume the clip type is streaming in this case -> set endTime to the next clip startTime
            for (int j = i+1; j<playlist.getClips().size(); j++)
            {
                // Ad clips are skipped: with clips [A end -1, ad, B start 60000], A gets end
                // 60000.
                Clip nextClip = playlist.getClips().get(j);
                if (!nextClip.isAd()) {
                    clip.setEndTime(nextClip.getStartTime());
                    return;
                }
            }
            clip.setEndTime(clip.getMediaLength());
        }
    }

    private void setVpaidValues(Clip clip) {
        if("STANDARD".equals(clip.getBaseClip().getMetadata().get("vastVideo"))) {
            // Clip is a vpaid clip
            clip.setStreamType("empty");
            clip.setExternal(true);
            clip.setStartTime(0);
            clip.setEndTime(-1);
        }
    }

    /**
     * Each fail-over clip is processed before its parent, and results replace entries in place, so
     * the returned list is the same list that was passed in.
     */
    private List<BaseClip> processBaseClips(List<BaseClip> baseClips, ProcessManager processManager) {
        for (int i = 0; i < baseClips.size(); i++) {
            BaseClip bc = baseClips.get(i);

            if (bc.getFailOverClips() != null) {
                for (int j = 0; j < bc.getFailOverClips().size(); j++) {
                    bc.getFailOverClips().set(j, processManager.processClip(bc.getFailOverClips().get(j)));
                }
            }
            baseClips.set(i, processManager.processClip(bc));
        }
        return baseClips;
    }
}
