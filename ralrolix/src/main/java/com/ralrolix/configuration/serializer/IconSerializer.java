/*
 * Maps an Icon to a node with the child keys id, title, lore, meta, enchanted, quantity,
 * model-data, flags, row and slot, and back again. Text fields go through LegacyHexSerializer. Row
 * and slot are set on the GDIcon after building because the builder has no methods for them.
 */
package com.ralrolix.configuration.serializer;

import com.ralrolix.api.gui.Icon;
import com.ralrolix.api.gui.IconFlag;
import com.ralrolix.api.gui.IconFlags;
import com.ralrolix.gui.GDIcon;
import com.ralrolix.lib.configurate.ConfigurationNode;
import com.ralrolix.lib.configurate.serialize.SerializationException;
import com.ralrolix.lib.configurate.serialize.TypeSerializer;
import com.ralrolix.lib.kyori.adventure.text.Component;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Stores a menu icon as id, title, lore, flags, place and item details; read back as a GDIcon.
 */
public class IconSerializer implements TypeSerializer<Icon> {

    @Override
    public Icon deserialize(Type type, ConfigurationNode node) throws SerializationException {
        final List<IconFlag> flags = new ArrayList<>();
        for (String flag : node.node("flags").getList(String.class, new ArrayList<>())) {
            // Upper-casing lets files write flag names in lower case, as serialize does.
            flags.add(IconFlags.valueOf(flag.toUpperCase()));
        }
        // An empty or missing lore becomes null rather than an empty component, so a null lore
        // written as "" reads back as null.
        final String lore = node.node("lore").getString("");
        // The cast needs Icon.builder() to return a GDIcon, or it throws ClassCastException. An
        // absent model-data key yields null, which leaves the field unset instead of 0.
        final GDIcon icon = (GDIcon) Icon.builder()
                .id(node.node("id").getString())
                .title(LegacyHexSerializer.deserialize(node.node("title").getString("")))
                .lore(lore.isEmpty() ? null : LegacyHexSerializer.deserialize(lore))
                .meta(node.node("meta").getInt(0))
                .enchanted(node.node("enchanted").getBoolean(false))
                .quantity(node.node("quantity").getInt(1))
                .modelData(node.node("model-data").get(Integer.class))
                .iconFlags(flags.toArray(new IconFlag[0]))
                .build();
        // Row and slot default to 0, which GDIcon treats as unset.
        icon.setRow(node.node("row").getInt(0));
        icon.setSlot(node.node("slot").getInt(0));
        return icon;
    }

    @Override
    public void serialize(Type type, Icon icon, ConfigurationNode node) throws SerializationException {
        if (icon == null) {
            // raw(null) clears the node, so a null icon leaves no children behind.
            node.raw(null);
            return;
        }
        // The GDIcon view supplies meta, item flags, row and slot, which the Icon interface does
        // not expose.
        final GDIcon gdIcon = (GDIcon) icon;
        node.node("id").set(icon.getId());
        node.node("title").set(icon.getTitle() == null ? "" : LegacyHexSerializer.serialize(icon.getTitle()));
        node.node("lore").set(icon.getLore() == null ? "" : LegacyHexSerializer.serialize(icon.getLore()));
        node.node("meta").set(gdIcon.getMeta());
        node.node("enchanted").set(icon.isEnchanted());
        node.node("quantity").set(icon.getQuantity());
        node.node("model-data").set(icon.getModelData());
        final List<String> flags = new ArrayList<>();
        // Flags are stored as lower-case Bukkit ItemFlag names, taken from getItemFlags.
        for (org.bukkit.inventory.ItemFlag flag : gdIcon.getItemFlags()) {
            flags.add(flag.name().toLowerCase());
        }
        node.node("flags").setList(String.class, flags);
        node.node("row").set(gdIcon.getRow());
        node.node("slot").set(gdIcon.getSlot());
    }
}
