/*
 * Builds a three-level chest-menu flow for managing who is trusted on a claim, using paginated
 * GUIs. loadMenu shows one button per trust type, and each button opens loadTrustTypeMenu for that
 * type. There the player chooses players, groups or clans, which opens loadTrustListMenu listing
 * the current holders of that trust. From the list, shift-right-clicking an entry removes it. The
 * add-new button starts a chat prompt instead: the prompt stores an add consumer and a timestamp
 * on GDPlayerData, and when that consumer runs it validates playerData.commandInput and runs a
 * trust command. Every menu is opened through the scheduler and ties its open and close events
 * into the player's inventory GUI tracker.
 */
package com.ralrolix.gui.inventory;

import com.google.common.collect.ImmutableMap;
import com.ralrolix.GDPlayerData;
import com.ralrolix.RalroLixPlugin;
import com.ralrolix.api.RalroLix;
import com.ralrolix.api.claim.TrustType;
import com.ralrolix.api.claim.TrustTypes;
import com.ralrolix.api.gui.Icon;
import com.ralrolix.cache.MessageCache;
import com.ralrolix.cache.PermissionHolderCache;
import com.ralrolix.claim.GDClaim;
import com.ralrolix.command.CommandHelper;
import com.ralrolix.configuration.MessageConfig;
import com.ralrolix.configuration.category.InventoryGuiCategory;
import com.ralrolix.gui.GDIcon;
import com.ralrolix.lib.kyori.adventure.text.Component;
import com.ralrolix.lib.kyori.adventure.text.event.ClickEvent;
import com.ralrolix.lib.kyori.adventure.text.format.NamedTextColor;
import com.ralrolix.lib.triumphteam.gui.builder.item.ItemBuilder;
import com.ralrolix.lib.triumphteam.gui.guis.Gui;
import com.ralrolix.lib.triumphteam.gui.guis.GuiItem;
import com.ralrolix.lib.triumphteam.gui.guis.PaginatedGui;
import com.ralrolix.permission.GDPermissionUser;
import com.ralrolix.text.GuiHelper;
import com.ralrolix.util.PermissionUtil;

import java.time.Instant;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;

/**
 * Holds no fields, so each call builds fresh GUI objects; all per-player state lives in the
 * GDPlayerData passed in and in the claim itself.
 */
public class InventoryGuiTrust {

