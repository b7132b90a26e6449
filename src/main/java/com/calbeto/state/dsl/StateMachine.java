/*
 * Enum-driven state machine built through a fluent DSL such as define(A).when(X).change(B).end(),
 * with init() setting the start state. input() notifies input handlers, looks up the current
 * state's transition, lets exit handlers veto it, then switches state and notifies entry handlers.
 */
package com.calbeto.state.dsl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StateMachine<S extends Enum<S>, I extends Enum<I>, D> {
	private Map<S, DefineState<S, I, D>> definedStates = new HashMap<S, DefineState<S, I, D>>();
	private List<Function<S, D>> stateEntryHandlers = new ArrayList<Function<S, D>>();
	private List<OnInput<S, D>> inputHandlers = new ArrayList<OnInput<S, D>>();
	private List<StateExit<S, D>> allowHandlers = new ArrayList<StateExit<S, D>>();
	private S currentState;

	public StateMachine<S, I, D> init(S state) {
		this.currentState = state;
		return this;
	}

	public DefineState<S, I, D> define(S state) {
		DefineState<S, I, D> defineState = new DefineState<S, I, D>(this);
		// Defining the same state twice replaces its earlier transitions.
		definedStates.put(state, defineState);
		return defineState;
	}

	public StateMachine<S, I, D> call(Function<S, D> handler) {
		stateEntryHandlers.add(handler);
		return this;
	}

	public StateMachine<S, I, D> call(OnInput<S, D> handler) {
		inputHandlers.add(handler);
		return this;
	}

	public StateMachine<S, I, D> allow(StateExit<S, D> handler) {
		allowHandlers.add(handler);
		return this;
	}

	public StateMachine<S, I, D> end() {
		return this;
	}

	public boolean input(I input, D data) {
		// Input handlers run on every call, even when no transition follows, and see only the
		// current state and data, not the input.
		for (OnInput<S, D> handler : inputHandlers) {
			handler.when(currentState, data);
		}

		boolean canChangeState = false;
		if (currentState!=null && definedStates.get(currentState) != null) {
			S newState = definedStates.get(currentState).input(input, data);
			if (newState==null) {
				return false;
			}

			// the change is allowed unless an exit handler vetoes it
			canChangeState = true;
			// Handlers run in registration order and the first false stops the rest; with none
			// registered the change goes ahead. Example: in A with X defined as A to B and no
			// veto, currentState becomes B and true is returned.
			for (StateExit<S, D> handler : allowHandlers) {
				canChangeState = handler.when(currentState, newState, data);
				if (!canChangeState) {
					break;
				}
			}

			if (canChangeState) {
				S oldState = currentState;
				currentState = newState;

				for (Function<S, D> handler : stateEntryHandlers) {
					handler.when(oldState, currentState, data);
				}
			}
		}

		return canChangeState;
	}
}
