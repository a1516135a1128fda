/*
 * Builds the chain of chest menus through which a player views and edits claim option definitions:
 * a preset chooser, a group chooser, a public/owner choice, and a paginated list of definitions.
 * Each load method builds a new Gui, stores it in one of the public fields, hooks its open and
 * close events into the player's inventory GUI handler, and opens it through the player's
 * scheduler. Clicking a definition runs a consumer from newOptionValueConsumer, which works out
 * the next value, writes it through PermissionUtil and rebuilds the definition menu on success.
 * isOwnerMode and lastActivePage persist across these calls. The first selects the permission
 * holder that is read and written. The second brings the player back to the same page after a
 * rebuild.
 */
package com.ralrolix.gui.inventory;

import com.google.common.collect.ImmutableMap;
import com.ralrolix.GDPlayerData;
import com.ralrolix.RalroLixPlugin;
import com.ralrolix.api.RalroLix;
import com.ralrolix.api.Tristate;
import com.ralrolix.api.claim.Claim;
import com.ralrolix.api.gui.Icon;
import com.ralrolix.api.permission.Context;
import com.ralrolix.api.permission.PermissionResult;
import com.ralrolix.api.permission.option.Option;
import com.ralrolix.api.permission.option.Options;
import com.ralrolix.api.permission.option.type.CreateModeType;
import com.ralrolix.api.permission.option.type.CreateModeTypes;
import com.ralrolix.api.permission.option.type.GameModeType;
import com.ralrolix.api.permission.option.type.GameModeTypes;
import com.ralrolix.api.permission.option.type.WeatherType;
import com.ralrolix.api.permission.option.type.WeatherTypes;
import com.ralrolix.cache.MessageCache;
import com.ralrolix.cache.PermissionHolderCache;
import com.ralrolix.claim.GDClaim;
import com.ralrolix.configuration.MessageConfig;
import com.ralrolix.configuration.PresetConfig;
import com.ralrolix.configuration.PresetDescriptionConfig;
import com.ralrolix.configuration.category.DefinitionGroupCategory;
import com.ralrolix.configuration.category.InventoryGuiCategory;
import com.ralrolix.configuration.serializer.LegacyHexSerializer;
import com.ralrolix.gui.GDIcon;
import com.ralrolix.internal.util.NMSUtil;
import com.ralrolix.lib.geantyref.GenericTypeReflector;
import com.ralrolix.lib.geantyref.TypeToken;
import com.ralrolix.lib.kyori.adventure.text.Component;
import com.ralrolix.lib.kyori.adventure.text.TextComponent;
import com.ralrolix.lib.kyori.adventure.text.event.ClickEvent;
import com.ralrolix.lib.kyori.adventure.text.format.NamedTextColor;
import com.ralrolix.lib.kyori.adventure.text.format.TextColor;
import com.ralrolix.lib.kyori.adventure.text.format.TextDecoration;
import com.ralrolix.lib.triumphteam.gui.builder.item.ItemBuilder;
import com.ralrolix.lib.triumphteam.gui.guis.Gui;
import com.ralrolix.lib.triumphteam.gui.guis.GuiItem;
import com.ralrolix.lib.triumphteam.gui.guis.PaginatedGui;
import com.ralrolix.listener.CommonEntityEventHandler;
import com.ralrolix.permission.GDPermissionHolder;
import com.ralrolix.permission.GDPermissionUser;
import com.ralrolix.permission.option.GDOptionDefinition;
import com.ralrolix.permission.option.GDOptions;
import com.ralrolix.permission.ui.UIHelper;
import com.ralrolix.storage.BaseStorage;
import com.ralrolix.text.GuiHelper;
import com.ralrolix.text.action.GDCallbackHolder;
import com.ralrolix.util.PermissionUtil;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.ChatPaginator;

/**
 * One instance keeps state between menu loads, so the owner/public choice and the page number
 * survive a rebuild. The Gui fields are replaced with new instances on each load, not reused.
 */
public class InventoryGuiOption {

    /**
     * No-op consumer, used by getCustomClickableText as the alternative to an edit consumer.
     */
    private static final Consumer<CommandSender> DUMMY_CONSUMER = x -> {
    };

    /**
     * Each field holds the most recently built menu of its kind. Most of the lambdas below read
     * the field rather than a local, so they act on whichever instance is current when they run.
     */
    public Gui GUI_OPTION_PRESET;
    public PaginatedGui GUI_OPTION_DEFINITION;
    public Gui GUI_OPTION_GROUP;
    public Gui GUI_OPTION_GROUP_TYPE;
    public Gui GUI_OPTION_NUMBER;
    /**
     * Set to true by the owner icon and to false by the public icon. getClaimOwner reads it to
     * choose the holder. loadMenu reads it to choose "owner" or "public" as the definition type
     * used in permission nodes.
     */
    private boolean isOwnerMode = false;
    /**
     * One-based page of the last definition menu. It is captured before that menu is rebuilt, then
     * counted back down to 1 while the new menu is paged forward after opening.
     */
    private int lastActivePage = 1;

    /**
     * Loads main option preset menu for claim.
     */
    public void loadMenu(Player player, GDClaim claim) {
        // Looks up the player's permission user through the holder cache and hands off to the
        // user-based overload.
        final GDPermissionUser user = PermissionHolderCache.getInstance().getOrCreateUser(player);
        loadMenu(user, claim);
    }

