// Stand-in server: the Bukkit Server implementation with its console, and the programmatic API tests drive.
package org.bukkit.craftbukkit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import net.milkbowl.vault.economy.Economy;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.block.CraftBlockData;
import org.bukkit.craftbukkit.command.CraftCommandMap;
import org.bukkit.craftbukkit.economy.StandInEconomy;
import org.bukkit.craftbukkit.entity.CraftOfflinePlayer;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.craftbukkit.inventory.CraftInventory;
import org.bukkit.craftbukkit.inventory.CraftInventoryView;
import org.bukkit.craftbukkit.inventory.CraftItemFactory;
import org.bukkit.craftbukkit.inventory.CraftMetaItem;
import org.bukkit.craftbukkit.plugin.CraftPluginManager;
import org.bukkit.craftbukkit.plugin.CraftServicesManager;
import org.bukkit.craftbukkit.plugin.VaultPlugin;
import org.bukkit.craftbukkit.scheduler.CraftScheduler;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.InvalidDescriptionException;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * A small in-process server: one world, players driven from a console, plug-ins loaded from jars or a class path.
 * <p>
 * For tests: {@code new CraftServer(root, out)} (becomes {@link Bukkit#getServer()}), {@link #loadPlugin(File)} or
 * {@link #loadPlugin(ClassLoader)}, then {@link #line(String)} per console line (as typed on standard input),
 * {@link #getCurrentPlayer()}, {@link #tick()} and {@link #stop()}. Everything is printed to {@code out}.
 */
public final class CraftServer implements Server {
    /**
     * getBukkitVersion always returns this fixed string, where Bukkit reports the version of the
     * server actually running.
     */
    public static final String BUKKIT_VERSION = "1.20.4-R0.1-SNAPSHOT";
    public static final String HELP = "Console: /<command line> | say <text> | link <n> | slot <n> [left|right|"
            + "shift-left|shift-right] | close | at <x> <y> <z> [north|south|east|west] | as <name> | op <name> | "
            + "perm <node> <true|false> | money <amount> | stop";

    private final File root;
    private final PrintStream out;
    private final Logger logger;
    private final CraftWorld world = new CraftWorld("world");
    private final Map<UUID, CraftPlayer> players = new LinkedHashMap<>();
    /** Everyone who has joined: root/usercache, a line "uuid name" each, appended on a player's first join. */
    private final Map<UUID, String> known = new ConcurrentHashMap<>();
    private final File usercache;
    private final Set<UUID> ops = Collections.synchronizedSet(new HashSet<>());
    private final CraftPluginManager pluginManager;
    private final CraftServicesManager servicesManager = new CraftServicesManager();
    private final CraftScheduler scheduler;
    private final CraftCommandMap commandMap;
    private final CraftItemFactory itemFactory = new CraftItemFactory();
    private final CraftChat chat;
    private final StandInEconomy economy = new StandInEconomy();
    private CraftPlayer current;
    private boolean stopped;

    /**
     * A server whose plug-in data folders are root/plugins/NAME, printing to out; Steve (an op) is online. The players
     * who joined before are read from root/usercache.
     */
    public CraftServer(File root, PrintStream out) {
        this.root = root;
        this.out = out;
        this.usercache = new File(root, "usercache");
        try {
            if (usercache.isFile()) {
                for (String line : Files.readAllLines(usercache.toPath(), StandardCharsets.UTF_8)) {
                    String[] parts = line.split(" ", 2);
                    known.put(UUID.fromString(parts[0]), parts[1]);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        this.logger = createLogger();
        this.pluginManager = new CraftPluginManager(this);
        this.scheduler = new CraftScheduler(this);
        this.commandMap = new CraftCommandMap(this);
        this.chat = new CraftChat(this);
        Bukkit.setServer(this);
        VaultPlugin vault = new VaultPlugin(this);
        pluginManager.addPlugin(vault);
        servicesManager.register(Economy.class, economy, vault, ServicePriority.Normal);
        current = createPlayer("Steve");
        ops.add(current.getUniqueId());
    }

    private Logger createLogger() {
        Logger log = new Logger("Server", null) {
        };
        log.setUseParentHandlers(false);
        log.setLevel(Level.INFO);
        Formatter formatter = new SimpleFormatter();
        log.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                String level = record.getLevel() == Level.INFO ? "" : record.getLevel().getName() + ": ";
                synchronized (out) {
                    out.println("[" + record.getLoggerName() + "] " + level + formatter.formatMessage(record));
                    if (record.getThrown() != null) {
                        record.getThrown().printStackTrace(out);
                    }
                    out.flush();
                }
            }

            @Override
            public void flush() {
                out.flush();
            }

            @Override
            public void close() {
            }
        });
        return log;
    }

    // ---- programmatic API ----

    /** Loads a plug-in jar (class loader child of the server's), calls onLoad and onEnable, runs due tasks. */
    public JavaPlugin loadPlugin(File jar) {
        URLClassLoader loader;
        try {
            loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, CraftServer.class.getClassLoader());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(jar.toString(), e);
        }
        URL description = loader.findResource("plugin.yml");
        if (description == null) {
            throw new IllegalArgumentException("No plugin.yml in " + jar);
        }
        return loadPlugin(loader, description);
    }

    /** Loads the plug-in whose plugin.yml the class loader finds (e.g. the test class path). */
    public JavaPlugin loadPlugin(ClassLoader loader) {
        URL description = loader.getResource("plugin.yml");
        if (description == null) {
            throw new IllegalArgumentException("No plugin.yml on the class path");
        }
        return loadPlugin(loader, description);
    }

    private JavaPlugin loadPlugin(ClassLoader loader, URL descriptionUrl) {
        PluginDescriptionFile description;
        try (InputStream in = descriptionUrl.openStream()) {
            description = new PluginDescriptionFile(in);
        } catch (IOException | InvalidDescriptionException e) {
            throw new IllegalArgumentException("Cannot read " + descriptionUrl + ": " + e.getMessage(), e);
        }
        if (pluginManager.getPlugin(description.getName()) != null) {
            throw new IllegalArgumentException("A plug-in named " + description.getName() + " is already loaded");
        }
        JavaPlugin plugin;
        try {
            plugin = Class.forName(description.getMain(), true, loader).asSubclass(JavaPlugin.class)
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalArgumentException("Cannot create main class " + description.getMain(), e);
        }
        plugin.init(this, description, new File(root, "plugins" + File.separator + description.getName()), loader);
        pluginManager.addPlugin(plugin);
        pluginManager.addPermissions(description.getPermissions());
        try {
            plugin.onLoad();
            plugin.setEnabled(true);
        } catch (RuntimeException | Error e) {
            logger.log(Level.SEVERE, "Error occurred while enabling " + description.getFullName(), e);
            throw new IllegalStateException("Could not enable " + description.getName(), e);
        }
        logger.info("Enabled " + description.getName());
        scheduler.tick();
        return plugin;
    }

    /**
     * Handles one console line exactly as typed on standard input, then runs due tasks and reports fake block
     * changes and changed inventories. Returns false once the server has stopped.
     */
    public boolean line(String consoleLine) {
        if (stopped) {
            return false;
        }
        String text = consoleLine.trim();
        if (text.isEmpty()) {
            return true;
        }
        try {
            if (!handle(text)) {
                return false;
            }
        } catch (NumberFormatException e) {
            print(HELP);
        } catch (RuntimeException e) {
            logger.log(Level.SEVERE, "Error while handling \"" + text + "\"", e);
        }
        afterLine();
        return true;
    }

    private boolean handle(String text) {
        if (text.startsWith("/")) {
            current.performCommand(text.substring(1));
            return true;
        }
        String[] words = text.split("\\s+");
        String rest = text.substring(words[0].length()).trim();
        switch (words[0].toLowerCase(Locale.ROOT)) {
            case "say":
                chat(current, rest);
                break;
            case "link":
                chat.click(Integer.parseInt(rest));
                break;
            case "slot":
                clickSlot(current, words);
                break;
            case "close":
                current.closeInventory();
                break;
            case "at":
                moveTo(current, words);
                break;
            case "as":
                if (!isPlayerName(rest)) {
                    print(HELP);
                    break;
                }
                switchPlayer(rest);
                break;
            case "op":
                if (!isPlayerName(rest)) {
                    print(HELP);
                    break;
                }
                ops.add(offlineUuid(rest));
                print("[Server] Made " + rest + " a server operator");
                break;
            case "perm": {
                final String[] parts = rest.split(" ");
                if (parts.length != 2 || !parts[1].matches("true|false")) {
                    print(HELP);
                    break;
                }
                current.setPermission(parts[0], Boolean.parseBoolean(parts[1]));
                print("[Server] " + current.getName() + " now has " + parts[0] + " = " + parts[1]);
                break;
            }
            case "money":
                economy.setBalance(current, Double.parseDouble(rest));
                print("[Server] " + current.getName() + " now has " + economy.format(economy.getBalance(current)));
                break;
            case "stop":
                stop();
                return false;
            default:
                print(HELP);
        }
        return true;
    }

    private void clickSlot(CraftPlayer player, String[] words) {
        if (words.length < 2 || words.length > 3) {
            print(HELP);
            return;
        }
        ClickType click;
        switch (words.length == 3 ? words[2].toLowerCase(Locale.ROOT) : "left") {
            case "left":
                click = ClickType.LEFT;
                break;
            case "right":
                click = ClickType.RIGHT;
                break;
            case "shift-left":
                click = ClickType.SHIFT_LEFT;
                break;
            case "shift-right":
                click = ClickType.SHIFT_RIGHT;
                break;
            default:
                print(HELP);
                return;
        }
        player.clickSlot(Integer.parseInt(words[1]), click);
    }

    private void moveTo(CraftPlayer player, String[] words) {
        if (words.length < 4 || words.length > 5) {
            print(HELP);
            return;
        }
        float yaw = player.getLocation().getYaw();
        if (words.length == 5) {
            switch (words[4].toLowerCase(Locale.ROOT)) {
                case "south":
                    yaw = 0;
                    break;
                case "west":
                    yaw = 90;
                    break;
                case "north":
                    yaw = 180;
                    break;
                case "east":
                    yaw = -90;
                    break;
                default:
                    print(HELP);
                    return;
            }
        }
        player.teleport(new Location(world, Double.parseDouble(words[1]), Double.parseDouble(words[2]),
                Double.parseDouble(words[3]), yaw, 0));
    }

    /** Acts as the named player from now on; a new player is created, joins and fires PlayerJoinEvent. */
    public CraftPlayer switchPlayer(String name) {
        if (!isPlayerName(name)) {
            throw new IllegalArgumentException("Not a player name: " + name);
        }
        CraftPlayer player = getPlayerExact(name);
        if (player == null) {
            player = createPlayer(name);
            PlayerJoinEvent event = new PlayerJoinEvent(player, "\u00A7e" + name + " joined the game");
            pluginManager.callEvent(event);
            if (event.getJoinMessage() != null) {
                print("[Server] " + ChatColor.stripColor(event.getJoinMessage()));
            }
        }
        current = player;
        return player;
    }

    private static boolean isPlayerName(String name) {
        return name.matches("[A-Za-z0-9_]{1,16}");
    }

    private CraftPlayer createPlayer(String name) {
        CraftPlayer player = new CraftPlayer(this, name, offlineUuid(name), new Location(world, 0.5, 65, 0.5, 0, 0));
        synchronized (players) {
            players.put(player.getUniqueId(), player);
        }
        if (known.putIfAbsent(player.getUniqueId(), name) == null) {
            try {
                root.mkdirs();
                Files.writeString(usercache.toPath(), player.getUniqueId() + " " + name + "\n", StandardCharsets.UTF_8,
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return player;
    }

    /** The player console lines act as. */
    public CraftPlayer getCurrentPlayer() {
        return current;
    }

    /** Chats as the player: fires AsyncPlayerChatEvent and, unless cancelled, shows the line to its recipients. */
    public void chat(CraftPlayer player, String message) {
        Set<Player> recipients = new LinkedHashSet<>(getOnlinePlayers());
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, message, recipients);
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            String text = String.format(event.getFormat(), player.getDisplayName(), event.getMessage());
            for (Player recipient : event.getRecipients()) {
                recipient.sendMessage(text);
            }
        }
    }

    /** Runs the scheduler: every task due within the next 200 ticks, waiting for async tasks. */
    public void tick() {
        scheduler.tick();
    }

    private void afterLine() {
        scheduler.tick();
        for (CraftPlayer player : getOnlinePlayers()) {
            int changes = player.takeFakeBlockChangeCount();
            if (changes > 0) {
                print("[" + player.getName() + "] (" + changes + " fake block changes)");
            }
        }
        for (CraftPlayer player : getOnlinePlayers()) {
            player.printOpenInventoryIfChanged();
        }
    }

    /** Disables the plug-ins (onDisable, "[Server] Disabled NAME") and stops the scheduler. */
    public void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        List<Plugin> plugins = new ArrayList<>(List.of(pluginManager.getPlugins()));
        Collections.reverse(plugins);
        for (Plugin plugin : plugins) {
            if (plugin instanceof JavaPlugin && plugin.isEnabled()) {
                scheduler.cancelTasks(plugin);
                try {
                    ((JavaPlugin) plugin).setEnabled(false);
                } catch (RuntimeException e) {
                    logger.log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), e);
                }
                logger.info("Disabled " + plugin.getName());
            }
        }
        scheduler.shutdown();
    }

    public File getRoot() {
        return root;
    }

    public StandInEconomy getEconomy() {
        return economy;
    }

    public CraftChat getChat() {
        return chat;
    }

    public boolean isOp(UUID id) {
        return ops.contains(id);
    }

    /** Whether the player has joined this server (now or before a restart). */
    public boolean hasPlayedBefore(UUID id) {
        return known.containsKey(id);
    }

    /** One printed line of output. */
    public void print(String line) {
        synchronized (out) {
            out.println(line);
            out.flush();
        }
    }

    /** An inventory as a player sees it: header, then each non-empty slot with name and lore. */
    public String render(CraftInventoryView view) {
        Inventory top = view.getTopInventory();
        StringBuilder text = new StringBuilder("== ").append(ChatColor.stripColor(view.getTitle()))
                .append(" (").append(top.getSize()).append(" slots) ==");
        for (int slot = 0; slot < top.getSize(); slot++) {
            ItemStack item = top.getItem(slot);
            if (item == null || item.getType().isAir()) {
                continue;
            }
            text.append("\nslot ").append(slot).append(": ").append(item.getType());
            ItemMeta meta = item.hasItemMeta() ? item.getItemMeta() : null;
            if (meta instanceof CraftMetaItem && meta.hasDisplayName()) {
                text.append(" \"").append(((CraftMetaItem) meta).getPlainDisplayName()).append('"');
            }
            text.append(" x").append(item.getAmount());
            if (meta instanceof CraftMetaItem && meta.hasLore()) {
                for (String line : ((CraftMetaItem) meta).getPlainLore()) {
                    text.append("\n    | ").append(line);
                }
            }
        }
        return text.toString();
    }

    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    // ---- Server ----

    @Override
    public String getBukkitVersion() {
        return BUKKIT_VERSION;
    }

    @Override
    public CraftPlayer getPlayer(UUID id) {
        synchronized (players) {
            return players.get(id);
        }
    }

    /** The online player with this name, else the only one whose name starts with it. */
    @Override
    public CraftPlayer getPlayer(String name) {
        CraftPlayer exact = getPlayerExact(name);
        if (exact != null) {
            return exact;
        }
        CraftPlayer found = null;
        for (CraftPlayer player : getOnlinePlayers()) {
            if (player.getName().toLowerCase(Locale.ROOT).startsWith(name.toLowerCase(Locale.ROOT))) {
                // A second prefix match gives null here, unlike Bukkit, which keeps the match
                // whose name is closest in length to the prefix: with Steve and Stevenson online,
                // "ste" finds nobody here but finds Steve in Bukkit.
                if (found != null) {
                    return null;
                }
                found = player;
            }
        }
        return found;
    }

    @Override
    public CraftPlayer getPlayerExact(String name) {
        for (CraftPlayer player : getOnlinePlayers()) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        CraftPlayer player = getPlayer(id);
        return player != null ? player : new CraftOfflinePlayer(this, known.get(id), id);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        CraftPlayer player = getPlayerExact(name);
        if (player != null) {
            return player;
        }
        for (Map.Entry<UUID, String> entry : known.entrySet()) {
            if (entry.getValue().equalsIgnoreCase(name)) {
                return new CraftOfflinePlayer(this, entry.getValue(), entry.getKey());
            }
        }
        return new CraftOfflinePlayer(this, name, offlineUuid(name));
    }

    @Override
    public List<CraftPlayer> getOnlinePlayers() {
        synchronized (players) {
            // A snapshot copied under the lock, so players who join later are not in it; Bukkit
            // returns a live unmodifiable view of its player list instead.
            return List.copyOf(players.values());
        }
    }

    @Override
    public World getWorld(UUID uid) {
        return world.getUID().equals(uid) ? world : null;
    }

    @Override
    public World getWorld(String name) {
        // The lookup is case-sensitive here, so getWorld("World") gives null, whereas Bukkit looks
        // worlds up by lower-cased name and would find it.
        return world.getName().equals(name) ? world : null;
    }

    @Override
    public List<World> getWorlds() {
        // An immutable list here, unlike Bukkit, which returns a new ArrayList the caller may
        // change.
        return List.of(world);
    }

    @Override
    public CraftScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public CraftPluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public CraftServicesManager getServicesManager() {
        return servicesManager;
    }

    @Override
    public CraftItemFactory getItemFactory() {
        return itemFactory;
    }

    @Override
    public BlockData createBlockData(Material material) {
        if (!material.isBlock()) {
            throw new IllegalArgumentException(material + " is not a block");
        }
        // Only the block check uses the material; the returned data is not tied to it, unlike
        // Bukkit, which builds block data of that material.
        return new CraftBlockData();
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        if (size < 9 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Inventory size must be a multiple of 9 from 9 to 54: " + size);
        }
        return new CraftInventory(owner, InventoryType.CHEST, size, title == null ? "Chest" : title);
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        if (commandMap.dispatch(sender, commandLine)) {
            return true;
        }
        sender.sendMessage("Unknown command.");
        return false;
    }

    @Override
    public CraftCommandMap getCommandMap() {
        return commandMap;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }
}
