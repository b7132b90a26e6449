/*
 * Three-argument entry callback receiving the previous state, the current state and the triggering
 * data.
 */
package com.calbeto.state.dsl;

/**
 * A state entry handler, run after a transition with the state already changed.
 */
public interface Function<S, D> {
    void when(S oldState, S newState, D data);
}
