/*
 * Builds and opens a paginated chest menu that lists claims for a player, one item per claim, with
 * back, page-number, previous and next controls on the menu's last row. The single method reads
 * the player's GUI state and the inventory GUI config, places the navigation items, then walks the
 * claim set, drops some claims, and builds a lore list of text lines for each remaining one.
 * Clicking a listing either rebuilds this same menu for the claim's children or opens the claim
 * info menu held by the player's inventory GUI. Opening is always handed to the plugin scheduler
 * rather than done inline, with a one-tick delay before Minecraft 17.
 */
package com.ralrolix.gui.inventory;

import com.ralrolix.GDPlayerData;
import com.ralrolix.RalroLixPlugin;
import com.ralrolix.api.RalroLix;
import com.ralrolix.api.claim.Claim;
import com.ralrolix.api.claim.TrustTypes;
import com.ralrolix.api.economy.PaymentType;
import com.ralrolix.api.gui.Icon;
import com.ralrolix.api.permission.option.Options;
import com.ralrolix.cache.MessageCache;
import com.ralrolix.cache.PermissionHolderCache;
import com.ralrolix.claim.GDClaim;
import com.ralrolix.configuration.RalroLixConfig;
import com.ralrolix.configuration.category.InventoryGuiCategory;
import com.ralrolix.configuration.type.ConfigBase;
import com.ralrolix.gui.GDIcon;
import com.ralrolix.lib.flowpowered.math.vector.Vector3i;
import com.ralrolix.lib.geantyref.TypeToken;
import com.ralrolix.lib.kyori.adventure.text.Component;
import com.ralrolix.lib.kyori.adventure.text.event.HoverEvent;
import com.ralrolix.lib.kyori.adventure.text.format.NamedTextColor;
import com.ralrolix.lib.kyori.adventure.text.format.TextDecoration;
import com.ralrolix.lib.triumphteam.gui.builder.item.ItemBuilder;
import com.ralrolix.lib.triumphteam.gui.guis.Gui;
import com.ralrolix.lib.triumphteam.gui.guis.GuiItem;
import com.ralrolix.lib.triumphteam.gui.guis.PaginatedGui;
import com.ralrolix.permission.GDPermissionManager;
import com.ralrolix.permission.GDPermissionUser;
import com.ralrolix.text.GuiHelper;
import com.ralrolix.text.TextHelper;
import com.ralrolix.util.PermissionUtil;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;

/**
 * Holds no fields, so each call builds a fresh, independent menu and nothing carries over between
 * calls.
 */
public class InventoryGuiClaimList {

