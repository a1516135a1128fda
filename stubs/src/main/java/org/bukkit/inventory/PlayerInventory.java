// Stand-in for the Bukkit API (org.bukkit.inventory.PlayerInventory), part of the host server that is not served here.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public interface PlayerInventory extends Inventory {
    @Override
    HumanEntity getHolder();
}
