/*
 * Tests the fluent StateMachine builder on a cycle of three states, STARTING to LOADING to PLAYING
 * and back to STARTING. The entry handler logs every transition, and the StateExit vetoes moves
 * through the shared allow flag. JUnit runs setUp before each test on a fresh instance, so every
 * test starts in STARTING with an empty log. Entering LOADING with the data "chain" makes the
 * handler feed PLAY back into the machine, which exercises input given from inside a transition.
 */
package com.calbeto.state.dsl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class StateMachineTest {
    enum State { STARTING, LOADING, PLAYING }
    enum In { LOAD, PLAY, STOP }

    private StateMachine<State, In, String> machine;
    private final List<String> entries = new ArrayList<String>();
    /**
     * The StateExit reads this on every transition, so a test can refuse or permit moves by
     * flipping it between inputs.
     */
    private boolean allow = true;

    @Before
    public void setUp() {
        machine = new StateMachine<State, In, String>().init(State.STARTING)
                .define(State.STARTING)
                    .when(In.LOAD).change(State.LOADING)
                .end()
                .define(State.LOADING)
                    .when(In.PLAY).change(State.PLAYING)
                .end()
                .define(State.PLAYING)
                    .when(In.STOP).change(State.STARTING)
                .end()
                .call(new Function<State, String>() {
                    @Override
                    public void when(State oldState, State newState, String data) {
                        // Logs each entry as old>new:data, for example STARTING>LOADING:a, which
                        // is the form the assertions compare against.
                        entries.add(oldState + ">" + newState + ":" + data);
                        // Like the release machine, an entry handler feeds the next input itself.
                        if (newState == State.LOADING && "chain".equals(data)) {
                            machine.input(In.PLAY, data);
                        }
                    }
                })
                .allow(new StateExit<State, String>() {
                    @Override
                    public boolean when(State fromState, State toState, String data) {
                        return allow;
                    }
                })
                .end();
    }

    @Test
    public void definedInputChangesStateAndEntryHandlerSeesIt() {
        assertTrue(machine.input(In.LOAD, "a"));
        assertEquals("[STARTING>LOADING:a]", entries.toString());
        // The next input is looked up from the new state.
        assertTrue(machine.input(In.PLAY, "b"));
        assertEquals("LOADING>PLAYING:b", entries.get(1));
    }

    @Test
    public void unknownInputAndVetoLeaveTheStateAlone() {
        // PLAY has no transition from STARTING, and LOAD is then refused by the veto, so both
        // calls return false and neither reaches the entry handler.
        assertFalse(machine.input(In.PLAY, "x"));
        allow = false;
        assertFalse(machine.input(In.LOAD, "y"));
        assertTrue(entries.isEmpty());
        allow = true;
        assertTrue(machine.input(In.LOAD, "z"));
    }

    @Test
    public void inputFedFromAnEntryHandlerRunsTheNextTransition() {
        assertTrue(machine.input(In.LOAD, "chain"));
        // The nested PLAY runs inside the LOADING entry handler, so both entries are logged before
        // the outer call returns, and the machine ends in PLAYING, where STOP is defined.
        assertEquals("[STARTING>LOADING:chain, LOADING>PLAYING:chain]", entries.toString());
        assertTrue(machine.input(In.STOP, "s"));
    }
}