    /**
     * claimList is the set to show. user is the holder whose accessor trust helps decide whether
     * the expiration line appears. listChildren picks the child-claims title and GUI key and turns
     * off the shift-left drill-down. overlap and listCommand only loosen the subdivision filter
     * below. The method returns once opening has been scheduled, not once the menu is shown.
     */
    public void loadMenu(Player player, Set<Claim> claimList, GDPermissionUser user, boolean listChildren, boolean overlap, boolean listCommand) {
        // get data
        final GDPermissionUser srcUser = PermissionHolderCache.getInstance().getOrCreateUser(player);
        // Every lambda below captures this same playerData, so the open and close handlers, the
        // back button and the listing clicks all act on one per-player GUI state.
        final GDPlayerData playerData = srcUser.getInternalPlayerData();
        final InventoryGuiCategory GUI_CONFIG = RalroLixPlugin.getGuiConfig().getData().inventory;
        final boolean canSeeExpiration = player.hasPermission("ralrolix.user.claim.command.info.others.expiration");
        // Falls back to 3 rows when the config has no "claimlist" row count. rowCount is also the
        // row passed for every control, so the controls always sit on the menu's last row.
        Integer rowCount = GUI_CONFIG.getRowCount("claimlist");
        if (rowCount == null) {
            rowCount = 3;
        }

        // A page size of 18 fills two rows with listings, which in the default 3-row menu leaves
        // the third row for the controls; disabling all interactions stops items being taken out.
        final PaginatedGui GUI_CLAIM_LIST = Gui.paginated()
                .title(listChildren ? MessageCache.getInstance().CLAIMLIST_UI_TITLE_CHILD_CLAIMS : MessageCache.getInstance().CLAIMLIST_UI_TITLE)
                .rows(rowCount)
                .disableAllInteractions()
                .pageSize(18)
                .create();
        final Map<String, Icon> iconMap = playerData.getInventoryGui().getConfig().getIconMap("claimlist");

        // Cancels clicks in the menu itself, while clicks in the player's own inventory go through
        // untouched.
        GUI_CLAIM_LIST.setDefaultClickAction(event -> {
            if (event.getClickedInventory() != null && event.getClickedInventory().getType() != InventoryType.PLAYER) {
                event.setCancelled(true);
            }
        });
        // Opening and closing are reported to the player's inventory GUI, keyed
        // "claimlistchildren" or "claimlist" on open so the two kinds of listing stay distinct.
        GUI_CLAIM_LIST.setOpenGuiAction(event -> {
            playerData.getInventoryGui().handleGuiOpenEvent(player, GUI_CLAIM_LIST, listChildren ? "claimlistchildren" : "claimlist");
        });
        GUI_CLAIM_LIST.setCloseGuiAction(event -> {
            playerData.getInventoryGui().handleGuiCloseEvent(player, GUI_CLAIM_LIST);
        });

        // Back Button
        Icon icon = playerData.getInventoryGui().getBackIcon();
        // A row or slot of zero or below counts as unset, and the back button then falls back to
        // slot 1.
        int row = ((GDIcon) icon).getRow();
        int slot = ((GDIcon) icon).getSlot();
        if (row <= 0 || slot <= 0) {
            row = 3;
            slot = 1;
        }

        // Uses the icon's configured material, or stone if none resolves, then applies the icon's
        // title, item flags, lore and glow.
        ItemStack material = playerData.getInventoryGui().getIconMaterial(icon, Material.STONE);
        ItemBuilder itemBuilder = ItemBuilder.from(material)
                .name(icon.getTitle())
                .flags(((GDIcon) icon).getItemFlags())
                .lore(GuiHelper.getLore(icon.getLore()))
                .glow(icon.isEnchanted());
        // Custom model data is applied only when the icon defines it, so icons without it keep the
        // material's plain look.
        if (icon.getModelData() != null) {
            itemBuilder = itemBuilder.model(icon.getModelData());
        }
        // The back button passes this menu to prevMenu on the player's inventory GUI.
        GUI_CLAIM_LIST.setItem(rowCount, slot, itemBuilder.asGuiItem(event -> {
            playerData.getInventoryGui().prevMenu(player, GUI_CLAIM_LIST);
        }));

        // Current Page
        icon = playerData.getInventoryGui().getCurrentPageIcon();
        // Same unset rule as the back button, with slot 5 as the fallback.
        row = ((GDIcon) icon).getRow();
        slot = ((GDIcon) icon).getSlot();
        if (row <= 0 || slot <= 0) {
            row = 3;
            slot = 5;
        }

        material = playerData.getInventoryGui().getIconMaterial(icon, Material.PAPER);
        // The stack size shows the page number, so on the first page the page item is a single
        // stack of one.
        itemBuilder = ItemBuilder.from(material)
                .name(icon.getTitle())
                .flags(((GDIcon) icon).getItemFlags())
                .lore(GuiHelper.getLore(icon.getLore()))
                .glow(icon.isEnchanted())
                .amount(GUI_CLAIM_LIST.getCurrentPageNum());
        if (icon.getModelData() != null) {
            itemBuilder = itemBuilder.model(icon.getModelData());
        }
        // Kept in a final local so the previous and next handlers can change its stack size after
        // the menu is built.
        final GuiItem pageItem = itemBuilder.asGuiItem();
        GUI_CLAIM_LIST.setItem(rowCount, slot, pageItem);

        // Prev Button
        icon = playerData.getInventoryGui().getPrevIcon();
        // Unset position falls back to slot 4, just left of the page item.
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
        GUI_CLAIM_LIST.setItem(rowCount, slot, itemBuilder.asGuiItem(event -> {
            // The page item's amount is set to the target page number before previous() switches
            // pages, and update() then redraws so the new count shows. For example, going back
            // from page 3 sets the amount to 2 and shows page 2.
            pageItem.getItemStack().setAmount(GUI_CLAIM_LIST.getPrevPageNum());
            GUI_CLAIM_LIST.previous();
            GUI_CLAIM_LIST.update();
        }));

        // Next Button
        icon = playerData.getInventoryGui().getNextIcon();
        // Unset position falls back to slot 6, just right of the page item.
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
        GUI_CLAIM_LIST.setItem(rowCount, slot, itemBuilder.asGuiItem(event -> {
            // Mirrors the previous button: the amount is set to the next page number before next()
            // and update().
            pageItem.getItemStack().setAmount(GUI_CLAIM_LIST.getNextPageNum());
            GUI_CLAIM_LIST.next();
            GUI_CLAIM_LIST.update();
        }));

        // With no claims the menu opens with only its controls, and the return skips the listing
        // loop.
        if (claimList.isEmpty()) {
            // Servers below major version 17 open the menu one tick later; newer ones use runTask
            // for the player with no set delay.
            if (RalroLixPlugin.getMajorMinecraftVersion() < 17) {
                RalroLix.getScheduler().runTaskLater(RalroLixPlugin.getInstance().getPlugin(), player, () -> {
                    GUI_CLAIM_LIST.open(player);
                }, 1L);
            } else {
                RalroLix.getScheduler().runTask(RalroLixPlugin.getInstance().getPlugin(), player, () -> {
                    GUI_CLAIM_LIST.open(player);
                });
            }
            return;
        }
        Icon listingIcon = null;
        // Listings are added in the set's own iteration order, so the menu's order follows
        // whatever order the set yields.
        for (Claim playerClaim : claimList) {
            // Temporary claims take the "listing-temp" icon and all others take "listing".
            if (((GDClaim) playerClaim).isTemporaryClaim()) {
                listingIcon = iconMap.get("listing-temp");
            } else {
                listingIcon = iconMap.get("listing");
            }
            final ItemStack listingMaterial = playerData.getInventoryGui().getIconMaterial(listingIcon, Material.STONE);
            final GDClaim claim = (GDClaim) playerClaim;
            // allowEdit returns null when the player may edit, so null here means canEdit is true.
            final boolean canEdit = claim.allowEdit(player) == null;
            // Claims without economy data pass this check. A claim whose economy data is neither
            // for sale nor for rent stays listed only for a viewer who can edit it or holds
            // accessor trust.
            if (player != null && claim.getEconomyData() != null && !claim.getEconomyData().isForSale() && !claim.getEconomyData().isForRent() && !canEdit && !claim.isUserTrusted(player, TrustTypes.ACCESSOR)) {
                // Do not display claims that are not for sale or rent unless the player is a manager of
                // the claim or if the player has accessor trust
                continue;
            }
            // The claim is kept if any of the three flags is set, or it is not a subdivision, or
            // the set has one claim or none, or it has no economy data, or it is for sale or rent.
            if ((listCommand || overlap || listChildren || !claim.isSubdivision()) || claimList.size() <= 1 || (claim.getEconomyData() == null || claim.getEconomyData().isForSale() || claim.getEconomyData().isForRent())) {
                // skip subdivisions in a plain multi-claim listing unless they are for sale or rent
                final RalroLixConfig<?> activeConfig = RalroLixPlugin.getActiveConfig(claim.getWorld().getUID());
                // Trust is checked for the user argument, not the viewing player; this flag and
                // the expiration permission together decide whether an expiration line is built.
                boolean isTrusted = playerData != null ? claim.isUserTrusted(user, TrustTypes.ACCESSOR) : true;
                // create ui
                final List<Component> loreComponents = new ArrayList<>();
                // Height is at least 65: with owner data and an owner minimum level of 80 it is
                // 80, with 40 it is 65, and with no owner data it is 65.
                double teleportHeight = claim.getOwnerPlayerData() == null ? 65 : claim.getOwnerMinClaimLevel() > 65 ? claim.getOwnerMinClaimLevel() : 65;
                final Vector3i lesserPos = claim.lesserBoundaryCorner;
                final Vector3i greaterPos = claim.greaterBoundaryCorner;
                Vector3i center = claim.lesserBoundaryCorner.add(lesserPos.getX(), lesserPos.getY(), lesserPos.getZ()).div(2);
                final Vector3i newCenter = new Vector3i(center.getX(), teleportHeight, center.getZ());
                final Vector3i newPos = new Vector3i(newCenter.getX(), newCenter.getY(), newCenter.getZ());
                // Uses the claim's custom display name if set, else its friendly type name;
                // italics are switched off because item names and lore render italic by default.
                final Component claimDisplayName = claim.getData().getDisplayNameComponent().orElse(claim.getFriendlyNameType()).decoration(TextDecoration.ITALIC, false);

                Component claimId = null;
                // The ID line is built only when the claim has a friendly identifier.
                if (claim.getFriendlyIdentifier() != null) {
                    claimId = Component.text()
                            .append(MessageCache.getInstance().TITLE_ID.color(NamedTextColor.WHITE))
                            .append(TextHelper.SEPARATOR.color(NamedTextColor.GRAY))
                            .append(Component.text(claim.getFriendlyIdentifier()).color(NamedTextColor.GRAY))
                            .decoration(TextDecoration.ITALIC, false)
                            .build();
                }
                final Component ownerLine = Component.text()
                        .append(MessageCache.getInstance().LABEL_OWNER.color(NamedTextColor.WHITE))
                        .append(TextHelper.SEPARATOR)
                        .append(claim.getOwnerDisplayName().color(NamedTextColor.GOLD))
                        .decoration(TextDecoration.ITALIC, false)
                        .build();

                // After the type name, "3D " or "2D " is added depending on whether the claim is a
                // cuboid.
                final Component claimTypeInfo = Component.text()
                        .append(MessageCache.getInstance().LABEL_TYPE.color(NamedTextColor.WHITE))
                        .append(TextHelper.SEPARATOR)
                        .append(claim.getFriendlyNameType(true).color(NamedTextColor.GREEN)).append(Component.space())
                        .append(Component.text(claim.isCuboid() ? "3D " : "2D ", NamedTextColor.GREEN))
                        .decoration(TextDecoration.ITALIC, false)
                        .build();
                // The area line shows the claim's block count followed by the blocks label.
                final Component areaInfo = Component.text()
                        .append(MessageCache.getInstance().LABEL_AREA.color(NamedTextColor.WHITE))
                        .append(TextHelper.SEPARATOR)
                        .append(Component.text(String.valueOf(claim.getClaimBlocks()), NamedTextColor.GREEN))
                        .append(Component.space())
                        .append(MessageCache.getInstance().LABEL_BLOCKS.color(NamedTextColor.WHITE))
                        .decoration(TextDecoration.ITALIC, false)
                        .build();
                Component expirationInfo = null;
                // Expiration is shown only for basic claims, and only when the user is trusted or
                // the viewer has the expiration permission.
                if (claim.isBasicClaim() && playerData != null && (isTrusted || canSeeExpiration)) {
                    // Since && binds tighter than ||, this is true for every temporary claim, or
                    // for a claim that allows expiration in a world whose config turns off
                    // inactivity expiration.
                    boolean claimExpireTemp = claim.isTemporaryClaim() || !((ConfigBase) activeConfig.getData()).claim.removalSettings.expirationInactivity && claim.getData().allowExpiration();
                    if (claimExpireTemp) {
                        final Instant dateCreated = claim.getInternalClaimData().getDateCreated();
                        int expirationDays = 14;
                        if (claim.isTemporaryClaim()) {
                            // Temporary claims take their lifetime in days from the world's
                            // temporary claim settings.
                            expirationDays = ((ConfigBase) activeConfig.getData()).claim.temporarySettings.tempClaimExpireDays;
                        } else {
                            // Other claims take it from the owner's EXPIRATION option evaluated
                            // for this claim.
                            expirationDays = GDPermissionManager.getInstance().getInternalOptionValue(TypeToken.get(Integer.class), claim.getOwnerPlayerData().getSubject(), Options.EXPIRATION, claim);
                        }
                        // The deadline is counted from the creation date, and the remaining time
                        // runs from now to that deadline.
                        final Instant expirationDate = dateCreated.plus(Duration.ofDays(expirationDays));
                        final Duration duration = Duration.between(Instant.now(), expirationDate);
                        long seconds = duration.getSeconds();
                        // Formats days:hours:minutes with two-digit padding. For example, 277620
                        // seconds left gives 3 days, 18420 % ... / 3600 = 5 hours and 420 / 60 = 7
                        // minutes, so "03:05:07". A deadline already passed gives a negative
                        // duration and negative fields.
                        String result = String.format("%02d:%02d:%02d", duration.toDays(), (seconds % 86400) / 3600, (seconds % 3600) / 60);
                        expirationInfo = Component.text()
                                .append(MessageCache.getInstance().LABEL_EXPIRATION.color(NamedTextColor.WHITE))
                                .append(TextHelper.SEPARATOR)
                                .append(Component.text(result, NamedTextColor.GOLD))
                                .decoration(TextDecoration.ITALIC, false)
                                .build();
                    } else if (claim.getData().allowExpiration()) {
                        // This branch counts from the date the claim was last active, using the
                        // owner's EXPIRATION option as the number of days.
                        final Instant dateLastActive = claim.getData().getDateLastActive();
                        final int optionValue = GDPermissionManager.getInstance().getInternalOptionValue(TypeToken.get(Integer.class), claim.getOwnerPlayerData().getSubject(), Options.EXPIRATION, claim);
                        // A zero or negative option value produces no expiration line at all.
                        if (optionValue > 0) {
                            final Instant expirationDate = dateLastActive.plus(Duration.ofDays(optionValue));
                            final Duration duration = Duration.between(Instant.now(), expirationDate);
                            long seconds = duration.getSeconds();
                            String result = String.format("%02d:%02d:%02d", duration.toDays(), (seconds % 86400) / 3600, (seconds % 3600) / 60);
                            expirationInfo = Component.text()
                                    .append(MessageCache.getInstance().LABEL_EXPIRATION.color(NamedTextColor.WHITE))
                                    .append(TextHelper.SEPARATOR)
                                    .append(Component.text(result, NamedTextColor.GOLD))
                                    .decoration(TextDecoration.ITALIC, false)
                                    .build();
                        }
                    }
                }
                Component claimSpawn = null;
                // The spawn line appears only when the viewer may teleport to the claim and the
                // claim has a spawn position set; the position is shown in its toString form.
                if (player != null && PermissionUtil.getInstance().canPlayerTeleport(player, claim)) {
                    final Vector3i spawnPos = claim.getData().getSpawnPos();
                    if (spawnPos != null) {
                        final Location warpPos = new Location(claim.getWorld(), spawnPos.getX(), spawnPos.getY(), spawnPos.getZ());
                        claimSpawn = Component.text()
                                .append(MessageCache.getInstance().LABEL_SPAWN)
                                .color(NamedTextColor.WHITE)
                                .append(TextHelper.SEPARATOR)
                                .append(Component.text(spawnPos.toString()).color(NamedTextColor.GRAY))
                                .decoration(TextDecoration.ITALIC, false)
                                .build();
                    }
                }
                Component claimGroupComponent = null;
                // The group line appears only when the claim belongs to a claim group, and shows
                // that group's name.
                if (claim.getClaimGroup() != null) {
                    claimGroupComponent = Component.text()
                            .append(MessageCache.getInstance().LABEL_CLAIM_GROUP.color(NamedTextColor.WHITE))
                            .append(TextHelper.SEPARATOR)
                            .append(Component.text(claim.getClaimGroup().getName()).color(NamedTextColor.GRAY))
                            .decoration(TextDecoration.ITALIC, false)
                            .build();
                }

                // Starts empty and is built only for a claim for sale at a price above -1. Its
                // hover shows the owner-already message to the claim's owner and the price with a
                // purchase hint to anyone else.
                Component buyClaim = Component.empty();
                if (player != null && claim.getEconomyData() != null && claim.getEconomyData().isForSale() && claim.getEconomyData().getSalePrice() > -1) {
                    final Component buyInfo = Component.text()
                            .append(MessageCache.getInstance().LABEL_PRICE.color(NamedTextColor.WHITE))
                            .append(TextHelper.SEPARATOR)
                            .append(Component.text(String.valueOf(claim.getEconomyData().getSalePrice()), NamedTextColor.GREEN))
                            .append(Component.newline())
                            .append(MessageCache.getInstance().CLAIMLIST_UI_CLICK_PURCHASE)
                            .decoration(TextDecoration.ITALIC, false)
                            .build();
                    buyClaim = Component.text()
                            .append(TextHelper.whiteOpenBracket)
                            .append(MessageCache.getInstance().TITLE_BUY.color(NamedTextColor.GREEN)
                                    .hoverEvent(HoverEvent.showText(player.getUniqueId().equals(claim.getOwnerUniqueId()) ? MessageCache.getInstance().CLAIM_OWNER_ALREADY : buyInfo)))
                            .append(TextHelper.whiteCloseBracket)
                            .decoration(TextDecoration.ITALIC, false)
                            .build();
                }
                Component rentClaim = Component.empty();
                // Built only for a claim for rent and a viewer with the base rent permission; the
                // rate reads "per day" for daily payment and "per hour" for any other payment
                // type.
                if (player != null && claim.getEconomyData() != null && claim.getEconomyData().isForRent() && player.hasPermission("ralrolix.user.claim.economy.rent.base")) {
                    final Component rentInfo = Component.text()
                            .append(MessageCache.getInstance().LABEL_PRICE.color(NamedTextColor.WHITE))
                            .append(TextHelper.SEPARATOR)
                            .append(Component.text(claim.getEconomyData().getRentRate() + " per " + (claim.getEconomyData().getPaymentType() == PaymentType.DAILY ? "day" : "hour"), NamedTextColor.GREEN))
                            .append(Component.newline())
                            .append(MessageCache.getInstance().CLAIMLIST_UI_CLICK_RENT)
                            .decoration(TextDecoration.ITALIC, false)
                            .build();
                    rentClaim = Component.text()
                            .append(TextHelper.whiteOpenBracket)
                            .append(MessageCache.getInstance().TITLE_RENT.color(NamedTextColor.GREEN)
                                    .hoverEvent(HoverEvent.showText(player.getUniqueId().equals(claim.getOwnerUniqueId()) ? MessageCache.getInstance().CLAIM_OWNER_ALREADY : rentInfo)))
                            .append(TextHelper.whiteCloseBracket)
                            .decoration(TextDecoration.ITALIC, false)
                            .build();
                }

                // lore
                if (claimId != null) {
                    // Optional lines are skipped rather than left blank, so the order is ID,
                    // owner, type, area, expiration, world, spawn, group, then the hints.
                    loreComponents.add(claimId);
                }
                loreComponents.add(ownerLine);
                loreComponents.add(claimTypeInfo);
                loreComponents.add(areaInfo);
                if (expirationInfo != null) {
                    loreComponents.add(expirationInfo);
                }
                loreComponents.add(Component.text()
                        .append(MessageCache.getInstance().LABEL_WORLD.color(NamedTextColor.WHITE))
                        .append(TextHelper.SEPARATOR)
                        .append(Component.text(claim.getWorld().getName()).color(NamedTextColor.GRAY))
                        .decoration(TextDecoration.ITALIC, false)
                        .build());
                if (claimSpawn != null) {
                    loreComponents.add(claimSpawn);
                }
                if (claimGroupComponent != null) {
                    loreComponents.add(claimGroupComponent);
                }
                // The two click hints always come last, matching the click handling below: a plain
                // click opens info and shift-left lists children.
                loreComponents.add(MessageCache.getInstance().CLAIMLIST_UI_CLICK_INFO.decoration(TextDecoration.ITALIC, false));
                loreComponents.add(MessageCache.getInstance().CLAIMLIST_UI_SHIFT_LEFT_CHILDREN.decoration(TextDecoration.ITALIC, false));

                // The item is named after the claim and takes its stack amount, flags and glow
                // from the listing icon.
                ItemBuilder claimAction = ItemBuilder.from(listingMaterial)
                        .name(claimDisplayName)
                        .flags(((GDIcon) listingIcon).getItemFlags())
                        .glow(listingIcon.isEnchanted())
                        .amount(listingIcon.getQuantity())
                        .lore(loreComponents);
                if (listingIcon.getModelData() != null) {
                    claimAction = claimAction.model(listingIcon.getModelData());
                }
                // addItem places listings in page order, 18 per page, apart from the fixed control
                // items.
                GUI_CLAIM_LIST.addItem(claimAction.asGuiItem(event -> {
                    // Branches are tested in order: an editor's shift-right click first, then
                    // shift-left outside a child listing, then any other left click. Right clicks
                    // that are not an editor's shift-right match no branch and do nothing.
                    if (canEdit && event.isShiftClick() && event.isRightClick()) {
                        // shift right-click by an editor does nothing here
                    } else if (event.isShiftClick() && event.isLeftClick() && !listChildren) {
                        // Builds a new menu for this claim's children with listChildren true and
                        // overlap and listCommand false, passing the same user. In that child menu
                        // a shift-left falls through to the info branch instead of going deeper.
                        loadMenu(player, claim.getChildren(true), user, true, false, false);
                    } else if (event.isLeftClick()) {
                        // Opens the claim info menu for this claim, passing the same player data.
                        playerData.getInventoryGui().INVENTORY_GUI_CLAIMINFO.loadMenu(player, claim, playerData);
                    }
                }));
            }
        }
        // Once every listing has been added, the menu is opened through the same version-dependent
        // scheduling as in the empty case.
        if (RalroLixPlugin.getMajorMinecraftVersion() < 17) {
            RalroLix.getScheduler().runTaskLater(RalroLixPlugin.getInstance().getPlugin(), player, () -> {
                GUI_CLAIM_LIST.open(player);
            }, 1L);
        } else {
            RalroLix.getScheduler().runTask(RalroLixPlugin.getInstance().getPlugin(), player, () -> {
                GUI_CLAIM_LIST.open(player);
            });
        }
    }

}
