/*
 * Builds the chest-style menus a player uses to work with claims: a main menu, a claim submenu, a
 * paged command help list and an accept/cancel dialog. Each menu is laid out from the inventory
 * section of the GUI config, with fixed fallback rows, slots and materials. loadMainMenu runs the
 * access check and stores its result in a field that initMainMenu and loadClaimMenu read, so it
 * must run before loadClaimMenu on the same instance. Every menu registers handleGuiOpenEvent,
 * which pushes it onto a history queue. prevMenu pops that queue to reopen the menu before it.
 * Menus are opened through the scheduler rather than directly.
 */
package com.ralrolix.gui.inventory;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Queues;
import com.ralrolix.GDPlayerData;
import com.ralrolix.RalroLixPlugin;
import com.ralrolix.api.RalroLix;
import com.ralrolix.api.claim.TrustTypes;
import com.ralrolix.api.gui.Icon;
import com.ralrolix.cache.MessageCache;
import com.ralrolix.cache.PermissionHolderCache;
import com.ralrolix.claim.GDClaim;
import com.ralrolix.command.CommandHelper;
import com.ralrolix.command.GDCommandResult;
import com.ralrolix.configuration.MessageConfig;
import com.ralrolix.configuration.category.InventoryGuiCategory;
import com.ralrolix.configuration.serializer.LegacyHexSerializer;
import com.ralrolix.configuration.type.GlobalConfig;
import com.ralrolix.gui.GDGui;
import com.ralrolix.gui.GDIcon;
import com.ralrolix.internal.util.NMSUtil;
import com.ralrolix.lib.aikar.commands.BaseCommand;
import com.ralrolix.lib.aikar.commands.RegisteredCommand;
import com.ralrolix.lib.aikar.commands.RootCommand;
import com.ralrolix.lib.kyori.adventure.text.Component;
import com.ralrolix.lib.kyori.adventure.text.TextComponent;
import com.ralrolix.lib.kyori.adventure.text.event.ClickEvent;
import com.ralrolix.lib.kyori.adventure.text.event.HoverEvent;
import com.ralrolix.lib.kyori.adventure.text.format.NamedTextColor;
import com.ralrolix.lib.kyori.adventure.text.format.TextDecoration;
import com.ralrolix.lib.kyori.adventure.text.serializer.gson.GsonComponentSerializer;
import com.ralrolix.lib.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import com.ralrolix.lib.triumphteam.gui.builder.item.ItemBuilder;
import com.ralrolix.lib.triumphteam.gui.guis.BaseGui;
import com.ralrolix.lib.triumphteam.gui.guis.Gui;
import com.ralrolix.lib.triumphteam.gui.guis.GuiItem;
import com.ralrolix.lib.triumphteam.gui.guis.PaginatedGui;
import com.ralrolix.permission.GDPermissionUser;
import com.ralrolix.text.GuiHelper;
import com.ralrolix.text.TextHelper;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.ChatPaginator;

public class InventoryGui {

    /**
     * Each field holds the most recently built menu of its kind. Every load method replaces its
     * field with a new instance, so callbacks that name the field reach whichever instance was
     * built last.
     */
    public Gui GUI_MAIN;
    public Gui GUI_MAIN_CLAIM;
    public PaginatedGui GUI_MAIN_COMMAND;
    public Gui GUI_MAIN_OPTION;
    public Gui GUI_MAIN_TRUST;
    public Gui GUI_CONFIRM;
    public Gui GUI_ACTIVE;
    public Gui GUI_PREV;

    /**
     * Submenu builders, created once per instance. Icons in the main and claim menus hand off to
     * their loadMenu methods.
     */
    public InventoryGuiClaimGroup INVENTORY_GUI_CLAIMGROUP = new InventoryGuiClaimGroup();
    public InventoryGuiClaimInfo INVENTORY_GUI_CLAIMINFO = new InventoryGuiClaimInfo();
    public InventoryGuiClaimList INVENTORY_GUI_CLAIMLIST = new InventoryGuiClaimList();
    public InventoryGuiClaimSnapshot INVENTORY_GUI_CLAIMSNAPSHOT = new InventoryGuiClaimSnapshot();
    public InventoryGuiPlayer INVENTORY_GUI_PLAYER = new InventoryGuiPlayer();
    public InventoryGuiFlag INVENTORY_GUI_FLAG = new InventoryGuiFlag();
    public InventoryGuiOption INVENTORY_GUI_OPTION = new InventoryGuiOption();
    public InventoryGuiTrust INVENTORY_GUI_TRUST = new InventoryGuiTrust();
    /**
     * True only while prevMenu reopens a menu from history, so that handleGuiOpenEvent does not
     * push that menu a second time.
     */
    public boolean openingPrevious = false;
    /**
     * Access check from the last loadMainMenu call. The main and claim menus read it while
     * building and again inside some click handlers, so a click sees the most recent check, not
     * necessarily the one from build time.
     */
    private GDCommandResult result;
    /**
     * Navigation history with the menu being shown at the head. handleGuiOpenEvent adds to the
     * front and prevMenu pops from it.
     */
    private final ArrayDeque<GDGui> GUI_QUEUE = Queues.newArrayDeque();

    public void loadMainMenu(Player sender, String identifier, Consumer<CommandSender> returnConsumer) {
        // Opening the main menu starts a new navigation, so history from an earlier session is
        // discarded.
        GUI_QUEUE.clear();
        // ACCESSOR trust is the bar for a successful result. identifier selects a claim by name,
        // and the trailing false is passed through unchanged.
        result = CommandHelper.canSenderUseClaimCommand(sender, TrustTypes.ACCESSOR, identifier, false);
        final boolean isTrusted = result.successful();
        // An untrusted player still gets in with the info.others permission; the menus then show
        // only icons not gated on result.successful(). Otherwise any failure message is sent and
        // nothing opens.
        if (!isTrusted && !sender.hasPermission("ralrolix.user.claim.command.info.others")) {
            if (result.getMessage().isPresent()) {
                RalroLixPlugin.sendMessage(sender, result.getMessage().get());
            }
            return;
        }

        // The not-found message depends on whether a name was given: a generic one without a name,
        // or one quoting the identifier in gold.
        if (result.getClaim() == null) {
            if (identifier == null) {
                RalroLixPlugin.sendMessage(sender, MessageCache.getInstance().CLAIM_NOT_FOUND);
            } else {
                RalroLixPlugin.sendMessage(sender, MessageConfig.MESSAGE_DATA.getMessage("claim-identifier-not-found", ImmutableMap.of("identifier", Component.text(identifier).color(NamedTextColor.GOLD))));
            }
            return;
        }

        final GDPermissionUser user = result.getUser();
        // The player data supplies the claim list, the create-claim check and the admin flag that
        // later menus use.
        final GDPlayerData playerData = user.getInternalPlayerData();
        final Player player = result.getPlayerSource();
        final GDClaim claim = result.getClaim();

        // Init and open gui
        this.initMainMenu(player, claim, playerData);
        // Opening is handed to the scheduler for the sender. Below major version 17 it is delayed
        // by one tick (1L); from 17 up it runs as an ordinary scheduled task.
        if (RalroLixPlugin.getMajorMinecraftVersion() < 17) {
            RalroLix.getScheduler().runTaskLater(RalroLixPlugin.getInstance().getPlugin(), 
                    sender, 
                    () -> GUI_MAIN.open(sender), 1L);
        } else {
            RalroLix.getScheduler().runTask(RalroLixPlugin.getInstance().getPlugin(), 
                    sender, 
                    () -> GUI_MAIN.open(sender));
        }
    }

