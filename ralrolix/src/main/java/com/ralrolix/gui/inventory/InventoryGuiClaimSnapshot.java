/*
 * Builds the inventory menus through which a player browses claim snapshots, restores them and
 * deletes them. loadMenu opens a small menu with one button for each snapshot type (admin, user,
 * claim and public). Each button calls loadSnapshots, which opens a paginated list: group names
 * for the admin, user and public types, and the claim's own snapshots for the claim type. Picking
 * a group calls loadGroupSnapshots, which lists the snapshots in that group. In both lists a plain
 * left click sends a chat message whose confirm link restores the snapshot, and a shift-right
 * click sends one whose link deletes it. The class keeps no fields, so each call builds a new menu
 * from its arguments and from the player's GDPlayerData, whose inventory GUI helper handles open,
 * close and back navigation.
 */
package com.ralrolix.gui.inventory;

import com.google.common.collect.ImmutableMap;
import com.ralrolix.GDPlayerData;
import com.ralrolix.RalroLixPlugin;
import com.ralrolix.api.RalroLix;
import com.ralrolix.api.claim.Claim;
import com.ralrolix.api.claim.ClaimSnapshot;
import com.ralrolix.api.claim.ClaimSnapshotType;
import com.ralrolix.api.claim.ClaimSnapshotTypes;
import com.ralrolix.api.gui.Icon;
import com.ralrolix.api.permission.option.Options;
import com.ralrolix.cache.MessageCache;
import com.ralrolix.claim.GDClaim;
import com.ralrolix.configuration.category.InventoryGuiCategory;
import com.ralrolix.gui.GDIcon;
import com.ralrolix.lib.geantyref.TypeToken;
import com.ralrolix.lib.kyori.adventure.text.Component;
import com.ralrolix.lib.kyori.adventure.text.event.ClickEvent;
import com.ralrolix.lib.kyori.adventure.text.format.NamedTextColor;
import com.ralrolix.lib.triumphteam.gui.builder.item.ItemBuilder;
import com.ralrolix.lib.triumphteam.gui.guis.Gui;
import com.ralrolix.lib.triumphteam.gui.guis.GuiItem;
import com.ralrolix.lib.triumphteam.gui.guis.PaginatedGui;
import com.ralrolix.permission.GDPermissionManager;
import com.ralrolix.storage.BaseStorage;
import com.ralrolix.text.GuiHelper;
import com.ralrolix.text.TextHelper;
import com.ralrolix.text.action.GDCallbackHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;

import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;

/**
 * Every menu and callback is built from the method arguments, so one instance can serve any number
 * of players and any number of menus at the same time.
 */
public class InventoryGuiClaimSnapshot {

