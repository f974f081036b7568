// Stand-in for the Zendesk SDK logger (com.zendesk:support-core), which Maven Central doesn't serve.
package com.zendesk.logger;

public final class Logger {
    private static boolean loggable;

    private Logger() {}

    public static void setLoggable(boolean loggable) {
        Logger.loggable = loggable;
    }

    public static boolean isLoggable() {
        return loggable;
    }
}
