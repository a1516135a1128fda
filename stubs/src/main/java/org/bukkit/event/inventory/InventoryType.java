// Stand-in for the Bukkit API (org.bukkit.event.inventory.InventoryType), part of the host server that is not served here.
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST(27), DISPENSER(9), WORKBENCH(10), CRAFTING(5), BREWING(5), PLAYER(41), HOPPER(5);

    private final int size;

    InventoryType(int defaultSize) {
        this.size = defaultSize;
    }

    public int getDefaultSize() {
        return size;
    }
}
