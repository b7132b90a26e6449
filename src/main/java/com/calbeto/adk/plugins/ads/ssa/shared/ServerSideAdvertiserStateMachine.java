/*
 * Defines the lifecycle of a single ad pod as four states and the four inputs that move between
 * them. The advertiser feeds inputs from player events, and its guard and callbacks act on the
 * resulting transitions.
 */
package com.calbeto.adk.plugins.ads.ssa.shared;

import com.calbeto.state.dsl.StateMachine;

import static com.calbeto.adk.plugins.ads.ssa.shared.ServerSideAdvertiserStateMachine.Input.PLAYBACK_COMPLETE;
import static com.calbeto.adk.plugins.ads.ssa.shared.ServerSideAdvertiserStateMachine.Input.PLAYBACK_FINISHED;
import static com.calbeto.adk.plugins.ads.ssa.shared.ServerSideAdvertiserStateMachine.Input.PLAYBACK_UPDATE;
import static com.calbeto.adk.plugins.ads.ssa.shared.ServerSideAdvertiserStateMachine.Input.START_REQUEST;
import static com.calbeto.adk.plugins.ads.ssa.shared.ServerSideAdvertiserStateMachine.State.FINISHING;
import static com.calbeto.adk.plugins.ads.ssa.shared.ServerSideAdvertiserStateMachine.State.PLAYING;
import static com.calbeto.adk.plugins.ads.ssa.shared.ServerSideAdvertiserStateMachine.State.RESTING;
import static com.calbeto.adk.plugins.ads.ssa.shared.ServerSideAdvertiserStateMachine.State.STARTING;

public class ServerSideAdvertiserStateMachine extends StateMachine<ServerSideAdvertiserStateMachine.State, ServerSideAdvertiserStateMachine.Input, ServerSideAdvertiserStateMachine.Data> {

    protected static enum State {
        RESTING,
        STARTING,
        FINISHING,
        PLAYING
    }

    protected static enum Input {
        START_REQUEST,
        PLAYBACK_UPDATE,
        PLAYBACK_COMPLETE,
        PLAYBACK_FINISHED
    }

    /**
     * Carries the input that is passed to the StateMachine.
     */
    protected static class Data {

        /**
         * Kept so the advertiser callbacks can tell which input caused a transition; for example,
         * the exit guard skips its end-time check for PLAYBACK_COMPLETE.
         */
        private final Input input;

        public Data( Input input ) {
            this.input = input;
        }

        public Input getInput() {
            return input;
        }
    }


    /**
     * One pod cycle: START_REQUEST moves RESTING to STARTING, an update moves STARTING to PLAYING,
     * a further update or PLAYBACK_COMPLETE moves PLAYING to FINISHING, and PLAYBACK_FINISHED
     * returns to RESTING. Updates alone never leave RESTING, so each pod needs its own
     * START_REQUEST.
     */
    public ServerSideAdvertiserStateMachine() {
        init( RESTING );
        define(RESTING).when(START_REQUEST).change(STARTING).end();
        define(STARTING).when(PLAYBACK_UPDATE).change(PLAYING).end();
        define(PLAYING).when(PLAYBACK_UPDATE).change(FINISHING).when(PLAYBACK_COMPLETE).change(FINISHING).end();
        define(FINISHING).when(PLAYBACK_FINISHED).change(RESTING).end();
    }
}