    /**
     * Builds GUI_MAIN but does not open it. Every icon follows one pattern: look up its config
     * entry, fall back to a fixed row and slot when either is zero or negative, resolve a material
     * with a fallback, copy title, flags, lore, glow, quantity and model data, and attach a click
     * handler that cancels the event and acts. An icon missing from the main icon map is left out
     * of the menu.
     */
    private void initMainMenu(Player player, GDClaim claim, GDPlayerData playerData) {
        final InventoryGuiCategory GUI_CONFIG = RalroLixPlugin.getGuiConfig().getData().inventory;
        final Map<String, Icon> iconMap = GUI_CONFIG.getIconMap("main");
        Integer rowCount = GUI_CONFIG.getRowCount("main");
        // Two rows are used when the config gives no row count for main.
        if (rowCount == null) {
            rowCount = 2;
        }
        GUI_MAIN = Gui.gui() 
                .title(MessageCache.getInstance().TITLE_MAIN_MENU) 
                .rows(rowCount) 
                .create();

        // Clicks inside the menu's own inventory are cancelled, so its items cannot be taken.
        // Clicks in the player's inventory below it pass through. A click outside the window has a
        // null inventory and is left alone.
        GUI_MAIN.setDefaultClickAction(event -> { 
            if (event.getClickedInventory() != null && event.getClickedInventory().getType() != InventoryType.PLAYER) {
                event.setCancelled(true);
            }
        }); 

        // Opening records this menu in GUI_QUEUE under the title main. Closing reaches
        // handleGuiCloseEvent.
        GUI_MAIN.setOpenGuiAction(event -> {
            this.handleGuiOpenEvent(player, GUI_MAIN, "main");
        });

        GUI_MAIN.setCloseGuiAction(event -> {
            this.handleGuiCloseEvent(player, GUI_MAIN);
        });

        // Init back/exit icon
        Icon icon = this.getBackIcon();
        int row = ((GDIcon) icon).getRow();
        int slot = ((GDIcon) icon).getSlot();
        // Both row and slot must be positive for the configured spot to be used. Example: a back
        // icon configured at row 0, slot 4 falls back to row 2, slot 1.
        if (row <= 0 || slot <= 0) {
            row = 2;
            slot = 1;
        }
        // STONE is used when the back icon's id does not resolve to a material.
        ItemStack material = this.getIconMaterial(icon, Material.STONE);
        ItemBuilder itemBuilder = ItemBuilder.from(material)
                .name(icon.getTitle())
                .flags(((GDIcon) icon).getItemFlags())
                .lore(GuiHelper.getLore(icon.getLore()))
                .glow(icon.isEnchanted())
                .amount(icon.getQuantity());
        if (icon.getModelData() != null) {
            itemBuilder = itemBuilder.model(icon.getModelData());
        }
        // The back item is placed in the last row (rowCount) at its slot. In the main menu it
        // works as an exit: history is cleared and then the menu closes.
        GUI_MAIN.setItem(rowCount, slot, itemBuilder.asGuiItem(event -> {
            event.setCancelled(true);
            GUI_QUEUE.clear();
            GUI_MAIN.close(player);
        }));

        // The claim icon appears for players who passed the check, and also for the wilderness
        // claim when the check failed.
        if (result.successful() || claim.isWilderness()) {
            // Init claim icon
            icon = iconMap.get("claim");
            // The icon stays absent when the main map has no claim entry. The fallback spot is row
            // 1, slot 2.
            if (icon != null) {
                row = ((GDIcon) icon).getRow();
                slot = ((GDIcon) icon).getSlot();
                if (row <= 0 || slot <= 0) {
                    row = 1;
                    slot = 2;
                }
                material = this.getIconMaterial(icon, Material.STONE);
                itemBuilder = ItemBuilder.from(material) 
                        .name(icon.getTitle())
                        .flags(((GDIcon) icon).getItemFlags())
                        .lore(GuiHelper.getLore(icon.getLore()))
                        .glow(icon.isEnchanted())
                        .amount(icon.getQuantity());
                if (icon.getModelData() != null) {
                    itemBuilder = itemBuilder.model(icon.getModelData());
                }
                GUI_MAIN.setItem(row, slot, itemBuilder.asGuiItem(event -> {
                    event.setCancelled(true);
                    this.loadClaimMenu(player, claim, playerData);
                }));
            }
        }

        // Init command icon
        icon = iconMap.get("command");
        // The command icon has no access condition, so it appears for anyone who reached this
        // menu.
        if (icon != null) {
            row = ((GDIcon) icon).getRow();
            slot = ((GDIcon) icon).getSlot();
            if (row <= 0 || slot <= 0) {
                row = 1;
                slot = 3;
            }
            material = this.getIconMaterial(icon, Material.STONE);
            itemBuilder = ItemBuilder.from(material)
                    .name(icon.getTitle())
                    .flags(((GDIcon) icon).getItemFlags())
                    .lore(GuiHelper.getLore(icon.getLore()))
                    .glow(icon.isEnchanted())
                    .amount(icon.getQuantity());
            if (icon.getModelData() != null) {
                itemBuilder = itemBuilder.model(icon.getModelData());
            }
            GUI_MAIN.setItem(row, slot, itemBuilder.asGuiItem(event -> {
                event.setCancelled(true);
                this.loadCommandMenu(player, claim, playerData);
            }));
        }

        // Flag and option icons need both a successful check and their own permission.
        if (result.successful() && player.hasPermission("ralrolix.user.claim.command.flag.base")) {
            // Init flags icon
            icon = iconMap.get("flag");
            if (icon != null) {
                row = ((GDIcon) icon).getRow();
                slot = ((GDIcon) icon).getSlot();
                if (row <= 0 || slot <= 0) {
                    row = 1;
                    slot = 4;
                }
                material = this.getIconMaterial(icon, Material.STONE);
                itemBuilder = ItemBuilder.from(material) 
                        .name(icon.getTitle())
                        .flags(((GDIcon) icon).getItemFlags())
                        .lore(GuiHelper.getLore(icon.getLore()))
                        .glow(icon.isEnchanted())
                        .amount(icon.getQuantity());
                if (icon.getModelData() != null) {
                    itemBuilder = itemBuilder.model(icon.getModelData());
                }
                GUI_MAIN.setItem(row, slot, itemBuilder.asGuiItem(event -> {
                    event.setCancelled(true);
                    // The check is repeated at click time because the result field may have been
                    // replaced by a later loadMainMenu call since this menu was built.
                    if (result.successful()) {
                        INVENTORY_GUI_FLAG.loadMenu(player, claim);
                    }
                }));
            }
        }

        if (result.successful() && player.hasPermission("ralrolix.admin.claim.command.option.base")) {
            // Init option icon
            icon = iconMap.get("option");
            if (icon != null) {
                row = ((GDIcon) icon).getRow();
                slot = ((GDIcon) icon).getSlot();
                if (row <= 0 || slot <= 0) {
                    row = 1;
                    slot = 5;
                }
                material = this.getIconMaterial(icon, Material.STONE);
                itemBuilder = ItemBuilder.from(material) 
                        .name(icon.getTitle())
                        .flags(((GDIcon) icon).getItemFlags())
                        .lore(GuiHelper.getLore(icon.getLore()))
                        .glow(icon.isEnchanted())
                        .amount(icon.getQuantity());
                if (icon.getModelData() != null) {
                    itemBuilder = itemBuilder.model(icon.getModelData());
                }
                GUI_MAIN.setItem(row, slot, itemBuilder.asGuiItem(event -> {
                    event.setCancelled(true);
                    if (result.successful()) {
                        INVENTORY_GUI_OPTION.loadMenu(player, claim);
                    }
                }));
            }
        }

        if (result.successful()) {
            // Init players icon
            icon = iconMap.get("player");
            if (icon != null) {
                row = ((GDIcon) icon).getRow();
                slot = ((GDIcon) icon).getSlot();
                if (row <= 0 || slot <= 0) {
                    row = 1;
                    slot = 6;
                }
                // The fallback for player heads is SKULL on major version 12 and PLAYER_HEAD
                // otherwise. getMaterial returns null for a name the running server does not know.
                material = this.getIconMaterial(icon, RalroLixPlugin.getMajorMinecraftVersion() == 12 ? Material.getMaterial("SKULL") : Material.getMaterial("PLAYER_HEAD"));
                itemBuilder = ItemBuilder.from(material) 
                        .name(icon.getTitle())
                        .flags(((GDIcon) icon).getItemFlags())
                        .lore(GuiHelper.getLore(icon.getLore()))
                        .glow(icon.isEnchanted())
                        .amount(icon.getQuantity());
                if (icon.getModelData() != null) {
                    itemBuilder = itemBuilder.model(icon.getModelData());
                }
                GUI_MAIN.setItem(row, slot, itemBuilder.asGuiItem(event -> {
                    event.setCancelled(true);
                    INVENTORY_GUI_PLAYER.loadMenu(player, claim, playerData);
                }));
            }
        }

        // Init wiki icon
        if (player.hasPermission("ralrolix.user.gui.inventory.wiki")) {
            icon = iconMap.get("wiki");
            if (icon != null) {
                row = ((GDIcon) icon).getRow();
                slot = ((GDIcon) icon).getSlot();
                if (row <= 0 || slot <= 0) {
                    row = 1;
                    slot = 7;
                }
                material = this.getIconMaterial(icon, Material.BEACON);
                itemBuilder = ItemBuilder.from(material) 
                        .name(icon.getTitle())
                        .flags(((GDIcon) icon).getItemFlags())
                        .lore(GuiHelper.getLore(icon.getLore()))
                        .glow(icon.isEnchanted())
                        .amount(icon.getQuantity());
                if (icon.getModelData() != null) {
                    itemBuilder = itemBuilder.model(icon.getModelData());
                }
                // The menu closes first. Then one chat line is sent: the config prefix followed by
                // the wiki message, carrying the configured hover text and a click that opens the
                // configured URL.
                GUI_MAIN.setItem(row, slot, itemBuilder.asGuiItem(event -> {
                    event.setCancelled(true);
                    GUI_MAIN.close(player);
    
                    RalroLixPlugin.sendMessage(player,
                            RalroLixPlugin.getGlobalConfig().getData().message.gdPrefix.append(
                                    RalroLixPlugin.getGuiConfig().getData().wiki.message.hoverEvent(HoverEvent.showText(RalroLixPlugin.getGuiConfig().getData().wiki.hoverMessage))
                                    .clickEvent(ClickEvent.openUrl(RalroLixPlugin.getGuiConfig().getData().wiki.url)))
                            );
                }));
            }
        }

        // Init server icon
        icon = GUI_CONFIG.getServerIcon();
        // The server icon comes from its own config entry, not the main icon map. Its fallback
        // spot is row 2, slot 9.
        if (icon != null) {
            row = ((GDIcon) icon).getRow();
            slot = ((GDIcon) icon).getSlot();
            if (row <= 0 || slot <= 0) {
                row = 2;
                slot = 9;
            }
            material = this.getIconMaterial(icon, Material.MYCELIUM);
            itemBuilder = ItemBuilder.from(material) 
                    .name(icon.getTitle())
                    .flags(((GDIcon) icon).getItemFlags())
                    .lore(GuiHelper.getLore(icon.getLore()))
                    .glow(icon.isEnchanted())
                    .amount(icon.getQuantity());
            if (icon.getModelData() != null) {
                itemBuilder = itemBuilder.model(icon.getModelData());
            }
            GUI_MAIN.setItem(row, slot, itemBuilder.asGuiItem(event -> {
                event.setCancelled(true);
                // The server command is read when the icon is clicked, so a config reload changes
                // it without rebuilding the menu. A null command leaves the click with no effect
                // beyond cancelling it.
                final String serverCommand = GUI_CONFIG.getServerCommand();
                if (serverCommand != null) {
                    CommandHelper.executeCommand(player, serverCommand, "");
                }
            }));
        }
    }

