/*
 * Sends log calls at five levels to an installable sink, or to android.util.Log when no sink is
 * set. Each overload that takes a Throwable appends its stack trace after a newline, then calls
 * the two-argument form. That form passes its level's priority to log, which picks the
 * destination.
 */
package com.facebook.stetho.a;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class LogRedirector {
    private static volatile Logger sLogger;

    public static void e(String tag, String message, Throwable throwable) {
        e(tag, message + "\n" + formatThrowable(throwable));
    }

    public static void e(String tag, String message) {
        log(Log.ERROR, tag, message);
    }

    public static void w(String tag, String message, Throwable throwable) {
        w(tag, message + "\n" + formatThrowable(throwable));
    }

    public static void w(String tag, String message) {
        log(Log.WARN, tag, message);
    }

    public static void i(String tag, String message) {
        log(Log.INFO, tag, message);
    }

    public static void d(String tag, String message) {
        log(Log.DEBUG, tag, message);
    }

    public static void v(String tag, String message, Throwable throwable) {
        v(tag, message + "\n" + formatThrowable(throwable));
    }

    public static void v(String tag, String message) {
        log(Log.VERBOSE, tag, message);
    }

    /**
     * The stack trace is written into a StringWriter. The flush makes sure all printed text has
     * reached it before toString reads it.
     */
    private static String formatThrowable(Throwable throwable) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        throwable.printStackTrace(printWriter);
        printWriter.flush();
        return stringWriter.toString();
    }

    private static void log(int priority, String tag, String message) {
        // The volatile field is copied once, so the null check and the call use the same sink even
        // if another thread swaps it between them.
        Logger currentSink = sLogger;
        if (currentSink != null) {
            currentSink.log(priority, tag, message);
        } else {
            Log.println(priority, tag, message);
        }

    }

    public static boolean isLoggable(String tag, int priority) {
        Logger currentSink = sLogger;
        return currentSink != null ? currentSink.isLoggable(tag, priority) : Log.isLoggable(tag, priority);
    }

    /**
     * Priorities are the android.util.Log constants, from VERBOSE (2) to ERROR (6).
     */
    public interface Logger {
        void log(int priority, String tag, String message);

        boolean isLoggable(String tag, int priority);
    }
}