    /**
     * Builds and opens the top-level snapshot menu for sender. The row count comes from the
     * "claimsnapshot" GUI config and falls back to 2 when none is set. A type button whose key is
     * missing from the icon map is left out, so a config with none of the four keys gives a menu
     * holding only the back button.
     */
    public void loadMenu(Player sender, GDClaim claim, GDPlayerData playerData) {
        // The GUI config is read on each call rather than cached, so each opening uses the
        // settings current at that moment.
        final InventoryGuiCategory GUI_CONFIG = RalroLixPlugin.getGuiConfig().getData().inventory;
        Integer rowCount = GUI_CONFIG.getRowCount("claimsnapshot");
        if (rowCount == null) {
            rowCount = 2;
        }
        // disableAllInteractions keeps items from being taken or moved in the menu. The default
        // click action below also cancels any click that lands in the menu's own inventory, while
        // clicks in the player's own inventory are left alone.
        final Gui GUI_CLAIM_SNAPSHOT_MAIN = Gui.gui()
                .title(MessageCache.getInstance().LABEL_SNAPSHOT)
                .rows(rowCount)
                .disableAllInteractions()
                .create();

        final Map<String, Icon> iconMap = playerData.getInventoryGui().getConfig().getIconMap("claimsnapshot");
        GUI_CLAIM_SNAPSHOT_MAIN.setDefaultClickAction(clickEvent -> {
            // The null check handles clicks outside any inventory window, for which Bukkit reports
            // no clicked inventory.
            if (clickEvent.getClickedInventory() != null && clickEvent.getClickedInventory().getType() != InventoryType.PLAYER) {
                clickEvent.setCancelled(true);
            }
        });
        // The key passed to handleGuiOpenEvent names this menu. The two nested menus register
        // under "claimsnapshotgroup" and "claimsnapshotgrouplist".
        GUI_CLAIM_SNAPSHOT_MAIN.setOpenGuiAction(event -> {
            playerData.getInventoryGui().handleGuiOpenEvent(sender, GUI_CLAIM_SNAPSHOT_MAIN, "main_claimsnapshot");
        });
        GUI_CLAIM_SNAPSHOT_MAIN.setCloseGuiAction(event -> {
            playerData.getInventoryGui().handleGuiCloseEvent(sender, GUI_CLAIM_SNAPSHOT_MAIN);
        });

        // Row and slot come from the back icon. If either one is zero or negative, both are
        // replaced together, so row 2 with slot 0 becomes row 3, slot 1.
        final Icon backIcon = playerData.getInventoryGui().getBackIcon();
        int row = ((GDIcon) backIcon).getRow();
        int slot = ((GDIcon) backIcon).getSlot();
        if (row <= 0 || slot <= 0) {
            row = 3;
            slot = 1;
        }

        // STONE is passed as the default material for the back button. Each type button below
        // passes its own default.
        final ItemStack backMaterial = playerData.getInventoryGui().getIconMaterial(backIcon, Material.STONE);
        ItemBuilder itemBuilder = ItemBuilder.from(backMaterial)
                .name(backIcon.getTitle())
                .flags(((GDIcon) backIcon).getItemFlags())
                .lore(GuiHelper.getLore(backIcon.getLore()))
                .glow(backIcon.isEnchanted());
        // Model data is applied only when the icon defines it, so icons without it keep the
        // material's plain look.
        if (backIcon.getModelData() != null) {
            itemBuilder = itemBuilder.model(backIcon.getModelData());
        }
        // The back button goes in row rowCount, the menu's last row, at the computed slot.
        // Clicking it hands this GUI to prevMenu, which takes care of returning to the earlier
        // screen.
        GUI_CLAIM_SNAPSHOT_MAIN.setItem(rowCount, slot,  itemBuilder.asGuiItem(event -> {
            playerData.getInventoryGui().prevMenu(sender, GUI_CLAIM_SNAPSHOT_MAIN);
        }));

        // Admin
        Icon icon = iconMap.get("admin");
        // All four type buttons follow one pattern. The button is skipped when its key is absent.
        // Otherwise it goes at the icon's row and slot, or at row 1 with slot 1, 2, 3 or 4 (admin,
        // user, claim, public) when either value is not positive. Unlike the back button, these
        // also take their stack amount from the icon's quantity.
        if (icon != null) {
            row = ((GDIcon) icon).getRow();
            slot = ((GDIcon) icon).getSlot();
            if (row <= 0 || slot <= 0) {
                row = 1;
                slot = 1;
            }

            final ItemStack material = playerData.getInventoryGui().getIconMaterial(icon, Material.GOLDEN_APPLE);
            itemBuilder = ItemBuilder.from(material)
                    .name(icon.getTitle())
                    .flags(((GDIcon) icon).getItemFlags())
                    .lore(GuiHelper.getLore(icon.getLore()))
                    .glow(icon.isEnchanted())
                    .amount(icon.getQuantity());
            if (icon.getModelData() != null) {
                itemBuilder = itemBuilder.model(icon.getModelData());
            }
            // Clicking passes ADMIN to loadSnapshots, which builds and opens a new paginated menu;
            // this menu is not reused.
            GUI_CLAIM_SNAPSHOT_MAIN.setItem(row, slot, itemBuilder.asGuiItem(event -> {
                loadSnapshots(sender, claim, playerData, ClaimSnapshotTypes.ADMIN);
            }));
        }

        // User
        icon = iconMap.get("user");
        // The user button defaults to APPLE and to row 1, slot 2, and opens the player's own
        // snapshot groups.
        if (icon != null) {
            row = ((GDIcon) icon).getRow();
            slot = ((GDIcon) icon).getSlot();
            if (row <= 0 || slot <= 0) {
                row = 1;
                slot = 2;
            }

            final ItemStack material = playerData.getInventoryGui().getIconMaterial(icon, Material.APPLE);
            itemBuilder = ItemBuilder.from(material)
                    .name(icon.getTitle())
                    .flags(((GDIcon) icon).getItemFlags())
                    .lore(GuiHelper.getLore(icon.getLore()))
                    .glow(icon.isEnchanted())
                    .amount(icon.getQuantity());
            if (icon.getModelData() != null) {
                itemBuilder = itemBuilder.model(icon.getModelData());
            }
            GUI_CLAIM_SNAPSHOT_MAIN.setItem(row, slot, itemBuilder.asGuiItem(event -> {
                loadSnapshots(sender, claim, playerData, ClaimSnapshotTypes.USER);
            }));
        }

        // Claim
        icon = iconMap.get("claim");
        // The claim button defaults to STONE and to row 1, slot 3. It leads straight to the
        // claim's snapshots, with no group step.
        if (icon != null) {
            row = ((GDIcon) icon).getRow();
            slot = ((GDIcon) icon).getSlot();
            if (row <= 0 || slot <= 0) {
                row = 1;
                slot = 3;
            }

            final ItemStack material = playerData.getInventoryGui().getIconMaterial(icon, Material.STONE);
            itemBuilder = ItemBuilder.from(material)
                    .name(icon.getTitle())
                    .flags(((GDIcon) icon).getItemFlags())
                    .lore(GuiHelper.getLore(icon.getLore()))
                    .glow(icon.isEnchanted())
                    .amount(icon.getQuantity());
            if (icon.getModelData() != null) {
                itemBuilder = itemBuilder.model(icon.getModelData());
            }
            GUI_CLAIM_SNAPSHOT_MAIN.setItem(row, slot, itemBuilder.asGuiItem(event -> {
                loadSnapshots(sender, claim, playerData, ClaimSnapshotTypes.CLAIM);
            }));
        }

        // Public
        icon = iconMap.get("public");
        // The public button defaults to GOLDEN_APPLE, like admin, and to row 1, slot 4.
        if (icon != null) {
            row = ((GDIcon) icon).getRow();
            slot = ((GDIcon) icon).getSlot();
            if (row <= 0 || slot <= 0) {
                row = 1;
                slot = 4;
            }

            final ItemStack material = playerData.getInventoryGui().getIconMaterial(icon, Material.GOLDEN_APPLE);
            itemBuilder = ItemBuilder.from(material)
                    .name(icon.getTitle())
                    .flags(((GDIcon) icon).getItemFlags())
                    .lore(GuiHelper.getLore(icon.getLore()))
                    .glow(icon.isEnchanted())
                    .amount(icon.getQuantity());
            if (icon.getModelData() != null) {
                itemBuilder = itemBuilder.model(icon.getModelData());
            }
            GUI_CLAIM_SNAPSHOT_MAIN.setItem(row, slot, itemBuilder.asGuiItem(event -> {
                loadSnapshots(sender, claim, playerData, ClaimSnapshotTypes.PUBLIC);
            }));
        }

        // On major versions below 17 the open is delayed by one tick with runTaskLater; otherwise
        // it goes through runTask. Either way it runs after this method has finished adding every
        // button.
        if (RalroLixPlugin.getMajorMinecraftVersion() < 17) {
            RalroLix.getScheduler().runTaskLater(RalroLixPlugin.getInstance().getPlugin(), sender,
                    () -> GUI_CLAIM_SNAPSHOT_MAIN.open(sender), 1L);
        } else {
            RalroLix.getScheduler().runTask(RalroLixPlugin.getInstance().getPlugin(), sender,
                    () -> GUI_CLAIM_SNAPSHOT_MAIN.open(sender));
        }
    }