    public void loadMenu(GDPermissionUser src, GDClaim claim) {
        final Player player = src.getOnlinePlayer();
        final GDPlayerData playerData = src.getInternalPlayerData();

        // The definition type follows the current mode and becomes a segment of the permission
        // nodes checked in getOptionPresetDefaultGroup.
        final String optionDefinitionType = this.isOwnerMode ? "owner" : "public";
        // With exactly one active preset in the claim's world, the chooser is skipped and the
        // group menu opens straight away for that preset. With none or several, the chooser below
        // is built; with none it holds only the back icon.
        if (RalroLixPlugin.getInstance().dataStore.getActiveFlagPresetMap(claim.getWorld()).size() == 1) {
            final PresetConfig optionPreset = RalroLixPlugin.getInstance().dataStore.getActiveFlagPresetMap(claim.getWorld()).values().iterator().next();
            final String defaultGroup = getOptionPresetDefaultGroup(optionDefinitionType, optionPreset, claim, src);
            this.loadOptionGroupMenu(src, claim, new OptionPresetData(optionPreset, optionDefinitionType, defaultGroup));
            return;
        }

        // The row count comes from the GUI config, keyed by menu name. It falls back to 2 when
        // that menu has no entry.
        final InventoryGuiCategory GUI_CONFIG = RalroLixPlugin.getGuiConfig().getData().inventory;
        Integer rc = GUI_CONFIG.getRowCount("option_preset");
        if (rc == null) {
            rc = 2;
        }
        final int rowCount = rc;

        this.GUI_OPTION_PRESET = Gui.gui()
                .title(MessageCache.getInstance().INVENTORY_UI_SELECT_OPTION_PRESET)
                .rows(rowCount)
                .disableAllInteractions()
                .create();

        // Cancels clicks in the top inventory only, leaving clicks in the player's own inventory
        // alone. Every menu in this class repeats this handler.
        this.GUI_OPTION_PRESET.setDefaultClickAction(clickEvent -> {
            if (clickEvent.getClickedInventory() != null && clickEvent.getClickedInventory().getType() != InventoryType.PLAYER) {
                clickEvent.setCancelled(true);
            }
        });
        // Open and close events are reported to the player's inventory GUI handler under the key
        // "option_preset". The back icon's prevMenu call goes through that same handler.
        this.GUI_OPTION_PRESET.setOpenGuiAction(event -> {
            src.getInternalPlayerData().getInventoryGui().handleGuiOpenEvent(player, this.GUI_OPTION_PRESET, "option_preset");
        });
        this.GUI_OPTION_PRESET.setCloseGuiAction(event -> {
            src.getInternalPlayerData().getInventoryGui().handleGuiCloseEvent(player, this.GUI_OPTION_PRESET);
        });

        // The back icon's position comes from the icon itself. A row or slot of 0 or less falls
        // back to row 2, slot 1. The initial 2 and 1 are overwritten before they are checked.
        int row = 2;
        int slot = 1;
        Icon icon = playerData.getInventoryGui().getBackIcon();
        row = ((GDIcon) icon).getRow();
        slot = ((GDIcon) icon).getSlot();
        if (row <= 0 || slot <= 0) {
            row = 2;
            slot = 1;
        }
        // The material comes from the icon, with stone passed as the fallback. Model data is
        // applied only when the icon defines it.
        final ItemStack material = playerData.getInventoryGui().getIconMaterial(icon, Material.STONE);
        ItemBuilder itemBuilder = ItemBuilder.from(material)
                .name(icon.getTitle())
                .flags(((GDIcon) icon).getItemFlags())
                .lore(GuiHelper.getLore(icon.getLore()))
                .glow(icon.isEnchanted());
        if (icon.getModelData() != null) {
            itemBuilder = itemBuilder.model(icon.getModelData());
        }

        this.GUI_OPTION_PRESET.setItem(row, slot, itemBuilder.asGuiItem((event) -> {
            playerData.getInventoryGui().prevMenu(player, this.GUI_OPTION_PRESET);
        }));

        // Preset entries are collected on the plugin executor. The open is then queued on the
        // player's scheduler after all items are added, so the menu is complete when it appears.
        RalroLixPlugin.getInstance().executor.execute(() -> {
            final List<Component> textComponents = new ArrayList<>();
            for (Map.Entry<String, PresetConfig> mapEntry : RalroLixPlugin.getInstance().dataStore.getActiveFlagPresetMap(claim.getWorld()).entrySet()) {
                final String defaultGroup = getOptionPresetDefaultGroup(optionDefinitionType, mapEntry.getValue(), claim, src);
                // A preset is listed only when a group is open to the player, it is enabled, and
                // the player holds "ralrolix.user.definition.option.<preset>".
                if (defaultGroup != null) {
                    if (!mapEntry.getValue().getData().isEnabled() || !player.hasPermission("ralrolix.user.definition.option." + (mapEntry.getValue().getName()))) {
                        continue;
                    }

                    // Builds a chat entry for each listed preset. Its run-command callback opens
                    // the definition menu directly for the preset's default group, skipping the
                    // group and mode menus.
                    textComponents.add(Component.text()
                            .append(Component.text(mapEntry.getKey()).color(NamedTextColor.LIGHT_PURPLE))
                            .clickEvent(ClickEvent.runCommand(GDCallbackHolder.getInstance().createCallbackRunCommand(
                                    this.createCustomOptionConsumer(src, claim, new OptionPresetData(mapEntry.getValue(), mapEntry.getKey(), defaultGroup), defaultGroup))))
                            .decoration(TextDecoration.ITALIC, false)
                            .build());

                    // Preset names are light purple with italics turned off, because custom item
                    // names otherwise render in italics.
                    Component title = Component.text(mapEntry.getKey()).color(NamedTextColor.LIGHT_PURPLE).decoration(TextDecoration.ITALIC, false);
                    Icon presetIcon = mapEntry.getValue().getData().getIcon();
                    // A preset without an icon still gets a plain stone item, so it can still be
                    // selected.
                    if (presetIcon == null) {
                        this.GUI_OPTION_PRESET.addItem(ItemBuilder.from(Material.STONE)
                                .name(title)
                                .asGuiItem((event) -> {
                                    this.loadOptionGroupMenu(src, claim, new OptionPresetData(mapEntry.getValue(), optionDefinitionType, defaultGroup));
                                }));
                        continue;
                    }

                    // A configured icon keeps its material, lore, stack size and glow. Unlike the
                    // back icon, its item flags are not applied.
                    final ItemStack presetItem = playerData.getInventoryGui().getIconMaterial(presetIcon, Material.STONE);
                    ItemBuilder builder = ItemBuilder.from(presetItem)
                            .lore(GuiHelper.getLore(presetIcon.getLore()))
                            .name(title)
                            .amount(presetIcon.getQuantity())
                            .glow(presetIcon.isEnchanted());
                    if (presetIcon.getModelData() != null) {
                        builder = builder.model(presetIcon.getModelData());
                    }
                    // Clicking opens the group menu with the mode-based definition type and the
                    // default group found above.
                    this.GUI_OPTION_PRESET.addItem(builder.asGuiItem((event) -> {
                        this.loadOptionGroupMenu(src, claim, new OptionPresetData(mapEntry.getValue(), optionDefinitionType, defaultGroup));
                    }));
                }
            }

            // When the major version is below 17, the open runs one tick later through
            // runTaskLater. From 17 onward it is queued with runTask.
            if (RalroLixPlugin.getMajorMinecraftVersion() < 17) {
                RalroLix.getScheduler().runTaskLater(RalroLixPlugin.getInstance().getPlugin(), player, () -> {
                    this.GUI_OPTION_PRESET.open(player);
                }, 1L);
            } else {
                RalroLix.getScheduler().runTask(RalroLixPlugin.getInstance().getPlugin(), player, () -> {
                    this.GUI_OPTION_PRESET.open(player);
                });
            }
        });
    }

