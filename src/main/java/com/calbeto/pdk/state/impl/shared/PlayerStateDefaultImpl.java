/*
 * Drives content playback for one playlist at a time through a state machine whose transition
 * callback, onStateChange, does all the work. Inputs come from input(), from the ad controller's
 * group ends, from kernel completion and from a 100 ms timer tick. Every handler checks the
 * current state and a generation counter before acting, so work left over from an earlier playlist
 * or state is dropped. Progress through the chapters is kept in chapterIndex, nextChapterIndex and
 * resumePosition.
 */
package com.calbeto.pdk.state.impl.shared;

import com.calbeto.adk.lifecycle.Lifecycle;
import com.calbeto.adk.player.thread.api.HasPlayerThread;
import com.calbeto.adk.videokernel.api.CanShowVideo;
import com.calbeto.adk.videokernel.api.VideoImplementation;
import com.calbeto.adk.videokernel.impl.core.VideoImplementationTimer;
import com.calbeto.event.HasValueChangeHandlers;
import com.calbeto.event.HasValueChangeHandlersTrait;
import com.calbeto.event.ValueChangeEvent;
import com.calbeto.event.ValueChangeHandler;
import com.calbeto.pdk.chapters.api.ChapterContentBuilder;
import com.calbeto.pdk.chapters.api.ContentMonitor;
import com.calbeto.pdk.contentsequencer.api.data.Content;
import com.calbeto.pdk.error.api.HasPlayerExceptionListener;
import com.calbeto.pdk.error.api.PlayerException;
import com.calbeto.pdk.playback.api.data.PlaybackCompletion;
import com.calbeto.pdk.smil.api.shared.data.Clip;
import com.calbeto.pdk.smil.api.shared.data.Playlist;
import com.calbeto.pdk.state.api.CanShowPlayer;
import com.calbeto.pdk.state.api.HasPlaylistInfo;
import com.calbeto.pdk.state.api.MediaPlayerControlProxy;
import com.calbeto.pdk.state.api.PlaybackPlayer;
import com.calbeto.pdk.state.api.PlayerState;
import com.calbeto.pdk.state.api.PlayerStateData;
import com.calbeto.pdk.state.api.PlayerStateStatus;
import com.calbeto.pdk.state.api.data.PlaylistInfo;
import com.calbeto.pdk.state.api.event.AdGroupFinish;
import com.calbeto.pdk.state.impl.shared.ads.AdController;
import com.calbeto.pdk.state.impl.shared.player.contentutil.PlaylistInfoBuilder;
import com.calbeto.state.dsl.Function;
import com.calbeto.state.dsl.StateMachine;
import com.calbeto.util.log.debug.Debug;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * The content playback machine. PRE_PLAYBACK hands the playlist to the AdController; before each
 * chapter the ads that precede it play, and on each AdGroupFinish the chapter's media is loaded
 * into the kernel at its position and CONTENT_PLAYBACK_START fires. A chapter ends when the kernel
 * passes its end (or completes); after the last chapter come the last ads and
 * RELEASE_PLAYBACK_COMPLETE. PRE_STANDBY unloads the kernel.
 *
 * Outside inputs run on the caller's thread; ad group ends, position ticks and kernel completion
 * are moved onto the player thread. Every input holds this object's lock.
 */
public class PlayerStateDefaultImpl implements PlayerState, PlaybackPlayer, HasPlaylistInfo, Lifecycle {
    /**
     * Period in ms of the fixed-rate timer that posts onTick while content plays, so a chapter end
     * is seen only on the next tick.
     */
    private static final long TICK_INTERVAL = 100;

    /**
     * PRE_PLAYBACK and PRE_STANDBY are passed through: onStateChange feeds ADS or STANDBY straight
     * away, so the machine rests only in STANDBY, AD_PLAYBACK, CONTENT_PLAYBACK and
     * RELEASE_COMPLETE.
     */
    private enum State {
        STANDBY,
        PRE_PLAYBACK,
        AD_PLAYBACK,
        CONTENT_PLAYBACK,
        RELEASE_COMPLETE,
        PRE_STANDBY
    }

