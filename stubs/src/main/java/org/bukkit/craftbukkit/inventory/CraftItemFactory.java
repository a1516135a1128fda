// Stand-in server: makes the item meta that fits each material.
package org.bukkit.craftbukkit.inventory;

import org.bukkit.Material;
import org.bukkit.Tag;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.inventory.meta.ItemMeta;

public final class CraftItemFactory implements ItemFactory {
    @Override
    public ItemMeta getItemMeta(Material material) {
        if (material.isAir()) {
            return null;
        }
        if (Tag.BANNERS.isTagged(material)) {
            return new CraftMetaBanner();
        }
        switch (material) {
            case PLAYER_HEAD:
            case SKELETON_SKULL:
                return new CraftMetaSkull();
            case WRITABLE_BOOK:
            case WRITTEN_BOOK:
                return new CraftMetaBook();
            case FIREWORK_ROCKET:
                return new CraftMetaFirework();
            case FIREWORK_STAR:
                return new CraftMetaCharge();
            case LEATHER_HELMET:
            case LEATHER_CHESTPLATE:
            case LEATHER_LEGGINGS:
            case LEATHER_BOOTS:
                return new CraftMetaLeatherArmor();
            case MAP:
                return new CraftMetaMap();
            default:
                return new CraftMetaItem();
        }
    }
}