    /**
     * Builds and opens the claim submenu. It reads result from loadMainMenu, so it relies on that
     * call having run on this instance. Abandon, snapshot and debug need a successful check.
     * Create, info, list and claim group depend only on the player's ability or permissions.
     */
    public void loadClaimMenu(Player sender, GDClaim claim, GDPlayerData playerData) {
        // The user is used by the back handler and by the claim list icon.
        final GDPermissionUser user = PermissionHolderCache.getInstance().getOrCreateUser(sender);
        final InventoryGuiCategory GUI_CONFIG = RalroLixPlugin.getGuiConfig().getData().inventory;
        final Map<String, Icon> iconMap = GUI_CONFIG.getIconMap("claim");
        Integer rowCount = GUI_CONFIG.getRowCount("claim");
        if (rowCount == null) {
            rowCount = 2;
        }
        GUI_MAIN_CLAIM = Gui.gui() 
                .title(MessageCache.getInstance().LABEL_CLAIM) 
                .rows(rowCount) 
                .create();

        GUI_MAIN_CLAIM.setDefaultClickAction(event -> { 
            if (event.getClickedInventory() != null && event.getClickedInventory().getType() != InventoryType.PLAYER) {
                event.setCancelled(true);
            }
        }); 

        GUI_MAIN_CLAIM.setOpenGuiAction(event -> {
            this.handleGuiOpenEvent(sender, GUI_MAIN_CLAIM, "main_claim");
        });

        GUI_MAIN_CLAIM.setCloseGuiAction(event -> {
            this.handleGuiCloseEvent(sender, GUI_MAIN_CLAIM);
        });

        Icon icon = this.getBackIcon();
        int row = ((GDIcon) icon).getRow();
        int slot = ((GDIcon) icon).getSlot();
        if (row <= 0 || slot <= 0) {
            row = 2;
            slot = 1;
        }
        ItemStack material = this.getIconMaterial(icon, Material.STONE);
        ItemBuilder itemBuilder = ItemBuilder.from(material)
                .name(icon.getTitle())
                .flags(((GDIcon) icon).getItemFlags())
                .lore(GuiHelper.getLore(icon.getLore()))
                .glow(icon.isEnchanted())
                .amount(icon.getQuantity());
        if (icon.getModelData() != null) {
            itemBuilder = itemBuilder.model(icon.getModelData());
        }
        // Back goes through the InventoryGui held in the player's data, not through this instance
        // directly. That handler does not cancel the click itself.
        GUI_MAIN_CLAIM.setItem(rowCount, slot, itemBuilder.asGuiItem(event -> {
            user.getInternalPlayerData().getInventoryGui().prevMenu(sender, GUI_MAIN_CLAIM);
        }));

        // Abandoning is offered only when the access check succeeded.
        if (result.successful()) {
            // Init abandon icon
            icon = iconMap.get("abandon");
            if (icon != null) {
                material = this.getIconMaterial(icon, Material.STRUCTURE_VOID);
                row = ((GDIcon) icon).getRow();
                slot = ((GDIcon) icon).getSlot();
                if (row <= 0 || slot <= 0) {
                    row = 1;
                    slot = 1;
                }
                itemBuilder = ItemBuilder.from(material) 
                        .name(icon.getTitle())
                        .flags(((GDIcon) icon).getItemFlags())
                        .lore(GuiHelper.getLore(icon.getLore()))
                        .glow(icon.isEnchanted())
                        .amount(icon.getQuantity());
                if (icon.getModelData() != null) {
                    itemBuilder = itemBuilder.model(icon.getModelData());
                }
                GUI_MAIN_CLAIM.setItem(row, slot, itemBuilder.asGuiItem(event -> {
                    event.setCancelled(true);
                    // The claim's friendly identifier is passed as the command argument when it
                    // has one; otherwise the argument is empty.
                    if (claim.getFriendlyIdentifier() != null) {
                        CommandHelper.createCommandConsumer(sender, "gd abandon claim", claim.getFriendlyIdentifier()).accept(sender);
                    } else {
                        CommandHelper.createCommandConsumer(sender, "gd abandon claim", "").accept(sender);
                    }
                }));
            }
        }

        // The create icon shows only when canCreateClaim returns true. The false argument is
        // passed through unchanged.
        if (playerData.canCreateClaim(sender, false)) {
            // Init create icon 
            icon = iconMap.get("create");
            if (icon != null) {
                material = this.getIconMaterial(icon, Material.STONE);
                row = ((GDIcon) icon).getRow();
                slot = ((GDIcon) icon).getSlot();
                if (row <= 0 || slot <= 0) {
                    row = 1;
                    slot = 2;
                }
                itemBuilder = ItemBuilder.from(material) 
                        .name(icon.getTitle())
                        .flags(((GDIcon) icon).getItemFlags())
                        .lore(GuiHelper.getLore(icon.getLore()))
                        .glow(icon.isEnchanted())
                        .amount(icon.getQuantity());
                if (icon.getModelData() != null) {
                    itemBuilder = itemBuilder.model(icon.getModelData());
                }
                GUI_MAIN_CLAIM.setItem(row, slot, itemBuilder.asGuiItem(event -> {
                    event.setCancelled(true);
                    // After the chunk-claim command runs, the menu steps back one level, as if
                    // back had been pressed.
                    CommandHelper.createCommandConsumer(sender, "gd claim create chunk", "").accept(sender);
                    prevMenu(sender, GUI_MAIN_CLAIM);
                }));
            }
        }

        // The info and list icons are each gated on their own command permission, not on the
        // access check.
        if (sender.hasPermission("ralrolix.user.claim.command.info.base")) {
            // Init claim info icon
            icon = iconMap.get("info");
            if (icon != null) {
                material = this.getIconMaterial(icon, Material.BOOK);
                row = ((GDIcon) icon).getRow();
                slot = ((GDIcon) icon).getSlot();
                if (row <= 0 || slot <= 0) {
                    row = 1;
                    slot = 3;
                }
                itemBuilder = ItemBuilder.from(material) 
                        .name(icon.getTitle())
                        .flags(((GDIcon) icon).getItemFlags())
                        .lore(GuiHelper.getLore(icon.getLore()))
                        .glow(icon.isEnchanted())
                        .amount(icon.getQuantity());
                if (icon.getModelData() != null) {
                    itemBuilder = itemBuilder.model(icon.getModelData());
                }
                GUI_MAIN_CLAIM.setItem(row, slot, itemBuilder.asGuiItem(event -> {
                    event.setCancelled(true);
                    INVENTORY_GUI_CLAIMINFO.loadMenu(sender, claim, playerData);
                }));
            }
        }

        if (sender.hasPermission("ralrolix.user.claim.command.list.base")) {
            // Init claim list icon
            icon = iconMap.get("list");
            if (icon != null) {
                material = this.getIconMaterial(icon, Material.STONE);
                row = ((GDIcon) icon).getRow();
                slot = ((GDIcon) icon).getSlot();
                if (row <= 0 || slot <= 0) {
                    row = 1;
                    slot = 4;
                }
                itemBuilder = ItemBuilder.from(material) 
                        .name(icon.getTitle())
                        .flags(((GDIcon) icon).getItemFlags())
                        .lore(GuiHelper.getLore(icon.getLore()))
                        .glow(icon.isEnchanted())
                        .amount(icon.getQuantity());
                if (icon.getModelData() != null) {
                    itemBuilder = itemBuilder.model(icon.getModelData());
                }
                GUI_MAIN_CLAIM.setItem(row, slot, itemBuilder.asGuiItem(event -> {
                    event.setCancelled(true);
                    // The list shows the player's own claims. The three false flags are passed
                    // through to the claim list menu unchanged.
                    INVENTORY_GUI_CLAIMLIST.loadMenu(sender, playerData.getClaims(), user, false, false, false);
                }));
            }
        }

        // The claim group icon is gated on the advanced player-command permission.
        if (sender.hasPermission("ralrolix.advanced.user.claim.command.player")) {
            // Init claim group icon
            icon = iconMap.get("claimgroup");
            if (icon != null) {
                material = this.getIconMaterial(icon, Material.STONE);
                row = ((GDIcon) icon).getRow();
                slot = ((GDIcon) icon).getSlot();
                if (row <= 0 || slot <= 0) {
                    row = 1;
                    slot = 5;
                }
                itemBuilder = ItemBuilder.from(material) 
                        .name(icon.getTitle())
                        .flags(((GDIcon) icon).getItemFlags())
                        .lore(GuiHelper.getLore(icon.getLore()))
                        .glow(icon.isEnchanted())
                        .amount(icon.getQuantity());
                if (icon.getModelData() != null) {
                    itemBuilder = itemBuilder.model(icon.getModelData());
                }
                GUI_MAIN_CLAIM.setItem(row, slot, itemBuilder.asGuiItem(event -> {
                    event.setCancelled(true);
                    INVENTORY_GUI_CLAIMGROUP.loadMenu(sender, claim, playerData);
                }));
            }
        }

        // Snapshot needs both a successful check and the advanced snapshot permission.
        if (result.successful() && sender.hasPermission("ralrolix.advanced.user.claim.command.snapshot")) {
            // Init claim snapshot icon
            icon = iconMap.get("snapshot");
            if (icon != null) {
                material = this.getIconMaterial(icon, Material.STRUCTURE_BLOCK);
                row = ((GDIcon) icon).getRow();
                slot = ((GDIcon) icon).getSlot();
                if (row <= 0 || slot <= 0) {
                    row = 1;
                    slot = 6;
                }
                itemBuilder = ItemBuilder.from(material) 
                        .name(icon.getTitle())
                        .flags(((GDIcon) icon).getItemFlags())
                        .lore(GuiHelper.getLore(icon.getLore()))
                        .glow(icon.isEnchanted())
                        .amount(icon.getQuantity());
                if (icon.getModelData() != null) {
                    itemBuilder = itemBuilder.model(icon.getModelData());
                }
                GUI_MAIN_CLAIM.setItem(row, slot, itemBuilder.asGuiItem(event -> {
                    INVENTORY_GUI_CLAIMSNAPSHOT.loadMenu(sender, claim, playerData);
                }));
            }
        }

        // Debug is shown only when the access result is successful and marks the player as admin.
        if (result.successful() && result.isAdmin()) {
            // Init debug icon
            icon = iconMap.get("debug");
            if (icon != null) {
                material = this.getIconMaterial(icon, Material.END_CRYSTAL);
                row = ((GDIcon) icon).getRow();
                slot = ((GDIcon) icon).getSlot();
                if (row <= 0 || slot <= 0) {
                    row = 1;
                    slot = 7;
                }
                // This lore is built here, not taken from config: Status: followed by true in
                // green or false in red. The value is RalroLixPlugin.debugActive read at build
                // time.
                Component lore = Component.text()
                        .append(Component.text("Status: ").color(NamedTextColor.GRAY))
                        .append(Component.text(String.valueOf(RalroLixPlugin.debugActive)).color(RalroLixPlugin.debugActive ? NamedTextColor.GREEN : NamedTextColor.RED))
                        .build();     
                itemBuilder = ItemBuilder.from(material)
                        .name(icon.getTitle())
                        .flags(((GDIcon) icon).getItemFlags())
                        .glow(icon.isEnchanted())
                        .amount(icon.getQuantity())
                        .lore(lore);
                if (icon.getModelData() != null) {
                    itemBuilder = itemBuilder.model(icon.getModelData());
                }
                GUI_MAIN_CLAIM.setItem(row, slot, itemBuilder.asGuiItem(event -> {
                    // One icon covers both debug actions: with recording off it starts a claim
                    // recording; with it on it pastes. The menu is then rebuilt so the status is
                    // read again. The rebuilt menu's open replaces the old main_claim entry in
                    // history instead of adding a second one.
                    if (!RalroLixPlugin.debugActive) {
                        CommandHelper.createCommandConsumer(sender, "gd debug record claim", "").accept(sender);
                    } else {
                        CommandHelper.createCommandConsumer(sender, "gd debug paste", "").accept(sender);
                    }
                    this.loadClaimMenu(sender, claim, playerData);
                }));
            }
        }

        if (RalroLixPlugin.getMajorMinecraftVersion() < 17) {
            RalroLix.getScheduler().runTaskLater(RalroLixPlugin.getInstance().getPlugin(), 
                    sender, 
                    () -> GUI_MAIN_CLAIM.open(sender), 1L);
        } else {
            RalroLix.getScheduler().runTask(RalroLixPlugin.getInstance().getPlugin(), 
                    sender, 
                    () -> GUI_MAIN_CLAIM.open(sender));
        }
    }

