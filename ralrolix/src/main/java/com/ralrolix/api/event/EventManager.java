package com.ralrolix.api.event;

/**
 * Where the plug-in posts its events. Nothing registers a listener, so a posted event reaches no one.
 */
public class EventManager {

    public void post(Object event) {
    }
}
