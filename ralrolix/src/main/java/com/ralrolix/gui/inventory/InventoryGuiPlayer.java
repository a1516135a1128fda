/*
 * Builds and opens the player-info chest menu that shows a player's claim-block totals, creation
 * limits, tax, rent and economy figures. The menu frame is set up on the calling thread: its
 * title, row count, click cancelling, open and close hooks, and the back button. The plugin
 * executor then reads the player data, assembles the info icon's lore, and places the info icon
 * and, when a claim is given, the trust icon. Opening is handed to the scheduler for that player
 * as the final step, so the menu appears only after every item has been placed. The one GUI
 * instance is captured by all the lambdas and is shared between the two threads.
 */
package com.ralrolix.gui.inventory;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.ralrolix.GDPlayerData;
import com.ralrolix.RalroLixPlugin;
import com.ralrolix.api.RalroLix;
import com.ralrolix.api.claim.Claim;
import com.ralrolix.api.claim.ClaimBlockSystem;
import com.ralrolix.api.claim.ClaimTypes;
import com.ralrolix.api.gui.Icon;
import com.ralrolix.api.permission.option.Options;
import com.ralrolix.cache.MessageCache;
import com.ralrolix.claim.GDClaim;
import com.ralrolix.configuration.MessageConfig;
import com.ralrolix.configuration.category.InventoryGuiCategory;
import com.ralrolix.configuration.type.GlobalConfig;
import com.ralrolix.gui.GDIcon;
import com.ralrolix.internal.util.NMSUtil;
import com.ralrolix.lib.geantyref.TypeToken;
import com.ralrolix.lib.kyori.adventure.text.Component;
import com.ralrolix.lib.kyori.adventure.text.format.NamedTextColor;
import com.ralrolix.lib.kyori.adventure.text.format.TextDecoration;
import com.ralrolix.lib.triumphteam.gui.builder.item.ItemBuilder;
import com.ralrolix.lib.triumphteam.gui.guis.BaseGui;
import com.ralrolix.lib.triumphteam.gui.guis.Gui;
import com.ralrolix.permission.GDPermissionManager;
import com.ralrolix.storage.BaseStorage;
import com.ralrolix.text.GuiHelper;
import com.ralrolix.text.TextHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;

/**
 * Holds no fields, so each loadMenu call builds a fresh, independent menu.
 */
public class InventoryGuiPlayer {

