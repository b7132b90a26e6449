/*
 * Maps each severity to the matching android.util.Log level, with fatal going to wtf; every
 * one-argument method forwards to its two-argument form with the default tag. It also keeps named
 * stopwatches: time stores a start in milliseconds, and timeEnd removes it and logs the elapsed
 * time at debug level.
 */
package com.calbeto.util.log.impl.android;

import android.util.Log;

import com.calbeto.util.log.api.ILogService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The default log service: writes to android.util.Log, under the given tag or "calbeto".
 */
public class LogServiceAndroidImpl implements ILogService {
    private static final String TAG = "calbeto";
    /**
     * Concurrent so that timers can start and end on different threads; restarting a name
     * overwrites its earlier start.
     */
    private final Map<String, Long> timers = new ConcurrentHashMap<String, Long>();

    @Override
    public void log(String message) {
        log(message, TAG);
    }

    @Override
    public void log(String message, String tag) {
        Log.d(tag, message);
    }

    @Override
    public void info(String message) {
        info(message, TAG);
    }

    @Override
    public void info(String message, String tag) {
        Log.i(tag, message);
    }

    @Override
    public void warn(String message) {
        warn(message, TAG);
    }

    @Override
    public void warn(String message, String tag) {
        Log.w(tag, message);
    }

    @Override
    public void error(String message) {
        error(message, TAG);
    }

    @Override
    public void error(String message, String tag) {
        Log.e(tag, message);
    }

    @Override
    public void fatal(String message) {
        fatal(message, TAG);
    }

    @Override
    public void fatal(String message, String tag) {
        Log.wtf(tag, message);
    }

    @Override
    public void time(String name) {
        timers.put(name, System.currentTimeMillis());
    }

    @Override
    public void timeEnd(String name) {
        // Removing the entry ends each start at most once, and an unknown or already ended name
        // logs nothing. Example: a timer started at 1000 ms and ended at 1250 ms logs the name
        // followed by 250 ms.
        Long start = timers.remove(name);
        if (start != null) {
            log(name + ": " + (System.currentTimeMillis() - start) + " ms");
        }
    }
}