    /**
     * Opens the top trust menu for the given claim. An empty trustTitle yields the plain trust
     * label as the title; otherwise the title becomes "label - trustTitle". Buttons for accessor,
     * builder, container, manager and resident are added only when the "trustlist" icon map has an
     * entry for that key.
     */
    public void loadMenu(Player player, GDClaim claim, GDPlayerData playerData, String trustTitle) {
        final InventoryGuiCategory GUI_CONFIG = RalroLixPlugin.getGuiConfig().getData().inventory;
        // The row count comes from the GUI config under "trustlist" and falls back to 3 when
        // unset; it also decides which row the back button sits on.
        Integer rowCount = GUI_CONFIG.getRowCount("trustlist");
        if (rowCount == null) {
            rowCount = 3;
        }

        PaginatedGui GUI = null;
        if (trustTitle.isEmpty()) {
            // pageSize(18) means 18 slots are paged; with the default 3 rows that is 27 slots, of
            // which 18 are paged.
            GUI = Gui.paginated().title(MessageCache.getInstance().LABEL_TRUST).rows(rowCount).pageSize(18).disableAllInteractions().create();
        } else {
            GUI = Gui.paginated().title(Component.text()
                    .append(MessageCache.getInstance().LABEL_TRUST)
                    .append(Component.text(" - "))
                    .append(Component.text(trustTitle)).build())
                    .rows(rowCount).pageSize(18).disableAllInteractions().create();
        }

        // Copied into an effectively final local so the click, open and close lambdas below can
        // capture it.
        final PaginatedGui GUI_TRUST = GUI;
        final Map<String, Icon> iconMap = playerData.getInventoryGui().getConfig().getIconMap("trustlist");

        // Cancels any click whose clicked inventory exists and is not the player's own inventory,
        // so items in the menu cannot be taken. Clicks in the player's own inventory, or with no
        // clicked inventory, are left alone.
        GUI_TRUST.setDefaultClickAction(event -> {
            if (event.getClickedInventory() != null && event.getClickedInventory().getType() != InventoryType.PLAYER) {
                event.setCancelled(true);
            }
        });

        // The open hook passes the key "trust" to the shared inventory GUI handler, and the close
        // hook hands the same GUI back, so the tracker can pair the two events.
        GUI_TRUST.setOpenGuiAction(event -> playerData.getInventoryGui().handleGuiOpenEvent(player, GUI_TRUST, "trust"));
        GUI_TRUST.setCloseGuiAction(event -> playerData.getInventoryGui().handleGuiCloseEvent(player, GUI_TRUST));

        // Buttons
        Icon icon = playerData.getInventoryGui().getBackIcon();
        // A row or slot of zero or less is treated as unset and replaced with the fallback
        // position, here row 2, slot 1.
        int row = ((GDIcon) icon).getRow();
        int slot = ((GDIcon) icon).getSlot();
        if (row <= 0 || slot <= 0) {
            row = 2;
            slot = 1;
        }
        // If the icon's material cannot be resolved, STONE is the fallback passed to
        // getIconMaterial.
        ItemStack material = playerData.getInventoryGui().getIconMaterial(icon, Material.STONE);
        ItemBuilder itemBuilder = ItemBuilder.from(material)
                .name(icon.getTitle())
                .flags(((GDIcon) icon).getItemFlags())
                .lore(GuiHelper.getLore(icon.getLore())).glow(icon.isEnchanted());
        if (icon.getModelData() != null) {
            itemBuilder.model(icon.getModelData());
        }
        // The back button goes on the last row, given by rowCount, at the icon's slot; clicking it
        // asks the tracker to return to the previous menu.
        GUI_TRUST.setItem(rowCount, slot, itemBuilder
                .asGuiItem(event -> playerData.getInventoryGui().prevMenu(player, GUI_TRUST)));

        // The five trust-type buttons share one pattern: read the icon, fall back to row 1 and
        // slots 1 to 5 in accessor, builder, container, manager, resident order, build the item
        // with the icon's quantity, and on click open the type menu with that TrustTypes constant.
        // A missing icon key simply omits the button.
        icon = iconMap.get("accessor");
        if (icon != null) {
            row = ((GDIcon) icon).getRow();
            slot = ((GDIcon) icon).getSlot();
            if (row <= 0 || slot <= 0) {
                row = 1;
                slot = 1;
            }
            material = playerData.getInventoryGui().getIconMaterial(icon, Material.STONE);
            itemBuilder = ItemBuilder.from(material).name(icon.getTitle()).flags(((GDIcon) icon).getItemFlags())
                    .lore(GuiHelper.getLore(icon.getLore())).glow(icon.isEnchanted()).amount(icon.getQuantity());
            if (icon.getModelData() != null) {
                itemBuilder.model(icon.getModelData());
            }
            // Each click builds and opens a brand-new type menu; the current GUI object is not
            // reused.
            GUI_TRUST.setItem(row, slot, itemBuilder
                    .asGuiItem(event -> loadTrustTypeMenu(player, claim, playerData, TrustTypes.ACCESSOR, trustTitle)));
        }

        icon = iconMap.get("builder");
        if (icon != null) {
            row = ((GDIcon) icon).getRow();
            slot = ((GDIcon) icon).getSlot();
            if (row <= 0 || slot <= 0) {
                row = 1;
                slot = 2;
            }
            material = playerData.getInventoryGui().getIconMaterial(icon, Material.STONE);
            itemBuilder = ItemBuilder.from(material).name(icon.getTitle()).flags(((GDIcon) icon).getItemFlags())
                    .lore(GuiHelper.getLore(icon.getLore())).glow(icon.isEnchanted()).amount(icon.getQuantity());
            if (icon.getModelData() != null) {
                itemBuilder.model(icon.getModelData());
            }
            GUI_TRUST.setItem(row, slot, itemBuilder
                    .asGuiItem(event -> loadTrustTypeMenu(player, claim, playerData, TrustTypes.BUILDER, trustTitle)));
        }

        icon = iconMap.get("container");
        if (icon != null) {
            row = ((GDIcon) icon).getRow();
            slot = ((GDIcon) icon).getSlot();
            if (row <= 0 || slot <= 0) {
                row = 1;
                slot = 3;
            }
            material = playerData.getInventoryGui().getIconMaterial(icon, Material.STONE);
            itemBuilder = ItemBuilder.from(material).name(icon.getTitle()).flags(((GDIcon) icon).getItemFlags())
                    .lore(GuiHelper.getLore(icon.getLore())).glow(icon.isEnchanted()).amount(icon.getQuantity());
            if (icon.getModelData() != null) {
                itemBuilder.model(icon.getModelData());
            }
            GUI_TRUST.setItem(row, slot, itemBuilder
                    .asGuiItem(event -> loadTrustTypeMenu(player, claim, playerData, TrustTypes.CONTAINER, trustTitle)));
        }

        icon = iconMap.get("manager");
        if (icon != null) {
            row = ((GDIcon) icon).getRow();
            slot = ((GDIcon) icon).getSlot();
            if (row <= 0 || slot <= 0) {
                row = 1;
                slot = 4;
            }
            material = playerData.getInventoryGui().getIconMaterial(icon, Material.STONE);
            itemBuilder = ItemBuilder.from(material).name(icon.getTitle()).flags(((GDIcon) icon).getItemFlags())
                    .lore(GuiHelper.getLore(icon.getLore())).glow(icon.isEnchanted()).amount(icon.getQuantity());
            if (icon.getModelData() != null) {
                itemBuilder.model(icon.getModelData());
            }
            GUI_TRUST.setItem(row, slot, itemBuilder
                    .asGuiItem(event -> loadTrustTypeMenu(player, claim, playerData, TrustTypes.MANAGER, trustTitle)));
        }

        // Resident is the last button and falls back to row 1, slot 5, so with all fallbacks the
        // five buttons fill slots 1 to 5 of the first row.
        icon = iconMap.get("resident");
        if (icon != null) {
            row = ((GDIcon) icon).getRow();
            slot = ((GDIcon) icon).getSlot();
            if (row <= 0 || slot <= 0) {
                row = 1;
                slot = 5;
            }
            material = playerData.getInventoryGui().getIconMaterial(icon, Material.STONE);
            itemBuilder = ItemBuilder.from(material).name(icon.getTitle()).flags(((GDIcon) icon).getItemFlags())
                    .lore(GuiHelper.getLore(icon.getLore())).glow(icon.isEnchanted()).amount(icon.getQuantity());
            if (icon.getModelData() != null) {
                itemBuilder.model(icon.getModelData());
            }
            GUI_TRUST.setItem(row, slot, itemBuilder
                    .asGuiItem(event ->loadTrustTypeMenu(player, claim, playerData, TrustTypes.RESIDENT, trustTitle)));
        }

        // On major versions below 17 the open is delayed by one tick with runTaskLater; on later
        // versions it is queued with runTask for the same player. Either way the menu is opened
        // from a scheduled task rather than inline.
        if (RalroLixPlugin.getMajorMinecraftVersion() < 17) {
            RalroLix.getScheduler().runTaskLater(RalroLixPlugin.getInstance().getPlugin(), player, () -> GUI_TRUST.open(player), 1L);
        } else {
            RalroLix.getScheduler().runTask(RalroLixPlugin.getInstance().getPlugin(), player, () -> GUI_TRUST.open(player));
        }
    }

