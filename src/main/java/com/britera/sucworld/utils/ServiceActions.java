/*
 * Holds two fixed action strings, one for starting and one for stopping a foreground service, and
 * returns them through getters on a single instance.
 */
package com.britera.sucworld.utils;

/**
 * Singleton holding the foreground service action names.
 */
public final class ServiceActions{
    public static final ServiceActions instance;
    private static final String startForegroundAction =  "com.britera.sucworld.utility.action_start_foreground_action";
    private static final String stopForegroundAction = "com.britera.sucworld.utility.action_stop_foreground_action";
    static {
        // The static initializer creates the instance when the class loads, and the private
        // constructor prevents any other instance from being made.
        instance = new ServiceActions();
    }
    private ServiceActions(){
    }
    public final String getStartForegroundAction() {
        return startForegroundAction;
    }
    public final String getStopForegroundAction() {
        return stopForegroundAction;
    }

}
