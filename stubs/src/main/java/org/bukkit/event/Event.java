// Stand-in for the Bukkit API: org.bukkit.event.Event.
package org.bukkit.event;

public abstract class Event {
    public Event() {
    }

    /**
     * isAsync is dropped here; Bukkit's Event keeps it for isAsynchronous().
     */
    public Event(boolean isAsync) {
    }

    public String getEventName() { return getClass().getSimpleName(); }

    public enum Result { DENY, DEFAULT, ALLOW }
}
