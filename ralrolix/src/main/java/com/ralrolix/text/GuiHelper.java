package com.ralrolix.text;

import com.ralrolix.lib.kyori.adventure.text.Component;
import com.ralrolix.lib.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import java.util.ArrayList;
import java.util.List;

public class GuiHelper {

    /**
     * Splits an icon's lore into item lore lines at its line breaks; no lore gives no lines.
     */
    public static List<Component> getLore(Component lore) {
        final List<Component> lines = new ArrayList<>();
        if (lore == null) {
            return lines;
        }
        final LegacyComponentSerializer serializer = LegacyComponentSerializer.legacySection();
        for (String line : serializer.serialize(lore).split("\n")) {
            lines.add(serializer.deserialize(line));
        }
        return lines;
    }
}
