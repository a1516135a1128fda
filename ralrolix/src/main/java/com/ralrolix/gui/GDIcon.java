/*
 * Mutable Icon whose nested builder fills it field by field. IconBuilder owns one GDIcon: each
 * builder method writes a package-private field, and build returns that same instance, so calling
 * the builder after build changes the icon already returned. Row and slot are set after building.
 * getItemFlags converts the stored icon flags into Bukkit ItemFlag values by name.
 */
package com.ralrolix.gui;

import com.ralrolix.api.gui.Icon;
import com.ralrolix.api.gui.IconFlag;
import com.ralrolix.lib.kyori.adventure.text.Component;
import org.bukkit.inventory.ItemFlag;

import java.util.Arrays;

public class GDIcon implements Icon {

    String id;
    Component title;
    Component lore;
    boolean enchanted;
    /**
     * These defaults apply when the builder never sets a field: quantity 1, no flags, and null id,
     * title, lore and model data.
     */
    int quantity = 1;
    Integer modelData;
    int meta;
    /**
     * Starts as an empty array, so getItemFlags yields nothing when no flags were given.
     */
    IconFlag[] iconFlags = new IconFlag[0];
    private int row;
    private int slot;

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public Component getTitle() {
        return this.title;
    }

    @Override
    public Component getLore() {
        return this.lore;
    }

    @Override
    public boolean isEnchanted() {
        return this.enchanted;
    }

    @Override
    public int getQuantity() {
        return this.quantity;
    }

    @Override
    public Integer getModelData() {
        return this.modelData;
    }

    public int getMeta() {
        return this.meta;
    }

    /**
     * 1-based; 0 means unset, and the menu picks its own place.
     */
    public int getRow() {
        return this.row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getSlot() {
        return this.slot;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public ItemFlag[] getItemFlags() {
        // Each IconFlag's name is upper-cased and looked up with ItemFlag.valueOf, so a name with
        // no matching Bukkit constant throws IllegalArgumentException.
        return Arrays.stream(this.iconFlags).map(flag -> ItemFlag.valueOf(flag.getName().toUpperCase())).toArray(ItemFlag[]::new);
    }

    public static class IconBuilder implements Icon.Builder {

        private final GDIcon icon = new GDIcon();

        @Override
        public Icon.Builder id(String id) {
            this.icon.id = id;
            return this;
        }

        @Override
        public Icon.Builder title(Component title) {
            this.icon.title = title;
            return this;
        }

        @Override
        public Icon.Builder lore(Component lore) {
            this.icon.lore = lore;
            return this;
        }

        @Override
        public Icon.Builder meta(int meta) {
            this.icon.meta = meta;
            return this;
        }

        @Override
        public Icon.Builder enchanted(boolean enchanted) {
            this.icon.enchanted = enchanted;
            return this;
        }

        @Override
        public Icon.Builder quantity(int quantity) {
            this.icon.quantity = quantity;
            return this;
        }

        @Override
        public Icon.Builder modelData(Integer modelData) {
            this.icon.modelData = modelData;
            return this;
        }

        @Override
        public Icon.Builder iconFlags(IconFlag[] flags) {
            // Stores the caller's array without copying it, so later changes to that array show in
            // the icon.
            this.icon.iconFlags = flags;
            return this;
        }

        @Override
        public Icon build() {
            // Returns the builder's own instance rather than a copy.
            return this.icon;
        }
    }
}
