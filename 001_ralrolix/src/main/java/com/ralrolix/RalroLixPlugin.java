package com.ralrolix;

import com.ralrolix.cache.MessageCache;
import com.ralrolix.configuration.MessageConfig;
import com.ralrolix.configuration.MessageStorage;
import com.ralrolix.configuration.RalroLixConfig;
import com.ralrolix.configuration.type.ConfigBase;
import com.ralrolix.configuration.type.GlobalConfig;
import com.ralrolix.lib.kyori.adventure.text.Component;
import com.ralrolix.lib.kyori.adventure.text.serializer.bungeecord.BungeeComponentSerializer;
import com.ralrolix.lib.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

import java.nio.file.Path;
import java.util.UUID;

/**
 * Holds the plug-in's services and configs; started and stopped by GDBootstrap.
 */
public class RalroLixPlugin {

    private static RalroLixPlugin instance;
    private static RalroLixConfig<GlobalConfig> globalConfig;

    private final GDBootstrap bootstrap;
    private final Path configPath;
    public MessageStorage messageData;

    RalroLixPlugin(GDBootstrap bootstrap) {
        this.bootstrap = bootstrap;
        this.configPath = bootstrap.getDataFolder().toPath();
        instance = this;
    }

    public static RalroLixPlugin getInstance() {
        return instance;
    }

    public Plugin getPlugin() {
        return this.bootstrap;
    }

    public Path getConfigPath() {
        return this.configPath;
    }

    public void onEnable() {
        // Messages first: everything after may read MessageCache.
        this.messageData = new MessageStorage(this.configPath.resolve("messages.conf"));
        MessageConfig.MESSAGE_DATA = this.messageData;
        MessageCache.getInstance().loadCache(this.messageData);
        globalConfig = new RalroLixConfig<>(GlobalConfig.class, this.configPath.resolve("global.conf"));
        this.bootstrap.getLogger().info("RalroLix enabled.");
    }

    public void onDisable() {
        instance = null;
    }

    public static RalroLixConfig<GlobalConfig> getGlobalConfig() {
        return globalConfig;
    }

    /**
     * Worlds have no files of their own, so every world uses the global settings.
     */
    public static RalroLixConfig<? extends ConfigBase> getActiveConfig(UUID worldUniqueId) {
        return globalConfig;
    }

    public static int getMajorMinecraftVersion() {
        final String[] parts = Bukkit.getBukkitVersion().split("-")[0].split("\\.");
        return Integer.parseInt(parts[1]);
    }

    public static void sendMessage(CommandSender target, Component message) {
        if (target == null || message == null) {
            return;
        }
        if (target instanceof Player) {
            ((Player) target).spigot().sendMessage(BungeeComponentSerializer.get().serialize(message));
        } else {
            target.sendMessage(LegacyComponentSerializer.legacySection().serialize(message));
        }
    }
}
