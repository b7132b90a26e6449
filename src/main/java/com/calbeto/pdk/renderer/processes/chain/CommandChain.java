/*
 * Holds an ordered list of commands that each transform a value of type E, with every command
 * receiving the previous one's output; executeSynchronous runs them in insertion order and returns
 * the final result.
 */
package com.calbeto.pdk.renderer.processes.chain;

import java.util.ArrayList;
import java.util.List;

public class CommandChain<E> {
    private List<Command<E>> list;
    private String id;

    public CommandChain() {
        list = new ArrayList<Command<E>>();
        // A random number written as text; a copy made by copy() gets its own new id, not this
        // one.
        id = Double.toString(Math.random() * 10000);
    }

    public void insertCommand(Command<E> c) {
        list.add(c);
    }

    public void insertCommand(Command<E> c, int priority) {
        list.add(c);
    }

    public String getId() {
        return id;
    }

    // Create a copy of the current state of the CommandChain
    public CommandChain copy() {
        CommandChain<E> ans = new CommandChain<E>();
        // The copy gets its own list, so adding commands to either chain later does not change the
        // other, but both share the same Command objects.
        ans.list = new ArrayList<Command<E>>(this.list);
        return ans;
    }

    /**
     * Synchronous implementation of the command execution
     */
    public E executeSynchronous(E object) {
        return this.doExecute(object);
    }

    private E doExecute(E object) {
        for (Command<E> command : list) {
            // Each command's return value replaces the object, so an empty chain returns its input
            // unchanged.
            object = command.execute(object);
        }
        return object;
    }
}