    /**
     * Builds and opens a paged help list with one item for each gd subcommand the sender may run.
     * Items fill pages 18 at a time. With the default three rows, that leaves the bottom row for
     * the back, previous, current-page and next icons.
     */
    @SuppressWarnings("unchecked")
    public void loadCommandMenu(Player sender, GDClaim claim, GDPlayerData playerData) {
        final InventoryGuiCategory GUI_CONFIG = RalroLixPlugin.getGuiConfig().getData().inventory;
        Integer rowCount = GUI_CONFIG.getRowCount("command");
        if (rowCount == null) {
            // Three rows are used when the config gives no count for command.
            rowCount = 3;
        }
        GUI_MAIN_COMMAND = Gui.paginated() 
                .title(MessageCache.getInstance().LABEL_COMMAND) 
                .rows(rowCount) 
                .pageSize(18)
                .create();

        GUI_MAIN_COMMAND.setDefaultClickAction(event -> { 
            if (event.getClickedInventory() != null && event.getClickedInventory().getType() != InventoryType.PLAYER) {
                event.setCancelled(true);
            }
        }); 

        GUI_MAIN_COMMAND.setOpenGuiAction(event -> { 
            handleGuiOpenEvent(sender, GUI_MAIN_COMMAND, "main_command");
        }); 

        GUI_MAIN_COMMAND.setCloseGuiAction(event -> {
            this.handleGuiCloseEvent(sender, GUI_MAIN_COMMAND);
        });

        final Map<String, Icon> iconMap = GUI_CONFIG.getIconMap("command");

        // Init back/exit icon
        Icon icon = this.getBackIcon();
        int row = ((GDIcon) icon).getRow();
        int slot = ((GDIcon) icon).getSlot();
        if (row <= 0 || slot <= 0) {
            row = 3;
            slot = 1;
        }
        ItemStack material = this.getIconMaterial(icon, Material.STONE);
        ItemBuilder itemBuilder = ItemBuilder.from(material)
                .name(icon.getTitle())
                .flags(((GDIcon) icon).getItemFlags())
                .lore(GuiHelper.getLore(icon.getLore()))
                .glow(icon.isEnchanted());   
        if (icon.getModelData() != null) {
            itemBuilder = itemBuilder.model(icon.getModelData());
        }
        // The back item sits in the last row at its slot and steps back one menu.
        GUI_MAIN_COMMAND.setItem(rowCount, slot, itemBuilder.asGuiItem(event -> {
            prevMenu(sender, GUI_MAIN_COMMAND);
        }));

        // Init current page icon
        icon = this.getCurrentPageIcon();
        row = ((GDIcon) icon).getRow();
        slot = ((GDIcon) icon).getSlot();
        if (row <= 0 || slot <= 0) {
            row = 3;
            slot = 5;
        }
        material = this.getIconMaterial(icon, Material.PAPER);
        // The current-page item uses its stack size as the page number. At build time this is
        // getCurrentPageNum() before any page is shown.
        itemBuilder = ItemBuilder.from(material) 
                .name(icon.getTitle())
                .flags(((GDIcon) icon).getItemFlags())
                .lore(GuiHelper.getLore(icon.getLore()))
                .glow(icon.isEnchanted())
                .amount(GUI_MAIN_COMMAND.getCurrentPageNum());
        if (icon.getModelData() != null) {
            itemBuilder = itemBuilder.model(icon.getModelData());
        }
        // Kept as a local so the previous and next handlers can change this same item's amount.
        final GuiItem pageItem = itemBuilder.asGuiItem();
        GUI_MAIN_COMMAND.setItem(rowCount, slot, pageItem);

        // Init previous page icon
        icon = this.getPrevIcon();
        row = ((GDIcon) icon).getRow();
        slot = ((GDIcon) icon).getSlot();
        if (row <= 0 || slot <= 0) {
            row = 3;
            slot = 4;
        }
        material = this.getIconMaterial(icon, Material.ARROW);
        itemBuilder = ItemBuilder.from(material) 
                .name(icon.getTitle())
                .flags(((GDIcon) icon).getItemFlags())
                .lore(GuiHelper.getLore(icon.getLore()))
                .glow(icon.isEnchanted());   
        if (icon.getModelData() != null) {
            itemBuilder = itemBuilder.model(icon.getModelData());
        }
        GUI_MAIN_COMMAND.setItem(rowCount, slot, itemBuilder.asGuiItem(event -> {
            // The amount is set to the target page number before moving. update() then redraws the
            // inventory so the new count shows.
            pageItem.getItemStack().setAmount(GUI_MAIN_COMMAND.getPrevPageNum());
            GUI_MAIN_COMMAND.previous();
            GUI_MAIN_COMMAND.update();
        }));

        // Init next page icon
        icon = this.getNextIcon();
        row = ((GDIcon) icon).getRow();
        slot = ((GDIcon) icon).getSlot();
        if (row <= 0 || slot <= 0) {
            row = 3;
            slot = 6;
        }
        material = this.getIconMaterial(icon, Material.ARROW);
        itemBuilder = ItemBuilder.from(material) 
                .name(icon.getTitle())
                .flags(((GDIcon) icon).getItemFlags())
                .lore(GuiHelper.getLore(icon.getLore()))
                .glow(icon.isEnchanted());   
        if (icon.getModelData() != null) {
            itemBuilder = itemBuilder.model(icon.getModelData());
        }
        GUI_MAIN_COMMAND.setItem(rowCount, slot, itemBuilder.asGuiItem(event -> {
            pageItem.getItemStack().setAmount(GUI_MAIN_COMMAND.getNextPageNum());
            GUI_MAIN_COMMAND.next();
            GUI_MAIN_COMMAND.update();
        }));

        // Keyed by preferred subcommand, ignoring case, so a subcommand registered under several
        // parents gets one item and the first one found wins. Example: if two registered commands
        // both prefer claim list, only the first reaches the menu.
        final Map<String, Component> helpMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        final RootCommand rootCommand = RalroLixPlugin.getInstance().getCommandManager().getRootCommand("gd");
        for (BaseCommand child : rootCommand.getChildren()) {
            for (RegisteredCommand registeredCommand : child.getRegisteredCommands()) {
                if (helpMap.get(registeredCommand.getPrefSubCommand()) != null) {
                    continue;
                }
                boolean hasPermission = true;
                // A command is hidden if any of its permissions is missing. Null entries are ignored.
                for (String perm : registeredCommand.getRequiredPermissions()) {
                    if (perm != null && !sender.hasPermission(perm)) {
                        hasPermission = false;
                        break;
                    }
                }
                if (hasPermission) {
                    Component permissionText = Component.empty();
                    // A command with no required permissions shows None on its permission line.
                    // Otherwise its permissions are joined with commas.
                    if (registeredCommand.getRequiredPermissions() == null || registeredCommand.getRequiredPermissions().isEmpty()) {
                        permissionText = Component.text()
                                .append(MessageCache.getInstance().LABEL_PERMISSION.color(MessageCache.getInstance().COLOR_COMMAND_HELP_LABEL.color()))
                                .append(TextHelper.SEPARATOR)
                                .append(MessageCache.getInstance().LABEL_NONE.color(NamedTextColor.GRAY))
                                .decoration(TextDecoration.ITALIC, false) 
                                .build();
                    } else {
                        permissionText = Component.text()
                                .append(MessageCache.getInstance().LABEL_PERMISSION.color(MessageCache.getInstance().COLOR_COMMAND_HELP_LABEL.color()))
                                .append(TextHelper.SEPARATOR)
                                .append(Component.text(String.join(",", registeredCommand.getRequiredPermissions()), NamedTextColor.GRAY))
                                .decoration(TextDecoration.ITALIC, false) 
                                .build();
                    }

                    Component argumentsText = Component.empty();
                    // Without syntax text, the arguments line reads None in the description
                    // colour.
                    if (registeredCommand.getSyntaxText() == null) {
                        argumentsText = Component.text()
                                .append(MessageCache.getInstance().LABEL_COMMAND.color(MessageCache.getInstance().COLOR_COMMAND_HELP_LABEL.color()))
                                .append(TextHelper.SEPARATOR)
                                .append(MessageCache.getInstance().LABEL_NONE.color(MessageCache.getInstance().COLOR_COMMAND_HELP_DESCRIPTION.color()))
                                .decoration(TextDecoration.ITALIC, false) 
                                .build();
                    } else {
                        argumentsText = Component.text()
                                .append(Component.text(registeredCommand.getSyntaxText(), MessageCache.getInstance().COLOR_COMMAND_HELP_DESCRIPTION.color()))
                                .decoration(TextDecoration.ITALIC, false) 
                                .build();
                    }

                    List<Component> loreComponents = new ArrayList<>();
                    // command
                    final Component command = Component.text()
                            .append(MessageCache.getInstance().LABEL_COMMAND.color(MessageCache.getInstance().COLOR_COMMAND_HELP_LABEL.color()))
                            .append(TextHelper.SEPARATOR)
                            .append(Component.text(registeredCommand.getPrefSubCommand()))
                            .decoration(TextDecoration.ITALIC, false)     
                            .build();
                    loreComponents.add(command);
                    // description
                    Component description = null;
                    // wordWrap splits the help text into lines of at most 30 characters. With more
                    // than one line, the first follows the Description label and each further line
                    // becomes its own lore entry. A single line is shown whole after the label.
                    List<String> descriptions = Arrays.asList(ChatPaginator.wordWrap(registeredCommand.getHelpText(), 30));
                    if (!descriptions.isEmpty() && descriptions.size() > 1) {
                        description = Component.text()
                                .append(MessageCache.getInstance().LABEL_DESCRIPTION.color(MessageCache.getInstance().COLOR_COMMAND_HELP_LABEL.color()))
                                .append(TextHelper.SEPARATOR)
                                .append(Component.text(descriptions.get(0)))
                                .decoration(TextDecoration.ITALIC, false)     
                                .build();
                        loreComponents.add(description);
                        for (int i = 1; i < descriptions.size(); i++) {
                            loreComponents.add(Component.text(descriptions.get(i)).decoration(TextDecoration.ITALIC, false));
                        }
                    } else {
                        description = Component.text()
                                .append(MessageCache.getInstance().LABEL_DESCRIPTION.color(MessageCache.getInstance().COLOR_COMMAND_HELP_LABEL.color()))
                                .append(TextHelper.SEPARATOR)
                                .append(Component.text(registeredCommand.getHelpText()))
                                .decoration(TextDecoration.ITALIC, false)     
                                .build();
                        loreComponents.add(description);
                    }

                    // arguments
                    final Component arguments = Component.text()
                            .append(MessageCache.getInstance().LABEL_ARGUMENTS.color(MessageCache.getInstance().COLOR_COMMAND_HELP_LABEL.color()))
                            .append(TextHelper.SEPARATOR)
                            .append(argumentsText)
                            .decoration(TextDecoration.ITALIC, false)     
                            .build();
                    loreComponents.add(arguments);

                    // The permission line is added only for players who can manage admin claims.
                    if (playerData.canManageAdminClaims) {
                        loreComponents.add(permissionText);
                    }

                    // The item title reads /gd followed by the subcommand. It carries a
                    // suggest-command click for the same text.
                    final TextComponent commandTitle = Component.text()
                            .append(Component.text("/").color(NamedTextColor.WHITE))
                            .append(Component.text("gd " + registeredCommand.getPrefSubCommand(), NamedTextColor.GREEN))
                            .clickEvent(ClickEvent.suggestCommand("/gd " + registeredCommand.getPrefSubCommand()))
                            .decoration(TextDecoration.ITALIC, false)                        
                            .build();
                    // Storing the title is what makes the duplicate check above skip later
                    // commands with the same subcommand.
                    helpMap.put(registeredCommand.getPrefSubCommand(), commandTitle);

                    // Every listing shares the one listing icon from the command map for material,
                    // flags and model data. The name and lore come from the command.
                    icon = iconMap.get("listing");
                    material = this.getIconMaterial(icon, Material.STONE);
                    itemBuilder = ItemBuilder.from(material)
                            .flags(((GDIcon) icon).getItemFlags())
                            .name(commandTitle)
                            .lore(loreComponents);
                    if (icon.getModelData() != null) {
                        itemBuilder = itemBuilder.model(icon.getModelData());
                    }
                    // Listing items have an empty handler, so a click does nothing beyond the
                    // menu's default click action.
                    GUI_MAIN_COMMAND.addItem(itemBuilder.asGuiItem(event -> {
                    }));
                }
            }
        }

        if (RalroLixPlugin.getMajorMinecraftVersion() < 17) {
            RalroLix.getScheduler().runTaskLater(RalroLixPlugin.getInstance().getPlugin(), 
                    sender, 
                    () -> GUI_MAIN_COMMAND.open(sender), 1L);
        } else {
            RalroLix.getScheduler().runTask(RalroLixPlugin.getInstance().getPlugin(), 
                    sender, 
                    () -> GUI_MAIN_COMMAND.open(sender));
        }
    }

