/*
 * Steps are chained by feeding each result into the next step.
 */
package com.calbeto.pdk.renderer.processes.chain;

/**
 * One step of a {@link CommandChain}: takes the previous step's result and returns its own.
 */
public interface Command<E> {
    E execute(E object);
}
