/*
 * Stores a Title as two child keys, title and subtitle. Each is written and read through the
 * Component serializer in the node's serializer collection, so both are kept as legacy text.
 */
package com.ralrolix.configuration.serializer;

import com.ralrolix.lib.configurate.ConfigurationNode;
import com.ralrolix.lib.configurate.serialize.SerializationException;
import com.ralrolix.lib.configurate.serialize.TypeSerializer;
import com.ralrolix.lib.kyori.adventure.text.Component;
import com.ralrolix.lib.kyori.adventure.title.Title;

import java.lang.reflect.Type;

/**
 * Stores a title's main and sub text; the display times are the defaults.
 */
public class TitleSerializer implements TypeSerializer<Title> {

    @Override
    public Title deserialize(Type type, ConfigurationNode node) throws SerializationException {
        // A missing key defaults to an empty component, so a node with only a title reads as that
        // title over an empty subtitle.
        return Title.title(node.node("title").get(Component.class, Component.empty()),
                node.node("subtitle").get(Component.class, Component.empty()));
    }

    @Override
    public void serialize(Type type, Title title, ConfigurationNode node) throws SerializationException {
        if (title == null) {
            // raw(null) drops the node's value when there is no title to store.
            node.raw(null);
            return;
        }
        node.node("title").set(Component.class, title.title());
        node.node("subtitle").set(Component.class, title.subtitle());
    }
}
