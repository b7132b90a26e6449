/*
 * Normalizes seeking for a player reached through HasCanSeek by driving a state machine whose
 * states cover reporting, seeking, confirming a seek, blocking and a stop/start reset. Each public
 * method wraps its argument in a SeekableStateData and feeds one Input to the machine. onInput
 * reacts to the input, onExit can veto a transition, and onStateChange runs entry actions, several
 * of which feed further inputs back into the machine. Polling getCurrentPosition is what advances
 * a seek: each poll compares the player position with lastSeekPosition within seekPrecision and,
 * once the time thresholds pass, retries or resets.
 */
package com.calbeto.adk.playback.normalizer.impl.core;

import com.calbeto.adk.lifecycle.Lifecycle;
import com.calbeto.adk.playback.normalizer.api.SeekSuccessEvent;
import com.calbeto.adk.playback.normalizer.api.Seekable;
import com.calbeto.event.HasValueChangeHandlers;
import com.calbeto.event.ValueChangeEvent;
import com.calbeto.state.dsl.Function;
import com.calbeto.state.dsl.OnInput;
import com.calbeto.state.dsl.StateExit;
import com.calbeto.state.dsl.StateMachine;
import com.calbeto.util.log.debug.Debug;

import java.util.HashSet;
import java.util.Set;

class SeekableDefaultCore implements Seekable {
    /**
     * Names of blocking events in progress. Because this is a set, starting the same name twice is
     * undone by a single end, and ending a name that was never started does nothing.
     */
    private final Set<String> activeEvents = new HashSet<String>();
    private final HasCanSeek hasCanSeek;
    private final HasCurrentTime hasCurrentTime;
    /**
     * Value returned by getCurrentPosition. It is refreshed from the player only while reporting;
     * otherwise it holds the seek target, so callers see the target rather than the player's
     * passing position during a seek.
     */
    private int currentPosition;
    /**
     * Largest allowed gap between the player position and lastSeekPosition for a seek to count as
     * reached; for example, with 500 a target of 30000 is met anywhere from 29500 to 30500.
     */
    private final int seekPrecision;

    /**
     * Used to determine whether to reset if the the currently seeking to position
     * hasn't been reached after this amount of time.
     */
    private final int failedSeekResetThreshold;
    /**
     * Random id between 0 and 1e8, used only to tell instances apart in the logs.
     */
    private final long GUID;
    /**
     * Target of the most recent seek sent to the player. Every closeness check compares against
     * it, and it becomes the reported position during a reset.
     */
    private int lastSeekPosition;
    private final HasValueChangeHandlers<SeekSuccessEvent> seekSuccessHandler;

    /**
     * Used to determine whether to reset if the difference between where it is seeking to, and the location the user it
     * at, is small, but hasn't been reached after a certain amount of time.
     */
    private final int shortSeekResetThreshold;

    /**
     * Time from hasCurrentTime when the current seek or retry window began; it stays -1 until
     * SEEKING is first entered.
     */
    private long seekingStartTime = -1;
    private final StateMachine<State, Input, SeekableStateData> stateMachine;

    private enum State {
        REPORTING_CURRENT_POSITION,
        SEEKING,
        POST_SEEKING,
        BLOCKING,
        STARTING_RESET,
        FINISHING_RESET
    }

    private enum Input {
        BLOCK_STARTED,
        BLOCK_ENDED,
        REQUEST_CURRENT_POSITION,
        REQUEST_SEEK,
        FINISH_SEEK,
        FINISH_POST_SEEK,
        REQUEST_RESET,
        PLAYBACK_STOPPED,
        PLAYBACK_STARTED
    }

    /**
     * Payload carried with each input: seekPosition is read for seek, finish and playback inputs,
     * and eventName only for block inputs.
     */
    private final class SeekableStateData {
        Input input;
        int seekPosition;

        // blocking
        private String eventName;
    }