    /**
     * Builds and opens an accept/cancel dialog that shows message as lore on the accept item.
     * Accept runs gd confirm and then steps back; cancel only steps back. The menu is also built
     * with disableAllInteractions. Its icons come from the common map, while the row count comes
     * from confirm, defaulting to one row.
     */
    public void sendConfirmMenu(Player sender, Component message) {
        final InventoryGuiCategory GUI_CONFIG = RalroLixPlugin.getGuiConfig().getData().inventory;
        final Map<String, Icon> iconMap = GUI_CONFIG.getIconMap("common");
        Integer rowCount = GUI_CONFIG.getRowCount("confirm");
        if (rowCount == null) {
            rowCount = 1;
        }
        GUI_CONFIRM = Gui.gui() 
                .title(MessageCache.getInstance().INVENTORY_CONFIRM_TITLE) 
                .rows(rowCount) 
                .disableAllInteractions()
                .create();

        GUI_CONFIRM.setDefaultClickAction(event -> { 
            if (event.getClickedInventory() != null && event.getClickedInventory().getType() != InventoryType.PLAYER) {
                event.setCancelled(true);
            }
        }); 

        GUI_CONFIRM.setOpenGuiAction(event -> {
            this.handleGuiOpenEvent(sender, GUI_CONFIRM, "confirm");
        });

        GUI_CONFIRM.setCloseGuiAction(event -> {
            this.handleGuiCloseEvent(sender, GUI_CONFIRM);
        });

        // The message is turned into a legacy string and its & colour codes are translated. The
        // result is wrapped at 30 characters, with each line becoming one lore entry.
        final String legacyMessage = LegacyHexSerializer.serialize(message);
        final List<String> lore = Arrays.asList(ChatPaginator.wordWrap(ChatColor.translateAlternateColorCodes('&', legacyMessage), 30));
        Icon icon = iconMap.get("confirm_accept");
        int row = ((GDIcon) icon).getRow();
        int slot = ((GDIcon) icon).getSlot();
        if (row <= 0 || slot <= 0) {
            row = 1;
            slot = 3;
        }
        // getMaterial returns null for a name the server does not recognise, which is what
        // triggers the lookup of the other name below.
        Material defaultMaterial = Material.getMaterial("GRASS");
        // try alternate enum name used on newer versions
        if (defaultMaterial == null) {
            defaultMaterial = Material.getMaterial("SHORT_GRASS");
        }
        ItemStack material = this.getIconMaterial(icon, defaultMaterial);
        ItemBuilder itemBuilder = ItemBuilder.from(material)
                .flags(((GDIcon) icon).getItemFlags())
                .name(MessageCache.getInstance().LABEL_CONFIRM.decoration(TextDecoration.ITALIC, false))
                .addLore(lore);
        if (icon.getModelData() != null) {
            itemBuilder = itemBuilder.model(icon.getModelData());
        }
        GUI_CONFIRM.setItem(row, slot, itemBuilder.asGuiItem(event -> {
            CommandHelper.createCommandConsumer(sender, "gd confirm", "").accept(sender);
            prevMenu(sender, GUI_CONFIRM);
        }));

        icon = iconMap.get("confirm_cancel");
        row = ((GDIcon) icon).getRow();
        slot = ((GDIcon) icon).getSlot();
        if (row <= 0 || slot <= 0) {
            row = 1;
            slot = 7;
        }
        material = this.getIconMaterial(icon, Material.BRICK);
        itemBuilder = ItemBuilder.from(material)
                .flags(((GDIcon) icon).getItemFlags())
                .name(MessageCache.getInstance().LABEL_CANCEL.decoration(TextDecoration.ITALIC, false));
        if (icon.getModelData() != null) {
            itemBuilder = itemBuilder.model(icon.getModelData());
        }
        GUI_CONFIRM.setItem(row, slot, itemBuilder.asGuiItem(event -> {
            prevMenu(sender, GUI_CONFIRM);
        }));

        if (RalroLixPlugin.getMajorMinecraftVersion() < 17) {
            RalroLix.getScheduler().runTaskLater(RalroLixPlugin.getInstance().getPlugin(), 
                    sender, 
                    () -> GUI_CONFIRM.open(sender), 1L);
        } else {
            RalroLix.getScheduler().runTask(RalroLixPlugin.getInstance().getPlugin(), 
                    sender, 
                    () -> GUI_CONFIRM.open(sender));
        }
    }

