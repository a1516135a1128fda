/*
 * Holds the plug-in's shared state in one instance reached through getInstance(), alongside static
 * configs and fixed permission holders. GDBootstrap first creates it, which sets the instance, and
 * then calls onEnable. That call loads messages, configs and permissions, installs the API core
 * and builders, loads claim storage, hooks Vault and WorldEdit when present, and registers
 * commands last. onDisable saves storage and clears the instance, so getInstance() returns null
 * afterwards. The static config getters return null until onEnable has run.
 */
package com.ralrolix;

import com.ralrolix.api.RalroLix;
import com.ralrolix.api.claim.Claim;
import com.ralrolix.api.claim.ClaimBlockSystem;
import com.ralrolix.api.claim.ClaimGroup;
import com.ralrolix.api.claim.ClaimSnapshot;
import com.ralrolix.api.data.ClaimData;
import com.ralrolix.api.data.EconomyData;
import com.ralrolix.cache.MessageCache;
import com.ralrolix.cache.PermissionHolderCache;
import com.ralrolix.claim.GDClaim;
import com.ralrolix.claim.GDClaimData;
import com.ralrolix.claim.GDClaimGroup;
import com.ralrolix.claim.GDClaimSnapshot;
import com.ralrolix.claim.GDEconomyData;
import com.ralrolix.command.CommandCallback;
import com.ralrolix.command.CommandClaimAbandon;
import com.ralrolix.command.CommandClaimCreateChunk;
import com.ralrolix.command.CommandClaimCreatePlot;
import com.ralrolix.command.CommandClaimInfo;
import com.ralrolix.command.CommandClaimMenu;
import com.ralrolix.command.CommandClaimPlotMerge;
import com.ralrolix.command.CommandConfirm;
import com.ralrolix.command.CommandDebug;
import com.ralrolix.command.CommandTrust;
import com.ralrolix.configuration.MessageConfig;
import com.ralrolix.configuration.MessageStorage;
import com.ralrolix.configuration.RalroLixConfig;
import com.ralrolix.configuration.type.ClaimNameConfig;
import com.ralrolix.configuration.type.ConfigBase;
import com.ralrolix.configuration.type.GlobalConfig;
import com.ralrolix.configuration.type.GuiConfig;
import com.ralrolix.internal.provider.GDWorldEditProvider;
import com.ralrolix.lib.aikar.commands.PaperCommandManager;
import com.ralrolix.lib.kyori.adventure.text.Component;
import com.ralrolix.listener.ChatInputListener;
import com.ralrolix.lib.kyori.adventure.text.serializer.bungeecord.BungeeComponentSerializer;
import com.ralrolix.lib.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import com.ralrolix.lib.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import com.ralrolix.permission.GDPermissionHolder;
import com.ralrolix.permission.GDPermissionUser;
import com.ralrolix.provider.ClanProvider;
import com.ralrolix.provider.GDPermissionProvider;
import com.ralrolix.provider.PermissionProvider;
import com.ralrolix.provider.VaultProvider;
import com.ralrolix.storage.BaseStorage;
import net.milkbowl.vault.economy.Economy;
import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;

/**
 * Holds the plug-in's services and configs; started and stopped by GDBootstrap.
 */
public class RalroLixPlugin {

    /**
     * Set in the constructor, before onEnable runs, and cleared again in onDisable.
     */
    private static RalroLixPlugin instance;
    /**
     * The static configs are assigned in onEnable and stay null before it; onDisable does not
     * clear them.
     */
    private static RalroLixConfig<GlobalConfig> globalConfig;
    private static RalroLixConfig<GuiConfig> guiConfig;

    /**
     * Owner of vacant plots.
     */
    public static final UUID PLOT_USER_UUID = PermissionHolderCache.getInstance().getOrCreateUser(
            UUID.nameUUIDFromBytes("plot_user".getBytes(StandardCharsets.UTF_8)), "plot").getUniqueId();
    /**
     * Each special user's id comes from UUID.nameUUIDFromBytes over a fixed name, so the same name
     * yields the same id on every start. These fields are initialised when the class is first
     * loaded.
     */
    public static final GDPermissionUser ADMIN_USER = PermissionHolderCache.getInstance().getOrCreateUser(
            UUID.nameUUIDFromBytes("admin_user".getBytes(StandardCharsets.UTF_8)), "administrator");
    public static final GDPermissionUser WORLD_USER = PermissionHolderCache.getInstance().getOrCreateUser(
            UUID.nameUUIDFromBytes("world_user".getBytes(StandardCharsets.UTF_8)), "world");
    /**
     * Holders are fetched or created by name through PermissionHolderCache.
     */
    public static final GDPermissionHolder DEFAULT_HOLDER = PermissionHolderCache.getInstance().getOrCreateHolder("default");
    public static final GDPermissionHolder GD_DEFINITION_HOLDER = PermissionHolderCache.getInstance().getOrCreateHolder("ralrolix_definition");
    public static final GDPermissionHolder GD_CLAIM_GROUP_HOLDER = PermissionHolderCache.getInstance().getOrCreateHolder("ralrolix_claim_group");
    public static final GDPermissionHolder GD_TRUST_ACCESSOR_HOLDER = PermissionHolderCache.getInstance().getOrCreateHolder("ralrolix_trust_accessor");
    public static final GDPermissionHolder GD_TRUST_BUILDER_HOLDER = PermissionHolderCache.getInstance().getOrCreateHolder("ralrolix_trust_builder");
    public static final GDPermissionHolder GD_TRUST_CONTAINER_HOLDER = PermissionHolderCache.getInstance().getOrCreateHolder("ralrolix_trust_container");
    public static final GDPermissionHolder GD_TRUST_MANAGER_HOLDER = PermissionHolderCache.getInstance().getOrCreateHolder("ralrolix_trust_manager");
    public static final GDPermissionHolder GD_TRUST_RESIDENT_HOLDER = PermissionHolderCache.getInstance().getOrCreateHolder("ralrolix_trust_resident");
    /**
     * Whether "gd debug record claim" is recording permission checks.
     */
    public static boolean debugActive;
    /**
     * Mutable; GDPlayerData.getClaimCreateMode reads it and chooses area creation for AREA and
     * volume creation for VOLUME.
     */
    public static ClaimBlockSystem CLAIM_BLOCK_SYSTEM = ClaimBlockSystem.AREA;
    private static RalroLixConfig<ClaimNameConfig> claimNameConfig;