    public SeekableDefaultCore(HasCanSeek hasCanSeek, HasCurrentTime hasCurrentTime, int seekPrecision,
                               int failedSeekResetThreshold, int shortSeekResetThreshold,
                               HasValueChangeHandlers<SeekSuccessEvent> seekSuccessHandler) {
        this.GUID = Math.round(Math.random() * 1e8);
        Debug.get().log("SeekableDefaultImpl, new: " + GUID);
        this.hasCanSeek = hasCanSeek;
        this.hasCurrentTime = hasCurrentTime;
        this.seekPrecision = seekPrecision;

        this.failedSeekResetThreshold = failedSeekResetThreshold;
        this.shortSeekResetThreshold = shortSeekResetThreshold;
        this.seekSuccessHandler = seekSuccessHandler;

        // REQUEST_CURRENT_POSITION has no transition in any state, so it reaches only onInput.
        // Likewise, REQUEST_SEEK while SEEKING causes no state change, which is why onInput
        // updates currentPosition itself in that case.
        stateMachine = new StateMachine<State, Input, SeekableStateData>()
                .init(State.REPORTING_CURRENT_POSITION)

                .define(State.REPORTING_CURRENT_POSITION)
                .when(Input.BLOCK_STARTED).change(State.BLOCKING)
                .when(Input.REQUEST_SEEK).change(State.SEEKING).end()

                .define(State.SEEKING)
                .when(Input.FINISH_SEEK).change(State.POST_SEEKING)
                .when(Input.REQUEST_RESET).change(State.STARTING_RESET).end()

                .define(State.POST_SEEKING)
                .when(Input.REQUEST_SEEK).change(State.SEEKING)
                .when(Input.FINISH_POST_SEEK).change(State.REPORTING_CURRENT_POSITION)
                .when(Input.BLOCK_ENDED).change(State.REPORTING_CURRENT_POSITION).end()

                .define(State.BLOCKING)
                .when(Input.BLOCK_ENDED).change(State.REPORTING_CURRENT_POSITION)
                .when(Input.REQUEST_SEEK).change(State.SEEKING).end()

                .define(State.STARTING_RESET)
                .when(Input.PLAYBACK_STOPPED).change(State.FINISHING_RESET).end()

                .define(State.FINISHING_RESET)
                .when(Input.PLAYBACK_STARTED).change(State.SEEKING).end()

                .call(new Function<State, SeekableStateData>() {
                    public void when(State oldState, State newState, SeekableStateData data) {
                        onStateChange(oldState, newState, data);
                    }
                })
                .call(new OnInput<State, SeekableStateData>() {
                    public void when(State currentState, SeekableStateData data) {
                        onInput(currentState, data);
                    }
                })
                .allow(new StateExit<State, SeekableStateData>() {
                    public boolean when(State oldState, State newState, SeekableStateData stateData) {
                        return onExit(oldState, newState, stateData);
                    }
                })
                .end();
    }

    /**
     * Transition guard that denies a change by returning false. Leaving POST_SEEKING for reporting
     * requires the player to be within seekPrecision of lastSeekPosition. No move into reporting
     * passes while any blocking event is active, so BLOCK_ENDED from BLOCKING or POST_SEEKING
     * takes effect only once the set is empty.
     */
    private boolean onExit(State oldState, State newState, SeekableStateData data) {
        if (oldState == State.POST_SEEKING && newState == State.REPORTING_CURRENT_POSITION) {
            int canSeekPosition = hasCanSeek.getCanSeek().getCurrentPosition();

            int delta = Math.abs(lastSeekPosition - canSeekPosition);
            if (delta > seekPrecision) {
                Debug.get().log("state change denied, current position " + canSeekPosition + " not close enough to last seek " +
                        "position " +
                        lastSeekPosition, "SeekableDefaultImpl");
                return false;
            }
        }
        if (newState == State.REPORTING_CURRENT_POSITION) {

            boolean stillBlocking = !activeEvents.isEmpty();
            if (stillBlocking) {
                Debug.get().log("state change denied, blocking events still in progress", "SeekableDefaultImpl");
                return false;
            }

        }

        return true;
    }

