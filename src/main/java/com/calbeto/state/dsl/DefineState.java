/*
 * Holds one state's transitions for the StateMachine DSL, mapping each input to the Input that
 * names its target state.
 */
package com.calbeto.state.dsl;

import java.util.HashMap;
import java.util.Map;

public class DefineState<S extends Enum<S>, I extends Enum<I>, D> {
	private StateMachine<S, I, D> stateMachine;
	private Map<I, Input<S, I, D>> whens = new HashMap<I, Input<S, I, D>>();

	public DefineState(StateMachine<S, I, D> stateMachine) {
		this.stateMachine = stateMachine;
	}

	public Input<S, I, D> when(I input) {
		Input<S, I, D> whenInput = new Input<S, I, D>(this, input);
		// Calling when() again for the same input replaces the earlier transition.
		whens.put(input, whenInput);
		return whenInput;
	}

	public StateMachine<S, I, D> end() {
		return stateMachine;
	}

	/**
	 * Returns null when the input has no transition or change() was never called on it; data is
	 * not used.
	 */
	protected S input(I input, D data) {
		S newState = null;

		Input<S, I, D> when = whens.get(input);
		if (when != null) {
			newState = when.getChangedState();
		}

		return newState;
	}
}
