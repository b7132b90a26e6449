/*
 * One transition in the DSL: change() records the target state and returns the owning DefineState
 * so that calls can chain.
 */
package com.calbeto.state.dsl;

public class Input<S extends Enum<S>, I extends Enum<I>, D> {
	private DefineState<S, I, D> define;
	private S changedState;

	public Input(DefineState<S, I, D> define, I input) {
		this.define = define;
	}

	public DefineState<S, I, D> change(S state) {
		changedState = state;
		return define;
	}

	protected S getChangedState() {
		return changedState;
	}
}