    /**
     * Side effects of each input in the state it arrives in. Polls change no state by themselves,
     * so every seek progress check lives here and moves the machine by feeding follow-up inputs.
     */
    private void onInput(State state, SeekableStateData data) {
        Debug.get().log("input: guid: " + GUID + ", state: " + state + ", " + data.input, "SeekableDefaultImpl");

        switch (data.input) {
            case BLOCK_STARTED:
                activeEvents.add(data.eventName);
                break;
            case BLOCK_ENDED:
                activeEvents.remove(data.eventName);

                // once the last blocking event ends during a seek, reissue the seek and finish it
                if (state == State.SEEKING && activeEvents.isEmpty()) {
                    hasCanSeek.getCanSeek().seekTo(currentPosition);
                    SeekableStateData seekableStateData = new SeekableStateData();
                    seekableStateData.input = Input.FINISH_SEEK;
                    seekableStateData.seekPosition = currentPosition;
                    // FINISH_SEEK moves SEEKING to POST_SEEKING, whose entry action checks whether
                    // the reissued seek has already landed.
                    stateMachine.input(seekableStateData.input, seekableStateData);
                }
                break;
            case REQUEST_CURRENT_POSITION:
                if (state == State.REPORTING_CURRENT_POSITION) {
                    // Only while reporting does the cached position follow the player; in every
                    // other state it keeps the target set on entry to SEEKING or during a reset.
                    currentPosition = hasCanSeek.getCanSeek().getCurrentPosition();

                }

                // while seeking, check whether the seek target has been reached
                if (state == State.SEEKING) {
                    // A player that is no longer seeking is only logged here; whether the seek
                    // landed is still decided by position below.
                    if (!hasCanSeek.getCanSeek().isSeeking()) {
                        Debug.get().log("SeekableDefaultImpl, failed to seek to: " + lastSeekPosition);

                    }
                    int canSeekPosition = hasCanSeek.getCanSeek().getCurrentPosition();
                    int delta = Math.abs(lastSeekPosition - canSeekPosition);
                    // Example: with precision 500, target 30000 and the player at 29700, delta is
                    // 300, so FINISH_SEEK is fed even if the player still reports seeking.
                    if (delta <= seekPrecision) {
                        Debug.get().log("SeekableDefaultImpl, seek still in progress, but " + lastSeekPosition + " is close " +
                                "enough" + " to: " + hasCanSeek.getCanSeek().getCurrentPosition());
                        SeekableStateData seekableStateData = new SeekableStateData();
                        seekableStateData.input = Input.FINISH_SEEK;
                        seekableStateData.seekPosition = data.seekPosition;
                        stateMachine.input(seekableStateData.input, seekableStateData);
                    } else {
                        Debug.get().log("SeekableDefaultImpl, " + state + ", seek still in progress while trying to seek " +
                                lastSeekPosition + ". Current position: " + hasCanSeek.getCanSeek().getCurrentPosition());
                        // A threshold of 0 or less turns this check off. Example: with threshold
                        // 5000, a seek that began at 1000 and a current time of 6000 give 5000 >=
                        // 5000, so the window is restamped to 6000 and another 5000 must pass
                        // before the next attempt.
                        if (failedSeekResetThreshold > 0 && hasCurrentTime.getCurrentTime() - seekingStartTime >= failedSeekResetThreshold) {
                            Debug.get().log("SeekableDefaultImpl, " + state + ", retry candidate after seek took too long to seek to: " + lastSeekPosition + ". Current position: " + hasCanSeek.getCanSeek().getCurrentPosition());
                            seekingStartTime = hasCurrentTime.getCurrentTime();
                            // An idle player is sent on to POST_SEEKING, whose own poll checks can
                            // retry the seek; a player still seeking instead triggers
                            // REQUEST_RESET, which stops and restarts it.
                            if (!hasCanSeek.getCanSeek().isSeeking()) {
                                Debug.get().log("SeekableDefaultImpl, " + state + ", seek failed. Moving to post seeking to retry.");
                                SeekableStateData seekableStateData = new SeekableStateData();
                                seekableStateData.input = Input.FINISH_SEEK;
                                seekableStateData.seekPosition = data.seekPosition;
                                stateMachine.input(seekableStateData.input, seekableStateData);
                            } else {
                                Debug.get().log("SeekableDefaultImpl, cannot retry when HLS is in seek state, resetting");
                                SeekableStateData seekableStateData = new SeekableStateData();
                                seekableStateData.input = Input.REQUEST_RESET;
                                seekableStateData.seekPosition = data.seekPosition;
                                stateMachine.input(seekableStateData.input, seekableStateData);
                            }
                        }
                    }
                }

                // Same closeness test as on entry to POST_SEEKING, repeated on each poll because
                // the player may reach the target after the seek has finished.
                if (state == State.POST_SEEKING) {

                    int canSeekPosition = hasCanSeek.getCanSeek().getCurrentPosition();
                    int delta = Math.abs(lastSeekPosition - canSeekPosition);
                    if (delta <= seekPrecision) {
                        SeekableStateData seekableStateData = new SeekableStateData();
                        seekableStateData.input = Input.FINISH_POST_SEEK;
                        seekableStateData.seekPosition = data.seekPosition;
                        stateMachine.input(seekableStateData.input, seekableStateData);
                    } else {
                        Debug.get().log("SeekableDefaultImpl, " + state + ", last seek position " + lastSeekPosition + " not " +
                                "close enough to " + canSeekPosition);
                        // Uses the separate short threshold with the same restamping as the
                        // failed-seek check; a value of 0 or less disables retries here.
                        if (shortSeekResetThreshold > 0 && hasCurrentTime.getCurrentTime() - seekingStartTime >= shortSeekResetThreshold) {
                            Debug.get().log("SeekableDefaultImpl, " + state + ", retry candidate after seek took too long to seek to: " + lastSeekPosition + ". Current position: " + hasCanSeek.getCanSeek().getCurrentPosition());
                            seekingStartTime = hasCurrentTime.getCurrentTime();
                            if (!hasCanSeek.getCanSeek().isSeeking()) {
                                // Only a gap above 10000 is retried; a smaller gap is logged and
                                // left for later polls to settle.
                                if (delta > 10000) {
                                    Debug.get().log("SeekableDefaultImpl, retrying after seek took too long to seek to: " + lastSeekPosition + ". Current position: " + hasCanSeek.getCanSeek().getCurrentPosition());
                                    final int lastSeekPositionCached = lastSeekPosition;
                                    // Clearing the target first keeps the REQUEST_SEEK handler
                                    // from treating the retry as a duplicate of the seek in
                                    // progress and ignoring it.
                                    lastSeekPosition = -1; // Reset, since we are trying again.
                                    // Going through the public seekTo moves the machine from
                                    // POST_SEEKING to SEEKING, which restarts the timing window.
                                    seekTo(lastSeekPositionCached);
                                } else {
                                    Debug.get().log("SeekableDefaultImpl, retry aborted after seek destination is too close to current position");
                                }
                            } else {
                                Debug.get().log("SeekableDefaultImpl, cannot retry when HLS is in seek state.");
                            }
                        }
                    }
                }

                break;
            case REQUEST_SEEK:
                // A request for the target already being sought (SEEKING or POST_SEEKING) is
                // ignored, so the player is not told to seek again.
                if ((state != State.SEEKING && state != State.POST_SEEKING) || lastSeekPosition != data.seekPosition) {
                    // lastSeekPosition is set whenever the player is sent a seek, so closeness
                    // checks always compare against the latest target.
                    hasCanSeek.getCanSeek().seekTo(data.seekPosition);
                    lastSeekPosition = data.seekPosition;

                    // SEEKING has no transition on REQUEST_SEEK, so its entry action does not run
                    // again; the cached position is moved to the new target here instead.
                    if (state == State.SEEKING) {
                        Debug.get().log("resetting seek from " + currentPosition + " to " + data.seekPosition,
                                "SeekableDefaultImpl");
                        currentPosition = data.seekPosition;
                    }
                } else {
                    Debug.get().log("Ignoring seek request. Already trying to seek to " + data.seekPosition,
                            "SeekableDefaultImpl");
                }
                break;
            default:
                break;
        }
    }

