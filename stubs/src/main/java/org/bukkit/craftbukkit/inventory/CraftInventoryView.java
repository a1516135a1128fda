// Stand-in server: what a player has open, an inventory above the player's own.
package org.bukkit.craftbukkit.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.InventoryView;

public final class CraftInventoryView extends InventoryView {
    private final HumanEntity player;
    private final CraftInventory top;

    public CraftInventoryView(HumanEntity player, CraftInventory top) {
        this.player = player;
        this.top = top;
    }

    @Override
    public CraftInventory getTopInventory() {
        return top;
    }

    @Override
    public CraftInventoryPlayer getBottomInventory() {
        return (CraftInventoryPlayer) player.getInventory();
    }

    @Override
    public String getTitle() {
        return top.getTitle();
    }
}