    /**
     * Second level: for a chosen trust type, shows buttons for players, groups and, when a clan
     * provider exists, clans. Each button opens loadTrustListMenu carrying the same trust type,
     * the chosen UserType and the title suffix.
     */
    public void loadTrustTypeMenu(Player player, GDClaim claim, GDPlayerData playerData, TrustType trustType, String trustTitle) {
        final InventoryGuiCategory GUI_CONFIG = RalroLixPlugin.getGuiConfig().getData().inventory;
        // Config key "trustlist_type" supplies the row count, defaulting to 2. The same key also
        // selects the icon map below.
        Integer rowCount = GUI_CONFIG.getRowCount("trustlist_type");
        if (rowCount == null) {
            rowCount = 2;
        }

        PaginatedGui GUI = null;
        if (trustTitle.isEmpty()) {
            // Unlike the other two menus, no pageSize is set here, because this menu only holds
            // fixed buttons.
            GUI = Gui.paginated().title(MessageCache.getInstance().LABEL_TRUST).rows(rowCount).disableAllInteractions().create();
        } else {
            GUI = Gui.paginated().title(Component.text()
                    .append(MessageCache.getInstance().LABEL_TRUST)
                    .append(Component.text(" - "))
                    .append(Component.text(trustTitle)).build())
                    .rows(rowCount).disableAllInteractions().create();
        }

        final PaginatedGui GUI_TRUST = GUI;
        final Map<String, Icon> iconMap = playerData.getInventoryGui().getConfig().getIconMap("trustlist_type");

        GUI_TRUST.setDefaultClickAction(event -> {
            if (event.getClickedInventory() != null && event.getClickedInventory().getType() != InventoryType.PLAYER) {
                event.setCancelled(true);
            }
        });

        // The tracker key for this menu is "trust_user_type", distinct from the top menu's
        // "trust".
        GUI_TRUST.setOpenGuiAction(event -> playerData.getInventoryGui().handleGuiOpenEvent(player, GUI_TRUST, "trust_user_type"));
        GUI_TRUST.setCloseGuiAction(event -> playerData.getInventoryGui().handleGuiCloseEvent(player, GUI_TRUST));

        // Buttons
        Icon icon = playerData.getInventoryGui().getBackIcon();
        int row = ((GDIcon) icon).getRow();
        int slot = ((GDIcon) icon).getSlot();
        if (row <= 0 || slot <= 0) {
            row = 2;
            slot = 1;
        }
        ItemStack material = playerData.getInventoryGui().getIconMaterial(icon, Material.STONE);
        ItemBuilder itemBuilder = ItemBuilder.from(material).name(icon.getTitle()).flags(((GDIcon) icon).getItemFlags())
                .lore(GuiHelper.getLore(icon.getLore())).glow(icon.isEnchanted());
        if (icon.getModelData() != null) {
            itemBuilder.model(icon.getModelData());
        }
        // The back button lands on the last row, which with the default of 2 rows is row 2.
        GUI_TRUST.setItem(rowCount, slot, itemBuilder
                .asGuiItem(event -> playerData.getInventoryGui().prevMenu(player, GUI_TRUST)));

        // The player button falls back to row 1, slot 1, group to slot 2 and clan to slot 3.
        icon = iconMap.get("player");
        if (icon != null) {
            row = ((GDIcon) icon).getRow();
            slot = ((GDIcon) icon).getSlot();
            if (row <= 0 || slot <= 0) {
                row = 1;
                slot = 1;
            }
            material = playerData.getInventoryGui().getIconMaterial(icon, Material.STONE);
            itemBuilder = ItemBuilder.from(material).name(icon.getTitle()).flags(((GDIcon) icon).getItemFlags())
                    .lore(GuiHelper.getLore(icon.getLore())).glow(icon.isEnchanted()).amount(icon.getQuantity());
            if (icon.getModelData() != null) {
                itemBuilder.model(icon.getModelData());
            }
            // The trustType captured from this method's parameter flows unchanged into the list
            // menu and, from there, into the add and remove consumers.
            GUI_TRUST.setItem(row, slot, itemBuilder
                    .asGuiItem(event -> loadTrustListMenu(player, claim, playerData, trustType, UserType.PLAYER, trustTitle)));
        }
        icon = iconMap.get("group");
        if (icon != null) {
            row = ((GDIcon) icon).getRow();
            slot = ((GDIcon) icon).getSlot();
            if (row <= 0 || slot <= 0) {
                row = 1;
                slot = 2;
            }
            material = playerData.getInventoryGui().getIconMaterial(icon, Material.STONE);
            itemBuilder = ItemBuilder.from(material).name(icon.getTitle()).flags(((GDIcon) icon).getItemFlags())
                    .lore(GuiHelper.getLore(icon.getLore())).glow(icon.isEnchanted()).amount(icon.getQuantity());
            if (icon.getModelData() != null) {
                itemBuilder.model(icon.getModelData());
            }
            GUI_TRUST.setItem(row, slot, itemBuilder
                    .asGuiItem(event -> loadTrustListMenu(player, claim, playerData, trustType, UserType.GROUP, trustTitle)));
        }
        // The clan button is only considered when the plugin has a clan provider; without one,
        // even a configured "clan" icon is skipped.
        if (RalroLixPlugin.getInstance().getClanProvider() != null) {
            icon = iconMap.get("clan");
            if (icon != null) {
                row = ((GDIcon) icon).getRow();
                slot = ((GDIcon) icon).getSlot();
                if (row <= 0 || slot <= 0) {
                    row = 1;
                    slot = 3;
                }
                material = playerData.getInventoryGui().getIconMaterial(icon, Material.STONE);
                itemBuilder = ItemBuilder.from(material).name(icon.getTitle()).flags(((GDIcon) icon).getItemFlags())
                        .lore(GuiHelper.getLore(icon.getLore())).glow(icon.isEnchanted()).amount(icon.getQuantity());
                if (icon.getModelData() != null) {
                    itemBuilder.model(icon.getModelData());
                }
                GUI_TRUST.setItem(row, slot, itemBuilder
                        .asGuiItem(event -> loadTrustListMenu(player, claim, playerData, trustType, UserType.CLAN, trustTitle)));
            }
        }
        // Same version-dependent scheduling of the open as in loadMenu.
        if (RalroLixPlugin.getMajorMinecraftVersion() < 17) {
            RalroLix.getScheduler().runTaskLater(RalroLixPlugin.getInstance().getPlugin(), player, () -> GUI_TRUST.open(player), 1L);
        } else {
            RalroLix.getScheduler().runTask(RalroLixPlugin.getInstance().getPlugin(), player, () -> GUI_TRUST.open(player));
        }
    }