    /**
     * True exactly while in STARTING_RESET or FINISHING_RESET, and recomputed on every state
     * change.
     */
    boolean isResetting = false;

    /**
     * Entry actions for each new state. Entering reporting from POST_SEEKING is the only place
     * SeekSuccessEvent fires, so a success event means onExit has already found the player on
     * target.
     */
    private void onStateChange(State oldState, State newState, SeekableStateData data) {
        Debug.get().log(oldState + " ---> " + newState, "SeekableDefaultImpl");
        isResetting = (newState == State.STARTING_RESET || newState == State.FINISHING_RESET);
        switch (newState) {
            case REPORTING_CURRENT_POSITION:
                if (oldState == State.POST_SEEKING) {
                    seekSuccessHandler.fireEvent(new ValueChangeEvent<SeekSuccessEvent>(new SeekSuccessEvent()));
                }
                break;
            case SEEKING:
                // The payload's seekPosition becomes the reported position for the whole seek; on
                // entry from FINISHING_RESET it is lastSeekPosition, supplied by playbackStarted.
                currentPosition = data.seekPosition;
                // Starts the window that both time thresholds are measured from.
                seekingStartTime = hasCurrentTime.getCurrentTime();
                break;
            case POST_SEEKING:
                // Checking right on entry lets a seek that has already landed pass straight to
                // reporting, and to the success event, without waiting for a poll.
                int canSeekPosition = hasCanSeek.getCanSeek().getCurrentPosition();
                int delta = Math.abs(lastSeekPosition - canSeekPosition);
                if (delta <= seekPrecision) {
                    SeekableStateData seekableStateData = new SeekableStateData();
                    seekableStateData.input = Input.FINISH_POST_SEEK;
                    seekableStateData.seekPosition = data.seekPosition;
                    stateMachine.input(seekableStateData.input, seekableStateData);
                } else {
                    Debug.get().log("SeekableDefaultImpl, last seek position " + lastSeekPosition + " not close enough to " + canSeekPosition);
                }
                break;
            case BLOCKING:
                Debug.get().log("SeekableDefaultImpl, blocking, waiting to seek to: " + lastSeekPosition);
                break;
            case STARTING_RESET:
                // Reset sequence: the player is stopped here, started again on PLAYBACK_STOPPED,
                // and SEEKING is re-entered on PLAYBACK_STARTED; the reported position stays on
                // the target throughout.
                currentPosition = lastSeekPosition;
                hasCanSeek.getCanSeek().stop();
                break;
            case FINISHING_RESET:
                currentPosition = lastSeekPosition;
                seekingStartTime = hasCurrentTime.getCurrentTime();
                hasCanSeek.getCanSeek().start();
                break;
        }
    }

