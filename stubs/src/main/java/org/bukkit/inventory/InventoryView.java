// Stand-in for the Bukkit API (org.bukkit.inventory.InventoryView), part of the host server that is not served here.
package org.bukkit.inventory;


/**
 * What a player sees: the top inventory, then the player's 27 storage slots and 9 hotbar slots
 * (raw slots count through both).
 */
public abstract class InventoryView {
    public abstract Inventory getTopInventory();

    public abstract Inventory getBottomInventory();

    public abstract String getTitle();

    public Inventory getInventory(int rawSlot) {
        if (rawSlot < 0 || rawSlot >= countSlots()) {
            return null;
        }
        return rawSlot < getTopInventory().getSize() ? getTopInventory() : getBottomInventory();
    }

    public int convertSlot(int rawSlot) {
        int topSize = getTopInventory().getSize();
        if (rawSlot < topSize) {
            return rawSlot;
        }
        int slot = rawSlot - topSize;
        return slot >= 27 ? slot - 27 : slot + 9;
    }

    public ItemStack getItem(int rawSlot) {
        Inventory inventory = getInventory(rawSlot);
        return inventory == null ? null : inventory.getItem(convertSlot(rawSlot));
    }

    public int countSlots() {
        return getTopInventory().getSize() + 36;
    }
}