    /**
     * Third level: lists everyone holding the given trust type on the claim, filtered by userType,
     * with back, page indicator, previous, next and add-new controls on the last row. It reuses
     * the "trustlist" row count, defaulting to 3, and the 18-slot page size of the top menu.
     */
    public void loadTrustListMenu(Player player, GDClaim claim, GDPlayerData playerData, TrustType type, UserType userType, String trustTitle) {
        final InventoryGuiCategory GUI_CONFIG = RalroLixPlugin.getGuiConfig().getData().inventory;
        Integer rowCount = GUI_CONFIG.getRowCount("trustlist");
        if (rowCount == null) {
            rowCount = 3;
        }

        PaginatedGui GUI = null;
        if (trustTitle.isEmpty()) {
            GUI = Gui.paginated().title(MessageCache.getInstance().LABEL_TRUST).rows(rowCount).pageSize(18).disableAllInteractions().create();
        } else {
            GUI = Gui.paginated().title(Component.text()
                    .append(MessageCache.getInstance().LABEL_TRUST)
                    .append(Component.text(" - "))
                    .append(Component.text(trustTitle)).build())
                    .rows(rowCount).pageSize(18).disableAllInteractions().create();
        }

        final PaginatedGui GUI_TRUST_LIST = GUI;
        GUI_TRUST_LIST.setDefaultClickAction(event -> {
            if (event.getClickedInventory() != null && event.getClickedInventory().getType() != InventoryType.PLAYER) {
                event.setCancelled(true);
            }
        });

        // The key "trustlist" is passed to the tracker on open; it matches the config key used for
        // rows but differs from the two keys above.
        GUI_TRUST_LIST.setOpenGuiAction(event -> playerData.getInventoryGui().handleGuiOpenEvent(player, GUI_TRUST_LIST, "trustlist"));
        GUI_TRUST_LIST.setCloseGuiAction(event -> playerData.getInventoryGui().handleGuiCloseEvent(player, GUI_TRUST_LIST));

        // Buttons
        Icon icon = playerData.getInventoryGui().getBackIcon();
        // The fallback for back is row 3, slot 1; the control fallbacks are page 5, previous 4,
        // next 6 and add-new 9.
        int row = ((GDIcon) icon).getRow();
        int slot = ((GDIcon) icon).getSlot();
        if (row <= 0 || slot <= 0) {
            row = 3;
            slot = 1;
        }
        ItemStack material = playerData.getInventoryGui().getIconMaterial(icon, Material.STONE);
        ItemBuilder itemBuilder = ItemBuilder.from(material).name(icon.getTitle()).flags(((GDIcon) icon).getItemFlags())
                .lore(GuiHelper.getLore(icon.getLore())).glow(icon.isEnchanted());
        if (icon.getModelData() != null) {
            itemBuilder.model(icon.getModelData());
        }
        // Like the other controls below, it is placed with setItem on rowCount, so they stay fixed
        // while the paged entries change.
        GUI_TRUST_LIST.setItem(rowCount, slot, itemBuilder
                .asGuiItem(event -> playerData.getInventoryGui().prevMenu(player, GUI_TRUST_LIST)));

        // Page
        icon = playerData.getInventoryGui().getCurrentPageIcon();
        // The page indicator shows the page number as the item's stack amount. At build time that
        // is getCurrentPageNum(), so page 1 shows a single item.
        row = ((GDIcon) icon).getRow();
        slot = ((GDIcon) icon).getSlot();
        if (row <= 0 || slot <= 0) {
            row = 3;
            slot = 5;
        }
        material = playerData.getInventoryGui().getIconMaterial(icon, Material.PAPER);
        itemBuilder = ItemBuilder.from(material).name(icon.getTitle()).flags(((GDIcon) icon).getItemFlags())
                .lore(GuiHelper.getLore(icon.getLore())).glow(icon.isEnchanted()).amount(GUI_TRUST_LIST.getCurrentPageNum());
        if (icon.getModelData() != null) {
            itemBuilder.model(icon.getModelData());
        }

        // The built GuiItem is kept in a local so the previous and next click handlers can change
        // its stack amount later.
        GuiItem pageItem = itemBuilder.asGuiItem();
        GUI_TRUST_LIST.setItem(rowCount, slot, pageItem);
        // Previous page
        icon = playerData.getInventoryGui().getPrevIcon();
        row = ((GDIcon) icon).getRow();
        slot = ((GDIcon) icon).getSlot();
        if (row <= 0 || slot <= 0) {
            row = 3;
            slot = 4;
        }
        material = playerData.getInventoryGui().getIconMaterial(icon, Material.ARROW);
        itemBuilder = ItemBuilder.from(material).name(icon.getTitle()).flags(((GDIcon) icon).getItemFlags())
                .lore(GuiHelper.getLore(icon.getLore())).glow(icon.isEnchanted());
        if (icon.getModelData() != null) {
            itemBuilder.model(icon.getModelData());
        }
        // The handler first sets the indicator's amount to the previous page number, then moves
        // back a page and calls update() so the new amount and page contents are redrawn. For
        // example, on page 3 the amount becomes 2 before previous() runs.
        GUI_TRUST_LIST.setItem(rowCount, slot, itemBuilder
                .asGuiItem(event -> {
                    pageItem.getItemStack().setAmount(GUI_TRUST_LIST.getPrevPageNum());
                    GUI_TRUST_LIST.previous();
                    GUI_TRUST_LIST.update();
                }));
        // Next page
        icon = playerData.getInventoryGui().getNextIcon();
        row = ((GDIcon) icon).getRow();
        slot = ((GDIcon) icon).getSlot();
        if (row <= 0 || slot <= 0) {
            row = 3;
            slot = 6;
        }
        material = playerData.getInventoryGui().getIconMaterial(icon, Material.ARROW);
        itemBuilder = ItemBuilder.from(material).name(icon.getTitle()).flags(((GDIcon) icon).getItemFlags())
                .lore(GuiHelper.getLore(icon.getLore())).glow(icon.isEnchanted());
        if (icon.getModelData() != null) {
            itemBuilder.model(icon.getModelData());
        }
        // Mirrors the previous-page handler: on page 1 the indicator becomes 2, then next() and
        // update() show the second page.
        GUI_TRUST_LIST.setItem(rowCount, slot, itemBuilder
                .asGuiItem(event -> {
                    pageItem.getItemStack().setAmount(GUI_TRUST_LIST.getNextPageNum());
                    GUI_TRUST_LIST.next();
                    GUI_TRUST_LIST.update();
                }));

        // Add New
        icon = playerData.getInventoryGui().getAddNewIcon();
        row = ((GDIcon) icon).getRow();
        slot = ((GDIcon) icon).getSlot();
        if (row <= 0 || slot <= 0) {
            row = 3;
            slot = 9;
        }
        material = playerData.getInventoryGui().getIconMaterial(icon, Material.STONE);
        itemBuilder = ItemBuilder.from(material).name(icon.getTitle()).flags(((GDIcon) icon).getItemFlags())
                .lore(GuiHelper.getLore(icon.getLore())).glow(icon.isEnchanted());
        if (icon.getModelData() != null) {
            itemBuilder.model(icon.getModelData());
        }
        // Add-new closes this menu first and then runs the input consumer at once, which arms the
        // chat prompt and sends the "enter name" message.
        GUI_TRUST_LIST.setItem(rowCount, slot, itemBuilder.asGuiItem(event -> {
                    GUI_TRUST_LIST.close(player);
                    this.createInputConsumer(player, claim, playerData, type, userType).accept(player);
                }));
        // List trusts
        final Set<UUID> trusts = claim.getUserTrustList(type);
        final Component lore = MessageCache.getInstance().INVENTORY_UI_SHIFT_RIGHT_REMOVE;
        // Only the branch for the chosen userType fills the paged area, so one list shows one kind
        // of holder. User entries come from getUserTrustList, group entries from getGroupTrustList
        // and clan entries from getInternalClanTags, all for the same trust type. An empty set
        // leaves the paged area blank, with only the controls shown.
        switch (userType) {
            case PLAYER:
                GuiItem guiItem;
                for (UUID uuid : trusts) {
                    // Each UUID is resolved through the permission holder cache with
                    // getOrCreateUser, and the skull's owner and gold name come from that user.
                    GDPermissionUser user = PermissionHolderCache.getInstance().getOrCreateUser(uuid);
                    guiItem = ItemBuilder.skull()
                            .owner(user.getOfflinePlayer())
                            .name(Component.text(user.getName(), NamedTextColor.GOLD))
                            .lore(lore)
                            .asGuiItem(event -> {
                                // Removal needs both shift and right click. Any other click on the
                                // entry does nothing here, and the default click action still
                                // cancels the item move.
                                if (event.isShiftClick() && event.isRightClick()) {
                                    // uuid is the loop variable, captured per iteration, so each
                                    // skull removes exactly its own user.
                                    this.createRemoveConsumer(player, claim, playerData, type, uuid).accept(player);
                                }
                            });
                    GUI_TRUST_LIST.addItem(guiItem);
                }
                break;
            case GROUP:
                // Groups are shown as diamond chestplates with attributes hidden.
                // Shift-right-click removes the group named on the item.
                Set<String> groupList = claim.getGroupTrustList(type);
                for (String group : groupList) {
                    guiItem = ItemBuilder.from(Material.DIAMOND_CHESTPLATE)
                            .flags(ItemFlag.HIDE_ATTRIBUTES)
                            .name(Component.text(group, NamedTextColor.GOLD))
                            .lore(lore)
                            .asGuiItem(event -> {
                                if (event.isShiftClick() && event.isRightClick()) {
                                    this.createRemoveGroupConsumer(player, claim, playerData, type, group).accept(player);
                                }
                            });
                    GUI_TRUST_LIST.addItem(guiItem);
                }
                break;
            case CLAN:
                // Clan tags are shown as golden swords with attributes hidden; the same
                // shift-right-click rule removes the clan trust.
                for (String clan : claim.getInternalClanTags(type)) {
                    guiItem = ItemBuilder.from(Material.GOLDEN_SWORD)
                            .flags(ItemFlag.HIDE_ATTRIBUTES)
                            .name(Component.text(clan, NamedTextColor.GOLD))
                            .lore(lore)
                            .asGuiItem(event -> {
                                if (event.isShiftClick() && event.isRightClick()) {
                                    this.createRemoveClanConsumer(player, claim, playerData, type, clan).accept(player);
                                }
                            });
                    GUI_TRUST_LIST.addItem(guiItem);
                }
                break;
        }

        // Same version-dependent scheduling as the other menus; every item, including all paged
        // entries, is added before the open task runs.
        if (RalroLixPlugin.getMajorMinecraftVersion() < 17) {
            RalroLix.getScheduler().runTaskLater(RalroLixPlugin.getInstance().getPlugin(), player, () -> GUI_TRUST_LIST.open(player), 1L);
        } else {
            RalroLix.getScheduler().runTask(RalroLixPlugin.getInstance().getPlugin(), player, () -> GUI_TRUST_LIST.open(player));
        }
    }

