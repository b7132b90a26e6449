/*
 * Hands each ad-controller task to the player thread's executor and returns at once without
 * waiting for it to run. A task offered after that executor has shut down is skipped rather than
 * submitted.
 */
package com.calbeto.pdk.state.impl.shared.ads.impl;

import com.calbeto.adk.player.thread.api.HasPlayerThread;

import java.util.concurrent.ExecutorService;

import javax.inject.Inject;

/**
 * Runs the ad controller's tasks later, one at a time, on the player thread.
 */
public class AsyncRunnerDefaultImpl implements AdControllerImpl.AsyncRunner {
    private final HasPlayerThread hasPlayerThread;

    @Inject
    public AsyncRunnerDefaultImpl(HasPlayerThread hasPlayerThread) {
        this.hasPlayerThread = hasPlayerThread;
    }

    @Override
    public void run(final AsyncRunnable runnableTask) {
        ExecutorService playerThread = hasPlayerThread.getPlayerThread().asExecutorService();
        // Checking first keeps submit from being called on a shut-down executor, which would
        // reject the task with an exception.
        if (playerThread.isShutdown()) {
            return;
        }
        playerThread.submit(new Runnable() {
            @Override
            public void run() {
                runnableTask.run();
            }
        });
    }
}
