// Stand-in for the Bukkit API (org.bukkit.event.Event), part of the host server that is not served here.
package org.bukkit.event;

public abstract class Event {
    public enum Result {
        DENY, DEFAULT, ALLOW
    }

    public String getEventName() {
        return getClass().getSimpleName();
    }
}
