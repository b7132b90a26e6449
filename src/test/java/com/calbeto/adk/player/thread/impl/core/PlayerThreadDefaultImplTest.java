/*
 * Checks the player thread's lifecycle: tasks submitted to its executor run on one thread that is
 * not the caller's, pausing the lifecycle neither stops nor replaces that thread, and destroying
 * the lifecycle shuts the executor down.
 */
package com.calbeto.adk.player.thread.impl.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;

import com.calbeto.adk.player.thread.api.PlayerThread;

public class PlayerThreadDefaultImplTest {
    /**
     * Returns the name of whatever thread runs it, so two submissions can be compared for running
     * on the same thread.
     */
    private static final Callable<String> THREAD_NAME = new Callable<String>() {
        @Override
        public String call() {
            return Thread.currentThread().getName();
        }
    };

    @Test
    public void runsTasksOnOneThreadThroughPauseAndStopsOnDestroy() throws Exception {
        PlayerThread thread = new HasPlayerThreadDefaultImpl().getPlayerThread();
        String first = thread.asExecutorService().submit(THREAD_NAME).get();
        // get blocks until the task has run, and a different name shows it ran off the test
        // thread.
        assertNotEquals(Thread.currentThread().getName(), first);
        thread.getLifecycle().onPause();
        // While paused the executor still accepts and runs work, on the same named thread.
        assertEquals(first, thread.asExecutorService().submit(THREAD_NAME).get());
        thread.getLifecycle().onResume();
        thread.getLifecycle().destroy();
        // After destroy the executor service reports shutdown.
        assertTrue(thread.asExecutorService().isShutdown());
    }
}