    /**
     * Only PRE_PLAYBACK and PRE_STANDBY come from outside through input(); the rest are fed by
     * this class on ad group ends, ticks, completion and delayed seeks.
     */
    private enum Input {
        PRE_PLAYBACK,
        ADS,
        CHAPTER_START,
        CHAPTER_END,
        RELEASE_END,
        PRE_STANDBY,
        STANDBY
    }

    /**
     * Built on first use, after the customer event bus, so that the bus's listeners on each ad
     * implementation come before the controller's: the bus takes a pod's start and end before
     * the controller acts on them.
     */
    private final Provider<AdController> adController;
    private final MediaPlayerControlProxy mediaPlayerControlProxy;
    private final CanShowPlayer canShowPlayer;
    private final CanShowVideo canShowVideo;
    private final VideoImplementation videoImplementation;
    private final VideoImplementationTimer videoImplementationTimer;
    private final ContentMonitor contentMonitor;
    private final ChapterContentBuilder chapterContentBuilder;
    private final HasPlayerExceptionListener hasPlayerExceptionListener;
    private final HasPlayerThread hasPlayerThread;

    private final HasValueChangeHandlers<PlayerStateStatus> playerStateStatusHandler = new HasValueChangeHandlersTrait<PlayerStateStatus>();
    private final PlaylistInfoBuilder playlistInfoBuilder = new PlaylistInfoBuilder();
    private final StateMachine<State, Input, PlayerStateData> stateMachine;
    /**
     * A daemon timer (second argument true), so it does not keep the JVM alive; destroy cancels
     * it.
     */
    private final Timer timer = new Timer("PlayerStateDefaultImpl", true);

    /**
     * Starts as a placeholder with isSSA false, so getPlaylistInfo has a value before the first
     * playlist; volatile since callers read it without the lock.
     */
    private volatile PlaylistInfo playlistInfo = new PlaylistInfo(false, false, false, -1);
    /**
     * Volatile because updateDelayedSeek writes it without the lock.
     */
    private volatile long delayedSeek = -1;
    /**
     * Guards registerAdGroupFinish so the handler is added once per instance, not once per
     * playlist.
     */
    private boolean adGroupFinishRegistered = false;

    /**
     * Counts the playlists; a posted task of an earlier playlist finds it changed and is dropped.
     */
    private volatile int generation = 0;
    /**
     * Volatile because the timer thread reads it without the lock to decide whether to post a
     * tick.
     */
    private volatile State state = State.STANDBY;
    private Playlist playlist;
    private List<Content> chapters = new ArrayList<Content>();
    /**
     * The chapter that plays or whose ads play; chapters.size() stands for the ads after the last.
     */
    private int chapterIndex;
    /**
     * Set just before CHAPTER_END is fed; entering AD_PLAYBACK copies it into chapterIndex, so it
     * picks whose ads play next.
     */
    private int nextChapterIndex;
    /**
     * Where the next chapter starts in the kernel when not at its own start; -1 for its start.
     */
    private long resumePosition = -1;
    private boolean contentMonitorStarted = false;

