package com.facebook.stetho.a;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Logging front end that sends each message to the installed sink when one is set, and otherwise
 * to android.util.Log.
 */
public class e {
    /**
     * Volatile so a sink set on one thread is seen by all. Callers read it once into a local so
     * the null check and the call use the same sink.
     */
    private static volatile e.a a;

    public static void a(String tag, String message, Throwable throwable) {
        a(tag, message + "\n" + a(throwable));
    }

    public static void a(String tag, String message) {
        // Priorities are android.util.Log levels: 6 ERROR, 5 WARN, 4 INFO, 3 DEBUG, 2 VERBOSE.
        a(6, tag, message);
    }

    public static void b(String tag, String message, Throwable throwable) {
        b(tag, message + "\n" + a(throwable));
    }

    public static void b(String tag, String message) {
        a(5, tag, message);
    }

    public static void c(String tag, String message) {
        a(4, tag, message);
    }

    public static void d(String tag, String message) {
        a(3, tag, message);
    }

    /**
     * This throwable overload logs at VERBOSE through e, not at INFO like c(tag, message).
     */
    public static void c(String tag, String message, Throwable throwable) {
        e(tag, message + "\n" + a(throwable));
    }

    public static void e(String tag, String message) {
        a(2, tag, message);
    }

    private static String a(Throwable throwable) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        throwable.printStackTrace(printWriter);
        printWriter.flush();
        return stringWriter.toString();
    }

    private static void a(int priority, String tag, String message) {
        e.a currentSink = a;
        if (currentSink != null) {
            currentSink.a(priority, tag, message);
        } else {
            Log.println(priority, tag, message);
        }

    }

    /**
     * Asks the sink, or Log.isLoggable when none is set, whether the level is enabled for the tag.
     */
    public static boolean a(String tag, int priority) {
        e.a currentSink = a;
        return currentSink != null ? currentSink.a(tag, priority) : Log.isLoggable(tag, priority);
    }

    public interface a {
        void a(int priority, String tag, String message);

        boolean a(String tag, int priority);
    }
}