    /**
     * Returns a consumer that arms the chat prompt. It stores a fresh add consumer and the current
     * Instant on playerData, then tells src to enter a player, group or clan name. The add
     * consumer is built from this call's arguments, so the claim, trust type and userType are
     * fixed at prompt time.
     */
    private Consumer<CommandSender> createInputConsumer(Player src, GDClaim claim, GDPlayerData playerData, TrustType type, UserType userType) {
        return sender -> {
            // The timestamp is set together with commandConsumer, and createAddConsumer clears
            // both together once it succeeds.
            playerData.commandInputTimestamp = Instant.now();
            playerData.commandConsumer = this.createAddConsumer(src, claim, playerData, type, userType);
            // The label picks PLAYER, then GROUP, and falls through to CLAN for any other
            // userType. The whole prompt carries a suggestCommand click event with empty text.
            RalroLixPlugin.sendMessage(src, Component.text()
                    .append(Component.text()
                            .append(MessageCache.getInstance().LABEL_ENTER)
                            .append(Component.space())
                            .append(userType == UserType.PLAYER ? MessageCache.getInstance().LABEL_PLAYER : userType == UserType.GROUP ? MessageCache.getInstance().LABEL_GROUP : MessageCache.getInstance().LABEL_CLAN)
                            .append(Component.space())
                            .append(MessageCache.getInstance().LABEL_NAME)
                            .append(Component.text(":")).clickEvent(ClickEvent.suggestCommand("")).build())
                    .build());
        };
    }

