package com.ralrolix.configuration;

import com.ralrolix.configuration.serializer.LegacyHexSerializer;
import com.ralrolix.lib.configurate.CommentedConfigurationNode;
import com.ralrolix.lib.configurate.hocon.HoconConfigurationLoader;
import com.ralrolix.lib.kyori.adventure.text.Component;
import com.ralrolix.lib.kyori.adventure.text.TextReplacementConfig;
import com.ralrolix.lib.kyori.adventure.text.format.NamedTextColor;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The player messages of messages.conf, one legacy '&' text per key. The file is copied from the
 * jar on first start; the copy in the data folder is the one read.
 */
public class MessageStorage {

    private static final Pattern PLACEHOLDER = Pattern.compile("\\{([\\w-]+)}");

    private final Map<String, Component> messages = new HashMap<>();

    public MessageStorage(Path path) {
        try {
            if (Files.notExists(path)) {
                Files.createDirectories(path.getParent());
                try (InputStream in = MessageStorage.class.getResourceAsStream("/messages.conf")) {
                    Files.copy(in, path);
                }
            }
            final CommentedConfigurationNode root = HoconConfigurationLoader.builder().path(path).build().load();
            root.childrenMap().forEach((key, node) -> this.messages.put(String.valueOf(key), LegacyHexSerializer.deserialize(node.getString())));
        } catch (IOException e) {
            throw new IllegalStateException("Could not load messages " + path, e);
        }
    }

    public Component getMessage(String key) {
        return getMessage(key, Map.of());
    }

    /**
     * Fills each {name} with params' value: a Component keeps its own style and events, anything
     * else is shown as its text. Placeholders without a value stay as written.
     */
    public Component getMessage(String key, Map<String, ?> params) {
        final Component message = this.messages.get(key);
        if (message == null) {
            return Component.text(key, NamedTextColor.RED);
        }
        if (params.isEmpty()) {
            return message;
        }
        return message.replaceText(TextReplacementConfig.builder().match(PLACEHOLDER).replacement((match, builder) -> {
            final Object value = params.get(match.group(1));
            if (value == null) {
                return builder;
            }
            return value instanceof Component ? (Component) value : builder.content(String.valueOf(value));
        }).build());
    }
}