    /**
     * Builds and opens a paginated list for one snapshot type. For ADMIN, USER and PUBLIC each
     * entry is a group name, and a left click moves on to loadGroupSnapshots. For any other type,
     * handled as CLAIM, each entry is one of the claim's snapshots and can be restored or deleted
     * directly. The row count here falls back to 3.
     */
    private void loadSnapshots(Player player, GDClaim claim, GDPlayerData playerData, ClaimSnapshotType type) {
        final InventoryGuiCategory GUI_CONFIG = RalroLixPlugin.getGuiConfig().getData().inventory;
        Integer rowCount = GUI_CONFIG.getRowCount("claimsnapshot");
        // A fallback of 3 rows matches the default positions used below: back, prev, page and next
        // all default to row 3.
        if (rowCount == null) {
            rowCount = 3;
        }
        // In a PaginatedGui, items placed with setItem stay fixed on every page. Items added with
        // addItem fill the remaining slots and are split across pages.
        final PaginatedGui GUI_CLAIM_SNAPSHOT_GROUP = Gui.paginated()
                .title(MessageCache.getInstance().LABEL_SNAPSHOT)
                .rows(rowCount)
                .disableAllInteractions()
                .create();

        final Map<String, Icon> iconMap = playerData.getInventoryGui().getConfig().getIconMap("claimsnapshot");
        GUI_CLAIM_SNAPSHOT_GROUP.setDefaultClickAction(clickEvent -> {
            if (clickEvent.getClickedInventory() != null && clickEvent.getClickedInventory().getType() != InventoryType.PLAYER) {
                clickEvent.setCancelled(true);
            }
        });
        GUI_CLAIM_SNAPSHOT_GROUP.setOpenGuiAction(event -> {
            playerData.getInventoryGui().handleGuiOpenEvent(player, GUI_CLAIM_SNAPSHOT_GROUP, "claimsnapshotgroup");
        });
        GUI_CLAIM_SNAPSHOT_GROUP.setCloseGuiAction(event -> {
            playerData.getInventoryGui().handleGuiCloseEvent(player, GUI_CLAIM_SNAPSHOT_GROUP);
        });

        // The back button is built the same way as in loadMenu; prevMenu receives this paginated
        // GUI.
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
        GUI_CLAIM_SNAPSHOT_GROUP.setItem(rowCount, slot,  itemBuilder.asGuiItem(event -> {
            playerData.getInventoryGui().prevMenu(player, GUI_CLAIM_SNAPSHOT_GROUP);
        }));

        // The page indicator shows the page number as its stack amount, so page 3 shows a stack of
        // 3. It has no click action. pageItem is held in a final local because the prev and next
        // handlers capture it to change that amount.
        icon = playerData.getInventoryGui().getCurrentPageIcon();
        row = ((GDIcon) icon).getRow();
        slot = ((GDIcon) icon).getSlot();
        // Slot 5 is the default, which puts the indicator between the prev (4) and next (6)
        // defaults.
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
                .amount(GUI_CLAIM_SNAPSHOT_GROUP.getCurrentPageNum());
        if (icon.getModelData() != null) {
            itemBuilder = itemBuilder.model(icon.getModelData());
        }
        final GuiItem pageItem = itemBuilder.asGuiItem();
        GUI_CLAIM_SNAPSHOT_GROUP.setItem(rowCount, slot, pageItem);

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
        // The click first sets the indicator to the previous page number, then moves back, and
        // then calls update so the redrawn page shows both the new items and the new amount.
        // Calling update before setAmount would show the old number.
        GUI_CLAIM_SNAPSHOT_GROUP.setItem(rowCount, slot, itemBuilder.asGuiItem(event -> {
            pageItem.getItemStack().setAmount(GUI_CLAIM_SNAPSHOT_GROUP.getPrevPageNum());
            GUI_CLAIM_SNAPSHOT_GROUP.previous();
            GUI_CLAIM_SNAPSHOT_GROUP.update();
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
        // Mirrors the previous button, using getNextPageNum and next().
        GUI_CLAIM_SNAPSHOT_GROUP.setItem(rowCount, slot,  itemBuilder.asGuiItem(event -> {
            pageItem.getItemStack().setAmount(GUI_CLAIM_SNAPSHOT_GROUP.getNextPageNum());
            GUI_CLAIM_SNAPSHOT_GROUP.next();
            GUI_CLAIM_SNAPSHOT_GROUP.update();
        }));

        // The shift-right removal hint is the first lore line on every listing item, ahead of any
        // lore set in the config.
        final Component remove = MessageCache.getInstance().INVENTORY_UI_SHIFT_RIGHT_REMOVE;
        // The listing items are built before the open below is scheduled, so the first page shows
        // them.
        {
            // listingIcon.getLore() is called without a null check, so the "claimsnapshot" icon
            // map must contain a "listing" entry for this menu to build.
            final Icon listingIcon = iconMap.get("listing");
            final ItemStack listingMaterial = playerData.getInventoryGui().getIconMaterial(listingIcon, Material.STONE);
            // One lore list is built here and shared by every listing item created in the branches
            // below.
            final List<Component> lore = new ArrayList<>();
            lore.add(remove);
            if (listingIcon.getLore() != null) {
                lore.addAll(GuiHelper.getLore(listingIcon.getLore()));
            }
            // Group items take only the material, name, lore and model data from the listing icon.
            // They do not take its flags, glow or quantity, unlike the snapshot items in the CLAIM
            // branch.
            if (type == ClaimSnapshotTypes.ADMIN) {
                // Each admin group key becomes one item. An empty map gives a menu with only the
                // fixed navigation buttons.
                for (String group : BaseStorage.ADMIN_SNAPSHOTS.keySet()) {
                    ItemBuilder builder = ItemBuilder.from(listingMaterial)
                            .name(Component.text(group, NamedTextColor.AQUA))
                            .lore(lore);
                    if (listingIcon.getModelData() != null) {
                        builder = builder.model(listingIcon.getModelData());
                    }
                    // Only a plain left click opens the group. Shift-clicks and right clicks on a
                    // group item do nothing.
                    GUI_CLAIM_SNAPSHOT_GROUP.addItem(builder.asGuiItem(event -> {
                        if (!event.isShiftClick() && event.isLeftClick()) {
                            loadGroupSnapshots(player, claim, playerData, type, group);
                        }
                    }));
                }
            } else if (type == ClaimSnapshotTypes.USER) {
                // User groups come from the viewing player's own data, not from the claim being
                // viewed.
                for (String group : playerData.getClaimSnapshots().keySet()) {
                    ItemBuilder builder = ItemBuilder.from(listingMaterial)
                            .name(Component.text(group, NamedTextColor.AQUA))
                            .lore(lore);
                    if (listingIcon.getModelData() != null) {
                        builder = builder.model(listingIcon.getModelData());
                    }
                    GUI_CLAIM_SNAPSHOT_GROUP.addItem(builder.asGuiItem(event -> {
                        if (!event.isShiftClick() && event.isLeftClick()) {
                            loadGroupSnapshots(player, claim, playerData, type, group);
                        }
                    }));
                }
            } else if (type == ClaimSnapshotTypes.PUBLIC) {
                // Public groups come from the shared public snapshot map, so every player sees the
                // same list.
                for (String group : BaseStorage.PUBLIC_SNAPSHOTS.keySet()) {
                    ItemBuilder builder = ItemBuilder.from(listingMaterial)
                            .name(Component.text(group, NamedTextColor.AQUA))
                            .lore(lore);
                    if (listingIcon.getModelData() != null) {
                        builder = builder.model(listingIcon.getModelData());
                    }
                    GUI_CLAIM_SNAPSHOT_GROUP.addItem(builder.asGuiItem(event -> {
                        if (!event.isShiftClick() && event.isLeftClick()) {
                            loadGroupSnapshots(player, claim, playerData, type, group);
                        }
                    }));
                }
            } else { // CLAIM
                // Copying into a TreeMap sorts the claim's snapshots by key in natural String
                // order, where uppercase comes before lowercase: keys "alpha" and "Zed" are listed
                // as "Zed", then "alpha".
                final TreeMap<String, ClaimSnapshot> sortedSnapshots = new TreeMap<>(claim.getSnapshots());
                for (Map.Entry<String, ClaimSnapshot> mapEntry : sortedSnapshots.entrySet()) {
                    final ClaimSnapshot snapshot = mapEntry.getValue();
                    ItemBuilder builder = ItemBuilder.from(listingMaterial)
                            .name(Component.text(snapshot.getName(), NamedTextColor.AQUA))
                            .flags(((GDIcon) listingIcon).getItemFlags())
                            .glow(listingIcon.isEnchanted())
                            .amount(listingIcon.getQuantity())
                            .lore(lore);
                    if (listingIcon.getModelData() != null) {
                        builder = builder.model(listingIcon.getModelData());
                    }
                    // The two checks exclude each other, so one click sends at most one message. A
                    // plain left click restores, a shift-right click deletes, and shift-left or a
                    // plain right click does nothing.
                    GUI_CLAIM_SNAPSHOT_GROUP.addItem(builder.asGuiItem(clickEvent -> {
                        if (!clickEvent.isShiftClick() && clickEvent.isLeftClick()) {
                            displayRestoreConfirmationConsumer(player, claim, mapEntry.getValue()).accept(player);
                        }
                        if (clickEvent.isShiftClick() && clickEvent.isRightClick()) {
                            // The group is passed as null because claim snapshots are listed
                            // without groups. For CLAIM, the delete path removes the snapshot from
                            // the claim by name alone.
                            displayDeleteConfirmationConsumer(player, claim, playerData, type, null, snapshot.getName()).accept(player);
                        }
                    }));
                }
            }
        }

        // Opened through the scheduler without the version-dependent delay used in loadMenu.
        RalroLix.getScheduler().runTask(RalroLixPlugin.getInstance().getPlugin(), player,
                () -> GUI_CLAIM_SNAPSHOT_GROUP.open(player));
    }

    /**
     * Builds and opens a paginated list of the snapshots in one group of the given type. It has
     * the same fixed back, page, prev and next buttons as loadSnapshots. For CLAIM the group
     * argument is ignored and the claim's whole snapshot map is listed.
     */
    private void loadGroupSnapshots(Player player, GDClaim claim, GDPlayerData playerData, ClaimSnapshotType type, String group) {
        final InventoryGuiCategory GUI_CONFIG = RalroLixPlugin.getGuiConfig().getData().inventory;
        Integer rowCount = GUI_CONFIG.getRowCount("claimsnapshot");
        // Falls back to 3 rows, matching loadSnapshots, because the fixed buttons default to row
        // 3.
        if (rowCount == null) {
            rowCount = 3;
        }
        final PaginatedGui GUI_CLAIM_SNAPSHOT_GROUP_LIST = Gui.paginated()
                .title(MessageCache.getInstance().LABEL_SNAPSHOT)
                .rows(rowCount)
                .disableAllInteractions()
                .create();

        final Map<String, Icon> iconMap = playerData.getInventoryGui().getConfig().getIconMap("claimsnapshot");
        GUI_CLAIM_SNAPSHOT_GROUP_LIST.setDefaultClickAction(clickEvent -> {
            if (clickEvent.getClickedInventory() != null && clickEvent.getClickedInventory().getType() != InventoryType.PLAYER) {
                clickEvent.setCancelled(true);
            }
        });
        GUI_CLAIM_SNAPSHOT_GROUP_LIST.setOpenGuiAction(event -> {
            // Registered as "claimsnapshotgrouplist", so the GUI helper can tell this screen apart
            // from the group menu that opened it.
            playerData.getInventoryGui().handleGuiOpenEvent(player, GUI_CLAIM_SNAPSHOT_GROUP_LIST, "claimsnapshotgrouplist");
        });
        GUI_CLAIM_SNAPSHOT_GROUP_LIST.setCloseGuiAction(event -> {
            playerData.getInventoryGui().handleGuiCloseEvent(player, GUI_CLAIM_SNAPSHOT_GROUP_LIST);
        });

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
        GUI_CLAIM_SNAPSHOT_GROUP_LIST.setItem(rowCount, slot,  itemBuilder.asGuiItem(event -> {
            playerData.getInventoryGui().prevMenu(player, GUI_CLAIM_SNAPSHOT_GROUP_LIST);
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
                .amount(GUI_CLAIM_SNAPSHOT_GROUP_LIST.getCurrentPageNum());
        if (icon.getModelData() != null) {
            itemBuilder = itemBuilder.model(icon.getModelData());
        }
        final GuiItem pageItem = itemBuilder.asGuiItem();
        GUI_CLAIM_SNAPSHOT_GROUP_LIST.setItem(rowCount, slot, pageItem);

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
        GUI_CLAIM_SNAPSHOT_GROUP_LIST.setItem(rowCount, slot, itemBuilder.asGuiItem(event -> {
            pageItem.getItemStack().setAmount(GUI_CLAIM_SNAPSHOT_GROUP_LIST.getPrevPageNum());
            GUI_CLAIM_SNAPSHOT_GROUP_LIST.previous();
            GUI_CLAIM_SNAPSHOT_GROUP_LIST.update();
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
        GUI_CLAIM_SNAPSHOT_GROUP_LIST.setItem(rowCount, slot,  itemBuilder.asGuiItem(event -> {
            pageItem.getItemStack().setAmount(GUI_CLAIM_SNAPSHOT_GROUP_LIST.getNextPageNum());
            GUI_CLAIM_SNAPSHOT_GROUP_LIST.next();
            GUI_CLAIM_SNAPSHOT_GROUP_LIST.update();
        }));

        // Every branch replaces the empty TreeMap. For ADMIN, USER and PUBLIC the group is looked
        // up by name; if that key is gone when the click happens, get returns null and the loop
        // below cannot run. For CLAIM the claim's map is used as it is, so entries follow that
        // map's order rather than the sorted order in loadSnapshots.
        Map<String, ClaimSnapshot> snapshotList = new TreeMap<>();
        if (type == ClaimSnapshotTypes.ADMIN) {
            snapshotList = BaseStorage.ADMIN_SNAPSHOTS.get(group);
        } else if (type == ClaimSnapshotTypes.USER) {
            snapshotList = playerData.getClaimSnapshots().get(group);
        } else if (type == ClaimSnapshotTypes.PUBLIC) {
            snapshotList = BaseStorage.PUBLIC_SNAPSHOTS.get(group);
        } else { // CLAIM
            snapshotList = claim.getSnapshots();
        }

        // listing item
        icon = iconMap.get("listing");
        material = playerData.getInventoryGui().getIconMaterial(icon, Material.STONE);
        final Component remove = MessageCache.getInstance().INVENTORY_UI_SHIFT_RIGHT_REMOVE;
        final List<Component> lore = new ArrayList<>();
        // As in loadSnapshots, the removal hint comes first and the configured lore follows; the
        // list is shared by all items.
        lore.add(remove);
        if (icon.getLore() != null) {
            lore.addAll(GuiHelper.getLore(icon.getLore()));
        }
        // Each snapshot item takes the listing icon's flags, glow and quantity, like the claim
        // items in loadSnapshots. It is named after the snapshot's own name, not the map key.
        for (Map.Entry<String, ClaimSnapshot> mapEntry : snapshotList.entrySet()) {
            final ClaimSnapshot snapshot = mapEntry.getValue();
            itemBuilder = ItemBuilder.from(material)
                    .name(Component.text(snapshot.getName(), NamedTextColor.AQUA))
                    .flags(((GDIcon) icon).getItemFlags())
                    .glow(icon.isEnchanted())
                    .amount(icon.getQuantity())
                    .lore(lore);
            if (icon.getModelData() != null) {
                itemBuilder = itemBuilder.model(icon.getModelData());
            }
            // Same click rules as the claim listing. The delete path receives this group, so
            // admin, public and user deletions target the group that was opened.
            GUI_CLAIM_SNAPSHOT_GROUP_LIST.addItem(itemBuilder.asGuiItem(clickEvent -> {
                if (!clickEvent.isShiftClick() && clickEvent.isLeftClick()) {
                    displayRestoreConfirmationConsumer(player, claim, mapEntry.getValue()).accept(player);
                }
                if (clickEvent.isShiftClick() && clickEvent.isRightClick()) {
                    displayDeleteConfirmationConsumer(player, claim, playerData, type, group, snapshot.getName()).accept(player);
                }
            }));
        }
        // Runs on the scheduler for this player, as in loadSnapshots. All items here are added
        // before the open is scheduled.
        RalroLix.getScheduler().runTask(RalroLixPlugin.getInstance().getPlugin(), player,
                () -> GUI_CLAIM_SNAPSHOT_GROUP_LIST.open(player));
    }

    /**
     * Returns a consumer that sends src a message with a clickable confirm label. Clicking runs a
     * callback command from GDCallbackHolder, which runs createRestoreConfirmedConsumer. The
     * consumer's own argument is ignored and the message always goes to src, so a restore takes
     * two clicks: one in the menu, one in chat.
     */
    private Consumer<CommandSender> displayRestoreConfirmationConsumer(CommandSender src, Claim claim, ClaimSnapshot snapshot) {
        return confirm -> {
            // The click event is set on the whole built component, and appended children inherit
            // it, so clicking anywhere in the message triggers the callback, not only the
            // bracketed label.
            final Component snapshotConfirmationText = Component.text()
                    .append(RalroLixPlugin.getInstance().messageData.getMessage("snapshot-restore-confirmation"))
                    .append(Component.newline())
                    .append(TextHelper.whiteOpenBracket)
                    .append(MessageCache.getInstance().LABEL_CONFIRM.color(NamedTextColor.GREEN))
                    .append(TextHelper.whiteCloseBracket)
                    .clickEvent(ClickEvent.runCommand(GDCallbackHolder.getInstance().createCallbackRunCommand(src, createRestoreConfirmedConsumer(src, claim, snapshot), true)))
                    .build();
            RalroLixPlugin.sendMessage(src, snapshotConfirmationText);
        };
    }

    /**
     * Returns the consumer that actually restores. It applies the snapshot to the claim and then,
     * once apply returns, tells src the snapshot's name.
     */
    private Consumer<CommandSender> createRestoreConfirmedConsumer(CommandSender src, Claim claim, ClaimSnapshot snapshot) {
        return confirm -> {
            snapshot.apply(claim);
            final Component message = RalroLixPlugin.getInstance().messageData.getMessage("snapshot-restore-confirmed",
                    ImmutableMap.of("name", snapshot.getName()));
            RalroLixPlugin.sendMessage(src, message);
        };
    }

    /**
     * Builds the delete confirmation the same way as the restore one. The message includes the
     * type name in upper case, so a type named "claim" reads "CLAIM", along with the snapshot
     * name.
     */
    private Consumer<CommandSender> displayDeleteConfirmationConsumer(Player src, GDClaim claim, GDPlayerData playerData, ClaimSnapshotType type, String group, String snapshotName) {
        return confirm -> {
            final Component snapshotConfirmationText = Component.text()
                    .append(RalroLixPlugin.getInstance().messageData.getMessage("snapshot-delete-confirmation",
                            ImmutableMap.of("type", type.getName().toUpperCase(),
                                    "name", snapshotName)))
                    .append(Component.newline())
                    .append(TextHelper.whiteOpenBracket)
                    .append(MessageCache.getInstance().LABEL_CONFIRM.color(NamedTextColor.GREEN))
                    .append(TextHelper.whiteCloseBracket)
                    .clickEvent(ClickEvent.runCommand(GDCallbackHolder.getInstance().createCallbackRunCommand(src, createDeleteConfirmedConsumer(src, claim, playerData, type, group, snapshotName), true))).build();
            RalroLixPlugin.sendMessage(src, snapshotConfirmationText);
        };
    }

    /**
     * Returns the consumer that performs the deletion, chosen by type. ADMIN and PUBLIC call the
     * core delete methods with the group and name, CLAIM deletes from the claim by name, and any
     * other type deletes from the player's data. A "snapshot-deleted" message follows. No menu is
     * rebuilt here, so an open listing keeps showing the item until it is opened again.
     */
    private Consumer<CommandSender> createDeleteConfirmedConsumer(Player src, GDClaim claim, GDPlayerData playerData,
            ClaimSnapshotType type, String group, String snapshotName) {
        return confirm -> {
            String snapshotGroup = group;
            if (snapshotGroup == null) {
                snapshotGroup = "_root_";
            }
            if (type == ClaimSnapshotTypes.ADMIN) {
                RalroLix.getCore().deleteAdminClaimSnapshot(group, snapshotName);
            } else if (type == ClaimSnapshotTypes.CLAIM) {
                claim.deleteSnapshot(snapshotName);
            } else if (type == ClaimSnapshotTypes.PUBLIC) {
                RalroLix.getCore().deletePublicClaimSnapshot(group, snapshotName);
            } else {
                playerData.deleteSnapshot(group, snapshotName);
            }
            final Component message = RalroLixPlugin.getInstance().messageData.getMessage("snapshot-deleted",
                    ImmutableMap.of("name", snapshotName));
            RalroLixPlugin.sendMessage(src, message);
        };
    }

    /**
     * Returns a consumer that removes a whole group entry from the map matching the type. The key
     * is the group, or "_root_" when group is null; for CLAIM it is removed from the claim's
     * snapshot map. Nothing is sent to the player.
     */
    @SuppressWarnings("unused")
    private Consumer<CommandSender> createRemoveGroupConsumer(Player src, GDClaim claim, GDPlayerData playerData,
            ClaimSnapshotType type, Component returnCommand, String group) {
        return sender -> {
            String snapshotGroup = group;
            if (snapshotGroup == null) {
                snapshotGroup = "_root_";
            }
            if (type == ClaimSnapshotTypes.ADMIN) {
                BaseStorage.ADMIN_SNAPSHOTS.remove(snapshotGroup);
            } else if (type == ClaimSnapshotTypes.CLAIM) {
                claim.getSnapshots().remove(snapshotGroup);
            } else if (type == ClaimSnapshotTypes.PUBLIC) {
                BaseStorage.PUBLIC_SNAPSHOTS.remove(snapshotGroup);
            } else {
                playerData.getClaimSnapshots().remove(snapshotGroup);
            }
        };
    }

    /**
     * Runs the same deletion by type as createDeleteConfirmedConsumer but sends no message. It
     * then calls loadSnapshots, so the player gets a fresh listing of that type built after the
     * deletion, opened through the scheduler.
     */
    private Consumer<CommandSender> createRemoveSnapshotConsumer(Player src, GDClaim claim, GDPlayerData playerData,
            ClaimSnapshotType type, String group, String snapshotName) {
        return sender -> {
            String snapshotGroup = group;
            if (snapshotGroup == null) {
                snapshotGroup = "_root_";
            }
            if (type == ClaimSnapshotTypes.ADMIN) {
                RalroLix.getCore().deleteAdminClaimSnapshot(group, snapshotName);
            } else if (type == ClaimSnapshotTypes.CLAIM) {
                claim.deleteSnapshot(snapshotName);
            } else if (type == ClaimSnapshotTypes.PUBLIC) {
                RalroLix.getCore().deletePublicClaimSnapshot(group, snapshotName);
            } else {
                playerData.deleteSnapshot(group, snapshotName);
            }
            loadSnapshots(src, claim, playerData, type);
        };
    }

    /**
     * Returns true when the player may create a snapshot of the given type. Players for whom
     * canIgnoreClaim is true skip every check. Otherwise each type needs its own permission node,
     * and CLAIM and USER also check a numeric limit option. On refusal the player gets
     * "snapshot-create-permission" and the method returns false.
     */
    private boolean checkSnapshotCreatePermission(GDClaim claim, Player player, GDPlayerData playerData, ClaimSnapshotType type) {
        boolean hasCreatePermission = true;
        if (!playerData.canIgnoreClaim(claim)) {
            // The count adds up the player's snapshots across all their groups, so groups holding
            // 2 and 3 give 5. That one total is checked against both the CLAIM and the USER limit.
            int currentSnapshotCount = 0;
            for (Map.Entry<String, Map<String, ClaimSnapshot>> mapEntry : playerData.getClaimSnapshots().entrySet()) {
                currentSnapshotCount += mapEntry.getValue().size();
            }
            // A type matching none of the four branches leaves hasCreatePermission true, so it is
            // allowed.
            if (type == ClaimSnapshotTypes.ADMIN) {
                if (!player.hasPermission("ralrolix.advanced.admin.snapshot.create.admin")) {
                    hasCreatePermission = false;
                }
            } else if (type == ClaimSnapshotTypes.CLAIM) {
                if (!player.hasPermission("ralrolix.advanced.user.snapshot.create.claim")) {
                    hasCreatePermission = false;
                } else {
                    int snapshotCreateLimit = GDPermissionManager.getInstance().getInternalOptionValue(TypeToken.get(Integer.class), player, Options.MAX_SNAPSHOT_CLAIM, claim);
                    // A negative limit forbids creation, zero means no limit, and a positive N
                    // allows creation while count + 1 is at most N. With limit 5, a count of 4
                    // passes (5 <= 5) and a count of 5 is refused (6 > 5).
                    if (snapshotCreateLimit < 0) {
                        hasCreatePermission = false;
                    } else if (snapshotCreateLimit > 0 && currentSnapshotCount + 1 > snapshotCreateLimit) {
                        hasCreatePermission = false;
                    }
                }
            } else if (type == ClaimSnapshotTypes.PUBLIC) {
                if (!player.hasPermission("ralrolix.advanced.admin.snapshot.create.public")) {
                    hasCreatePermission = false;
                }
            } else if (type == ClaimSnapshotTypes.USER) {
                if (!player.hasPermission("ralrolix.advanced.user.snapshot.create.user")) {
                    hasCreatePermission = false;
                } else {
                    // The USER limit reads MAX_SNAPSHOT_USER for the same player and claim, and
                    // the same negative, zero and positive rules apply.
                    int snapshotCreateLimit = GDPermissionManager.getInstance().getInternalOptionValue(TypeToken.get(Integer.class), player, Options.MAX_SNAPSHOT_USER, claim);
                    if (snapshotCreateLimit < 0) {
                        hasCreatePermission = false;
                    } else if (snapshotCreateLimit > 0 && currentSnapshotCount + 1 > snapshotCreateLimit) {
                        hasCreatePermission = false;
                    }
                }
            }
            if (!hasCreatePermission) {
                // The type name goes into this message as is, not upper-cased as in the delete
                // confirmation.
                final Component message = RalroLixPlugin.getInstance().messageData.getMessage("snapshot-create-permission",
                        ImmutableMap.of("type", type.getName()));
                RalroLixPlugin.sendMessage(player, message);
                return false;
            }
        }
        return true;
    }
}
