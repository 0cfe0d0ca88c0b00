/*
 * Routes ad library logs: messages go at the ADMANAGER level, and exceptions go to
 * Log.logException with their tag.
 */
package com.taltavik.platform2;

import com.taltavik.platform.Log;

/**
 * The ad library's logging, handed on to the game's Log at its ad manager level.
 */
public class Logger {
    public static void log(String message) {
        Log.logLevel(message, Log.ADMANAGER);
    }

    public static void logException(String tag, Exception e) {
        Log.logException(tag, e);
    }
}
