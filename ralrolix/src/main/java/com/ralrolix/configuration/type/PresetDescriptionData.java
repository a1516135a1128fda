package com.ralrolix.configuration.type;

import com.ralrolix.configuration.serializer.LegacyHexSerializer;
import com.ralrolix.lib.configurate.ConfigurationNode;
import com.ralrolix.lib.kyori.adventure.text.Component;

/**
 * The names and descriptions of a preset's groups and definitions. Descriptions are legacy '&'
 * texts; a missing name falls back to the key, a missing description to empty text.
 */
public class PresetDescriptionData {

    private final ConfigurationNode root;

    public PresetDescriptionData(ConfigurationNode root) {
        this.root = root;
    }

    public String getGroupName(String group) {
        return this.root.node("groups", group, "name").getString(group);
    }

    public Component getGroupDescription(String group) {
        return LegacyHexSerializer.deserialize(this.root.node("groups", group, "description").getString(""));
    }

    public String getDefinitionName(String definition) {
        return this.root.node("definitions", definition, "name").getString(definition);
    }

    public Component getDefinitionDescription(String definition) {
        return LegacyHexSerializer.deserialize(this.root.node("definitions", definition, "description").getString(""));
    }
}
