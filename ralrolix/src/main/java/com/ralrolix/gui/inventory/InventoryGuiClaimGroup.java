/*
 * Builds the chest-style menus for claim groups: an entry menu that branches to an admin list or
 * to the player's own list. Each list is a paginated view of groups, with back, page, previous,
 * next and add-new controls in its last row. Shift-right on a group sends a chat confirmation
 * whose click callback deletes the group and reopens the list. Shift-left gathers the group's
 * claims in the player's current world and hands them to the claim list menu. Adding a group is a
 * chat flow: createInputConsumer stores a timestamp and an add consumer on the player data, and
 * that consumer later reads the typed name from commandInput.
 */
package com.ralrolix.gui.inventory;

import com.google.common.collect.ImmutableMap;
import com.ralrolix.GDPlayerData;
import com.ralrolix.RalroLixPlugin;
import com.ralrolix.api.RalroLix;
import com.ralrolix.api.claim.Claim;
import com.ralrolix.api.claim.ClaimGroup;
import com.ralrolix.api.claim.ClaimGroupSyncModes;
import com.ralrolix.api.claim.ClaimGroupType;
import com.ralrolix.api.claim.ClaimGroupTypes;
import com.ralrolix.api.gui.Icon;
import com.ralrolix.cache.MessageCache;
import com.ralrolix.claim.GDClaim;
import com.ralrolix.claim.GDClaimManager;
import com.ralrolix.configuration.MessageConfig;
import com.ralrolix.configuration.category.InventoryGuiCategory;
import com.ralrolix.gui.GDIcon;
import com.ralrolix.lib.kyori.adventure.text.Component;
import com.ralrolix.lib.kyori.adventure.text.TextComponent;
import com.ralrolix.lib.kyori.adventure.text.event.ClickEvent;
import com.ralrolix.lib.kyori.adventure.text.event.HoverEvent;
import com.ralrolix.lib.kyori.adventure.text.format.NamedTextColor;
import com.ralrolix.lib.kyori.adventure.text.format.TextDecoration;
import com.ralrolix.lib.triumphteam.gui.builder.item.ItemBuilder;
import com.ralrolix.lib.triumphteam.gui.guis.Gui;
import com.ralrolix.lib.triumphteam.gui.guis.GuiItem;
import com.ralrolix.lib.triumphteam.gui.guis.PaginatedGui;
import com.ralrolix.permission.GDPermissionUser;
import com.ralrolix.storage.BaseStorage;
import com.ralrolix.text.GuiHelper;
import com.ralrolix.text.TextHelper;
import com.ralrolix.text.action.GDCallbackHolder;

import java.time.Instant;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;

/**
 * Holds no fields. Each menu is rebuilt from config and storage on every call, so the state that
 * carries between steps lives in the player data and the storage maps.
 */
public class InventoryGuiClaimGroup {

