// Stand-in for the Bukkit API (org.bukkit.event.HandlerList), part of the host server that is not served here.
// The stand-in server's plugin manager keeps and orders the listeners itself; an event class's HandlerList only
// marks it as an event that can be listened to, as event classes declare one by convention.
package org.bukkit.event;

public class HandlerList {
}