    public void handleGuiCloseEvent(Player sender, BaseGui gui) {

    }

    /**
     * Keeps each menu in history once. Entries whose title matches, ignoring case, are removed
     * before the new one goes to the front. Example: history [main_claim, main], then the claim
     * menu is rebuilt and opened, gives [main_claim, main] with the new instance at the head, not
     * three entries.
     */
    public void handleGuiOpenEvent(Player sender, BaseGui gui, String title) {
        // Skipped while prevMenu reopens a menu, because that menu is already at the head after
        // the pop.
        if (!openingPrevious) {
            // Remove all menus that match title
            final Iterator<GDGui> iterator = GUI_QUEUE.iterator();
            while (iterator.hasNext()) {
                final GDGui gdGui = iterator.next();
                if (gdGui.title.equalsIgnoreCase(title)) {
                    iterator.remove();
                }
            }
            GUI_QUEUE.addFirst(new GDGui(gui, title));
        }
    }

    /**
     * Steps back one menu. The head is the menu on screen; popping it exposes the one before,
     * which is reopened. Example: [main_command, main] pops to [main] and main opens. With one
     * entry or none there is nothing to return to, so the active menu, if any, is closed and
     * history is left as is.
     */
    public void prevMenu(Player sender, BaseGui active) {
        if (GUI_QUEUE.isEmpty() || GUI_QUEUE.size() == 1) {
            final GDGui activeGui = this.getActiveGuiMenu();
            if (activeGui != null) {
                activeGui.gui.close(sender);
            }
            return;
        }

        GUI_QUEUE.pop();
        final GDGui prev = GUI_QUEUE.peek();
        if (prev != null) {
            // prevent adding to queue
            openingPrevious = true;
            prev.gui.open(sender);
            // Cleared as soon as open returns, so only the open handler triggered by this call is
            // suppressed.
            openingPrevious = false;
        } else {
            // no more menus so close
            final GDGui activeGui = this.getActiveGuiMenu();
            if (activeGui != null) {
                activeGui.gui.close(sender);
            }
        }
    }