    /**
     * Lists the preset's enabled groups that the player may use. Clicking one opens the
     * public/owner choice for that group.
     */
    public void loadOptionGroupMenu(GDPermissionUser src, GDClaim claim, OptionPresetData optionDefinitionData) {
        final Player player = src.getOnlinePlayer();
        final GDPlayerData playerData = src.getInternalPlayerData();
        final InventoryGuiCategory GUI_CONFIG = RalroLixPlugin.getGuiConfig().getData().inventory;

        Integer rc = GUI_CONFIG.getRowCount("option_group");
        if (rc == null) {
            rc = 2;
        }
        final int rowCount = rc;

        this.GUI_OPTION_GROUP = Gui.gui()
                .title(MessageCache.getInstance().INVENTORY_UI_SELECT_OPTION_GROUP)
                .rows(rowCount)
                .disableAllInteractions()
                .create();

        this.GUI_OPTION_GROUP.setDefaultClickAction(clickEvent -> {
            if (clickEvent.getClickedInventory() != null && clickEvent.getClickedInventory().getType() != InventoryType.PLAYER) {
                clickEvent.setCancelled(true);
            }
        });
        this.GUI_OPTION_GROUP.setOpenGuiAction(event -> {
            src.getInternalPlayerData().getInventoryGui().handleGuiOpenEvent(player, this.GUI_OPTION_GROUP, "option_group");
        });
        this.GUI_OPTION_GROUP.setCloseGuiAction(event -> {
            src.getInternalPlayerData().getInventoryGui().handleGuiCloseEvent(player, this.GUI_OPTION_GROUP);
        });

        final PresetConfig optionPresetConfig = optionDefinitionData.config;
        final Map<String, DefinitionGroupCategory> optionGroups = optionPresetConfig.getData().getGroups();
        // Group names and descriptions come from the preset's language entry, looked up by preset
        // name. The TreeMap orders groups by key, so "admin" comes before "user".
        final PresetDescriptionConfig presetDescriptionConfig = BaseStorage.PRESET_LANG.get(optionDefinitionData.config.getName());
        final Map<String, Component> groups = new TreeMap<>();
        for (Map.Entry<String, DefinitionGroupCategory> optionGroupEntry : optionGroups.entrySet()) {
            final DefinitionGroupCategory optionGroupCat = optionGroupEntry.getValue();
            if (!optionGroupCat.isEnabled()) {
                continue;
            }

            final String groupName = optionGroupEntry.getKey();
            // Admin groups are checked against "ralrolix.admin.definition.option.<preset>.<group>"
            // and other groups against the user prefix. A player who can ignore the claim sees
            // every enabled group.
            final boolean isAdminGroup = optionPresetConfig.getData().getGroups().get(groupName).isAdminGroup();
            final String permission = isAdminGroup ? "ralrolix.admin.definition.option" : "ralrolix.user.definition.option";
            if (player.hasPermission(permission + "." + optionPresetConfig.getName() + "." + groupName) || src.getInternalPlayerData().canIgnoreClaim(claim)) {
                groups.put(groupName, presetDescriptionConfig.getData().getGroupDescription(groupName));
            }
        }

        // Items are added in alphabetical order of group key. The shown name comes from the
        // language entry, while the click passes the raw key on.
        for (Map.Entry<String, Component> mapEntry : groups.entrySet()) {
            final String group = mapEntry.getKey();
            final String translatedGroup = presetDescriptionConfig.getData().getGroupName(mapEntry.getKey());
            final DefinitionGroupCategory groupCat = optionGroups.get(group);
            Component title = Component.text(translatedGroup)
                    .decoration(TextDecoration.ITALIC, false);
            // Group keys "admin" and "user", in any case, get red and green titles. Other groups
            // keep the default color.
            if (mapEntry.getKey().equalsIgnoreCase("admin")) {
                title = title.color(NamedTextColor.RED);
            } else if (mapEntry.getKey().equalsIgnoreCase("user")) {
                title = title.color(NamedTextColor.GREEN);
            }
            Component lore = mapEntry.getValue().decoration(TextDecoration.ITALIC, false);
            Icon icon = groupCat.getIcon();
            // A group without an icon gets a stone item with its description as lore.
            if (icon == null) {
                this.GUI_OPTION_GROUP.addItem(ItemBuilder.from(Material.STONE)
                    .lore(lore)
                    .name(title)
                    .asGuiItem((event) -> {
                    this.loadOptionGroupTypeMenu(src, claim, optionDefinitionData, group);
                }));
                continue;
            }

            final ItemStack material = playerData.getInventoryGui().getIconMaterial(icon, Material.STONE);
            ItemBuilder itemBuilder = ItemBuilder.from(material)
                    .lore(lore)
                    .name(title);
            if (icon.getModelData() != null) {
                itemBuilder.model(icon.getModelData());
            }
            this.GUI_OPTION_GROUP.addItem(itemBuilder.asGuiItem((event) -> {
                this.loadOptionGroupTypeMenu(src, claim, optionDefinitionData, group);
            }));
        }

        // The back icon uses the same fallback position as the preset menu: row 2, slot 1.
        int row = 2;
        int slot = 1;
        Icon icon = playerData.getInventoryGui().getBackIcon();
        row = ((GDIcon) icon).getRow();
        slot = ((GDIcon) icon).getSlot();
        if (row <= 0 || slot <= 0) {
            row = 2;
            slot = 1;
        }

        final ItemStack material = playerData.getInventoryGui().getIconMaterial(icon, Material.STONE);
        ItemBuilder itemBuilder = ItemBuilder.from(material)
                .name(icon.getTitle())
                .flags(((GDIcon) icon).getItemFlags())
                .lore(GuiHelper.getLore(icon.getLore()))
                .glow(icon.isEnchanted());
        if (icon.getModelData() != null) {
            itemBuilder = itemBuilder.model(icon.getModelData());
        }

        this.GUI_OPTION_GROUP.setItem(row, slot, itemBuilder.asGuiItem((event) -> {
            playerData.getInventoryGui().prevMenu(player, this.GUI_OPTION_GROUP);
        }));

        if (RalroLixPlugin.getMajorMinecraftVersion() < 17) {
            RalroLix.getScheduler().runTaskLater(RalroLixPlugin.getInstance().getPlugin(), player, () -> {
                this.GUI_OPTION_GROUP.open(player);
            }, 1L);
        } else {
            RalroLix.getScheduler().runTask(RalroLixPlugin.getInstance().getPlugin(), player, () -> {
                this.GUI_OPTION_GROUP.open(player);
            });
        }
    }

    /**
     * Shows the "public" and "owner" icons from the "option" icon map. Choosing one sets
     * isOwnerMode and opens the definition list for the group.
     */
    public void loadOptionGroupTypeMenu(GDPermissionUser src, GDClaim claim, OptionPresetData optionDefinitionData, String optionGroup) {
        final Player player = src.getOnlinePlayer();
        final GDPlayerData playerData = src.getInternalPlayerData();
        final InventoryGuiCategory GUI_CONFIG = RalroLixPlugin.getGuiConfig().getData().inventory;

        // The row count is read under the "option" key and defaults to 2.
        Integer rc = GUI_CONFIG.getRowCount("option");
        if (rc == null) {
            rc = 2;
        }
        final int rowCount = rc;

        this.GUI_OPTION_GROUP_TYPE = Gui.gui()
                .title(MessageCache.getInstance().INVENTORY_UI_SELECT_OPTION_GROUP)
                .rows(rowCount)
                .disableAllInteractions()
                .create();

        final Map<String, Icon> iconMap = playerData.getInventoryGui().getConfig().getIconMap("option");
        this.GUI_OPTION_GROUP_TYPE.setDefaultClickAction(clickEvent -> {
            if (clickEvent.getClickedInventory() != null && clickEvent.getClickedInventory().getType() != InventoryType.PLAYER) {
                clickEvent.setCancelled(true);
            }
        });
        this.GUI_OPTION_GROUP_TYPE.setOpenGuiAction(event -> {
            src.getInternalPlayerData().getInventoryGui().handleGuiOpenEvent(player, this.GUI_OPTION_GROUP_TYPE, "option_group_type");
        });
        this.GUI_OPTION_GROUP_TYPE.setCloseGuiAction(event -> {
            src.getInternalPlayerData().getInventoryGui().handleGuiCloseEvent(player, this.GUI_OPTION_GROUP_TYPE);
        });

        int row;
        int slot;
        // Each mode icon is optional; if the icon map lacks it, that choice is not shown. A row or
        // slot of 0 or less falls back to row 1, slot 1 for public and row 1, slot 2 for owner.
        Icon icon = iconMap.get("public");
        if (icon != null) {
            row = ((GDIcon) icon).getRow();
            slot = ((GDIcon) icon).getSlot();
            if (row <= 0 || slot <= 0) {
                row = 1;
                slot = 1;
            }
            final ItemStack material = playerData.getInventoryGui().getIconMaterial(icon, Material.STONE);
            ItemBuilder itemBuilder = ItemBuilder.from(material)
                    .lore(GuiHelper.getLore(icon.getLore()))
                    .name(icon.getTitle())
                    .flags(((GDIcon) icon).getItemFlags())
                    .glow(icon.isEnchanted())
                    .amount(icon.getQuantity());
            if (icon.getModelData() != null) {
                itemBuilder = itemBuilder.model(icon.getModelData());
            }
            this.GUI_OPTION_GROUP_TYPE.setItem(row, slot, itemBuilder.asGuiItem(event -> {
                // The mode is set before the definition menu loads, because getCustomClickableText
                // reads it through getClaimOwner while building the value shown on each item.
                this.isOwnerMode = false;
                loadOptionDefinitionMenu(src, claim, optionDefinitionData, optionGroup);
            }));
        }

        icon = iconMap.get("owner");
        if (icon != null) {
            row = ((GDIcon) icon).getRow();
            slot = ((GDIcon) icon).getSlot();
            if (row <= 0 || slot <= 0) {
                row = 1;
                slot = 2;
            }

            final ItemStack material = playerData.getInventoryGui().getIconMaterial(icon, Material.STONE);
            ItemBuilder itemBuilder = ItemBuilder.from(material)
                    .lore(GuiHelper.getLore(icon.getLore()))
                    .name(icon.getTitle())
                    .flags(((GDIcon) icon).getItemFlags())
                    .glow(icon.isEnchanted())
                    .amount(icon.getQuantity());
            if (icon.getModelData() != null) {
                itemBuilder = itemBuilder.model(icon.getModelData());
            }

            this.GUI_OPTION_GROUP_TYPE.setItem(row, slot, itemBuilder.asGuiItem(event -> {
                this.isOwnerMode = true;
                loadOptionDefinitionMenu(src, claim, optionDefinitionData, optionGroup);
            }));
        }

        // The back icon reuses the row and slot variables, with a fallback of row 2, slot 1.
        icon = playerData.getInventoryGui().getBackIcon();
        row = ((GDIcon) icon).getRow();
        slot = ((GDIcon) icon).getSlot();
        if (row <= 0 || slot <= 0) {
            row = 2;
            slot = 1;
        }

        final ItemStack material = playerData.getInventoryGui().getIconMaterial(icon, Material.STONE);
        ItemBuilder itemBuilder = ItemBuilder.from(material)
                .name(icon.getTitle())
                .flags(((GDIcon) icon).getItemFlags())
                .lore(GuiHelper.getLore(icon.getLore()))
                .glow(icon.isEnchanted());
        if (icon.getModelData() != null) {
            itemBuilder = itemBuilder.model(icon.getModelData());
        }

        this.GUI_OPTION_GROUP_TYPE.setItem(row, slot, itemBuilder.asGuiItem((event) -> {
            playerData.getInventoryGui().prevMenu(player, this.GUI_OPTION_GROUP_TYPE);
        }));

        if (RalroLixPlugin.getMajorMinecraftVersion() < 17) {
            RalroLix.getScheduler().runTaskLater(RalroLixPlugin.getInstance().getPlugin(), player, () -> {
                this.GUI_OPTION_GROUP_TYPE.open(player);
            }, 1L);
        } else {
            RalroLix.getScheduler().runTask(RalroLixPlugin.getInstance().getPlugin(), player, () -> {
                this.GUI_OPTION_GROUP_TYPE.open(player);
            });
        }
    }

