/*
 * Transition guard receiving the source state, the target state and the triggering input data.
 */
package com.calbeto.state.dsl;

/**
 * Decides whether a transition may happen; false vetoes it.
 */
public interface StateExit<S, D> {
    boolean when(S fromState, S toState, D data);
}
