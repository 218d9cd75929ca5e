/*
 * Constructing a CrashHandler installs it at once as the process-wide default handler; each
 * uncaught exception is then logged with the thread's name and stack trace before being passed on.
 */
package com.taltanix.daijia.consumer.uyclient.utils;

import android.content.Context;
import android.util.Log;

/** Default uncaught-exception handler: logs the crash, then hands on to the handler that was there first. */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler previous;

    public CrashHandler(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // If a CrashHandler is already installed, its saved handler is taken instead of the
        // CrashHandler itself, so building a second one does not log each crash twice.
        previous = current instanceof CrashHandler ? ((CrashHandler) current).previous : current;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("CrashHandler", "uncaught exception in " + thread.getName(), ex);
        // With no handler before this one, logging is all that happens.
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
