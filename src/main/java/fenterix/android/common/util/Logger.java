/*
 * Forwards each call unchanged to android.util.Log, so call sites depend on one class and pick the
 * level by method name.
 */
package fenterix.android.common.util;

import android.util.Log;

/**
 * Thin wrapper around {@link Log}: each method logs the message under the tag at its level.
 */
public class Logger {

    public static void verbose(final String tag, final String message) {
        Log.v(tag, message);
    }

    /**
     * Only verbose and debug have a throwable form, where Log appends the stack trace to the
     * message. info, warn and error take text alone.
     */
    public static void verbose(final String tag, final String message, final Throwable throwable) {
        Log.v(tag, message, throwable);
    }

    public static void debug(final String tag, final String message) {
        Log.d(tag, message);
    }

    public static void debug(final String tag, final String message, final Throwable throwable) {
        Log.d(tag, message, throwable);
    }

    public static void info(final String tag, final String message) {
        Log.i(tag, message);
    }

    public static void warn(final String tag, final String message) {
        Log.w(tag, message);
    }

    public static void error(final String tag, final String message) {
        Log.e(tag, message);
    }
}
