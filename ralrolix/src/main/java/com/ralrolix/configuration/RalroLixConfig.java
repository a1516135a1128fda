/*
 * Loads one HOCON file into an instance of T through Configurate's object mapper, and writes it
 * back. The constructor builds a loader bound to the path and the shared SERIALIZERS, loads the
 * node tree, maps it to T and saves at once, so a new or older file gains every default key.
 * getData hands out the live object. Callers change its fields and then call save, which maps the
 * object back onto the same root node before writing.
 */
package com.ralrolix.configuration;

import com.ralrolix.api.gui.Icon;
import com.ralrolix.api.permission.Context;
import com.ralrolix.configuration.serializer.ComponentConfigSerializer;
import com.ralrolix.configuration.serializer.IconSerializer;
import com.ralrolix.configuration.serializer.ContextSetSerializer;
import com.ralrolix.configuration.serializer.TitleSerializer;
import com.ralrolix.configuration.serializer.Vector3iSerializer;
import com.ralrolix.lib.configurate.CommentedConfigurationNode;
import com.ralrolix.lib.configurate.ConfigurateException;
import com.ralrolix.lib.configurate.hocon.HoconConfigurationLoader;
import com.ralrolix.lib.configurate.objectmapping.ObjectMapper;
import com.ralrolix.lib.configurate.objectmapping.meta.NodeResolver;
import com.ralrolix.lib.configurate.serialize.TypeSerializerCollection;
import com.ralrolix.lib.flowpowered.math.vector.Vector3i;
import com.ralrolix.lib.geantyref.TypeToken;
import com.ralrolix.lib.kyori.adventure.text.Component;
import com.ralrolix.lib.kyori.adventure.title.Title;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

/**
 * One HOCON file read into an object of T. Defaults are written when the file is new, and keys
 * missing from an older file are added on load.
 */
public class RalroLixConfig<T> {

    public static final TypeSerializerCollection SERIALIZERS = TypeSerializerCollection.defaults().childBuilder()
            .register(Component.class, new ComponentConfigSerializer())
            .register(Icon.class, new IconSerializer())
            .register(Vector3i.class, new Vector3iSerializer())
            .register(Title.class, new TitleSerializer())
            .register(new TypeToken<Set<Context>>() {}, new ContextSetSerializer())
            .registerAnnotatedObjects(ObjectMapper.factoryBuilder().addNodeResolver(NodeResolver.onlyWithSetting()).build())
            .build();

    private final Class<T> type;
    private final HoconConfigurationLoader loader;
    /**
     * Kept after load so that save writes into the tree that was read, not a fresh one.
     */
    private CommentedConfigurationNode root;
    private T data;

    public RalroLixConfig(Class<T> type, Path path) {
        this.type = type;
        // shouldCopyDefaults makes the mapper write a field's default into the node when its key
        // is missing, which is what lets the first save fill gaps in an older file.
        this.loader = HoconConfigurationLoader.builder()
                .path(path)
                .defaultOptions(options -> options.serializers(SERIALIZERS).shouldCopyDefaults(true))
                .build();
        try {
            // The path must have a parent directory; creating it first lets load and save work on
            // a first run.
            Files.createDirectories(path.getParent());
            this.root = this.loader.load();
            this.data = this.root.get(type);
            // The first save stores the copied defaults; if it fails it only prints a stack trace
            // and construction still succeeds.
            save();
        } catch (IOException e) {
            // ConfigurateException is an IOException, so a malformed file or a mapping failure
            // ends here as well as a file-system error.
            throw new IllegalStateException("Could not load config " + path, e);
        }
    }

    public T getData() {
        return this.data;
    }

    public boolean save() {
        try {
            // Maps the current object back onto root first, so field changes made through getData
            // reach the file.
            this.root.set(this.type, this.data);
            this.loader.save(this.root);
            return true;
        } catch (ConfigurateException e) {
            e.printStackTrace();
            return false;
        }
    }
}
