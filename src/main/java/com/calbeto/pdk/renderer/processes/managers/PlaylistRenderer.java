/*
 * Guards playlist rendering. A playlist whose base clips are missing, empty or unreadable, or
 * whose selector version is below 2.0, comes back unchanged. Any other playlist is rendered by a
 * new RenderPlaylistProcess.
 */
package com.calbeto.pdk.renderer.processes.managers;

import com.calbeto.pdk.smil.api.shared.data.BaseClip;
import com.calbeto.pdk.smil.api.shared.data.Playlist;
import com.calbeto.util.log.debug.Debug;

import java.util.List;

public class PlaylistRenderer
{
    public Playlist renderPlaylist(Playlist playlist)
    {
        try
        {
            List<BaseClip> bcs = playlist.getBaseClips();
            if ( bcs == null || bcs.isEmpty()) return playlist;
        }
        catch (Exception e)
        {
            return playlist;
        }

        // use selector if the version is >= 2.0
        if (playlist.selectorVersion < 2.0)
        {
            Debug.get().error("Selector 1 is deprecated, you can only use them with flash players", "PlaylistRenderer");
            return playlist;
        }

        return new RenderPlaylistProcess().renderPlaylist(playlist);
    }

}
