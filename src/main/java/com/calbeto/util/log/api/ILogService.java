/*
 * Logging contract with five message levels, each in an untagged and a tagged form, plus time and
 * timeEnd calls keyed by a name.
 */
package com.calbeto.util.log.api;

public interface ILogService {

    void log(String message);

    void log(String message, String tag);

    void info(String message);

    void info(String message, String tag);

    void warn(String message);

    void warn(String message, String tag);

    void error(String message);

    void error(String message, String tag);

    void fatal(String message);

    void fatal(String message, String tag);

    void time(String name);

    void timeEnd(String name);

}
