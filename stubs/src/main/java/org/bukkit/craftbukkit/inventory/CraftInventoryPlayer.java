// Stand-in server: a player's own inventory (36 storage slots, 0-8 the hotbar, then armour and off hand).
package org.bukkit.craftbukkit.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.PlayerInventory;

public final class CraftInventoryPlayer extends CraftInventory implements PlayerInventory {
    public CraftInventoryPlayer(HumanEntity owner) {
        super(owner, InventoryType.PLAYER, InventoryType.PLAYER.getDefaultSize(), "Player");
    }

    @Override
    protected int storageSize() {
        return 36;
    }

    @Override
    public HumanEntity getHolder() {
        return (HumanEntity) super.getHolder();
    }
}