    /**
     * Null until onEnable creates it. GDCore and GDPlayerData read it directly through
     * getInstance(), and onDisable saves it only if it exists.
     */
    public BaseStorage dataStore;
    /**
     * Runs menu item building off the main thread, on the server's async scheduler.
     */
    public Executor executor;
    private PermissionProvider permissionProvider;

    private PaperCommandManager commandManager;
    private VaultProvider vaultProvider;
    private GDWorldEditProvider worldEditProvider;

    private final GDBootstrap bootstrap;
    private final Path configPath;
    public MessageStorage messageData;

    /**
     * Package-private, so GDBootstrap in the same package creates it. Storing the instance here
     * lets code running during onEnable reach the plug-in through getInstance().
     */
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
        // MessageConfig and MessageCache are both given the same loaded message storage.
        MessageConfig.MESSAGE_DATA = this.messageData;
        MessageCache.getInstance().loadCache(this.messageData);
        globalConfig = new RalroLixConfig<>(GlobalConfig.class, this.configPath.resolve("global.conf"));
        guiConfig = new RalroLixConfig<>(GuiConfig.class, this.configPath.resolve("gui.conf"));
        // Each task given to the executor becomes its own asynchronous Bukkit task under this
        // plug-in; the returned BukkitTask is not kept.
        this.executor = task -> Bukkit.getScheduler().runTaskAsynchronously(this.bootstrap, task);
        claimNameConfig = new RalroLixConfig<>(ClaimNameConfig.class, this.configPath.resolve("claimnames.conf"));
        this.permissionProvider = new GDPermissionProvider(this.configPath.resolve("permissions.conf"));
        // The core is installed before the storage exists. GDCore reads dataStore on every call,
        // so API claim lookups work only once dataStore is assigned below.
        RalroLix.setCore(new GDCore());
        // Each registration maps an API builder interface to a constructor reference, so
        // Registry.createBuilder returns a new builder on every call. Asking for a type that is
        // not registered throws IllegalArgumentException.
        RalroLix.getRegistry().registerBuilderSupplier(Claim.Builder.class, GDClaim.ClaimBuilder::new);
        RalroLix.getRegistry().registerBuilderSupplier(ClaimSnapshot.Builder.class, GDClaimSnapshot.ClaimSnapshotBuilder::new);
        RalroLix.getRegistry().registerBuilderSupplier(ClaimData.Builder.class, GDClaimData.Builder::new);
        RalroLix.getRegistry().registerBuilderSupplier(EconomyData.Builder.class, GDEconomyData.Builder::new);
        RalroLix.getRegistry().registerBuilderSupplier(ClaimGroup.Builder.class, GDClaimGroup.Builder::new);
        this.dataStore = new BaseStorage(this.configPath);
        // Claims are loaded first, then presets are read from the presets folder under the data
        // folder.
        this.dataStore.load();
        this.dataStore.loadPresets(this.configPath.resolve("presets"));
        Bukkit.getPluginManager().registerEvents(new ChatInputListener(), this.bootstrap);
        final RegisteredServiceProvider<Economy> economyRegistration = Bukkit.getServicesManager().getRegistration(Economy.class);
        // With no Economy service registered, vaultProvider stays null, which makes
        // isEconomyModeEnabled return false.
        this.vaultProvider = economyRegistration == null ? null : new VaultProvider(economyRegistration.getProvider());
        final Plugin worldEdit = Bukkit.getPluginManager().getPlugin("WorldEdit");
        // WorldEdit is looked up by plug-in name; when it is not loaded, the provider stays null.
        this.worldEditProvider = worldEdit == null ? null : new GDWorldEditProvider(worldEdit);
        // Commands come last because registerCommands reads the global config's root aliases and
        // the message texts, which must already be loaded.
        this.registerCommands();
        this.bootstrap.getLogger().info("RalroLix enabled.");
    }

    public void onDisable() {
        if (this.dataStore != null) {
            // Storage is saved before the instance is cleared; after this, code that reaches the
            // plug-in through getInstance() gets null.
            this.dataStore.save();
        }
        instance = null;
    }

    private void registerCommands() {
        this.commandManager = new PaperCommandManager(this.bootstrap);
        // Command annotations that use the replacement key griefdefender get the root aliases from
        // global.conf. All replacements and completions are added before any command is
        // registered, because the command manager applies them when it registers a command.
        this.commandManager.getCommandReplacements().addReplacement("griefdefender", getGlobalConfig().getData().command.rootCommandAliases);
        // The descriptions are flattened to plain text, which drops colours and formatting.
        this.commandManager.getCommandReplacements().addReplacement("claim-plotmerge",
                PlainTextComponentSerializer.plainText().serialize(this.messageData.getMessage("command-description-claim-plotmerge")));
        this.commandManager.getCommandReplacements().addReplacement("claim-create-plot",
                PlainTextComponentSerializer.plainText().serialize(this.messageData.getMessage("command-description-claim-create-plot")));
        // Offers only the four horizontal faces.
        this.commandManager.getCommandCompletions().registerCompletion("gdblockfaces",
                context -> Arrays.asList("north", "south", "east", "west"));
        // The names of the sender's claims.
        this.commandManager.getCommandCompletions().registerCompletion("gdclaimids", context -> {
            // Console and other non-player senders get an empty list. Players get their claim
            // names from claimnames.conf, or an empty list when no map is stored for them.
            final Map<String, UUID> names = context.getSender() instanceof Player
                    ? getClaimNameConfig().getData().getClaimNameUniqueIdMap(((Player) context.getSender()).getUniqueId()) : null;
            return names == null ? Collections.emptyList() : names.keySet();
        });
        // Arguments typed freely.
        this.commandManager.getCommandCompletions().registerCompletion("gddummy", context -> Collections.emptyList());
        this.commandManager.registerCommand(new CommandCallback());
        this.commandManager.registerCommand(new CommandClaimCreatePlot());
        this.commandManager.registerCommand(new CommandClaimPlotMerge());
        this.commandManager.registerCommand(new CommandClaimCreateChunk());
        this.commandManager.registerCommand(new CommandConfirm());
        this.commandManager.registerCommand(new CommandClaimMenu());
        this.commandManager.registerCommand(new CommandClaimAbandon());
        this.commandManager.registerCommand(new CommandDebug());
        this.commandManager.registerCommand(new CommandClaimInfo());
        this.commandManager.registerCommand(new CommandTrust());
    }

    /**
     * Null until registerCommands has run in onEnable.
     */
    public PaperCommandManager getCommandManager() {
        return this.commandManager;
    }

    /**
     * Claims are paid with money when the config says so and Vault provides an economy.
     */
    public boolean isEconomyModeEnabled() {
        // Both conditions must hold. With economyMode on in global.conf but no Vault economy
        // registered, the result is still false.
        return getGlobalConfig().getData().economy.economyMode && this.vaultProvider != null;
    }

    /**
     * Null when no economy is registered with the server.
     */
    public VaultProvider getVaultProvider() {
        return this.vaultProvider;
    }

    /**
     * Null when WorldEdit is not loaded.
     */
    public GDWorldEditProvider getWorldEditProvider() {
        return this.worldEditProvider;
    }

    public PermissionProvider getPermissionProvider() {
        return this.permissionProvider;
    }

    /**
     * Static, and null before onEnable like the other config getters.
     */
    public static RalroLixConfig<ClaimNameConfig> getClaimNameConfig() {
        return claimNameConfig;
    }

    /**
     * Claims may be made in every world.
     */
    public boolean claimsEnabledForWorld(UUID worldUniqueId) {
        return true;
    }

    public static RalroLixConfig<GlobalConfig> getGlobalConfig() {
        return globalConfig;
    }

    public static RalroLixConfig<GuiConfig> getGuiConfig() {
        return guiConfig;
    }

    /**
     * Worlds have no files of their own, so every world uses the global settings.
     */
    public static RalroLixConfig<? extends ConfigBase> getActiveConfig(UUID worldUniqueId) {
        return globalConfig;
    }

    public static int getMajorMinecraftVersion() {
        // Takes the text before the first hyphen, splits it on dots and parses the second field,
        // so a version string of the form a.b.c-suffix yields b. A string with fewer than two
        // dot-separated fields throws ArrayIndexOutOfBoundsException, and a non-numeric field
        // throws NumberFormatException.
        final String[] parts = Bukkit.getBukkitVersion().split("-")[0].split("\\.");
        return Integer.parseInt(parts[1]);
    }

    /**
     * A null target or null message is ignored without notice. Players get BungeeCord components
     * through spigot(), which keep click and hover actions; other senders, such as the console,
     * get the text with legacy section-sign colour codes.
     */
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

    /**
     * No clan plug-in is supported on this server, so the trust menu offers no clan lists.
     */
    public ClanProvider getClanProvider() {
        return null;
    }
}
