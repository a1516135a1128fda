/*
 * Static helpers that the config serializers use to turn stored strings into components and back,
 * through one shared codec.
 */
package com.ralrolix.configuration.serializer;

import com.ralrolix.lib.kyori.adventure.text.Component;
import com.ralrolix.lib.kyori.adventure.text.TextComponent;
import com.ralrolix.lib.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

/**
 * Legacy text with '&' color codes and '&#rrggbb' hex colors.
 */
public class LegacyHexSerializer {

    private static final LegacyComponentSerializer SERIALIZER = LegacyComponentSerializer.builder()
            .character('&').hexCharacter('#').hexColors().build();

    public static TextComponent deserialize(String input) {
        // Null and empty input return Component.empty() at once, so callers can pass getString("")
        // results without checks.
        if (input == null || input.isEmpty()) {
            return Component.empty();
        }
        return SERIALIZER.deserialize(input);
    }

    public static String serialize(Component component) {
        return SERIALIZER.serialize(component);
    }
}
