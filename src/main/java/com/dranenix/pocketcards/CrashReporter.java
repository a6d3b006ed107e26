/*
 * Logs a crash before passing it on; the constructor also prepares FileLogger with the activity.
 */
package com.dranenix.pocketcards;

import com.renlalix.autofit.FileLogger;

/**
 * Default handler for uncaught exceptions: writes the failure to the log file, then hands it on
 * to the handler that was installed before.
 */
class CrashReporter implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler previous;

    CrashReporter(MainActivity activity) {
        // Captured at construction, so the instance must be built before it is installed as the
        // default, or it would hand failures on to itself.
        this.previous = Thread.getDefaultUncaughtExceptionHandler();
        FileLogger.init(activity);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable failure) {
        FileLogger.error("CrashReporter", "Uncaught exception in thread " + thread.getName(), failure);

        // With no earlier handler the failure is only logged.
        if (previous != null) {
            previous.uncaughtException(thread, failure);
        }
    }
}
