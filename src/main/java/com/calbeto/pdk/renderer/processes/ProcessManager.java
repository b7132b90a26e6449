/*
 * Groups the playlist managers into three command chains: one applied to each base clip, one that
 * processes a whole playlist and one that renders it. The constructor creates every manager except
 * ClipManager, which arrives by field injection. It also registers small inner-class commands that
 * each forward to one manager method. Because the commands are non-static inner classes, they read
 * the manager fields when they execute, not when they are registered. The injected ClipManager is
 * therefore in place by the time a chain runs, provided the instance is built by an injector that
 * fills that field. AdManager, FailoverManager, JumpManager, ImageManager and ClipManager each
 * take part in more than one chain through the same instance.
 */
package com.calbeto.pdk.renderer.processes;

import com.calbeto.pdk.renderer.processes.chain.Command;
import com.calbeto.pdk.renderer.processes.chain.CommandChain;
import com.calbeto.pdk.renderer.processes.managers.AdManager;
import com.calbeto.pdk.renderer.processes.managers.ClipManager;
import com.calbeto.pdk.renderer.processes.managers.FailoverManager;
import com.calbeto.pdk.renderer.processes.managers.ImageManager;
import com.calbeto.pdk.renderer.processes.managers.JumpManager;
import com.calbeto.pdk.renderer.processes.managers.NetConnectionManager;
import com.calbeto.pdk.renderer.processes.managers.PlaylistRenderer;
import com.calbeto.pdk.renderer.processes.managers.SubtitlesBaseClipParser;
import com.calbeto.pdk.renderer.processes.managers.TrackingManager;
import com.calbeto.pdk.smil.api.shared.data.BaseClip;
import com.calbeto.pdk.smil.api.shared.data.Playlist;

import javax.inject.Inject;

public class ProcessManager {

    /**
     * Receives its commands in the order inserted below, and its executeSynchronous produces the
     * result returned by processClip.
     */
    private CommandChain<BaseClip> processBaseClipCommandChain;
    private CommandChain<Playlist> processPlaylistCommandChain;
    private CommandChain<Playlist> renderPlaylistCommandChain;

    /**
     * Set by the injector after construction, so it is still null while the constructor runs. Only
     * the commands below dereference it, and only at execute time.
     */
    @Inject
    private ClipManager clipManager;
    private AdManager adManager;
    private FailoverManager failoverManager;
    private ImageManager imageManager;
    private JumpManager jumpManager;
    private NetConnectionManager netConnectionManager;
    private SubtitlesBaseClipParser subtitlesManager;
    private TrackingManager trackingManager;
    private PlaylistRenderer playlistRenderer;

    @SuppressWarnings("unchecked")
    public ProcessManager() {
        processBaseClipCommandChain = new CommandChain<BaseClip>();
        processPlaylistCommandChain = new CommandChain<Playlist>();
        renderPlaylistCommandChain = new CommandChain<Playlist>();

        adManager = new AdManager();
        failoverManager = new FailoverManager();
        imageManager = new ImageManager();
        jumpManager = new JumpManager();
        netConnectionManager = new NetConnectionManager();
        subtitlesManager = new SubtitlesBaseClipParser();
        trackingManager = new TrackingManager();
        playlistRenderer = new PlaylistRenderer();

        // Eight commands, one per manager, are inserted for base clips. PostProcessor applies this
        // chain to every base clip and to each of its fail-over clips.
        processBaseClipCommandChain.insertCommand(new ClipManagerProcessClip());
        processBaseClipCommandChain.insertCommand(new AdManagerProcessClip());
        processBaseClipCommandChain.insertCommand(new FailoverManagerProcessClip());
        processBaseClipCommandChain.insertCommand(new JumpManagerProcessClip());
        processBaseClipCommandChain.insertCommand(new NetConnectionManagerProcessClip());
        processBaseClipCommandChain.insertCommand(new SubtitlesManagerProcessClip());
        processBaseClipCommandChain.insertCommand(new TrackingManagerProcessClip());
        processBaseClipCommandChain.insertCommand(new ImageManagerProcessClip());

        // Only ClipManager and ImageManager contribute to playlist processing, which PostProcessor
        // runs before any base clip is processed.
        processPlaylistCommandChain.insertCommand(new ClipManagerProcessPlaylist());
        processPlaylistCommandChain.insertCommand(new ImageManagerProcessPlaylist());

        // This rendering chain is run by PostProcessor after all base clips have been processed.
        // AdManager, FailoverManager and JumpManager here use the same instances that processed
        // the clips.
        renderPlaylistCommandChain.insertCommand(new PlaylistRendererRenderPlaylist());
        renderPlaylistCommandChain.insertCommand(new AdManagerRenderPlaylist());
        renderPlaylistCommandChain.insertCommand(new FailoverManagerRenderPlaylist());
        renderPlaylistCommandChain.insertCommand(new JumpManagerRenderPlaylist());
    }