    @Inject
    public PlayerStateDefaultImpl(Provider<AdController> adController,
                                  MediaPlayerControlProxy mediaPlayerControlProxy,
                                  CanShowPlayer canShowPlayer,
                                  CanShowVideo canShowVideo,
                                  VideoImplementation videoImplementation,
                                  VideoImplementationTimer videoImplementationTimer,
                                  ContentMonitor contentMonitor,
                                  ChapterContentBuilder chapterContentBuilder,
                                  HasPlayerExceptionListener hasPlayerExceptionListener,
                                  HasPlayerThread hasPlayerThread) {
        this.adController = adController;
        this.mediaPlayerControlProxy = mediaPlayerControlProxy;
        this.canShowPlayer = canShowPlayer;
        this.canShowVideo = canShowVideo;
        this.videoImplementation = videoImplementation;
        this.videoImplementationTimer = videoImplementationTimer;
        this.contentMonitor = contentMonitor;
        this.chapterContentBuilder = chapterContentBuilder;
        this.hasPlayerExceptionListener = hasPlayerExceptionListener;
        this.hasPlayerThread = hasPlayerThread;

        // Each state lists the inputs it accepts; every state but PRE_STANDBY accepts PRE_PLAYBACK
        // and PRE_STANDBY, so a new playlist or standby can cut into ads or content at any time.
        this.stateMachine = new StateMachine<State, Input, PlayerStateData>()
            .init(State.STANDBY)
            .define(State.STANDBY)
                .when(Input.PRE_PLAYBACK).change(State.PRE_PLAYBACK)
                .when(Input.PRE_STANDBY).change(State.PRE_STANDBY)
            .end()
            .define(State.PRE_PLAYBACK)
                .when(Input.ADS).change(State.AD_PLAYBACK)
                .when(Input.PRE_PLAYBACK).change(State.PRE_PLAYBACK)
                .when(Input.PRE_STANDBY).change(State.PRE_STANDBY)
            .end()
            .define(State.AD_PLAYBACK)
                .when(Input.CHAPTER_START).change(State.CONTENT_PLAYBACK)
                .when(Input.RELEASE_END).change(State.RELEASE_COMPLETE)
                .when(Input.PRE_PLAYBACK).change(State.PRE_PLAYBACK)
                .when(Input.PRE_STANDBY).change(State.PRE_STANDBY)
            .end()
            .define(State.CONTENT_PLAYBACK)
                .when(Input.CHAPTER_END).change(State.AD_PLAYBACK)
                .when(Input.PRE_PLAYBACK).change(State.PRE_PLAYBACK)
                .when(Input.PRE_STANDBY).change(State.PRE_STANDBY)
            .end()
            .define(State.RELEASE_COMPLETE)
                .when(Input.PRE_PLAYBACK).change(State.PRE_PLAYBACK)
                .when(Input.PRE_STANDBY).change(State.PRE_STANDBY)
            .end()
            .define(State.PRE_STANDBY)
                .when(Input.STANDBY).change(State.STANDBY)
            .end()

            .call(new Function<State, PlayerStateData>() {
                @Override
                public void when(State oldState, State newState, PlayerStateData data) {
                    onStateChange(oldState, newState, data);
                }
            })
            .end();

        // Posting moves kernel completion onto the player thread, where onCompletion takes the
        // lock, ignores it outside CONTENT_PLAYBACK and otherwise moves to the next chapter.
        videoImplementation.asPlaybackStatusHandler().getOnCompletionHandler().addValueChangeHandler(new ValueChangeHandler<PlaybackCompletion>() {
            @Override
            public void onValueChange(ValueChangeEvent<PlaybackCompletion> event) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        onCompletion();
                    }
                });
            }
        });

        // Runs every TICK_INTERVAL ms on the timer thread but posts only while content plays;
        // onTick rechecks the state under the lock, so a tick that lands after a change does
        // nothing.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (state == State.CONTENT_PLAYBACK) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            onTick();
                        }
                    });
                }
            }
        }, TICK_INTERVAL, TICK_INTERVAL);
    }

    @Override
    public synchronized void input(Action action, PlayerStateData playerStateData) {
        Debug.get().log("PlayerState got action:" + action, PlayerStateDefaultImpl.class.getSimpleName());
        switch (action) {
            case PRE_PLAYBACK:
                stateMachine.input(Input.PRE_PLAYBACK, playerStateData);
                break;
            case PAUSE:
                pause(playerStateData.isPaused());
                break;
            case PRE_STANDBY:
                stateMachine.input(Input.PRE_STANDBY, playerStateData);
                break;
            default:
        }
    }

    @Override
    public HasValueChangeHandlers<PlayerStateStatus> getPlayerStateStatusHandler() {
        return playerStateStatusHandler;
    }

    @Override
    public synchronized void pause(boolean paused) {
        // true pauses and false starts the kernel's media control in any state, without touching
        // the state machine; input's PAUSE action also lands here.
        if (paused) {
            videoImplementation.asMediaPlayerControl().pause();
        } else {
            videoImplementation.asMediaPlayerControl().start();
        }
    }

    @Override
    public PlaylistInfo getPlaylistInfo() {
        return playlistInfo;
    }

    /**
     * A held seek is carried out at once: the ads before its chapter play, then the chapter loads
     * at the held position.
     */
    @Override
    public void updateDelayedSeek(final long position) {
        // Stored before posting; a call with -1 before the task runs clears it, and the task then
        // returns early.
        delayedSeek = position;
        if (position < 0) {
            return;
        }
        // The generation at call time; if a new playlist or standby bumps it before the task runs,
        // the seek is dropped.
        final int postedGeneration = generation;
        post(new Runnable() {
            @Override
            public void run() {
                synchronized (PlayerStateDefaultImpl.this) {
                    // Only a content chapter can be left for a seek; during ads the held seek
                    // stays stored until startChapter clears it.
                    if (postedGeneration != generation || state != State.CONTENT_PLAYBACK || delayedSeek < 0) {
                        return;
                    }
                    int target = findChapterAt(delayedSeek);
                    // A seek outside all chapters, or inside the chapter already playing, is left
                    // alone here; only a jump to another chapter is handled.
                    if (target < 0 || target == chapterIndex) {
                        return;
                    }
                    // Example: chapters at 0-60000 and 90000-150000 and a seek to 120000 in
                    // chapter 0 give target 1 and resume 120000, so CHAPTER_END plays chapter 1's
                    // ads and then loads at 120000.
                    nextChapterIndex = target;
                    resumePosition = delayedSeek;
                    stateMachine.input(Input.CHAPTER_END, null);
                }
            }
        });
    }

    private void onStateChange(State oldState, State newState, PlayerStateData data) {
        Debug.get().log("PlayerState got state change from:" + oldState + " to " + newState, PlayerStateDefaultImpl.class.getSimpleName());
        state = newState;
        switch (newState) {
            case PRE_PLAYBACK:
                startPlaylist(data.getPlaylist());
                // Feeding ADS from inside the callback moves on to AD_PLAYBACK at once, which
                // starts the first chapter's ads with nextChapterIndex 0.
                stateMachine.input(Input.ADS, data);
                break;

            case AD_PLAYBACK:
                if (oldState == State.CONTENT_PLAYBACK) {
                    firePlayerStateStatus(PlayerStateStatus.State.CONTENT_PLAYBACK_COMPLETE, chapters.get(chapterIndex).getSmilIndex());
                }
                chapterIndex = nextChapterIndex;
                // An index equal to chapters.size() means the ads after the last chapter: onFinish
                // runs instead of onChapterChange, and the following group end feeds RELEASE_END.
                // With no chapters at all this branch runs at once.
                if (chapterIndex < chapters.size()) {
                    adController.get().onChapterChange(chapters.get(chapterIndex).getSmilIndex());
                } else {
                    adController.get().onFinish();
                }
                break;

            case CONTENT_PLAYBACK:
                startChapter();
                break;

            case RELEASE_COMPLETE:
                firePlayerStateStatus(PlayerStateStatus.State.RELEASE_PLAYBACK_COMPLETE, -1);
                break;

            case PRE_STANDBY:
                generation++;
                videoImplementation.unload();
                mediaPlayerControlProxy.switchPlayerType(MediaPlayerControlProxy.PlayerType.STANDBY);
                if (contentMonitorStarted) {
                    contentMonitor.reset();
                    contentMonitorStarted = false;
                }
                playlist = null;
                chapters = new ArrayList<Content>();
                delayedSeek = -1;
                resumePosition = -1;
                stateMachine.input(Input.STANDBY, data);
                break;

            default:
        }
    }

    private void startPlaylist(Playlist newPlaylist) {
        // Bumped first so that group ends and seeks posted for the previous playlist are dropped,
        // even when PRE_PLAYBACK cuts into ads or content.
        generation++;
        // Done before onPlay, so a group end fired during onPlay is already heard.
        registerAdGroupFinish();
        // A monitor started for the previous playlist is reset, so startChapter starts it again
        // with the new chapters.
        if (contentMonitorStarted) {
            contentMonitor.reset();
            contentMonitorStarted = false;
        }
        playlist = newPlaylist;
        playlistInfo = playlistInfoBuilder.makeInfo(newPlaylist);
        // Chapters come from the base clips, not from getClips(); each Content gives the media
        // URL, type, absolute times and smil index used below.
        chapters = chapterContentBuilder.build(newPlaylist.getBaseClips());
        chapterIndex = 0;
        nextChapterIndex = 0;
        delayedSeek = -1;
        resumePosition = -1;
        adController.get().onPlay(newPlaylist);

        // Ads stitched into the stream play on the kernel, so the stream is loaded before them.
        if (playlistInfo.isSSA() && !chapters.isEmpty()) {
            // Loaded at 0 and not started; startChapter loads again at the chapter's own position.
            loadMedia(chapters.get(0), 0);
        }
    }

    private void startChapter() {
        Content chapter = chapters.get(chapterIndex);
        // resumePosition wins over the chapter's own start and is used once; a tick that saw 95000
        // inside a chapter starting at 90000 loads at 95000.
        long position = resumePosition >= 0 ? resumePosition : chapter.getAbsoluteStartTime();
        resumePosition = -1;
        delayedSeek = -1;

        mediaPlayerControlProxy.switchPlayerType(MediaPlayerControlProxy.PlayerType.CONTENT);
        canShowPlayer.show();
        canShowVideo.show();
        loadMedia(chapter, position);
        videoImplementation.asMediaPlayerControl().start();

        // Started once per playlist with the full chapter list; later chapters only feed it
        // positions through onTick.
        if (!contentMonitorStarted) {
            contentMonitorStarted = true;
            try {
                contentMonitor.play(chapters);
            } catch (Exception e) {
                Debug.get().error("PlayerStateDefaultImpl could not start the content monitor: " + e);
                // A monitor failure is reported to the exception listener but does not stop the
                // chapter; contentMonitorStarted stays true, so it is not tried again for this
                // playlist.
                hasPlayerExceptionListener.fireEvent(new ValueChangeEvent<PlayerException>(new PlayerException(e, 0, 0)));
            }
        }
        firePlayerStateStatus(PlayerStateStatus.State.CONTENT_PLAYBACK_START, chapter.getSmilIndex());
    }

    private void loadMedia(Content chapter, long position) {
        videoImplementation.loadMedia(chapter.getMediaURI(), (int) position, chapter.getMimeType());
        // Set again on every load, since chapters can point to different media.
        videoImplementationTimer.setExpectedMediaDuration(findMediaDuration(chapter));
    }

    /**
     * The media of a chapter runs to the latest end of any clip or chapter that shares its URL.
     */
    private long findMediaDuration(Content chapter) {
        String url = chapter.getMediaURI().toString();
        // Takes the largest end over all matches: chapters of one stream ending at 60000 and
        // 150000, plus a clip with that URL ending at 155000, give 155000.
        long duration = -1;
        for (Content content : chapters) {
            if (url.equals(content.getMediaURI().toString())) {
                duration = Math.max(duration, content.getAbsoluteEndTime());
            }
        }
        for (Clip clip : playlist.getClips()) {
            // url is the receiver, so a clip with a null URL simply does not match.
            if (url.equals(clip.getURL())) {
                duration = Math.max(duration, clip.getEndTime());
            }
        }
        return duration;
    }

    private synchronized void onTick() {
        if (state != State.CONTENT_PLAYBACK) {
            return;
        }
        int position = videoImplementation.asMediaPlayerControl().getCurrentPosition();
        if (position < 0) {
            return;
        }
        try {
            contentMonitor.update(position);
        } catch (IllegalArgumentException e) {
            // A position the monitor refuses is only logged; the chapter-end check below still
            // runs.
            Debug.get().warn("PlayerStateDefaultImpl, content monitor refused position " + position + ": " + e.getMessage());
        }
        Content chapter = chapters.get(chapterIndex);
        int target = findChapterAt(position);
        // Two cases end the chapter: play reaching its end, or a position inside an earlier
        // chapter. With chapters 0-60000 and 90000-150000 while in chapter 1, position 30000 gives
        // target 0 and resumes chapter 0 at 30000, and position 150000 gives -1 and moves to index
        // 2, the closing ads. In chapter 0, position 65000 falls in the gap and starts chapter 1
        // at 90000.
        if (position >= chapter.getAbsoluteEndTime() || (target >= 0 && target < chapterIndex)) {
            // A position inside another chapter (a seek there, or play running on) resumes there.
            if (target >= 0) {
                nextChapterIndex = target;
                resumePosition = position;
            } else {
                nextChapterIndex = chapterIndex + 1;
            }
            stateMachine.input(Input.CHAPTER_END, null);
        }
    }

    private synchronized void onCompletion() {
        if (state != State.CONTENT_PLAYBACK) {
            return;
        }
        // Completion always moves to the next chapter in order, whatever the position; after the
        // last chapter that means the closing ads.
        nextChapterIndex = chapterIndex + 1;
        stateMachine.input(Input.CHAPTER_END, null);
    }

    /**
     * Chapters are searched in order with the end exclusive, so a position exactly on a boundary
     * belongs to the later chapter, and one in a gap or past the end gives -1.
     */
    private int findChapterAt(long position) {
        for (int i = 0; i < chapters.size(); i++) {
            Content content = chapters.get(i);
            if (position >= content.getAbsoluteStartTime() && position < content.getAbsoluteEndTime()) {
                return i;
            }
        }
        return -1;
    }

    private void registerAdGroupFinish() {
        // Registered on first use, since the ad controller is only built then.
        if (adGroupFinishRegistered) {
            return;
        }
        adGroupFinishRegistered = true;
        adController.get().getAdGroupFinishHandler().addValueChangeHandler(new ValueChangeHandler<AdGroupFinish>() {
            @Override
            public void onValueChange(ValueChangeEvent<AdGroupFinish> event) {
                // Captured when the event fires, not when the task runs, so a playlist change in
                // between makes onAdGroupFinish drop it.
                final int postedGeneration = generation;
                post(new Runnable() {
                    @Override
                    public void run() {
                        onAdGroupFinish(postedGeneration);
                    }
                });
            }
        });
    }

    private synchronized void onAdGroupFinish(int postedGeneration) {
        if (postedGeneration != generation || state != State.AD_PLAYBACK) {
            return;
        }
        // chapterIndex was set on entering AD_PLAYBACK; below the chapter count the chapter
        // starts, and at the count the release is complete.
        if (chapterIndex < chapters.size()) {
            stateMachine.input(Input.CHAPTER_START, null);
        } else {
            stateMachine.input(Input.RELEASE_END, null);
        }
    }

    private void firePlayerStateStatus(PlayerStateStatus.State status, int clipIndex) {
        playerStateStatusHandler.fireEvent(new ValueChangeEvent<PlayerStateStatus>(new PlayerStateStatus(status, playlist, clipIndex)));
    }

    private void post(Runnable runnable) {
        ExecutorService playerThread = hasPlayerThread.getPlayerThread().asExecutorService();
        // Once the player thread's executor is shut down, posted work is dropped instead of
        // submitted.
        if (!playerThread.isShutdown()) {
            playerThread.submit(runnable);
        }
    }

    @Override
    public Lifecycle getLifecycle() {
        return this;
    }

    @Override
    public void destroy() {
        timer.cancel();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }
}
