/*
 * Input observer; because it returns void, it cannot block or change the transition.
 */
package com.calbeto.state.dsl;

/**
 * Runs on every input, before the transition is looked up.
 */
public interface OnInput<S, D> {
    void when(S currentState, D data);
}