    /**
     * Opens the two-button entry menu. The admin button leads to loadClaimGroupAdmin and the user
     * button to loadClaimGroupUser, and both pass on the same claim and player data so the later
     * menus can act on that claim.
     */
    public void loadMenu(Player sender, GDClaim claim, GDPlayerData playerData) {
        final InventoryGuiCategory GUI_CONFIG = RalroLixPlugin.getGuiConfig().getData().inventory;
        // The row count is read from the config key claimgroup, which the two list menus also
        // read. When the key is missing, this menu falls back to 2 rows while the lists fall back
        // to 3.
        Integer rowCount = GUI_CONFIG.getRowCount("claimgroup");
        if (rowCount == null) {
            rowCount = 2;
        }

        final Gui GUI_CLAIM_GROUP_MAIN =
                Gui.gui()
                .title(MessageCache.getInstance().LABEL_CLAIM_GROUP)
                .rows(rowCount)
                .create();
        // Icons are looked up by key (admin, user, listing). A key absent from the map means that
        // button is not placed.
        final Map<String, Icon> iconMap = playerData.getInventoryGui().getConfig().getIconMap("claimgroup");

        // Cancels clicks in the menu's own inventory so its items cannot be taken, while clicks in
        // the player's inventory pass through. A null clicked inventory, as for a click outside
        // the window, is left alone.
        GUI_CLAIM_GROUP_MAIN.setDefaultClickAction(event -> {
            if (event.getClickedInventory() != null && event.getClickedInventory().getType() != InventoryType.PLAYER) {
                event.setCancelled(true);
            }
        });

        // The open and close hooks hand this menu to the shared inventory GUI, with
        // main_claimgroup as its key on open.
        GUI_CLAIM_GROUP_MAIN.setOpenGuiAction(event -> {
            playerData.getInventoryGui().handleGuiOpenEvent(sender, GUI_CLAIM_GROUP_MAIN, "main_claimgroup");
        });

        GUI_CLAIM_GROUP_MAIN.setCloseGuiAction(event -> {
            playerData.getInventoryGui().handleGuiCloseEvent(sender, GUI_CLAIM_GROUP_MAIN);
        });

        Icon icon = iconMap.get("admin");
        if (icon != null) {
            int row = ((GDIcon) icon).getRow();
            int slot = ((GDIcon) icon).getSlot();
            // A row or slot of zero or below counts as unset, and both fall back together, here to
            // row 1, slot 1. Example: row 2, slot 0 becomes row 1, slot 1, not row 2, slot 1.
            if (row <= 0 || slot <= 0) {
                row = 1;
                slot = 1;
            }
            // The icon's material is resolved with golden apple passed as the fallback material.
            final ItemStack material = playerData.getInventoryGui().getIconMaterial(icon, Material.GOLDEN_APPLE);
            ItemBuilder itemBuilder = ItemBuilder.from(material)
                .flags(((GDIcon) icon).getItemFlags())
                .lore(GuiHelper.getLore(icon.getLore()))
                .glow(icon.isEnchanted())
                .name(icon.getTitle());
            // Custom model data is applied only when it is set, so icons without it keep the
            // default item model.
            if (icon.getModelData() != null) {
                itemBuilder = itemBuilder.model(icon.getModelData());
            }
            // Clicking builds and opens a fresh admin list; nothing is kept between openings.
            GUI_CLAIM_GROUP_MAIN.setItem(row, slot, itemBuilder.asGuiItem((obj) -> {
                loadClaimGroupAdmin(sender, claim, playerData);
            }));
        }

        icon = iconMap.get("user");
        if (icon != null) {
            int row = ((GDIcon) icon).getRow();
            int slot = ((GDIcon) icon).getSlot();
            // Same fallback rule as the admin button, landing on row 1, slot 2 beside it.
            if (row <= 0 || slot <= 0) {
                row = 1;
                slot = 2;
            }
            final ItemStack material = playerData.getInventoryGui().getIconMaterial(icon, Material.APPLE);
            ItemBuilder itemBuilder = ItemBuilder.from(material)
                .flags(((GDIcon) icon).getItemFlags())
                .lore(GuiHelper.getLore(icon.getLore()))
                .glow(icon.isEnchanted())
                .name(icon.getTitle());
            if (icon.getModelData() != null) {
                itemBuilder = itemBuilder.model(icon.getModelData());
            }
            GUI_CLAIM_GROUP_MAIN.setItem(row, slot, itemBuilder.asGuiItem((obj) -> {
                loadClaimGroupUser(sender, claim, playerData);
            }));
        }

        // The back icon comes from the shared inventory GUI instead of this menu's icon map, so it
        // is placed without a presence check.
        icon = playerData.getInventoryGui().getBackIcon();
        int row = ((GDIcon) icon).getRow();
        int slot = ((GDIcon) icon).getSlot();
        if (row <= 0 || slot <= 0) {
            row = 2;
            slot = 1;
        }
        final ItemStack material = playerData.getInventoryGui().getIconMaterial(icon, Material.STONE);
        ItemBuilder itemBuilder = ItemBuilder.from(material)
            .flags(((GDIcon) icon).getItemFlags())
            .lore(GuiHelper.getLore(icon.getLore()))
            .glow(icon.isEnchanted())
            .name(icon.getTitle());
        if (icon.getModelData() != null) {
            itemBuilder = itemBuilder.model(icon.getModelData());
        }
        // The back item goes in the last row, rowCount, and only the slot comes from the icon or
        // its fallback. With the default of 2 rows and an unset icon it lands at row 2, slot 1.
        GUI_CLAIM_GROUP_MAIN.setItem(rowCount, slot, itemBuilder.asGuiItem((obj) -> {
            playerData.getInventoryGui().prevMenu(sender, GUI_CLAIM_GROUP_MAIN);
        }));

        // Below major version 17 the open is deferred by one tick. From 17 on it is scheduled as a
        // task for the player without the extra delay.
        if (RalroLixPlugin.getMajorMinecraftVersion() < 17) {
            RalroLix.getScheduler().runTaskLater(RalroLixPlugin.getInstance().getPlugin(), sender, () -> GUI_CLAIM_GROUP_MAIN.open(sender), 1L);
        } else {
            RalroLix.getScheduler().runTask(RalroLixPlugin.getInstance().getPlugin(), sender, () -> GUI_CLAIM_GROUP_MAIN.open(sender));
        }
    }

