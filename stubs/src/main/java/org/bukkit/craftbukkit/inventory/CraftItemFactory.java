// Stand-in server: makes the item meta that fits each material.
package org.bukkit.craftbukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.inventory.meta.ItemMeta;

public final class CraftItemFactory implements ItemFactory {
    @Override
    public ItemMeta getItemMeta(Material material) {
        if (material.isAir()) {
            return null;
        }
        switch (material) {
            case PLAYER_HEAD:
            case SKELETON_SKULL:
                return new CraftMetaSkull();
            // The real server gives many more materials, such as books, potions and leather
            // armour, their own meta type.
            default:
                return new CraftMetaItem();
        }
    }
}
