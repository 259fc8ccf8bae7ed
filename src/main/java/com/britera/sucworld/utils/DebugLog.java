package com.britera.sucworld.utils;

/**
 * Debug and info logging hooks; both do nothing.
 */
public class DebugLog {

    /**
     * Both hooks produce no output, but callers still build their arguments.
     */
    public static void logDebug(String tag, Object message) {
    }

    public static void logInfo(String tag, Object message) {
    }
}