    /**
     * Returns the menu just behind the active one and leaves the queue as it was: the head is
     * popped to look at the next entry, then pushed back. pop throws NoSuchElementException on an
     * empty queue, so at least one menu must be in history. With exactly one, the result is null.
     */
    public BaseGui getLastGuiMenu() {
        final GDGui active = GUI_QUEUE.pop();
        final GDGui prev = GUI_QUEUE.peek();
        // restore the active menu at the head of the queue
        GUI_QUEUE.push(active);
        if (prev == null) {
            return null;
        }
        return prev.gui;
    }

    /**
     * Head of history, or null when empty, since peek does not throw.
     */
    public GDGui getActiveGuiMenu() {
        return GUI_QUEUE.peek();
    }

    public static List<Component> getComponentList(Component component) {
        final Component text = Component.text()
            .color(NamedTextColor.RED)
            .append(Component.text("Hello"))
            .append(Component.newline())
            .append(Component.text("world"))
            .build();
        @SuppressWarnings("unused")
        String legacyMessage = GsonComponentSerializer.gson().serialize(text);
        return new ArrayList<>();
    }

    /**
     * Turns an icon id into an item stack. An id of the form material:name is looked up by name in
     * upper case, so material:diamond_block gives DIAMOND_BLOCK. Any other id is passed whole to
     * NMSUtil. A null icon, or an id that resolves to nothing, yields a plain stack of
     * defaultMaterial. Otherwise the icon's quantity and meta, narrowed to short, are applied.
     */
    public ItemStack getIconMaterial(Icon icon, Material defaultMaterial) {
        if (icon == null) {
            return new ItemStack(defaultMaterial);
        }
        Material material = null;
        final String[] parts = icon.getId().split(":");
        if (parts[0].equalsIgnoreCase("material")) {
            material = Material.getMaterial(parts[1].toUpperCase());
        } else {
            material = NMSUtil.getInstance().getMaterialById(icon.getId());
        }

        if (material == null) {
            return new ItemStack(defaultMaterial);
        }
        return new ItemStack(material, icon.getQuantity(), (short) ((GDIcon) icon).getMeta());
    }

