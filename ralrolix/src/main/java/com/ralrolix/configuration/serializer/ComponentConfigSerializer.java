/*
 * Converts between adventure components and the single legacy-text string that config files store,
 * and hands both directions to LegacyHexSerializer.
 */
package com.ralrolix.configuration.serializer;

import com.ralrolix.lib.configurate.ConfigurationNode;
import com.ralrolix.lib.configurate.serialize.SerializationException;
import com.ralrolix.lib.configurate.serialize.TypeSerializer;
import com.ralrolix.lib.kyori.adventure.text.Component;

import java.lang.reflect.Type;

/**
 * Stores components in config files as legacy text.
 */
public class ComponentConfigSerializer implements TypeSerializer<Component> {

    @Override
    public Component deserialize(Type type, ConfigurationNode node) throws SerializationException {
        // A missing or empty value reads as an empty component instead of null.
        return LegacyHexSerializer.deserialize(node.getString(""));
    }

    @Override
    public void serialize(Type type, Component component, ConfigurationNode node) throws SerializationException {
        // Setting null clears the node's value, so a null component leaves no value behind.
        node.set(component == null ? null : LegacyHexSerializer.serialize(component));
    }
}
