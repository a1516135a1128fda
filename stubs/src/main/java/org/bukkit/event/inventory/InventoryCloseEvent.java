// Stand-in for the Bukkit API (org.bukkit.event.inventory.InventoryCloseEvent), part of the host server that is not served here.
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;

public class InventoryCloseEvent extends InventoryEvent {
    public InventoryCloseEvent(InventoryView transaction) {
        super(transaction);
    }
}