    /**
     * Returns the consumer that finishes an add. It reads the pending name from
     * playerData.commandInput, checks that name for the chosen userType, and on success schedules
     * the matching trust command and goes back a menu. On failure it sends an error and a blank
     * line, then re-arms the prompt through createInputConsumer so the player can try again.
     */
    private Consumer<CommandSender> createAddConsumer(Player src, GDClaim claim, GDPlayerData playerData, TrustType type, UserType userType) {
        return sender -> {
            String name = playerData.commandInput;
            boolean isGroup = false;
            boolean isClan = false;
            if (userType == UserType.PLAYER) {
                // "public", compared case-insensitively, skips the lookup; any other player name
                // must resolve to a UUID. For example, an unknown name gets the
                // "command-invalid-player" message and a fresh prompt.
                if (!name.equalsIgnoreCase("public") && PermissionUtil.getInstance().lookupUserUniqueId(name) == null) {
                    RalroLixPlugin.sendMessage(src, MessageConfig.MESSAGE_DATA.getMessage("command-invalid-player", ImmutableMap.of("player", name)));
                    RalroLixPlugin.sendMessage(src, Component.text("\n"));
                    this.createInputConsumer(src, claim, playerData, type, userType).accept(src);
                    return;
                }
            } else if (userType == UserType.GROUP) {
                isGroup = true;
                // Groups pass when named "public" or when the permission layer reports a group
                // subject with that name.
                if (!name.equalsIgnoreCase("public") && !PermissionUtil.getInstance().hasGroupSubject(name)) {
                    RalroLixPlugin.sendMessage(src, MessageConfig.MESSAGE_DATA.getMessage("command-invalid-group", ImmutableMap.of("group", name)));
                    RalroLixPlugin.sendMessage(src, Component.text("\n"));
                    this.createInputConsumer(src, claim, playerData, type, userType).accept(src);
                    return;
                }
            } else if (RalroLixPlugin.getInstance().getClanProvider() != null && userType == UserType.CLAN) {
                // Clans are checked only when a clan provider exists, and an unknown clan reuses
                // the "command-invalid-group" message with the "group" placeholder.
                isClan = true;
                if (!name.equalsIgnoreCase("public") && RalroLixPlugin.getInstance().getClanProvider().getClan(name) == null) {
                    RalroLixPlugin.sendMessage(src, MessageConfig.MESSAGE_DATA.getMessage("command-invalid-group", ImmutableMap.of("group", name)));
                    RalroLixPlugin.sendMessage(src, Component.text("\n"));
                    this.createInputConsumer(src, claim, playerData, type, userType).accept(src);
                    return;
                }
            } else {
                // Reached when userType is CLAN but no clan provider exists, since PLAYER and
                // GROUP are caught above. The raw input is echoed in "command-invalid-input" and
                // the prompt is re-armed.
                RalroLixPlugin.sendMessage(src, MessageConfig.MESSAGE_DATA.getMessage("command-invalid-input", ImmutableMap.of("input", playerData.commandInput)));
                RalroLixPlugin.sendMessage(src, Component.text("\n"));
                this.createInputConsumer(src, claim, playerData, type, userType).accept(src);
                return;
            }

            // The argument string is the name, the lowercased trust type name and the claim's
            // UUID, separated by spaces. If getName() returned "Builder" for the name "Steve", the
            // player command would get "Steve builder <claim uuid>". Each command runs in a
            // scheduled task for src, so it runs after this consumer returns.
            if (isGroup) {
                RalroLix.getScheduler().runTask(RalroLixPlugin.getInstance().getPlugin(), src,
                        () -> CommandHelper.executeCommand(src, "gd trust group", name + " " + type.getName().toLowerCase() + " " + claim.getUniqueId().toString()));
            } else if (isClan) {
                RalroLix.getScheduler().runTask(RalroLixPlugin.getInstance().getPlugin(), src,
                        () -> CommandHelper.executeCommand(src, "gd clan trust", name + " " + type.getName().toLowerCase() + " " + claim.getUniqueId().toString()));
            } else {
                RalroLix.getScheduler().runTask(RalroLixPlugin.getInstance().getPlugin(), src,
                        () -> CommandHelper.executeCommand(src, "gd trust player", name + " " + type.getName().toLowerCase() + " " + claim.getUniqueId().toString()));
            }

            // Clearing both fields only on the success path keeps a re-armed prompt active after a
            // validation failure.
            playerData.commandInputTimestamp = null;
            playerData.commandConsumer = null;
            // Returning uses prevMenu with a null GUI, leaving it to the tracker to decide which
            // menu to reopen.
            RalroLix.getScheduler().runTask(RalroLixPlugin.getInstance().getPlugin(), src, () -> playerData.getInventoryGui().prevMenu(src, null));
        };
    }

