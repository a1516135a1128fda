// Stand-in for the Bukkit API (org.bukkit.event.inventory.InventoryType), part of the host server that is not served here.
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST(27, "Chest"), DISPENSER(9, "Dispenser"), WORKBENCH(10, "Crafting"), CRAFTING(5, "Crafting"),
    BREWING(5, "Brewing"), PLAYER(41, "Player"), HOPPER(5, "Item Hopper");

    private final int size;
    private final String title;

    InventoryType(int defaultSize, String defaultTitle) {
        this.size = defaultSize;
        this.title = defaultTitle;
    }

    public int getDefaultSize() {
        return size;
    }

    public String getDefaultTitle() {
        return title;
    }

    public enum SlotType {
        RESULT, CRAFTING, ARMOR, CONTAINER, QUICKBAR, OUTSIDE, FUEL
    }
}
