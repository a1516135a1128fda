// Stand-in server: an online player, acted for from the console; what the client would show is printed.
package org.bukkit.craftbukkit.entity;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.WeatherType;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.inventory.CraftInventory;
import org.bukkit.craftbukkit.inventory.CraftInventoryPlayer;
import org.bukkit.craftbukkit.inventory.CraftInventoryView;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public final class CraftPlayer implements Player {
    private final Map<String, Boolean> permissions = new HashMap<>();
    private final CraftServer server;
    private final String name;
    private final UUID uuid;
    private final CraftInventoryPlayer inventory;
    private final CraftInventoryView craftingView;
    private int fakeBlockChanges;
    private Location location;
    private WeatherType weather;
    private CraftInventoryView view;
    private String shownInventory;
    private final Player.Spigot spigot = new Player.Spigot() {
        @Override
        public void sendMessage(BaseComponent... components) {
            server.getChat().send(CraftPlayer.this, components);
        }
    };

    public CraftPlayer(CraftServer server, String name, UUID uuid, Location location) {
        this.server = server;
        this.name = name;
        this.uuid = uuid;
        this.location = location.clone();
        this.inventory = new CraftInventoryPlayer(this);
        CraftInventory crafting = new CraftInventory(this, InventoryType.CRAFTING, InventoryType.CRAFTING.getDefaultSize(), "Crafting");
        this.craftingView = new CraftInventoryView(this, crafting);
        this.view = craftingView;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDisplayName() {
        // This is always the login name; in Bukkit a plug-in can change the display name with
        // setDisplayName.
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public boolean isOnline() {
        return server.getPlayer(uuid) == this;
    }

    @Override
    public Player getPlayer() {
        return this;
    }

    @Override
    public boolean hasPlayedBefore() {
        // This is always true, even on a first join, where Bukkit answers false.
        return true;
    }

    @Override
    public boolean isOp() {
        return server.isOp(uuid);
    }

    /** A node set for this player (as a permissions plug-in would) wins; then ops have every permission, others the plugin.yml defaults. */
    @Override
    public boolean hasPermission(String node) {
        final Boolean value = permissions.get(node.toLowerCase(Locale.ROOT));
        // Ops get every node here, even one whose plugin.yml default is false, which Bukkit denies
        // to ops as well.
        return value != null ? value : isOp() || server.getPluginManager().isGrantedByDefault(node);
    }

    public void setPermission(String node, boolean value) {
        permissions.put(node.toLowerCase(Locale.ROOT), value);
    }

    @Override
    public void sendMessage(String message) {
        server.getChat().send(this, message);
    }

    @Override
    public Player.Spigot spigot() {
        return spigot;
    }

    @Override
    public boolean performCommand(String command) {
        return server.dispatchCommand(this, command);
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public Location getEyeLocation() {
        return location.clone().add(0, 1.62, 0);
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public boolean teleport(Location target) {
        // The location is replaced directly, with no PlayerTeleportEvent, so no listener can
        // cancel or change the move, and the call always reports success.
        location = target.clone();
        return true;
    }

    @Override
    public void setPlayerWeather(WeatherType type) {
        weather = type;
    }

    @Override
    public WeatherType getPlayerWeather() {
        return weather;
    }

    @Override
    public void resetPlayerWeather() {
        weather = null;
    }

    // ---- client-side blocks ----

    @Override
    public void sendBlockChange(Location at, BlockData block) {
        // The change is only counted and is not sent to any client; the location and the data are
        // ignored.
        fakeBlockChanges++;
    }

    /** Block changes sent since the last call (the server reports them after each console line). */
    public int takeFakeBlockChangeCount() {
        int count = fakeBlockChanges;
        fakeBlockChanges = 0;
        return count;
    }

    // ---- inventories ----

    @Override
    public CraftInventoryPlayer getInventory() {
        return inventory;
    }

    @Override
    public CraftInventoryView getOpenInventory() {
        return view;
    }

    /** Whether an inventory other than the player's own is open. */
    public boolean hasOpenContainer() {
        return view != craftingView;
    }

    @Override
    public CraftInventoryView openInventory(Inventory top) {
        if (!(top instanceof CraftInventory)) {
            throw new IllegalArgumentException("Not an inventory of this server: " + top);
        }
        close(false);
        CraftInventoryView newView = new CraftInventoryView(this, (CraftInventory) top);
        InventoryOpenEvent event = new InventoryOpenEvent(newView);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return null;
        }
        view = newView;
        ((CraftInventory) top).addViewer(this);
        shownInventory = server.render(view);
        server.print(shownInventory);
        return view;
    }

    @Override
    public void closeInventory() {
        close(true);
    }

    private void close(boolean report) {
        if (!hasOpenContainer()) {
            return;
        }
        CraftInventoryView closing = view;
        server.getPluginManager().callEvent(new InventoryCloseEvent(closing));
        closing.getTopInventory().removeViewer(this);
        if (view == closing) {
            view = craftingView;
            shownInventory = null;
        }
        if (report && !hasOpenContainer()) {
            server.print("[" + name + "] (inventory closed: " + ChatColor.stripColor(closing.getTitle()) + ")");
        }
    }

    @Override
    public boolean isSleeping() {
        // This is always false; in the game a player lying in a bed is sleeping.
        return false;
    }

    /** The client is sent the open inventory again: printed if it changed since it was last shown. */
    @Override
    public void updateInventory() {
        printOpenInventoryIfChanged();
    }

    public void printOpenInventoryIfChanged() {
        if (hasOpenContainer()) {
            String now = server.render(view);
            if (!now.equals(shownInventory)) {
                shownInventory = now;
                server.print(now);
            }
        }
    }

    /**
     * Clicks raw slot n of the open view (InventoryClickEvent). If no listener cancels it, a shift-click moves the
     * stack to the other inventory; other clicks change nothing (the cursor is not modelled).
     */
    public void clickSlot(int rawSlot, ClickType click) {
        if (!hasOpenContainer()) {
            server.print("No inventory is open.");
            return;
        }
        CraftInventoryView clicked = view;
        if (rawSlot < 0 || rawSlot >= clicked.countSlots()) {
            server.print("No slot " + rawSlot + " (0.." + (clicked.countSlots() - 1) + ").");
            return;
        }
        ItemStack item = clicked.getItem(rawSlot);
        InventoryAction action;
        if (item == null || item.getType().isAir()) {
            action = InventoryAction.NOTHING;
        } else if (click.isShiftClick()) {
            action = InventoryAction.MOVE_TO_OTHER_INVENTORY;
        } else {
            action = click.isRightClick() ? InventoryAction.PICKUP_HALF : InventoryAction.PICKUP_ALL;
        }
        InventoryClickEvent event = new InventoryClickEvent(clicked, rawSlot, click, action);
        server.getPluginManager().callEvent(event);
        if (!event.isCancelled() && action == InventoryAction.MOVE_TO_OTHER_INVENTORY && view == clicked) {
            Inventory from = clicked.getInventory(rawSlot);
            Inventory to = from == clicked.getTopInventory() ? clicked.getBottomInventory() : clicked.getTopInventory();
            Map<Integer, ItemStack> left = to.addItem(item.clone());
            from.setItem(clicked.convertSlot(rawSlot), left.isEmpty() ? null : left.get(0));
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof OfflinePlayer && uuid.equals(((OfflinePlayer) o).getUniqueId());
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }

    @Override
    public String toString() {
        return "CraftPlayer{name=" + name + "}";
    }
}
