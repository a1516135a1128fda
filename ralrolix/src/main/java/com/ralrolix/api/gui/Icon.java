/*
 * Describes a menu item; unlike the other API builders, builder() makes a GDIcon.IconBuilder
 * directly instead of asking the plug-in registry.
 */
package com.ralrolix.api.gui;

import com.ralrolix.gui.GDIcon;
import com.ralrolix.lib.kyori.adventure.text.Component;

/**
 * An item shown in a menu: its material id ("material:name" or "minecraft:name"), title and lore.
 */
public interface Icon {

    static Builder builder() {
        return new GDIcon.IconBuilder();
    }

    String getId();

    Component getTitle();

    Component getLore();

    boolean isEnchanted();

    int getQuantity();

    /**
     * Boxed Integer, so it can be null, unlike the int quantity.
     */
    Integer getModelData();

    interface Builder {

        Builder id(String id);

        Builder title(Component title);

        Builder lore(Component lore);

        Builder meta(int meta);

        Builder enchanted(boolean enchanted);

        Builder quantity(int quantity);

        Builder modelData(Integer modelData);

        /**
         * Takes IconFlags values such as HIDE_ENCHANTS.
         */
        Builder iconFlags(IconFlag[] flags);

        Icon build();
    }
}