    /**
     * Lists every admin claim group in a paginated menu under a bottom control row, then opens it.
     * Its add-new button starts the chat flow for an admin group.
     */
    public void loadClaimGroupAdmin(Player sender, GDClaim claim, GDPlayerData playerData) {
        final InventoryGuiCategory GUI_CONFIG = RalroLixPlugin.getGuiConfig().getData().inventory;
        Integer rowCount = GUI_CONFIG.getRowCount("claimgroup");
        if (rowCount == null) {
            // Falls back to 3 rows: two rows of entries plus the control row.
            rowCount = 3;
        }

        // With a page size of 18, the two upper rows of the default three-row layout hold group
        // entries and the last row is left for controls. Example: 40 groups make three pages of
        // 18, 18 and 4.
        final PaginatedGui GUI_CLAIM_GROUP_ADMIN =
                Gui.paginated()
                .title(MessageCache.getInstance().LABEL_CLAIM_GROUP)
                .rows(rowCount)
                .disableAllInteractions()
                .pageSize(18)
                .create();
        final Map<String, Icon> iconMap = playerData.getInventoryGui().getConfig().getIconMap("claimgroup");

        GUI_CLAIM_GROUP_ADMIN.setDefaultClickAction(event -> {
            if (event.getClickedInventory() != null && event.getClickedInventory().getType() != InventoryType.PLAYER) {
                event.setCancelled(true);
            }
        });

        GUI_CLAIM_GROUP_ADMIN.setOpenGuiAction(event -> {
            playerData.getInventoryGui().handleGuiOpenEvent(sender, GUI_CLAIM_GROUP_ADMIN, "claimgroupadmin");
        });

        GUI_CLAIM_GROUP_ADMIN.setCloseGuiAction(event -> {
            playerData.getInventoryGui().handleGuiCloseEvent(sender, GUI_CLAIM_GROUP_ADMIN);
        });

        // Clears any custom drag handler for this menu.
        GUI_CLAIM_GROUP_ADMIN.setDragAction(null);

        Icon icon = playerData.getInventoryGui().getBackIcon();
        int row = ((GDIcon) icon).getRow();
        int slot = ((GDIcon) icon).getSlot();
        if (row <= 0 || slot <= 0) {
            row = 3;
            slot = 1;
        }
        ItemStack material = playerData.getInventoryGui().getIconMaterial(icon, Material.STONE);
        ItemBuilder itemBuilder = ItemBuilder.from(material)
            .name(icon.getTitle())
            .flags(((GDIcon) icon).getItemFlags())
            .lore(GuiHelper.getLore(icon.getLore()))
            .glow(icon.isEnchanted());
        if (icon.getModelData() != null) {
            itemBuilder = itemBuilder.model(icon.getModelData());
        }
        // As in the entry menu, the back item sits in row rowCount and only its slot is taken from
        // the icon, falling back to slot 1.
        GUI_CLAIM_GROUP_ADMIN.setItem(rowCount, slot, itemBuilder.asGuiItem((obj) -> {
            playerData.getInventoryGui().prevMenu(sender, GUI_CLAIM_GROUP_ADMIN);
        }));

        // The page indicator shows the page number as its stack size, so page 3 appears as a stack
        // of three. It is kept in pageItem so the arrow buttons can change that amount in place.
        icon = playerData.getInventoryGui().getCurrentPageIcon();
        row = ((GDIcon) icon).getRow();
        slot = ((GDIcon) icon).getSlot();
        // Unset positions fall back to slot 5 here, slots 4 and 6 for the previous and next
        // arrows, and slot 9 for add new, which centres the page controls in a nine-wide row.
        if (row <= 0 || slot <= 0) {
            row = 3;
            slot = 5;
        }
        material = playerData.getInventoryGui().getIconMaterial(icon, Material.PAPER);
        itemBuilder = ItemBuilder.from(material)
            .name(icon.getTitle())
            .flags(((GDIcon) icon).getItemFlags())
            .lore(GuiHelper.getLore(icon.getLore()))
            .glow(icon.isEnchanted())
            .amount(GUI_CLAIM_GROUP_ADMIN.getCurrentPageNum());
        if (icon.getModelData() != null) {
            itemBuilder = itemBuilder.model(icon.getModelData());
        }
        // asGuiItem with no action makes the indicator a display-only item.
        final GuiItem pageItem = itemBuilder.asGuiItem();
        GUI_CLAIM_GROUP_ADMIN.setItem(rowCount, slot, pageItem);

        icon = playerData.getInventoryGui().getPrevIcon();
        row = ((GDIcon) icon).getRow();
        slot = ((GDIcon) icon).getSlot();
        if (row <= 0 || slot <= 0) {
            row = 3;
            slot = 4;
        }
        material = playerData.getInventoryGui().getIconMaterial(icon, Material.ARROW);
        itemBuilder = ItemBuilder.from(material)
            .name(icon.getTitle())
            .flags(((GDIcon) icon).getItemFlags())
            .lore(GuiHelper.getLore(icon.getLore()))
            .glow(icon.isEnchanted());
        if (icon.getModelData() != null) {
            itemBuilder = itemBuilder.model(icon.getModelData());
        }
        GUI_CLAIM_GROUP_ADMIN.setItem(rowCount, slot, itemBuilder.asGuiItem((obj) -> {
            // The amount is set to the target page number before previous is called, and update
            // then redraws the menu so the new amount and the page contents appear together.
            pageItem.getItemStack().setAmount(GUI_CLAIM_GROUP_ADMIN.getPrevPageNum());
            GUI_CLAIM_GROUP_ADMIN.previous();
            GUI_CLAIM_GROUP_ADMIN.update();
        }));

        icon = playerData.getInventoryGui().getNextIcon();
        row = ((GDIcon) icon).getRow();
        slot = ((GDIcon) icon).getSlot();
        if (row <= 0 || slot <= 0) {
            row = 3;
            slot = 6;
        }
        material = playerData.getInventoryGui().getIconMaterial(icon, Material.ARROW);
        itemBuilder = ItemBuilder.from(material)
            .name(icon.getTitle())
            .flags(((GDIcon) icon).getItemFlags())
            .lore(GuiHelper.getLore(icon.getLore()))
            .glow(icon.isEnchanted());
        if (icon.getModelData() != null) {
            itemBuilder = itemBuilder.model(icon.getModelData());
        }
        GUI_CLAIM_GROUP_ADMIN.setItem(rowCount, slot, itemBuilder.asGuiItem((obj) -> {
            // Mirrors the previous arrow: set the amount first, then call next, then update.
            pageItem.getItemStack().setAmount(GUI_CLAIM_GROUP_ADMIN.getNextPageNum());
            GUI_CLAIM_GROUP_ADMIN.next();
            GUI_CLAIM_GROUP_ADMIN.update();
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
        itemBuilder = ItemBuilder.from(material)
            .name(icon.getTitle())
            .flags(((GDIcon) icon).getItemFlags())
            .lore(GuiHelper.getLore(icon.getLore()))
            .glow(icon.isEnchanted());
        if (icon.getModelData() != null) {
            itemBuilder = itemBuilder.model(icon.getModelData());
        }
        // The menu is closed before the name prompt is sent so the player can type in chat. The
        // input consumer is run at once with the sender instead of being returned.
        GUI_CLAIM_GROUP_ADMIN.setItem(rowCount, slot, itemBuilder.asGuiItem((obj) -> {
            GUI_CLAIM_GROUP_ADMIN.close(sender);
            createInputConsumer(sender, claim, playerData, ClaimGroupTypes.ADMIN).accept(sender);
        }));

        // Entries are added in the map's iteration order and addItem fills page slots one after
        // another, so that order decides the order on screen.
        for (Map.Entry<String, ClaimGroup> mapEntry : BaseStorage.ADMIN_CLAIMGROUPS_BY_NAME.entrySet()) {
            final String groupName = mapEntry.getKey();
            final ClaimGroup claimGroup = mapEntry.getValue();
            int count = 0;
            // Claims belong to this group when their group's unique id matches, not its name.
            // Every claim of every world is checked, children included. The total only feeds the
            // delete confirmation text.
            for (Claim worldClaim : RalroLix.getCore().getAllClaims()) {
                if (worldClaim.getClaimGroup() != null && worldClaim.getClaimGroup().getUniqueId().equals(claimGroup.getUniqueId())) {
                    count++;
                }
            }
            // count is copied into a final local because the click lambda below can only capture
            // effectively final values.
            final int currentCount = count;

            // The entry is named after the group in aqua, and its lore is the shift-right-remove
            // hint. Without a "listing" icon in the config the group is skipped, as in the user
            // list.
            icon = iconMap.get("listing");
            if (icon == null) {
                continue;
            }
            material = playerData.getInventoryGui().getIconMaterial(icon, Material.STONE);
            itemBuilder = ItemBuilder.from(material)
                .name(Component.text(groupName, NamedTextColor.AQUA))
                .flags(((GDIcon) icon).getItemFlags())
                .glow(icon.isEnchanted())
                .lore(MessageCache.getInstance().INVENTORY_UI_SHIFT_RIGHT_REMOVE);
            if (icon.getModelData() != null) {
                itemBuilder = itemBuilder.model(icon.getModelData());
            }
            // Shift-right asks for deletion with the precomputed count, and shift-left opens the
            // claim list for the group; any other click does nothing. A click is never left and
            // right at once, so at most one branch runs.
            GUI_CLAIM_GROUP_ADMIN.addItem(itemBuilder.asGuiItem(event -> {
                if (event.isShiftClick() && event.isRightClick()) {
                    deleteConfirmationConsumer(sender, claim, playerData.getSubject(), claimGroup, currentCount).accept(sender);
                }
                if (event.isShiftClick() && event.isLeftClick()) {
                    showClaimList(sender, playerData.getSubject(), claimGroup).accept(sender);
                }
            }));
        }

        if (RalroLixPlugin.getMajorMinecraftVersion() < 17) {
            RalroLix.getScheduler().runTaskLater(RalroLixPlugin.getInstance().getPlugin(), sender, () -> GUI_CLAIM_GROUP_ADMIN.open(sender), 1L);
        } else {
            RalroLix.getScheduler().runTask(RalroLixPlugin.getInstance().getPlugin(), sender, () -> GUI_CLAIM_GROUP_ADMIN.open(sender));
        }
    }

    /**
     * Same layout and controls as the admin list, but over the player's own groups. Each entry's
     * lore also carries a join or unjoin label against the current claim, plus a hover with the
     * creation date.
     */
    public void loadClaimGroupUser(Player sender, GDClaim claim, GDPlayerData playerData) {
        final InventoryGuiCategory GUI_CONFIG = RalroLixPlugin.getGuiConfig().getData().inventory;
        Integer rowCount = GUI_CONFIG.getRowCount("claimgroup");
        if (rowCount == null) {
            rowCount = 3;
        }

        // Same 18-per-page layout as the admin list, with rows taken from the shared claimgroup
        // key.
        final PaginatedGui GUI_CLAIM_GROUP_USER =
                Gui.paginated()
                .title(MessageCache.getInstance().LABEL_CLAIM_GROUP)
                .rows(rowCount)
                .disableAllInteractions()
                .pageSize(18)
                .create();

        final Map<String, Icon> iconMap = playerData.getInventoryGui().getConfig().getIconMap("claimgroup");

        GUI_CLAIM_GROUP_USER.setDefaultClickAction(event -> {
            if (event.getClickedInventory() != null && event.getClickedInventory().getType() != InventoryType.PLAYER) {
                event.setCancelled(true);
            }
        });

        GUI_CLAIM_GROUP_USER.setOpenGuiAction(event -> {
            playerData.getInventoryGui().handleGuiOpenEvent(sender, GUI_CLAIM_GROUP_USER, "claimgroupuser");
        });

        GUI_CLAIM_GROUP_USER.setCloseGuiAction(event -> {
            playerData.getInventoryGui().handleGuiCloseEvent(sender, GUI_CLAIM_GROUP_USER);
        });

        GUI_CLAIM_GROUP_USER.setDragAction(null);

        Icon icon = playerData.getInventoryGui().getBackIcon();
        int row = ((GDIcon) icon).getRow();
        int slot = ((GDIcon) icon).getSlot();
        if (row <= 0 || slot <= 0) {
            row = 3;
            slot = 1;
        }
        ItemStack material = playerData.getInventoryGui().getIconMaterial(icon, Material.STONE);
        ItemBuilder itemBuilder = ItemBuilder.from(material)
            .name(icon.getTitle())
            .flags(((GDIcon) icon).getItemFlags())
            .lore(GuiHelper.getLore(icon.getLore()))
            .glow(icon.isEnchanted());
        if (icon.getModelData() != null) {
            itemBuilder = itemBuilder.model(icon.getModelData());
        }
        // Back item in row rowCount, slot from the icon or slot 1, returning to the previous menu.
        GUI_CLAIM_GROUP_USER.setItem(rowCount, slot, itemBuilder.asGuiItem((obj) -> {
            playerData.getInventoryGui().prevMenu(sender, GUI_CLAIM_GROUP_USER);
        }));

        icon = playerData.getInventoryGui().getCurrentPageIcon();
        row = ((GDIcon) icon).getRow();
        slot = ((GDIcon) icon).getSlot();
        if (row <= 0 || slot <= 0) {
            row = 3;
            slot = 5;
        }
        material = playerData.getInventoryGui().getIconMaterial(icon, Material.PAPER);
        itemBuilder = ItemBuilder.from(material)
            .name(icon.getTitle())
            .flags(((GDIcon) icon).getItemFlags())
            .lore(GuiHelper.getLore(icon.getLore()))
            .glow(icon.isEnchanted())
            .amount(GUI_CLAIM_GROUP_USER.getCurrentPageNum());
        if (icon.getModelData() != null) {
            itemBuilder = itemBuilder.model(icon.getModelData());
        }
        final GuiItem pageItem = itemBuilder.asGuiItem();
        // Same page indicator as the admin list; the arrows below change its amount in place.
        GUI_CLAIM_GROUP_USER.setItem(rowCount, slot, pageItem);

        icon = playerData.getInventoryGui().getPrevIcon();
        row = ((GDIcon) icon).getRow();
        slot = ((GDIcon) icon).getSlot();
        if (row <= 0 || slot <= 0) {
            row = 3;
            slot = 4;
        }
        material = playerData.getInventoryGui().getIconMaterial(icon, Material.ARROW);
        itemBuilder = ItemBuilder.from(material)
            .name(icon.getTitle())
            .flags(((GDIcon) icon).getItemFlags())
            .lore(GuiHelper.getLore(icon.getLore()))
            .glow(icon.isEnchanted());
        if (icon.getModelData() != null) {
            itemBuilder = itemBuilder.model(icon.getModelData());
        }
        GUI_CLAIM_GROUP_USER.setItem(rowCount, slot, itemBuilder.asGuiItem((obj) -> {
            pageItem.getItemStack().setAmount(GUI_CLAIM_GROUP_USER.getPrevPageNum());
            GUI_CLAIM_GROUP_USER.previous();
            GUI_CLAIM_GROUP_USER.update();
        }));

        icon = playerData.getInventoryGui().getNextIcon();
        row = ((GDIcon) icon).getRow();
        slot = ((GDIcon) icon).getSlot();
        if (row <= 0 || slot <= 0) {
            row = 3;
            slot = 6;
        }
        material = playerData.getInventoryGui().getIconMaterial(icon, Material.ARROW);
        itemBuilder = ItemBuilder.from(material)
            .name(icon.getTitle())
            .flags(((GDIcon) icon).getItemFlags())
            .lore(GuiHelper.getLore(icon.getLore()))
            .glow(icon.isEnchanted());
        if (icon.getModelData() != null) {
            itemBuilder = itemBuilder.model(icon.getModelData());
        }
        GUI_CLAIM_GROUP_USER.setItem(rowCount, slot, itemBuilder.asGuiItem((obj) -> {
            pageItem.getItemStack().setAmount(GUI_CLAIM_GROUP_USER.getNextPageNum());
            GUI_CLAIM_GROUP_USER.next();
            GUI_CLAIM_GROUP_USER.update();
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
        itemBuilder = ItemBuilder.from(material)
            .name(icon.getTitle())
            .flags(((GDIcon) icon).getItemFlags())
            .lore(GuiHelper.getLore(icon.getLore()))
            .glow(icon.isEnchanted());
        if (icon.getModelData() != null) {
            itemBuilder = itemBuilder.model(icon.getModelData());
        }
        GUI_CLAIM_GROUP_USER.setItem(rowCount, slot, itemBuilder.asGuiItem((obj) -> {
            // Same close-then-prompt step as the admin list, but it creates a user group.
            GUI_CLAIM_GROUP_USER.close(sender);
            createInputConsumer(sender, claim, playerData, ClaimGroupTypes.USER).accept(sender);
        }));

        // Groups come from playerData.getClaimGroupsByName, keyed by group name.
        for (Map.Entry<String, ClaimGroup> mapEntry : playerData.getClaimGroupsByName().entrySet()) {
            final String groupName = mapEntry.getKey();
            final ClaimGroup claimGroup = mapEntry.getValue();
            int count = 0;
            // The player's claims include their child claims.
            for (Claim playerClaim : playerData.getClaims()) {
                // A claim counts when its group's unique id equals this group's id; claims with no
                // group are skipped.
                if (playerClaim.getClaimGroup() != null && playerClaim.getClaimGroup().getUniqueId().equals(claimGroup.getUniqueId())) {
                    count++;
                }
            }

            // The join and unjoin labels differ only in text and colour, and both show the join
            // hover message with the group name filled in.
            final Component claimGroupJoinComponent = Component.text()
                    .append(TextHelper.whiteOpenBracket)
                    .append(MessageCache.getInstance().TITLE_JOIN
                            .color(NamedTextColor.GREEN)
                            .hoverEvent(HoverEvent.showText(MessageConfig.MESSAGE_DATA.getMessage("claimlist-ui-click-claimgroup-join", ImmutableMap.of("group", groupName)))))
                    .append(TextHelper.whiteCloseBracket).build();
            final Component claimGroupUnjoinComponent = Component.text()
                    .append(TextHelper.whiteOpenBracket)
                    .append(MessageCache.getInstance().TITLE_UNJOIN
                            .color(NamedTextColor.RED)
                            .hoverEvent(HoverEvent.showText(MessageConfig.MESSAGE_DATA.getMessage("claimlist-ui-click-claimgroup-join", ImmutableMap.of("group", groupName)))))
                    .append(TextHelper.whiteCloseBracket).build();
            final Component removeComponent = Component.text()
                    .append(TextHelper.whiteOpenBracket)
                    .append(Component.text("-", NamedTextColor.RED))
                    .append(TextHelper.whiteCloseBracket).build();

            // The lore line reads as the remove marker, the aqua group name, then an optional join
            // or unjoin label, then the remove hint. The hover formats the creation date with
            // Date.toString.
            TextComponent.Builder builder = Component.text()
                .append(removeComponent)
                .append(Component.space())
                .append(Component.text(groupName, NamedTextColor.AQUA))
                .hoverEvent(HoverEvent.showText(Component.text()
                        .append(MessageCache.getInstance().LABEL_CREATED.color(NamedTextColor.GREEN))
                        .append((Component.text(": " + Date.from(claimGroup.getDateCreated()).toString())
                                .color(NamedTextColor.AQUA)).append(Component.newline()))
                        .append(Component.text().append(MessageCache.getInstance().CLAIMGROUP_UI_CLICK_VIEW_CLAIMS).color(NamedTextColor.WHITE).decorate(TextDecoration.ITALIC)).build()));
            // No label is added when the current claim is wilderness. Otherwise unjoin shows when
            // the claim's group has this entry's name, and join shows for any other group or for
            // no group. Example: a claim in group farms shows unjoin on the farms entry and join
            // on every other entry. The match here is by name, not by id.
            if (!claim.isWilderness()) {
                if (claim.getClaimGroup() != null) {
                    if (!claim.getClaimGroup().getName().equals(groupName)) {
                        builder.append(Component.space()).append(claimGroupJoinComponent);
                    } else {
                        builder.append(Component.space()).append(claimGroupUnjoinComponent);
                    }
                } else {
                    builder.append(Component.space()).append(claimGroupJoinComponent);
                }
            }

            builder.append(MessageCache.getInstance().INVENTORY_UI_SHIFT_RIGHT_REMOVE);
            final int currentCount = count;
            // The lore is built before the icon check, so without a listing icon that work is
            // dropped and the group is skipped.
            icon = iconMap.get("listing");
            if (icon == null) {
                continue;
            }
            material = playerData.getInventoryGui().getIconMaterial(icon, Material.STONE);
            itemBuilder = ItemBuilder.from(material)
                .name(Component.text(groupName, NamedTextColor.AQUA))
                .flags(((GDIcon) icon).getItemFlags())
                .glow(icon.isEnchanted())
                .lore(builder.build());
            if (icon.getModelData() != null) {
                itemBuilder = itemBuilder.model(icon.getModelData());
            }
            // Same shift-click handling as the admin list, with the count taken only from the
            // player's own claims.
            GUI_CLAIM_GROUP_USER.addItem(itemBuilder.asGuiItem(event -> {
                if (event.isShiftClick() && event.isRightClick()) {
                    deleteConfirmationConsumer(sender, claim, playerData.getSubject(), claimGroup, currentCount).accept(sender);
                }
                if (event.isShiftClick() && event.isLeftClick()) {
                    showClaimList(sender, playerData.getSubject(), claimGroup).accept(sender);
                }
            }));
        }

        if (RalroLixPlugin.getMajorMinecraftVersion() < 17) {
            RalroLix.getScheduler().runTaskLater(RalroLixPlugin.getInstance().getPlugin(), sender, () -> GUI_CLAIM_GROUP_USER.open(sender), 1L);
        } else {
            RalroLix.getScheduler().runTask(RalroLixPlugin.getInstance().getPlugin(), sender, () -> GUI_CLAIM_GROUP_USER.open(sender));
        }
    }

    /**
     * Returns a consumer that arms chat input: it stamps the time, installs the add consumer for
     * the given type, and prompts for a name next to a cancel label. The returned consumer ignores
     * its argument and messages src.
     */
    public Consumer<CommandSender> createInputConsumer(Player src, GDClaim claim, GDPlayerData playerData, ClaimGroupType type) {
        return sender -> {
            playerData.commandInputTimestamp = Instant.now();
            playerData.commandConsumer = createAddConsumer(src, claim, playerData, type);
            RalroLixPlugin.sendMessage(src, Component.text()
                .append(Component.text().append(MessageCache.getInstance().CLAIMGROUP_UI_ENTER_NAME.color(NamedTextColor.GOLD)).build())
                .append(Component.space())
                .append(TextHelper.whiteOpenBracket)
                .append(Component.text().append(MessageCache.getInstance().LABEL_CANCEL.color(NamedTextColor.RED)).build())
                .append(TextHelper.whiteCloseBracket).build());
        };
    }

    /**
     * When run, reads the typed name from playerData.commandInput. User group names must be unique
     * within the player's own map, and admin group names within the admin map. On a duplicate the
     * prompt is re-armed through createInputConsumer and the consumer returns, so the input state
     * stays set for another try.
     */
    private Consumer<CommandSender> createAddConsumer(Player src, GDClaim claim, GDPlayerData playerData, ClaimGroupType type) {
        return sender -> {
            final String name = playerData.commandInput;
            if (type == ClaimGroupTypes.USER) {
                // The per-player map is created and stored on first use, so a player with no
                // groups yet checks against an empty map.
                Map<String, ClaimGroup> claimGroupMap = BaseStorage.PLAYER_CLAIMGROUPS_BY_NAME.get(src.getUniqueId());
                if (claimGroupMap == null) {
                    claimGroupMap = new HashMap<>();
                    BaseStorage.PLAYER_CLAIMGROUPS_BY_NAME.put(src.getUniqueId(), claimGroupMap);
                }
                // The lookup uses the exact string, so names that differ only in case count as
                // different groups.
                if (claimGroupMap.get(name) != null) {
                    RalroLixPlugin.sendMessage(src,
                            RalroLixPlugin.getInstance().messageData.getMessage("claim-group-already-exists", ImmutableMap.of("group", name)));
                    createInputConsumer(src, claim, playerData, type).accept(src);
                    return;
                }

                // The group is built with sync mode ALL and the player's id as its user.
                ClaimGroup.builder().name(playerData.commandInput)
                        .type(ClaimGroupTypes.USER)
                        .syncMode(ClaimGroupSyncModes.ALL)
                        .user(src.getUniqueId()).build();
                playerData.commandInputTimestamp = null;
                playerData.commandConsumer = null;
            } else {
                if (BaseStorage.ADMIN_CLAIMGROUPS_BY_NAME.get(name) != null) {
                    RalroLixPlugin.sendMessage(src,
                            RalroLixPlugin.getInstance().messageData.getMessage("claim-group-already-exists", ImmutableMap.of("group", name)));
                    createInputConsumer(src, claim, playerData, type).accept(src);
                    return;
                }

                ClaimGroup.builder().name(playerData.commandInput)
                        .type(ClaimGroupTypes.ADMIN)
                        .syncMode(ClaimGroupSyncModes.ALL)
                        .user(src.getUniqueId()).build();
                playerData.commandInputTimestamp = null;
                playerData.commandConsumer = null;
            }

            // The input state is cleared on the success path before the list is reopened, so later
            // chat is not routed to this consumer.
            playerData.commandInputTimestamp = null;
            playerData.commandConsumer = null;
            // The list matching the group's type is rebuilt and opened again.
            if (type == ClaimGroupTypes.ADMIN) {
                loadClaimGroupAdmin(src, claim, playerData);
            } else {
                loadClaimGroupUser(src, claim, playerData);
            }
        };
    }

    /**
     * Returns a consumer that reopens the entry menu with the user's internal player data for src.
     * The type argument does not affect the result.
     */
    private Consumer<CommandSender> createClaimGroupConsumer(Player src, GDClaim claim, GDPermissionUser user, ClaimGroupType type) {
        return sender -> {
            loadMenu(src, claim, user.getInternalPlayerData());
        };
    }

    /**
     * Clears the pending input state first so later chat does not reach the add consumer, then
     * returns the player to the entry menu.
     */
    private Consumer<CommandSender> createCancelConsumer(Player src, GDClaim claim, GDPlayerData playerData, ClaimGroupType type) {
        return sender -> {
            playerData.commandInputTimestamp = null;
            playerData.commandConsumer = null;
            loadMenu(src, claim, playerData);
        };
    }

    /**
     * Returns a consumer that sends the delete prompt, filled with the group name and the claim
     * count, followed by a confirm label. Clicking that label runs a callback command registered
     * for the player, and nothing is deleted until that callback runs deleteConfirmedConsumer.
     */
    private Consumer<CommandSender> deleteConfirmationConsumer(Player player, GDClaim claim, GDPermissionUser user, ClaimGroup claimGroup, int count) {
        return confirm -> {
            final Component confirmationText = Component.text()
                    .append(RalroLixPlugin.getInstance().messageData.getMessage("claim-group-delete-confirm",
                    ImmutableMap.of("group", claimGroup.getName(), "claim-count", count)))
                    .append(Component.text()
                        .append(Component.newline())
                        .append(TextHelper.whiteOpenBracket)
                        .append(MessageCache.getInstance().LABEL_CONFIRM.color(NamedTextColor.GREEN))
                        .append(TextHelper.whiteCloseBracket)
                        .append(Component.newline())
                        .clickEvent(ClickEvent.runCommand(GDCallbackHolder.getInstance().createCallbackRunCommand(player, deleteConfirmedConsumer(user, claim, claimGroup), true)))
                        .hoverEvent(HoverEvent.showText(MessageCache.getInstance().UI_CLICK_CONFIRM))
                    .build())
                    .build();
            RalroLixPlugin.sendMessage(player, confirmationText);
        };
    }

    /**
     * Deletes by name through the core, choosing the admin call or the per-player call by the
     * group's type. It then messages the user's online player and reopens the matching list for
     * that player, so it relies on user.getOnlinePlayer when the callback fires.
     */
    private Consumer<CommandSender> deleteConfirmedConsumer(GDPermissionUser user, GDClaim claim, ClaimGroup group) {
        return confirm -> {
            if (group.getType() == ClaimGroupTypes.ADMIN) {
                RalroLix.getCore().deleteAdminClaimGroup(group.getName());
            } else {
                RalroLix.getCore().deletePlayerClaimGroup(user.getUniqueId(), group.getName());
            }
            RalroLixPlugin.sendMessage(user.getOnlinePlayer(),
                    RalroLixPlugin.getInstance().messageData.getMessage("claim-group-delete-player-group-success", ImmutableMap.of("group", group.getName())));
            if (group.getType() == ClaimGroupTypes.ADMIN) {
                loadClaimGroupAdmin(user.getOnlinePlayer(), claim, user.getInternalPlayerData());
            } else {
                loadClaimGroupUser(user.getOnlinePlayer(), claim, user.getInternalPlayerData());
            }
        };
    }

    /**
     * Returns a consumer that gathers the clicked group's claims, child claims included, in the
     * world of the user's online player, and passes them to the claim list menu. Claims match by
     * unique id.
     */
    private Consumer<CommandSender> showClaimList(Player sender, GDPermissionUser user, ClaimGroup clickedGroup) {
        return commandSender -> {
            final InventoryGuiCategory GUI_CONFIG = RalroLixPlugin.getGuiConfig().getData().inventory;
            // This step reads its own row-count key, claimgrouplist, with 3 rows as the fallback.
            Integer rowCount = GUI_CONFIG.getRowCount("claimgrouplist");
            if (rowCount == null) {
                rowCount = 3;
            }
            final GDPlayerData playerData = user.getInternalPlayerData();
            final Gui GUI_CLAIM_GROUP_LIST = Gui.gui()
                    .title(MessageCache.getInstance().LABEL_CLAIM_GROUP)
                    .rows(rowCount)
                    .create();
            GUI_CLAIM_GROUP_LIST.setDefaultClickAction(event -> {
                if (event.getClickedInventory() != null && event.getClickedInventory().getType() != InventoryType.PLAYER) {
                    event.setCancelled(true);
                }
            });
            GUI_CLAIM_GROUP_LIST.setOpenGuiAction(event -> {
                playerData.getInventoryGui().handleGuiOpenEvent(user.getOnlinePlayer(), GUI_CLAIM_GROUP_LIST, "claimgrouplist");
            });
            GUI_CLAIM_GROUP_LIST.setCloseGuiAction(event -> {
                playerData.getInventoryGui().handleGuiCloseEvent(user.getOnlinePlayer(), GUI_CLAIM_GROUP_LIST);
            });
            GUI_CLAIM_GROUP_LIST.setDragAction(null);

            final Player player = user.getOnlinePlayer();
            final Set<Claim> claimList = new HashSet<>();
            // Only the world of the player taken from user is searched; sender only receives the
            // final menu.
            final GDClaimManager claimManager = RalroLixPlugin.getInstance().dataStore.getClaimWorldManager(player.getWorld().getUID());
            for (Claim worldClaim : claimManager.getWorldClaims()) {
                // Wilderness is skipped before the children are checked, so claims under it are
                // not gathered.
                if (worldClaim.isWilderness()) {
                    continue;
                }

                if (worldClaim.getClaimGroup() != null && worldClaim.getClaimGroup().getUniqueId().equals(clickedGroup.getUniqueId())) {
                    claimList.add(worldClaim);
                }

                // getChildren(true) is asked for each top-level claim so that child claims in the
                // group are found too.
                for (Claim child : worldClaim.getChildren(true)) {
                    if (child.getClaimGroup() != null && child.getClaimGroup().getUniqueId().equals(clickedGroup.getUniqueId())) {
                        claimList.add(child);
                    }
                }
            }

            // The collected set goes to the shared claim list menu for sender, with three flags
            // passed as false.
            playerData.getInventoryGui().INVENTORY_GUI_CLAIMLIST.loadMenu(sender, claimList, user, false, false, false);
        };

    }

}