    /**
     * Builds the paginated list of the group's visible option definitions. Each item shows the
     * current value and edits it on click, and the menu reopens on the page the player was last
     * on.
     */
    protected void loadOptionDefinitionMenu(GDPermissionUser src, GDClaim claim, OptionPresetData optionDefinitionData, String optionGroup) {
        // Saves the page of the menu about to be replaced. A value change makes this method run
        // again, and the saved page is replayed after the new menu opens.
        if (this.GUI_OPTION_DEFINITION != null) {
            this.lastActivePage = this.GUI_OPTION_DEFINITION.getCurrentPageNum();
        }

        final Player player = src.getOnlinePlayer();
        // The group placeholder in the title has its first letter upper-cased, so "user" becomes
        // "User". This requires a non-empty group name.
        final Component menuTitle = RalroLixPlugin.getInstance().messageData.getMessage("inventory-ui-group-option-definitions",
                ImmutableMap.of("group", optionGroup.substring(0, 1).toUpperCase() + optionGroup.substring(1)));

        final InventoryGuiCategory GUI_CONFIG = RalroLixPlugin.getGuiConfig().getData().inventory;

        Integer rc = GUI_CONFIG.getRowCount("option_definition");
        if (rc == null) {
            rc = 3;
        }
        final int rowCount = rc;

        // Each page holds 18 items, two rows of nine. With the default of 3 rows, the last row is
        // left for navigation.
        this.GUI_OPTION_DEFINITION = Gui.paginated()
                .title(menuTitle)
                .rows(rowCount)
                .pageSize(18)
                .create();

        this.GUI_OPTION_DEFINITION.setDefaultClickAction(clickEvent -> {
            if (clickEvent.getClickedInventory() != null && clickEvent.getClickedInventory().getType() != InventoryType.PLAYER) {
                clickEvent.setCancelled(true);
            }
        });
        this.GUI_OPTION_DEFINITION.setOpenGuiAction(event -> {
            src.getInternalPlayerData().getInventoryGui().handleGuiOpenEvent(player, this.GUI_OPTION_DEFINITION, "option_definition");
        });
        this.GUI_OPTION_DEFINITION.setCloseGuiAction(event -> {
            src.getInternalPlayerData().getInventoryGui().handleGuiCloseEvent(player, this.GUI_OPTION_DEFINITION);
        });

        final GDPlayerData playerData = src.getInternalPlayerData();
        // The page indicator falls back to row 3, slot 5 when misplaced. Its stack amount equals
        // the current page number, so page 2 shows a stack of 2.
        int pageRow = 3;
        int ps = 5;
        Icon pageIcon = playerData.getInventoryGui().getCurrentPageIcon();
        pageRow = ((GDIcon) pageIcon).getRow();
        ps = ((GDIcon) pageIcon).getSlot();
        if (pageRow <= 0 || ps <= 0) {
            pageRow = 3;
            ps = 5;
        }
        final int pageSlot = ps;

        final ItemStack pageMaterial = playerData.getInventoryGui().getIconMaterial(pageIcon, Material.PAPER);
        ItemBuilder itemBuilder = ItemBuilder.from(pageMaterial).name(pageIcon.getTitle())
                .flags(((GDIcon) pageIcon).getItemFlags())
                .lore(GuiHelper.getLore(pageIcon.getLore()))
                .glow(pageIcon.isEnchanted())
                .amount(this.GUI_OPTION_DEFINITION.getCurrentPageNum());
        if (pageIcon.getModelData() != null) {
            itemBuilder = itemBuilder.model(pageIcon.getModelData());
        }
        final GuiItem pageItem = itemBuilder.asGuiItem();
        // The async task adds definition items through this local reference, while the navigation
        // icons go through the field.
        final PaginatedGui definitionGui = this.GUI_OPTION_DEFINITION;

        RalroLixPlugin.getInstance().executor.execute(() -> {
            final PresetConfig optionPresetConfig = optionDefinitionData.config;
            final Map<String, DefinitionGroupCategory> optionGroups = optionPresetConfig.getData().getGroups();
            final DefinitionGroupCategory optionGroupCat = optionGroups.get(optionGroup);
            // A missing group, or a group with no definitions, only sends a message; no menu
            // opens.
            if (optionGroupCat == null || optionGroupCat.getOptionDefinitions().isEmpty()) {
                RalroLixPlugin.sendMessage(player, MessageConfig.MESSAGE_DATA.getMessage("option-ui-definitions-not-found", ImmutableMap.of("group", optionGroup)));
                return;
            }

            // Keeps definitions that are enabled, belong to this preset (names compared
            // case-insensitively), and whose option is enabled globally. The TreeMap keyed by name
            // then sorts the remaining definitions alphabetically.
            Map<String, GDOptionDefinition> definitions = new HashMap<>(optionGroupCat.getOptionDefinitions());
            final List<Component> textComponents = new ArrayList<>();
            final Map<String, GDOptionDefinition> sortedOptionMap = new TreeMap<>();
            for (GDOptionDefinition customOption : definitions.values()) {
                if (!customOption.isEnabled() || !customOption.getPresetName().equalsIgnoreCase(optionPresetConfig.getName()) || !GDOptions.isOptionEnabled(customOption.getOptionData().getOption())) {
                    continue;
                }

                // The node is
                // "ralrolix.<admin|user>.definition.option.<preset>.<group>.<name>", with
                // group and name lower-cased. Players ignoring claims see every definition.
                if ((customOption.isAdmin() && !playerData.ignoreClaims
                        && !player.hasPermission("ralrolix.admin.definition.option." + customOption.getPresetName() + "." + optionGroup.toLowerCase() + "." + customOption.getName().toLowerCase()))
                        || (!customOption.isAdmin() && !playerData.ignoreClaims
                        && !player.hasPermission("ralrolix.user.definition.option." + customOption.getPresetName() + "." + optionGroup.toLowerCase() + "." + customOption.getName().toLowerCase()))) {
                    continue;
                }
                sortedOptionMap.put(customOption.getName(), customOption);
            }

            for (GDOptionDefinition customOption : sortedOptionMap.values()) {
                // The current value, status line, hint lore and default click consumer are
                // computed once per item. They stay fixed until the menu is rebuilt after a
                // change.
                InventoryOptionData optionData = this.getCustomClickableText(src, claim, customOption, optionDefinitionData, optionGroup);
                final Option<?> option = customOption.getOptionData().getOption();

                Component title = Component.text(customOption.getTranslatedName()).color(NamedTextColor.GOLD).decoration(TextDecoration.ITALIC, false);
                Component lore = customOption.getDescription().decoration(TextDecoration.ITALIC, false);
                Icon icon = customOption.getIcon();
                // A definition without an icon gets a stone item whose click always runs the
                // default consumer, so a numeric option there can only be stepped upward.
                if (icon == null) {
                    definitionGui.addItem(ItemBuilder.from(Material.STONE)
                            .lore(lore)
                            .name(title)
                            .asGuiItem((clickEvent -> {
                                clickEvent.setCancelled(true);
                                optionData.getConsumer().accept(player);
                            })));
                    continue;
                }

                final ItemStack material = playerData.getInventoryGui().getIconMaterial(icon, Material.STONE);
                // Descriptions are turned into legacy color text, with ampersand codes translated,
                // and wrapped at 30 characters. Each wrapped line becomes one lore line.
                final String legacyMessage = LegacyHexSerializer.serialize(customOption.getDescription());
                final List<String> descriptions = Arrays.asList(ChatPaginator.wordWrap(ChatColor.translateAlternateColorCodes('&', legacyMessage), 30));
                final List<Component> descriptionComponents = new ArrayList<>();
                for (String desc : descriptions) {
                    descriptionComponents.add(Component.text(desc).decoration(TextDecoration.ITALIC, false));
                }
                // Lore order is the status line, then the wrapped description, then the click
                // hints, which are empty for non-numeric options.
                List<Component> components = new ArrayList<>();
                components.add(optionData.getValue().decoration(TextDecoration.ITALIC, false));
                components.addAll(descriptionComponents);
                components.addAll(optionData.getLore());
                ItemBuilder builder = ItemBuilder.from(material)
                        .flags(((GDIcon) icon).getItemFlags())
                        .lore(components)
                        .name(title)
                        .glow(icon.isEnchanted())
                        .amount(icon.getQuantity());
                if (icon.getModelData() != null) {
                    builder = builder.model(icon.getModelData());
                }
                definitionGui.addItem(builder.asGuiItem((clickEvent -> {
                    clickEvent.setCancelled(true);
                    // Only Integer and Double options look at the click type. Any other option
                    // type moves to its next value on any click.
                    if (!option.getAllowedType().isAssignableFrom(Integer.class)
                            && !option.getAllowedType().isAssignableFrom(Double.class)) {
                        optionData.getConsumer().accept(player);
                        return;
                    }

                    // Left click lowers and right click raises by one step, starting from the
                    // value captured when the menu was built. Shift-left closes the menu and asks
                    // for a typed value. Shift-right passes the definition's default value with
                    // adjust set, so no step is applied to it. Other click types do nothing.
                    if (clickEvent.getClick() == ClickType.LEFT) {
                        this.newOptionValueConsumer(src, claim, customOption, optionDefinitionData, optionData.getCurrentValue(), optionGroup, true, false).accept(player);
                    } else if (clickEvent.getClick() == ClickType.RIGHT) {
                        this.newOptionValueConsumer(src, claim,customOption, optionDefinitionData, optionData.getCurrentValue(), optionGroup, false, false).accept(player);
                    } else if (clickEvent.getClick() == ClickType.SHIFT_LEFT) {
                        this.GUI_OPTION_DEFINITION.close(player);
                        this.createInputConsumer(src, claim, optionDefinitionData, customOption, optionGroup).accept(player);
                    } else if (clickEvent.getClick() == ClickType.SHIFT_RIGHT) {
                        this.newOptionValueConsumer(src, claim,customOption, optionDefinitionData, customOption.getDefaultValue(), optionGroup, false, true).accept(player);
                    }
                })));
            }

            // The back, previous and next icons are all placed in the last row (rowCount) at their
            // configured slots. The icon's row is used only to decide whether the slot fallback
            // applies. The fallback slots are 1, 4 and 6, around the page indicator at slot 5.
            Icon icon = playerData.getInventoryGui().getBackIcon();
            int row = ((GDIcon) icon).getRow();
            int slot = ((GDIcon) icon).getSlot();
            if (row <= 0 || slot <= 0) {
                row = 3;
                slot = 1;
            }

            ItemStack material = playerData.getInventoryGui().getIconMaterial(icon, Material.STONE);
            ItemBuilder builder = ItemBuilder.from(material)
                    .name(icon.getTitle())
                    .flags(((GDIcon) icon).getItemFlags())
                    .lore(GuiHelper.getLore(icon.getLore()))
                    .glow(icon.isEnchanted());
            if (icon.getModelData() != null) {
                builder = builder.model(icon.getModelData());
            }
            this.GUI_OPTION_DEFINITION.setItem(rowCount, slot, builder.asGuiItem(event -> {
                playerData.getInventoryGui().prevMenu(player, this.GUI_OPTION_DEFINITION);
            }));

            icon = playerData.getInventoryGui().getPrevIcon();
            row = ((GDIcon) icon).getRow();
            slot = ((GDIcon) icon).getSlot();
            if (row <= 0 || slot <= 0) {
                row = 3;
                slot = 4;
            }

            material = playerData.getInventoryGui().getIconMaterial(icon, Material.ARROW);
            builder = ItemBuilder.from(material)
                    .name(icon.getTitle())
                    .flags(((GDIcon) icon).getItemFlags())
                    .lore(GuiHelper.getLore(icon.getLore()))
                    .glow(icon.isEnchanted());
            if (icon.getModelData() != null) {
                builder = builder.model(icon.getModelData());
            }

            // Before turning the page, the indicator's amount is set to the target page number.
            // update() then redraws the items.
            this.GUI_OPTION_DEFINITION.setItem(rowCount, slot, builder.asGuiItem(event -> {
                pageItem.getItemStack().setAmount(this.GUI_OPTION_DEFINITION.getPrevPageNum());
                this.GUI_OPTION_DEFINITION.previous();
                this.GUI_OPTION_DEFINITION.update();
            }));
            this.GUI_OPTION_DEFINITION.setItem(rowCount, pageSlot, pageItem);
            icon = playerData.getInventoryGui().getNextIcon();
            row = ((GDIcon) icon).getRow();
            slot = ((GDIcon) icon).getSlot();
            if (row <= 0 || slot <= 0) {
                row = 3;
                slot = 6;
            }

            material = playerData.getInventoryGui().getIconMaterial(icon, Material.ARROW);
            builder = ItemBuilder.from(material).name(icon.getTitle())
                    .flags(((GDIcon) icon).getItemFlags())
                    .lore(GuiHelper.getLore(icon.getLore()))
                    .glow(icon.isEnchanted());
            if (icon.getModelData() != null) {
                builder = builder.model(icon.getModelData());
            }

            this.GUI_OPTION_DEFINITION.setItem(rowCount, slot, builder.asGuiItem(event -> {
                pageItem.getItemStack().setAmount(this.GUI_OPTION_DEFINITION.getNextPageNum());
                this.GUI_OPTION_DEFINITION.next();
                this.GUI_OPTION_DEFINITION.update();
            }));

            Collections.sort(textComponents, UIHelper.PLAIN_COMPARATOR);
            // After opening, the saved page is replayed with one next() call for each page above
            // 1. For example, lastActivePage 3 gives two next() calls and leaves the field at 1.
            if (RalroLixPlugin.getMajorMinecraftVersion() < 17) {
                RalroLix.getScheduler().runTaskLater(RalroLixPlugin.getInstance().getPlugin(), player, () -> {
                    this.GUI_OPTION_DEFINITION.open(player);
                    if (this.lastActivePage > 1) {
                        while (this.lastActivePage > 1) {
                            this.lastActivePage--;
                            this.GUI_OPTION_DEFINITION.next();
                            pageItem.getItemStack().setAmount(this.GUI_OPTION_DEFINITION.getCurrentPageNum());
                            this.GUI_OPTION_DEFINITION.update();
                        }
                    }
                }, 1L);
            } else {
                RalroLix.getScheduler().runTask(RalroLixPlugin.getInstance().getPlugin(), player, () -> {
                    this.GUI_OPTION_DEFINITION.open(player);
                    if (this.lastActivePage > 1) {
                        while (this.lastActivePage > 1) {
                            this.lastActivePage--;
                            this.GUI_OPTION_DEFINITION.next();
                            pageItem.getItemStack().setAmount(this.GUI_OPTION_DEFINITION.getCurrentPageNum());
                            this.GUI_OPTION_DEFINITION.update();
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns a consumer that sets up chat input for the definition. It records the request time,
     * stores the add consumer on the player data, and sends the enter-value prompt, whose click
     * suggests an empty command.
     */
    private Consumer<CommandSender> createInputConsumer(GDPermissionUser src, GDClaim claim, OptionPresetData optionDefinitionData, GDOptionDefinition definition, String optionGroup) {
        final GDPlayerData playerData = src.getInternalPlayerData();
        final Player player = src.getOnlinePlayer();
        return sender -> {
            playerData.commandInputTimestamp = Instant.now();
            playerData.commandConsumer = this.createAddConsumer(src, claim, playerData, optionDefinitionData, definition, optionGroup);
            RalroLixPlugin.sendMessage(player, Component.text()
                .append(Component.text()
                    .append(MessageCache.getInstance().INPUT_ENTER_VALUE)
                    .clickEvent(ClickEvent.suggestCommand(""))
                    .build())
                .build());
        };
    }

    /**
     * Applies the text in playerData.commandInput with leftArrow false and adjust true, so a
     * number is written as typed ("25" stays 25). Text that does not parse as the option's number
     * type becomes null and then 1 or 1.0. The input state is then cleared, and the previous menu
     * is reopened on the player's scheduler with a null current GUI.
     */
    private Consumer<CommandSender> createAddConsumer(GDPermissionUser src, GDClaim claim, GDPlayerData playerData, OptionPresetData optionDefinitionData, GDOptionDefinition definition, String optionGroup) {
        final Player player = src.getOnlinePlayer();
        return sender -> {
            String value = playerData.commandInput;
            this.newOptionValueConsumer(src, claim, definition, optionDefinitionData, value, optionGroup, false, true).accept(player);
            playerData.commandInputTimestamp = null;
            playerData.commandConsumer = null;
            // reload
            RalroLix.getScheduler().runTask(RalroLixPlugin.getInstance().getPlugin(), src.getOnlinePlayer(), () -> {
                playerData.getInventoryGui().prevMenu(player, null);
            });
        };
    }

    /**
     * Reads the option's current value for the holder chosen by getClaimOwner, using a copy of the
     * definition's contexts. Returns it together with a status line, click hints and the default
     * edit consumer.
     */
    @SuppressWarnings("unchecked")
    private InventoryOptionData getCustomClickableText(GDPermissionUser src, GDClaim claim, GDOptionDefinition customOption, OptionPresetData optionDefinitionData, String optionGroup) {
        final Player player = src.getOnlinePlayer();
        final boolean hasEditPermission = true;
        Component finalResult = Component.empty();

        final Option<?> option = customOption.getOptionData().getOption();
        final Set<Context> contexts = new HashSet<>(customOption.getOptionData().getContexts());
        // The value is looked up for the holder that matches the current mode, so the same
        // definition can show different values in public and owner mode.
        final String currentValue = claim.getOptionValue(option, this.getClaimOwner(claim, src, RalroLixPlugin.GD_DEFINITION_HOLDER), contexts);
        TextColor color = NamedTextColor.GREEN;
        boolean isNumber = false;
        if (option.getAllowedType().isAssignableFrom(Integer.class)
                || option.getAllowedType().isAssignableFrom(Double.class)) {
            isNumber = true;
        }

        List<Component> valueComponents = new ArrayList<>();
        // The status line is the status label, a colon, and the value lower-cased in green, so
        // TRUE is shown as "true".
        TextComponent.Builder builder = Component.text()
                .append(MessageCache.getInstance().LABEL_STATUS.color(NamedTextColor.GRAY).decoration(TextDecoration.ITALIC, false))
                .append(Component.text(": "))
                .append(Component.text(currentValue.toLowerCase(), color).decoration(TextDecoration.ITALIC, false));
        // Numeric options get four hint lines (decrease, increase, set, reset). They are turned
        // into legacy text and wrapped at 30 characters, the same way as descriptions.
        if (isNumber && hasEditPermission) {
            TextComponent valueHover = Component.text()
                    .append(MessageCache.getInstance().INVENTORY_UI_OPTION_LEFT_CLICK_DECREASE)
                    .append(Component.newline())
                    .append(MessageCache.getInstance().INVENTORY_UI_OPTION_RIGHT_CLICK_INCREASE)
                    .append(Component.newline())
                    .append(MessageCache.getInstance().INVENTORY_UI_OPTION_SHIFT_LEFT_CLICK_SET)
                    .append(Component.newline())
                    .append(MessageCache.getInstance().INVENTORY_UI_OPTION_SHIFT_RIGHT_CLICK_RESET)
                    .build();
            final String legacyMessage = LegacyHexSerializer.serialize(valueHover.decoration(TextDecoration.ITALIC, false));
            final List<String> descriptions = Arrays.asList(ChatPaginator.wordWrap(ChatColor.translateAlternateColorCodes('&', legacyMessage), 30));
            valueComponents = new ArrayList<>();
            for (String desc : descriptions) {
                valueComponents.add(Component.text(desc).decoration(TextDecoration.ITALIC, false));
            }
        }

        // The default consumer steps upward from the current value, because leftArrow and adjust
        // are both false.
        return new InventoryOptionData (
                currentValue,
                builder.build().decoration(TextDecoration.ITALIC, false),
                valueComponents,
                hasEditPermission ?
                        this.newOptionValueConsumer(src, claim, customOption, optionDefinitionData, currentValue, optionGroup, false, false) : DUMMY_CONSUMER);
    }

    /**
     * Callback for the chat preset list; it opens the definition menu for the given group.
     */
    private Consumer<CommandSender> createCustomOptionConsumer(GDPermissionUser src, GDClaim claim, OptionPresetData optionDefinitionData, String optionGroup) {
        return sender -> {
            this.loadOptionDefinitionMenu(src, claim, optionDefinitionData, optionGroup);
        };
    }

    /**
     * Returns the first group, in the preset's map order, for which the user holds
     * "ralrolix.<admin|user>.custom.flag.<preset>.<type>.<group>". If the user can ignore the
     * claim, the first group is returned regardless. Null means no group is open to the user, and
     * such presets are left out of the preset menu.
     */
    private String getOptionPresetDefaultGroup(String optionDefinitionType, PresetConfig optionPresetConfig, GDClaim claim, GDPermissionUser user) {
        for (Map.Entry<String, DefinitionGroupCategory> groupEntry : optionPresetConfig.getData().getGroups().entrySet()) {
            final String permission = groupEntry.getValue().isAdminGroup() ? "ralrolix.admin.custom.flag" : "ralrolix.user.custom.flag";
            if (user.getOnlinePlayer().hasPermission(permission + "." + optionPresetConfig.getName() + "." + optionDefinitionType + "." + groupEntry.getKey()) || user.getInternalPlayerData().canIgnoreClaim(claim)) {
                return groupEntry.getKey();
            }
        }

        return null;
    }

    /**
     * In owner mode, admin and wilderness claims resolve to the acting user, and other claims to
     * the owner's subject. In public mode, a claim that has a claim group resolves to the group
     * holder; otherwise the fallback is returned. Every caller here passes GD_DEFINITION_HOLDER as
     * the fallback.
     */
    private GDPermissionHolder getClaimOwner(Claim claim, GDPermissionUser src, GDPermissionHolder fallbackHolder) {
        if (this.isOwnerMode) {
            if (claim.isAdminClaim()) {
                return src;
            }
            if (claim.isWilderness()) {
                return src;
            }

            return ((GDClaim) claim).getOwnerPlayerData().getSubject();
        }

        if (claim.getClaimGroup() != null) {
            return RalroLixPlugin.GD_CLAIM_GROUP_HOLDER;
        }
        return fallbackHolder;
    }

    /**
     * Builds a consumer that works out the next value from currentValue according to the option's
     * allowed type, writes it for the holder from getClaimOwner, and reloads the definition menu
     * when the write succeeds. For numbers, leftArrow selects decrease over increase. adjust skips
     * the step, so the parsed value is written unchanged.
     */
    private Consumer<CommandSender> newOptionValueConsumer(GDPermissionUser src, GDClaim claim, GDOptionDefinition definition, OptionPresetData optionDefinitionData, String currentValue, String group, boolean leftArrow, boolean adjust) {
        final Option<?> option = definition.getOptionData().getOption();
        final Set<Context> contexts = definition.getOptionData().getContexts();
        return sender -> {
            // Each type check is a separate if. A type that none of them matches keeps the empty
            // value.
            String newValue = "";

            // Tristate cycles from true to false to undefined and back to true. Any other parse
            // result counts as undefined.
            if (option.getAllowedType().isAssignableFrom(Tristate.class)) {
                Tristate value = getMenuTypeValue(TypeToken.get(Tristate.class), currentValue);
                if (value == Tristate.TRUE) {
                    newValue = "false";
                } else if (value == Tristate.FALSE) {
                    newValue = "undefined";
                } else {
                    newValue = "true";
                }
            }

            // A Boolean is flipped and written through Tristate, which gives "true" or "false".
            if (option.getAllowedType().isAssignableFrom(Boolean.class)) {
                Boolean value = getMenuTypeValue(TypeToken.get(Boolean.class), currentValue);
                newValue = Tristate.fromBoolean(!value).toString().toLowerCase();
            }

            // Game mode cycles from undefined to adventure, creative, survival, spectator, and
            // back to undefined. Unrecognized text starts again at adventure.
            if (option.getAllowedType().isAssignableFrom(GameModeType.class)) {
                GameModeType value = getMenuTypeValue(TypeToken.get(GameModeType.class), currentValue);
                if (value == null || value == GameModeTypes.UNDEFINED) {
                    newValue = "adventure";
                } else if (value == GameModeTypes.ADVENTURE) {
                    newValue = "creative";
                } else if (value == GameModeTypes.CREATIVE) {
                    newValue = "survival";
                } else if (value == GameModeTypes.SURVIVAL) {
                    newValue = "spectator";
                } else {
                    newValue = "undefined";
                }
            }

            // Create mode cycles from undefined to area to volume and back to undefined, with
            // unrecognized text treated as undefined.
            if (option.getAllowedType().isAssignableFrom(CreateModeType.class)) {
                CreateModeType value = getMenuTypeValue(TypeToken.get(CreateModeType.class), currentValue);
                if (value == null || value == CreateModeTypes.UNDEFINED) {
                    newValue = "area";
                } else if (value == CreateModeTypes.AREA) {
                    newValue = "volume";
                } else {
                    newValue = "undefined";
                }
            }

            // Weather cycles from undefined to clear to downfall and back to undefined, with
            // unrecognized text treated as undefined.
            if (option.getAllowedType().isAssignableFrom(WeatherType.class)) {
                WeatherType value = getMenuTypeValue(TypeToken.get(WeatherType.class), currentValue);
                if (value == null || value == WeatherTypes.UNDEFINED) {
                    newValue = "clear";
                } else if (value == WeatherTypes.CLEAR) {
                    newValue = "downfall";
                } else {
                    newValue = "undefined";
                }
            }

            if (option.getAllowedType().isAssignableFrom(Integer.class)) {
                Integer value = getMenuTypeValue(TypeToken.get(Integer.class), currentValue);
                // On decrease, a null value or a value below 1 sends the not-defined message and
                // writes the value unchanged: "undefined" for null, "0" for 0. Level and Y-size
                // options go from 1 to undefined instead of 0. Other options just subtract one, so
                // 5 becomes 4.
                if (leftArrow) {
                    if (value == null || value < 1) {
                        RalroLixPlugin.sendMessage(src.getOnlinePlayer(), MessageCache.getInstance().OPTION_UI_NOT_DEFINED.color(NamedTextColor.RED));
                    } else if (option == Options.MIN_LEVEL || option == Options.MAX_LEVEL || option == Options.MIN_SIZE_Y || option == Options.MAX_SIZE_Y) {
                        if (value == 1) {
                            value = null;
                        } else {
                            value -= 1;
                            if (RalroLixPlugin.getMajorMinecraftVersion() > 16 && value <= 0 && option == Options.MAX_LEVEL) {
                                value = NMSUtil.getInstance().getWorldMaxHeight(claim.getWorld());
                            }
                        }
                    } else {
                        value -= 1;
                    }
                } else {
                    // On increase, an undefined value starts at 1. MIN_SIZE_Y and MAX_SIZE_Y go
                    // straight to undefined. So does MIN_LEVEL at one below the world's minimum
                    // height, and MAX_LEVEL at the world's maximum height (for example 320 when
                    // the maximum is 320). Any other value rises by one unless adjust is set.
                    if (value == null) {
                        value = 1;
                    } else if (option != Options.MIN_SIZE_Y && (option != Options.MIN_LEVEL || value != NMSUtil.getInstance().getWorldMinHeight(claim.getWorld()) - 1)) {
                        if (option != Options.MAX_SIZE_Y && (option != Options.MAX_LEVEL || value != NMSUtil.getInstance().getWorldMaxHeight(claim.getWorld()))) {
                            if (!adjust) {
                                value += 1;
                            }
                        } else {
                            value = null;
                        }
                    } else {
                        value = null;
                    }
                }

                newValue = value == null ? "undefined" : String.valueOf(value);
            }

            if (option.getAllowedType().isAssignableFrom(Double.class)) {
                Double value = getMenuTypeValue(TypeToken.get(Double.class), currentValue);
                // On decrease, a null or negative decimal sends the not-defined message. Otherwise
                // 0.1 is subtracted unless adjust is set. ABANDON_RETURN_RATIO at or below 0
                // becomes undefined; other options are clamped at 0, so 0.05 gives 0.0.
                if (leftArrow) {
                    if (value == null || value < 0) {
                        RalroLixPlugin.sendMessage(src.getOnlinePlayer(), MessageCache.getInstance().OPTION_UI_NOT_DEFINED.color(NamedTextColor.RED));
                    } else {
                        if (!adjust) {
                            value -= 0.1;
                        }
                        if (option == Options.ABANDON_RETURN_RATIO && value <= 0) {
                            value = null;
                        } else if (value < 0) {
                            value = 0.0;
                        }
                    }
                } else {
                    // On increase, an undefined decimal starts at 1.0; any other value has 0.1
                    // added unless adjust is set.
                    if (value == null) {
                        value = 1.0;
                    } else {
                        if (!adjust) {
                            value += 0.1;
                        }
                    }
                }

                // Exactly zero is written as "0". Other values are formatted with one decimal in
                // the root locale, so 0.1 + 0.2 is written as "0.3" and never with a comma.
                newValue = value == null ? "undefined" : value == 0.0 ? "0" : String.format(Locale.ROOT, "%.1f", value);
            }

            // Works on a copy of the definition's contexts. Entries keyed "gd_claim_default" are
            // removed and the claim's own permission context is added in their place.
            final Set<Context> newContexts = new HashSet<>(contexts);
            final Iterator<Context> iterator = newContexts.iterator();
            while (iterator.hasNext()) {
                final Context context = iterator.next();
                if (context.getKey().equals("gd_claim_default")) {
                    iterator.remove();
                }
            }
            newContexts.add(claim.getPermissionContext());

            // Add the server context unless one is already present
            Context serverContext = null;
            final String serverName = PermissionUtil.getInstance().getServerName();
            if (serverName != null) {
                serverContext = new Context("server", serverName);
            }

            boolean hasServerContext = false;
            final Iterator<Context> iterator2 = newContexts.iterator();
            while (iterator2.hasNext()) {
                final Context context = iterator2.next();
                if (context.getKey().equals("server")) {
                    hasServerContext = true;
                    break;
                }
            }
            if (!hasServerContext) {
                if (serverContext != null) {
                    newContexts.add(serverContext);
                }
            }

            final Context permServerContext = serverContext;
            final String permValue = newValue;
            // The holder is resolved again when the consumer runs, so it follows isOwnerMode at
            // click time, not at build time.
            final CompletableFuture<PermissionResult> future = PermissionUtil.getInstance().setOptionDefinition(this.getClaimOwner(claim, src, RalroLixPlugin.GD_DEFINITION_HOLDER), definition, newValue, newContexts, false);
            // The result is handled asynchronously. If the write fails, it is retried once without
            // the server context built above, and a second failure does nothing further. Only a
            // successful write leads to a reload.
            future.thenAcceptAsync(r -> {
                if (!r.successful()) {
                    newContexts.remove(permServerContext);
                    // try again without the server context
                    final CompletableFuture<PermissionResult> newFuture = PermissionUtil.getInstance().setOptionDefinition(this.getClaimOwner(claim, src, RalroLixPlugin.GD_DEFINITION_HOLDER), definition, permValue, newContexts, false);
                    newFuture.thenAccept(r2 -> {
                        if (r2.successful()) {
                            // reload
                            RalroLix.getScheduler().runTask(RalroLixPlugin.getInstance().getPlugin(), src.getOnlinePlayer(), () -> {
                                // The reload runs on the player's scheduler. For PLAYER_WEATHER,
                                // the player's weather is checked again first. The rebuilt menu
                                // restores the page through lastActivePage.
                                if (option == Options.PLAYER_WEATHER) {
                                    CommonEntityEventHandler.getInstance().checkPlayerWeather(src, claim, claim, true);
                                }
                                this.loadOptionDefinitionMenu(src, claim, optionDefinitionData, group);
                            });
                        }
                    });
                } else {
                    // reload
                    RalroLix.getScheduler().runTask(RalroLixPlugin.getInstance().getPlugin(), src.getOnlinePlayer(), () -> {
                        if (option == Options.PLAYER_WEATHER) {
                            CommonEntityEventHandler.getInstance().checkPlayerWeather(src, claim, claim, true);
                        }
                        this.loadOptionDefinitionMenu(src, claim, optionDefinitionData, group);
                    });
                }
            });
        };
    }

    @SuppressWarnings("unchecked")
    private static <T> T getMenuTypeValue(TypeToken<T> type, String value) {
        Class<?> typeClass = GenericTypeReflector.erase(type.getType());
        if (typeClass.isAssignableFrom(Double.class)) {
            try {
                return (T) Double.valueOf(value);
            } catch (NumberFormatException e) {
                return null;
            }
        }

        if (typeClass.isAssignableFrom(Integer.class)) {
            try {
                return (T) Integer.valueOf(value);
            } catch (NumberFormatException e) {
                return null;
            }
        }

        if (typeClass.isAssignableFrom(String.class)) {
            return (T) value;
        }

        // A Boolean accepts only "true" or "false", in any case. Anything else falls through to
        // the final null.
        if (typeClass.isAssignableFrom(Boolean.class)) {
            if (value.equalsIgnoreCase("false")) {
                return (T) Boolean.valueOf(value);
            }
            if (value.equalsIgnoreCase("true")) {
                return (T) Boolean.valueOf(value);
            }
        }

        if (typeClass.isAssignableFrom(Tristate.class)) {
            if (value.equalsIgnoreCase("undefined")) {
                return (T) Tristate.UNDEFINED;
            }
            if (value.equalsIgnoreCase("true")) {
                return (T) Tristate.TRUE;
            }
            if (value.equalsIgnoreCase("false")) {
                return (T) Tristate.FALSE;
            }

            // Numeric text also maps to a Tristate: 0 is undefined, 1 is true, and any other
            // integer, such as "-1" or "2", is false. Non-numeric text is undefined.
            int permValue = 0;
            try {
                permValue = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                return (T) Tristate.UNDEFINED;
            }
            if (permValue == 0) {
                return (T) Tristate.UNDEFINED;
            }
            return permValue == 1 ? (T) Tristate.TRUE : (T) Tristate.FALSE;
        }

        // Names are matched case-insensitively. Unknown names fall through to the final null,
        // which the value cycles treat as undefined.
        if (typeClass.isAssignableFrom(GameModeType.class)) {
            if (value.equalsIgnoreCase("undefined")) {
                return (T) GameModeTypes.UNDEFINED;
            }
            if (value.equalsIgnoreCase("adventure")) {
                return (T) GameModeTypes.ADVENTURE;
            }
            if (value.equalsIgnoreCase("creative")) {
                return (T) GameModeTypes.CREATIVE;
            }
            if (value.equalsIgnoreCase("survival")) {
                return (T) GameModeTypes.SURVIVAL;
            }
            if (value.equalsIgnoreCase("spectator")) {
                return (T) GameModeTypes.SPECTATOR;
            }
        }

        if (typeClass.isAssignableFrom(WeatherType.class)) {
            if (value.equalsIgnoreCase("undefined")) {
                return (T) WeatherTypes.UNDEFINED;
            }
            if (value.equalsIgnoreCase("clear")) {
                return (T) WeatherTypes.CLEAR;
            }
            if (value.equalsIgnoreCase("downfall")) {
                return (T) WeatherTypes.DOWNFALL;
            }
        }

        if (typeClass.isAssignableFrom(CreateModeType.class)) {
            if (value.equalsIgnoreCase("undefined")) {
                return (T) CreateModeTypes.UNDEFINED;
            }
            if (value.equalsIgnoreCase("area")) {
                return (T) CreateModeTypes.AREA;
            }
            if (value.equalsIgnoreCase("volume")) {
                return (T) CreateModeTypes.VOLUME;
            }
        }

        return null;
    }

    /**
     * Bundles the chosen preset with a definition type and a group name. Of these fields, the
     * menus here read only config.
     */
    private class OptionPresetData {
        public PresetConfig config;
        public String optionDefinitionType;
        public String lastActiveGroup;

        public OptionPresetData(PresetConfig optionPresetConfig, String optionDefinitionType, String lastActiveGroup) {
            this.config = optionPresetConfig;
            this.optionDefinitionType = optionDefinitionType;
            this.lastActiveGroup = lastActiveGroup;
        }
    }
}
