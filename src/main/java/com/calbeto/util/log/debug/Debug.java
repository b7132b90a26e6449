/*
 * Every caller of get shares one log service, created when the class loads and never replaced.
 */
package com.calbeto.util.log.debug;

import com.calbeto.util.log.api.ILogService;
import com.calbeto.util.log.impl.android.LogServiceAndroidImpl;

/**
 * Holds the process-wide log service; it logs to android.util.Log.
 */
public class Debug {
    private static final ILogService logService = new LogServiceAndroidImpl();

    public static ILogService get() {
        return logService;
    }
}