    /**
     * Builds and shows the menu for player; claim may be null, in which case the trust icon and
     * the current-claim tax rate line are left out.
     */
    public void loadMenu(Player player, GDClaim claim, GDPlayerData playerData) {
        final InventoryGuiCategory GUI_CONFIG = RalroLixPlugin.getGuiConfig().getData().inventory;

        // A missing "playerinfo" entry in the GUI config falls back to two rows.
        Integer rowCount = GUI_CONFIG.getRowCount("playerinfo");
        if (rowCount == null) {
            rowCount = 2;
        }

        final BaseGui GUI_MAIN_PLAYER = Gui.gui().title(MessageCache.getInstance().LABEL_PLAYER).rows(rowCount).create();
        final Map<String, Icon> iconMap = playerData.getInventoryGui().getConfig().getIconMap("playerinfo");
        // Cancels clicks inside the menu so its icons cannot be taken. Clicks in the player's own
        // inventory, and clicks with no clicked inventory, are left alone.
        GUI_MAIN_PLAYER.setDefaultClickAction(event -> {
            if (event.getClickedInventory() != null && event.getClickedInventory().getType() != InventoryType.PLAYER) {
                event.setCancelled(true);
            }
        });
        // Open and close are reported to the player's shared inventory GUI object, the same object
        // whose prevMenu the back button calls. "main_player" is the label passed for this menu.
        GUI_MAIN_PLAYER.setOpenGuiAction(event -> {
            playerData.getInventoryGui().handleGuiOpenEvent(player, GUI_MAIN_PLAYER, "main_player");
        });
        GUI_MAIN_PLAYER.setCloseGuiAction(event -> {
            playerData.getInventoryGui().handleGuiCloseEvent(player, GUI_MAIN_PLAYER);
        });
        final Icon backIcon = playerData.getInventoryGui().getBackIcon();
        int backRow = ((GDIcon) backIcon).getRow();
        int backSlot = ((GDIcon) backIcon).getSlot();
        // A back icon with an unset or non-positive position falls back to row 2, slot 1.
        if (backRow <= 0 || backSlot <= 0) {
            backRow = 2;
            backSlot = 1;
        }
        // STONE is the fallback material when the icon's configured material cannot be used.
        final ItemStack backMaterial = playerData.getInventoryGui().getIconMaterial(backIcon, Material.STONE);
        ItemBuilder builder = ItemBuilder.from(backMaterial).name(backIcon.getTitle()).flags(((GDIcon) backIcon).getItemFlags())
                .lore(GuiHelper.getLore(backIcon.getLore())).glow(backIcon.isEnchanted());
        // Custom model data is applied only when the icon defines it; otherwise the item keeps its
        // default model.
        if (backIcon.getModelData() != null) {
            builder = builder.model(backIcon.getModelData());
        }
        // The back button is placed in the last row (rowCount) at backSlot. With the default two
        // rows and an unset icon, it lands at row 2, slot 1.
        GUI_MAIN_PLAYER.setItem(rowCount, backSlot, builder.asGuiItem(action -> {
            playerData.getInventoryGui().prevMenu(player, GUI_MAIN_PLAYER);
        }));

        // Everything below runs on the plugin executor, not on the calling thread. The menu is
        // opened only at the very end, through the scheduler, so it is never shown half-filled.
        RalroLixPlugin.getInstance().executor.execute(() -> {
            // Run work async
            boolean useGlobalData = BaseStorage.USE_GLOBAL_PLAYER_STORAGE;
            List<Claim> claimList = new ArrayList<>();
            // With global player storage every claim counts. Otherwise only claims in the world
            // the player is standing in count; for example, 3 claims in the overworld and 2 in the
            // nether give a count of 3 while the player is in the overworld.
            for (Claim playerClaim : playerData.getInternalClaims()) {
                if (useGlobalData) {
                    claimList.add(playerClaim);
                } else {
                    if (playerClaim.getWorldUniqueId().equals(player.getWorld().getUID())) {
                        claimList.add(playerClaim);
                    }
                }
            }
            // The default world heights are used only at the claim-level check below, to decide
            // whether the player's level range differs from the defaults.
            final int defaultMinWorldHeight = NMSUtil.getInstance().getDefaultWorldMinHeight();
            final int defaultWorldHeight = NMSUtil.getInstance().getDefaultWorldMaxHeight();

            double claimableChunks;
            // Converts remaining blocks to chunks. Under the volume system a chunk is 16×16×256 =
            // 65536 blocks; under the area system it is 16×16 = 256 columns. For example, 1000
            // remaining area blocks give 1000 / 256 = 3.90625 chunks.
            if (RalroLixPlugin.CLAIM_BLOCK_SYSTEM == ClaimBlockSystem.VOLUME) {
                claimableChunks = (playerData.getRemainingClaimBlocks() / 65536.0);
            } else {
                claimableChunks = playerData.getRemainingClaimBlocks() / 256.0;
            }
            // The total is initial + accrued + bonus; for example, 100 + 50 + 25 gives 175. The
            // text is built here but added to the lore later, after the remaining-blocks line.
            final Component totalBlockText = MessageConfig.MESSAGE_DATA.getMessage("playerinfo-ui-block-total",
                    ImmutableMap.of("amount", String.valueOf(playerData.getInitialClaimBlocks() + playerData.getAccruedClaimBlocks() + playerData.getBonusClaimBlocks())));
            final Component totalClaimableChunkText = MessageConfig.MESSAGE_DATA.getMessage("playerinfo-ui-chunk-total",
                    ImmutableMap.of("amount", String.valueOf(Math.round(claimableChunks * 100.0) / 100.0)));
            final Component totalClaimText = MessageConfig.MESSAGE_DATA.getMessage("playerinfo-ui-claim-total",
                    ImmutableMap.of(
                            "amount", claimList.size(),
                            "block_amount", playerData.getTotalClaimsCost()));

            final List<Component> loreComponents = Lists.newArrayList();
            // A negative creation limit is shown as the infinity sign instead of a number; zero
            // and positive limits are shown as digits.
            final int townLimit = playerData.getCreateClaimLimit(ClaimTypes.TOWN);
            final int basicLimit = playerData.getCreateClaimLimit(ClaimTypes.BASIC);
            final int subLimit = playerData.getCreateClaimLimit(ClaimTypes.SUBDIVISION);
            String townLimitText = townLimit < 0 ? "\u221e" : String.valueOf(townLimit);
            String basicLimitText = basicLimit < 0 ? "\u221e" : String.valueOf(basicLimit);
            String subLimitText = subLimit < 0 ? "\u221e" : String.valueOf(subLimit);
            final Component claimCreateLimits = MessageConfig.MESSAGE_DATA.getMessage("playerinfo-ui-claim-creation-limit", 
                    ImmutableMap.of(
                            "basic_limit", basicLimitText,
                            "sub_limit", subLimitText,
                            "town_limit", townLimitText));
            // Each lore line has italics switched off explicitly, because item lore renders in
            // italics by default.
            loreComponents.add(claimCreateLimits.decoration(TextDecoration.ITALIC, false));
            final int minClaimLevel = playerData.getMinClaimLevel();
            final int maxClaimLevel = playerData.getMaxClaimLevel();
            // The level range line appears only when both the min and the max differ from the
            // world defaults. If just one of them is changed, nothing is shown.
            if (minClaimLevel != defaultMinWorldHeight && maxClaimLevel != defaultWorldHeight) {
                Component minMaxLevelText = MessageConfig.MESSAGE_DATA.getMessage("playerinfo-ui-claim-level", 
                        ImmutableMap.of("level", playerData.getMinClaimLevel() +"-"+ playerData.getMaxClaimLevel()));
                loreComponents.add(minMaxLevelText.decoration(TextDecoration.ITALIC, false));
            }
            final double abandonReturnRatio = playerData.getAbandonedReturnRatio(ClaimTypes.BASIC);
            // The abandon return ratio is shown only when it is not exactly 1.0.
            if (abandonReturnRatio != 1.0) {
                final Component abandonRatioText = MessageConfig.MESSAGE_DATA.getMessage("playerinfo-ui-abandon-return-ratio",
                        ImmutableMap.of("ratio", String.valueOf(playerData.getAbandonedReturnRatio(ClaimTypes.BASIC))));
                loreComponents.add(abandonRatioText.decoration(TextDecoration.ITALIC, false));
            }

            // Rent information depends on the global config. A negative rental limit hides the
            // line, while a limit of zero is still shown.
            if (RalroLixPlugin.getGlobalConfig().getData().economy.getRentCategory().rentSystem) {
                int rentalLimit = playerData.getRentalLimit();
                if (rentalLimit >= 0) {
                    final Component rentalLimitText = MessageCache.getInstance().PLAYERINFO_UI_RENTAL_LIMIT
                            .color(NamedTextColor.WHITE)
                            .append(Component.text(": ")
                            .append(Component.text(String.valueOf(playerData.getRentalLimit()))
                            .color(NamedTextColor.GRAY)));
                    loreComponents.add(rentalLimitText.decoration(TextDecoration.ITALIC, false));
                }
            }

            loreComponents.add(totalClaimableChunkText.decoration(TextDecoration.ITALIC, false));
            loreComponents.add(totalClaimText.decoration(TextDecoration.ITALIC, false));
            // Unlike rent, the tax section is governed by the active config of the world the
            // player is currently in.
            if (RalroLixPlugin.getActiveConfig(player.getWorld().getUID()).getData().economy.taxSystem) {
                Component townTaxRate = Component.text()
                        .append(MessageCache.getInstance().TITLE_TOWN.color(NamedTextColor.GRAY))
                        .append(TextHelper.SEPARATOR)
                        .append(Component.text(String.valueOf(playerData.getTaxRate(ClaimTypes.TOWN)), NamedTextColor.GREEN))
                        .build();
                final Component claimTaxRate = Component.text()
                        .append(MessageCache.getInstance().TITLE_BASIC.color(NamedTextColor.GRAY))
                        .append(TextHelper.SEPARATOR)
                        .append(Component.text(String.valueOf(playerData.getTaxRate(ClaimTypes.BASIC)), NamedTextColor.GREEN))
                        .append(Component.space().append(MessageCache.getInstance().TITLE_SUBDIVISION).color(NamedTextColor.GRAY))
                        .append(TextHelper.SEPARATOR)
                        .append(Component.text(String.valueOf(playerData.getTaxRate(ClaimTypes.SUBDIVISION)), NamedTextColor.GREEN)).build();
                // The current rate is shown only for a real, non-wilderness claim. It is resolved
                // as the TAX_RATE option for the player's subject within that claim, and taxRate
                // stays null in every other case.
                String taxRate = null;
                if (claim != null && !claim.isWilderness()) {
                    double playerTaxRate = GDPermissionManager.getInstance().getInternalOptionValue(TypeToken.get(Double.class), playerData.getSubject(), Options.TAX_RATE, claim);
                    taxRate = String.valueOf(playerTaxRate);
                }
                if (taxRate != null) {
                    Component currentTaxRateText = MessageConfig.MESSAGE_DATA.getMessage("playerinfo-ui-tax-current-rate",
                            ImmutableMap.of("rate", taxRate));
                    loreComponents.add(currentTaxRateText.decoration(TextDecoration.ITALIC, false));
                }
                // The town and basic/subdivision rate components are passed whole as the "rate"
                // placeholder, rather than as a string as in the current-rate line.
                final Component globalTownTaxText = MessageConfig.MESSAGE_DATA.getMessage("playerinfo-ui-tax-global-town-rate",
                        ImmutableMap.of("rate", townTaxRate));
                final Component globalClaimTaxText = MessageConfig.MESSAGE_DATA.getMessage("playerinfo-ui-tax-global-claim-rate",
                        ImmutableMap.of("rate", claimTaxRate.decoration(TextDecoration.ITALIC, false)));
                loreComponents.add(globalTownTaxText.decoration(TextDecoration.ITALIC, false));
                loreComponents.add(globalClaimTaxText.decoration(TextDecoration.ITALIC, false));
                final double totalTax = playerData.getTotalTax();
                // The total tax line is left out when the total is exactly zero.
                if (totalTax != 0) {
                    final Component totalTaxText = MessageConfig.MESSAGE_DATA.getMessage("playerinfo-ui-tax-total",
                            ImmutableMap.of("amount", TextHelper.getEconomyAmountFormat(totalTax)));
                    loreComponents.add(totalTaxText.decoration(TextDecoration.ITALIC, false));
                }
            }
            // An aqua "Blocks" header in white brackets starts the block section. The lines then
            // follow in this order: accrued, max accrued, initial, bonus, remaining, total.
            loreComponents.add(TextHelper.whiteOpenBracket.append(MessageCache.getInstance().LABEL_BLOCKS.color(NamedTextColor.AQUA)).append(TextHelper.whiteCloseBracket).decoration(TextDecoration.ITALIC, false));

            final Component initialBlockText = MessageConfig.MESSAGE_DATA.getMessage("playerinfo-ui-block-initial",
                    ImmutableMap.of("amount", String.valueOf(playerData.getInitialClaimBlocks())));
            final Component accruedBlockText = MessageConfig.MESSAGE_DATA.getMessage("playerinfo-ui-block-accrued",
                    ImmutableMap.of("amount", String.valueOf(playerData.getAccruedClaimBlocks()),
                                    "block_amount", String.valueOf(playerData.getBlocksAccruedPerHour())));
            final Component maxAccruedBlockText = MessageConfig.MESSAGE_DATA.getMessage("playerinfo-ui-block-max-accrued",
                    ImmutableMap.of("amount", String.valueOf(playerData.getMaxAccruedClaimBlocks())));
            final Component bonusBlockText = MessageConfig.MESSAGE_DATA.getMessage("playerinfo-ui-block-bonus",
                    ImmutableMap.of("amount", String.valueOf(playerData.getBonusClaimBlocks())));
            // The remaining-blocks text and the available-purchase text both take their amount
            // from getRemainingClaimBlocks.
            final Component remainingBlockText = MessageConfig.MESSAGE_DATA.getMessage("playerinfo-ui-block-remaining",
                    ImmutableMap.of("amount", String.valueOf(playerData.getRemainingClaimBlocks())));
            // The three economy texts are always built but are added to the lore only when economy
            // mode is enabled.
            final Component economyBlockAvailablePurchaseText = MessageConfig.MESSAGE_DATA.getMessage("playerinfo-ui-economy-block-available-purchase",
                    ImmutableMap.of("amount", String.valueOf(playerData.getRemainingClaimBlocks())));
            final Component economyBlockCostText = MessageConfig.MESSAGE_DATA.getMessage("playerinfo-ui-economy-block-cost",
                    ImmutableMap.of("amount", TextHelper.getEconomyAmountFormat(playerData.getInternalEconomyBlockCost())));
            final Component economyBlockSellReturnText = MessageConfig.MESSAGE_DATA.getMessage("playerinfo-ui-economy-block-sell-return",
                    ImmutableMap.of("amount", TextHelper.getEconomyAmountFormat(playerData.getEconomyClaimBlockReturn())));

            loreComponents.add(accruedBlockText.decoration(TextDecoration.ITALIC, false));
            loreComponents.add(maxAccruedBlockText.decoration(TextDecoration.ITALIC, false));
            loreComponents.add(initialBlockText.decoration(TextDecoration.ITALIC, false));
            loreComponents.add(bonusBlockText.decoration(TextDecoration.ITALIC, false));
            loreComponents.add(remainingBlockText.decoration(TextDecoration.ITALIC, false));
            loreComponents.add(totalBlockText.decoration(TextDecoration.ITALIC, false));
            final int maxClaimableBlocks = playerData.getMaxClaimableBlocks();
            // Only -1 hides the max-claimable line; any other value, including other negatives, is
            // shown.
            if (maxClaimableBlocks != -1) {
                final Component maxClaimableBlockText = MessageConfig.MESSAGE_DATA.getMessage("playerinfo-ui-block-max-claimable",
                        ImmutableMap.of("amount", String.valueOf(maxClaimableBlocks)));
                loreComponents.add(maxClaimableBlockText.decoration(TextDecoration.ITALIC, false));
            }
            if (RalroLixPlugin.getInstance().isEconomyModeEnabled()) {
                loreComponents.add(economyBlockCostText.decoration(TextDecoration.ITALIC, false));
                loreComponents.add(economyBlockSellReturnText.decoration(TextDecoration.ITALIC, false));
                loreComponents.add(economyBlockAvailablePurchaseText.decoration(TextDecoration.ITALIC, false));
            }
            // The info icon uses the lore computed above instead of the lore from its config, and
            // clicking it does nothing. Its defaults are a BOOK at row 1, slot 1. If the icon map
            // has no "info" entry, the menu shows no info item.
            Icon icon = iconMap.get("info");
            if (icon != null) {
                final int row = ((GDIcon) icon).getRow();
                final int slot = ((GDIcon) icon).getSlot();
                int newRow = row;
                int newSlot = slot;
                if (row <= 0 || slot <= 0) {
                    newRow = 1;
                    newSlot = 1;
                }
                final ItemStack material = playerData.getInventoryGui().getIconMaterial(icon, Material.BOOK);
                ItemBuilder itemBuilder = ItemBuilder.from(material).name(icon.getTitle()).flags(((GDIcon) icon).getItemFlags())
                .glow(icon.isEnchanted())
                .amount(icon.getQuantity())
                .lore(loreComponents);
                if (icon.getModelData() != null) {
                    itemBuilder = itemBuilder.model(icon.getModelData());
                }
                GUI_MAIN_PLAYER.setItem(newRow, newSlot, itemBuilder.asGuiItem(action -> {
                    // do nothing
                }));
            }
            // The trust icon needs a claim because its click opens the trust menu for that claim,
            // passing an empty string. Its defaults are STONE at row 1, slot 2.
            if (claim != null) {
                icon = iconMap.get("trust");
                if (icon != null) {
                    final int row = ((GDIcon) icon).getRow();
                    final int slot = ((GDIcon) icon).getSlot();
                    int newRow = row;
                    int newSlot = slot;
                    if (row <= 0 || slot <= 0) {
                        newRow = 1;
                        newSlot = 2;
                    }
                    final ItemStack material = playerData.getInventoryGui().getIconMaterial(icon, Material.STONE);
                    ItemBuilder itemBuilder = ItemBuilder.from(material).name(icon.getTitle()).flags(((GDIcon) icon).getItemFlags())
                    .lore(GuiHelper.getLore(icon.getLore()))
                    .glow(icon.isEnchanted())
                    .amount(icon.getQuantity());
                    if (icon.getModelData() != null) {
                        itemBuilder = itemBuilder.model(icon.getModelData());
                    }
                    GUI_MAIN_PLAYER.setItem(newRow, newSlot, itemBuilder.asGuiItem(action -> {
                        playerData.getInventoryGui().INVENTORY_GUI_TRUST.loadMenu(player, claim, playerData, "");
                    }));
                }
            }

            // On versions before 17 the open is delayed by one tick with runTaskLater; newer
            // versions open on the next scheduled run. Both variants are scheduled for this
            // player.
            if (RalroLixPlugin.getMajorMinecraftVersion() < 17) {
                RalroLix.getScheduler().runTaskLater(RalroLixPlugin.getInstance().getPlugin(), player, () -> {
                    GUI_MAIN_PLAYER.open(player);
                }, 1L);
            } else {
                RalroLix.getScheduler().runTask(RalroLixPlugin.getInstance().getPlugin(), player, () -> {
                    GUI_MAIN_PLAYER.open(player);
                });
            }
        });
    }
}
