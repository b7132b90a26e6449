/*
 * Wraps one single-thread executor. Work handed out through asExecutorService runs in submission
 * order on that thread. Each getLifecycle call returns a new wrapper, but every wrapper's destroy
 * shuts down the same executor.
 */
package com.calbeto.adk.player.thread.impl.core;

import com.calbeto.adk.lifecycle.Lifecycle;
import com.calbeto.adk.player.thread.api.PlayerThread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A single-thread executor; pause and resume leave it running, destroy shuts it down.
 */
public class PlayerThreadDefaultImpl implements PlayerThread {
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();

    @Override
    public ExecutorService asExecutorService() {
        return executorService;
    }

    @Override
    public Lifecycle getLifecycle() {
        return new Lifecycle() {
            @Override
            public void destroy() {
                // shutdown lets tasks already queued finish but refuses new ones, and a second
                // call does nothing.
                executorService.shutdown();
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onResume() {
            }
        };
    }
}