    /**
     * Registers a named block. From reporting this moves the machine to BLOCKING, and in any state
     * the name is added to activeEvents.
     */
    public void blockingEventStart(String eventName) {
        Debug.get().log("blockingEventStart: " + eventName, "SeekableDefaultImpl");
        final SeekableStateData seekableStateData = new SeekableStateData();
        seekableStateData.eventName = eventName;
        seekableStateData.input = Input.BLOCK_STARTED;
        stateMachine.input(seekableStateData.input, seekableStateData);
    }

    /**
     * Unregisters a named block. Ending the last one during SEEKING reissues the seek, and from
     * BLOCKING or POST_SEEKING the move to reporting passes only once no names remain.
     */
    public void blockingEventEnd(String eventName) {
        Debug.get().log("blockingEventEnd: " + eventName, "SeekableDefaultImpl");
        final SeekableStateData seekableStateData = new SeekableStateData();
        seekableStateData.eventName = eventName;
        seekableStateData.input = Input.BLOCK_ENDED;
        stateMachine.input(seekableStateData.input, seekableStateData);
    }

    /**
     * Polling here drives seek progress; the value is read after the input is handled, so it
     * reflects any refresh or transition that the poll caused.
     */
    public int getCurrentPosition() {
        final SeekableStateData seekableStateData = new SeekableStateData();
        seekableStateData.input = Input.REQUEST_CURRENT_POSITION;
        stateMachine.input(seekableStateData.input, seekableStateData);
        Debug.get().log("getCurrentPosition: " + currentPosition, "SeekableDefaultImpl");
        return currentPosition;
    }

    public void seekTo(int position) {
        Debug.get().log("seekTo: " + position, "SeekableDefaultImpl");
        final SeekableStateData seekableStateData = new SeekableStateData();
        seekableStateData.input = Input.REQUEST_SEEK;
        seekableStateData.seekPosition = position;
        stateMachine.input(seekableStateData.input, seekableStateData);
    }

    /**
     * Lets the player report a finished seek directly; only SEEKING reacts, moving to
     * POST_SEEKING. The position is carried along but is not what the closeness checks compare
     * against.
     */
    public void seekToFinished(int position) {
        Debug.get().log("seekToFinished: " + position, "SeekableDefaultImpl");
        final SeekableStateData seekableStateData = new SeekableStateData();
        seekableStateData.input = Input.FINISH_SEEK;
        seekableStateData.seekPosition = position;
        stateMachine.input(seekableStateData.input, seekableStateData);
    }

    @Override
    public void playbackStarted() {
        Debug.get().log("SeekableDefaultImpl, playbackStarted");
        final SeekableStateData seekableStateData = new SeekableStateData();
        seekableStateData.input = Input.PLAYBACK_STARTED;
        seekableStateData.seekPosition = lastSeekPosition;
        stateMachine.input(seekableStateData.input, seekableStateData);
    }

    @Override
    public void playbackStopped() {
        Debug.get().log("SeekableDefaultImpl, playbackStopped");
        final SeekableStateData seekableStateData = new SeekableStateData();
        seekableStateData.input = Input.PLAYBACK_STOPPED;
        seekableStateData.seekPosition = lastSeekPosition;
        stateMachine.input(seekableStateData.input, seekableStateData);
    }

    @Override
    public void reset() {
        // Only logs; this core keeps its state, and SeekableDefaultImpl replaces it after calling
        // this.
        Debug.get().log("SeekableDefaultImpl, reset: " + GUID);
    }

    @Override
    public HasValueChangeHandlers<SeekSuccessEvent> getSeekSuccessHandler() {
        return seekSuccessHandler;
    }

    @Override
    public boolean isResetting() {
        return isResetting;
    }

    /**
     * Indirection that lets the player be looked up on every call rather than fixed at
     * construction.
     */
    public interface HasCanSeek {
        CanSeek getCanSeek();
    }

    @Override
    public Lifecycle getLifecycle() {
        return null;
    }
}