    /**
     * Drops the head of history only when there is one, so unlike getLastGuiMenu it does nothing
     * on an empty queue.
     */
    public void popPrevMenu() {
        if (getActiveGuiMenu() != null) {
            GUI_QUEUE.pop();
        }
    }

    /**
     * The page number is read before moving. The title is rewritten only when previous() reports a
     * move, as the plain text of title (styling dropped) plus that number in parentheses, for
     * example Claims (1).
     */
    public void prevPage(PaginatedGui gui, Component title) {
        final int prevPage = gui.getPrevPageNum();
        final boolean hasPrev = gui.previous();
        if (hasPrev) {
            gui.updateTitle(PlainTextComponentSerializer.plainText().serialize(title) + " (" + prevPage +  ")");
        }
    }

    /**
     * Same as prevPage in the other direction: the title gets the number from getNextPageNum, and
     * only when next() moves.
     */
    public void nextPage(PaginatedGui gui, Component title) {
        final int nextPage = gui.getNextPageNum();
        final boolean hasNext = gui.next();
        if (hasNext) {
            gui.updateTitle(PlainTextComponentSerializer.plainText().serialize(title) + " (" + nextPage +  ")");
        }
    }

    /**
     * Empties history without closing any open menu.
     */
    public void clearGuiCache() {
        GUI_QUEUE.clear();
    }

    private GDCommandResult getCommandResult() {
        return this.result;
    }

    /**
     * Read fresh on every call, so the icon getters below follow a config reload.
     */
    public InventoryGuiCategory getConfig() {
        return RalroLixPlugin.getGuiConfig().getData().inventory;
    }

    /**
     * Each icon getter reads the common icon map by key and returns null when the key is absent.
     */
    public Icon getCurrentPageIcon() {
        return this.getConfig().getIconMap("common").get("current");
    }

    public Icon getAddNewIcon() {
        return this.getConfig().getIconMap("common").get("add");
    }

    public Icon getBackIcon() {
        return this.getConfig().getIconMap("common").get("back");
    }

    public Icon getPrevIcon() {
        return this.getConfig().getIconMap("common").get("previous");
    }

    public Icon getNextIcon() {
        return this.getConfig().getIconMap("common").get("next");
    }
}
