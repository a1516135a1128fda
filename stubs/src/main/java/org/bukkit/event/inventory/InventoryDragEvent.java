// Stand-in for the Bukkit API (org.bukkit.event.inventory.InventoryDragEvent), part of the host server that is not served here.
// The stand-in server fires no drags; the type is here because triumph-gui's listeners take it, and the plugin manager
// reads their handler methods when they register.
package org.bukkit.event.inventory;

import org.bukkit.event.Event;

public abstract class InventoryDragEvent extends Event {
}