    /**
     * Returns whatever the chain yields, which PostProcessor stores back into its list in place of
     * the clip passed in.
     */
    public BaseClip processClip(BaseClip bc) {
        return processBaseClipCommandChain.executeSynchronous(bc);
    }

    public Playlist processPlayList(Playlist playlist) {
        return processPlaylistCommandChain.executeSynchronous(playlist);
    }

    /**
     * Called by PostProcessor between base clip processing and the final timing pass.
     */
    public Playlist renderPlayList(Playlist playlist) {
        return renderPlaylistCommandChain.executeSynchronous(playlist);
    }

    /**
     * Each command below holds no state of its own; it reads the outer instance's manager field
     * and returns that manager's result unchanged.
     */
    private class ClipManagerProcessClip implements Command<BaseClip> {
        public BaseClip execute(BaseClip object) {
            return clipManager.processBaseClip(object);
        }
    }

    private class AdManagerProcessClip implements Command<BaseClip> {
        public BaseClip execute(BaseClip object) {
            return adManager.processBaseClip(object);
        }
    }

    private class FailoverManagerProcessClip implements Command<BaseClip> {
        public BaseClip execute(BaseClip object) {
            return failoverManager.processBaseClip(object);
        }
    }

    private class ImageManagerProcessClip implements Command<BaseClip> {
        public BaseClip execute(BaseClip object) {
            return imageManager.processBaseClip(object);
        }
    }

    private class JumpManagerProcessClip implements Command<BaseClip> {
        public BaseClip execute(BaseClip object) {
            return jumpManager.processBaseClip(object);
        }
    }

    private class NetConnectionManagerProcessClip implements Command<BaseClip> {
        public BaseClip execute(BaseClip object) {
            return netConnectionManager.processBaseClip(object);
        }
    }

    private class SubtitlesManagerProcessClip implements Command<BaseClip> {
        public BaseClip execute(BaseClip object) {
            return subtitlesManager.processBaseClip(object);
        }
    }

    private class TrackingManagerProcessClip implements Command<BaseClip> {
        public BaseClip execute(BaseClip object) {
            return trackingManager.processBaseClip(object);
        }
    }

    private class ClipManagerProcessPlaylist implements Command<Playlist> {
        public Playlist execute(Playlist playlist) {
            return clipManager.processPlayList(playlist);
        }
    }

    private class ImageManagerProcessPlaylist implements Command<Playlist> {
        public Playlist execute(Playlist playlist) {
            return imageManager.processPlaylist(playlist);
        }
    }

    private class PlaylistRendererRenderPlaylist implements Command<Playlist> {
        public Playlist execute(Playlist object) {
            return playlistRenderer.renderPlaylist(object);
        }
    }

    private class AdManagerRenderPlaylist implements Command<Playlist> {
        public Playlist execute(Playlist object) {
            return adManager.renderPlaylist(object);
        }
    }

    private class FailoverManagerRenderPlaylist implements Command<Playlist> {
        public Playlist execute(Playlist object) {
            return failoverManager.renderPlaylist(object);
        }
    }

    private class JumpManagerRenderPlaylist implements Command<Playlist> {
        public Playlist execute(Playlist object) {
            return jumpManager.renderPlaylist(object);
        }
    }
}
