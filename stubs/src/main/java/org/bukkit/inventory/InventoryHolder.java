// Stand-in for the Bukkit API (org.bukkit.inventory.InventoryHolder), part of the host server that is not served here.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