    private Consumer<CommandSender> createCancelConsumer(Player src, GDClaim claim, GDPlayerData playerData, TrustType type) {
        return sender -> {
            playerData.commandInputTimestamp = null;
            playerData.commandConsumer = null;
            RalroLix.getScheduler().runTask(RalroLixPlugin.getInstance().getPlugin(), src, () -> playerData.getInventoryGui().prevMenu(src, null));
        };
    }

    /**
     * Removes the user's trust of the captured type straight on the claim, without a command. It
     * then schedules a return to the previous menu, so the stale list is not reused.
     */
    private Consumer<CommandSender> createRemoveConsumer(Player src, GDClaim claim, GDPlayerData playerData, TrustType type, UUID uuid) {
        return sender -> {
            claim.removeUserTrust(uuid, type);
            RalroLix.getScheduler().runTask(RalroLixPlugin.getInstance().getPlugin(), src, () -> playerData.getInventoryGui().prevMenu(src, null));
        };
    }

    /**
     * Same flow as user removal, but it removes a group trust by name.
     */
    private Consumer<CommandSender> createRemoveGroupConsumer(Player src, GDClaim claim, GDPlayerData playerData, TrustType type, String group) {
        return sender -> {
            claim.removeGroupTrust(group, type);
            RalroLix.getScheduler().runTask(RalroLixPlugin.getInstance().getPlugin(), src, () -> playerData.getInventoryGui().prevMenu(src, null));
        };
    }

    /**
     * Same flow, but it removes a trust held by a clan tag.
     */
    private Consumer<CommandSender> createRemoveClanConsumer(Player src, GDClaim claim, GDPlayerData playerData, TrustType type, String clan) {
        return sender -> {
            claim.removeClanTrust(clan, type);
            RalroLix.getScheduler().runTask(RalroLixPlugin.getInstance().getPlugin(), src, () -> playerData.getInventoryGui().prevMenu(src, null));
        };
    }

    /**
     * Chooses which holder kind the list menu shows and which validation and command the add
     * consumer uses.
     */
    enum UserType {
        PLAYER, GROUP, CLAN
    }
}
