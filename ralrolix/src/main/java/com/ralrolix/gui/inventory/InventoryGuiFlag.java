/*
 * Builds the chest-style menus a player uses to view and toggle a claim's flag definitions. The
 * menus chain as preset choice, then group choice, then trust-tab choice, then a paginated list of
 * definitions, and some steps are skipped depending on how many presets and usable groups exist
 * and which tab permissions the player holds. The instance fields are shared along this chain:
 * loadMenu fills the has* permission flags, a tab click sets tabType, and
 * getActiveDefinitionResult, getClaimOwner and getTrustHolder read tabType to decide which values
 * are shown and which holder a toggle writes to. The preset and definition menus fill their items
 * inside a task handed to the plugin's executor. Every menu is opened through the plugin scheduler
 * for the player instead of directly.
 */
package com.ralrolix.gui.inventory;

import com.google.common.collect.ImmutableMap;
import com.ralrolix.GDPlayerData;
import com.ralrolix.RalroLixPlugin;
import com.ralrolix.api.RalroLix;
import com.ralrolix.api.Tristate;
import com.ralrolix.api.claim.Claim;
import com.ralrolix.api.claim.ClaimContexts;
import com.ralrolix.api.claim.TrustType;
import com.ralrolix.api.claim.TrustTypes;
import com.ralrolix.api.gui.Icon;
import com.ralrolix.api.permission.Context;
import com.ralrolix.api.permission.ResultTypes;
import com.ralrolix.api.permission.flag.Flag;
import com.ralrolix.api.permission.flag.FlagData;
import com.ralrolix.api.permission.flag.Flags;
import com.ralrolix.cache.MessageCache;
import com.ralrolix.cache.PermissionHolderCache;
import com.ralrolix.claim.GDClaim;
import com.ralrolix.configuration.MessageConfig;
import com.ralrolix.configuration.PresetConfig;
import com.ralrolix.configuration.PresetDescriptionConfig;
import com.ralrolix.configuration.category.DefinitionGroupCategory;
import com.ralrolix.configuration.category.InventoryGuiCategory;
import com.ralrolix.configuration.serializer.LegacyHexSerializer;
import com.ralrolix.event.GDCauseStackManager;
import com.ralrolix.gui.GDIcon;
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
import com.ralrolix.permission.GDPermissionHolder;
import com.ralrolix.permission.GDPermissionManager;
import com.ralrolix.permission.GDPermissionUser;
import com.ralrolix.permission.flag.GDActiveFlagData;
import com.ralrolix.permission.flag.GDActiveFlagData.Type;
import com.ralrolix.permission.flag.GDFlagDefinition;
import com.ralrolix.permission.ui.TabType;
import com.ralrolix.permission.ui.UIHelper;
import com.ralrolix.provider.PermissionProvider.PermissionDataType;
import com.ralrolix.storage.BaseStorage;
import com.ralrolix.text.GuiHelper;
import com.ralrolix.text.TextHelper;
import com.ralrolix.text.action.GDCallbackHolder;
import com.ralrolix.util.PermissionUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.ChatPaginator;

/**
 * Keeps the menus it built last and the navigation state between them. The same instance has to
 * serve the whole chain that starts at loadMenu, because later menus rely on fields that earlier
 * steps set.
 */
public class InventoryGuiFlag {

    /**
     * Each of these four menu fields is replaced whenever its load method runs. The click, open
     * and close handlers read the field through this rather than a captured local, so they always
     * act on the most recently built menu of that kind.
     */
    public Gui GUI_FLAG_PRESET;
    public PaginatedGui GUI_FLAG_DEFINITION;
    public Gui GUI_FLAG_GROUP;
    public Gui GUI_FLAG_GROUP_TYPE;
    /**
     * Click action given to a definition item when the user may not edit it, so clicking that item
     * changes nothing.
     */
    private static final Consumer<CommandSender> DUMMY_CONSUMER = (x) -> {};
    /**
     * Tab currently being viewed. It starts as PUBLIC and is set by a click in the tab menu, or
     * forced to PUBLIC when the player has no tab permissions. It decides the Owner-mode filter in
     * loadFlagDefinitionMenu, the lookup order in getActiveDefinitionResult and the holder a
     * toggle writes to. It must therefore be set before loadFlagDefinitionMenu runs.
     */
    private TabType tabType = TabType.PUBLIC;
    /**
     * Page number carried from the old definition menu to its rebuilt replacement. For example, if
     * a toggle rebuilds the menu while page 3 is shown, this holds 3, and the open task calls
     * next() twice, counting the field down to 1.
     */
    private int lastActivePage = 1;
    /**
     * The five has* values below are refreshed only by loadMenu, from the
     * ralrolix.advanced.user.gui.flag.group.* nodes. The group and tab menus read them, so opening
     * those menus without loadMenu leaves the values from the last call, or false on a new
     * instance.
     */
    private boolean hasOwner = false;
    private boolean hasAccessor = false;
    private boolean hasContainer = false;
    private boolean hasBuilder = false;
    private boolean hasManager = false;
    private boolean hasAllPerms = false;
    /**
     * True when none of the five tab nodes is held. The group menu then skips the tab menu, sets
     * tabType to PUBLIC and opens the definitions directly.
     */
    private boolean hasNoPerms = false;

    /**
     * Resolves the player to the cached permission user, creating one if needed, and continues
     * with the user overload.
     */
    public void loadMenu(Player player, GDClaim claim) {
        final GDPermissionUser user = PermissionHolderCache.getInstance().getOrCreateUser(player);
        this.loadMenu(user, claim);
    }

    /**
     * With exactly one active preset the preset menu is skipped. The group menu opens unless
     * exactly one enabled group is usable, and then the default group is opened directly.
     */
    public void loadMenu(GDPermissionUser src, GDClaim claim) {
        final Player player = src.getOnlinePlayer();
        GDPlayerData playerData = src.getInternalPlayerData();
        this.hasOwner = player.hasPermission("ralrolix.advanced.user.gui.flag.group.owner");
        this.hasAccessor = player.hasPermission("ralrolix.advanced.user.gui.flag.group.accessor");
        this.hasContainer = player.hasPermission("ralrolix.advanced.user.gui.flag.group.container");
        this.hasBuilder = player.hasPermission("ralrolix.advanced.user.gui.flag.group.builder");
        this.hasManager = player.hasPermission("ralrolix.advanced.user.gui.flag.group.manager");
        // The two summary flags follow from the five checks above. For example, owner and builder
        // without the others makes both flags false.
        this.hasAllPerms = this.hasOwner && this.hasAccessor && this.hasContainer && this.hasBuilder && this.hasManager;
        this.hasNoPerms = !this.hasOwner && !this.hasAccessor && !this.hasContainer && !this.hasBuilder && !this.hasManager;
        // Shortcut for a world with exactly one active preset. Zero presets, or two or more, fall
        // through to the preset menu built below.
        if (RalroLixPlugin.getInstance().dataStore.getActiveFlagPresetMap(claim.getWorld()).size() == 1) {
            final PresetConfig flagPreset = RalroLixPlugin.getInstance().dataStore.getActiveFlagPresetMap(claim.getWorld()).values().iterator().next();
            // Null when no group of the preset passes the permission check. With a claim the user
            // can ignore, it is the first group in the preset's map order.
            final String defaultGroup = this.getFlagPresetDefaultGroup(flagPreset, claim, src);
            Map<String, DefinitionGroupCategory> flagGroups = flagPreset.getData().getGroups();
            // Counts the groups that are both enabled and usable. This count alone decides between
            // the group menu and the direct path.
            int count = 0;
            for (Map.Entry<String, DefinitionGroupCategory> flagGroupEntry : flagGroups.entrySet()) {
                DefinitionGroupCategory flagGroupCat = flagGroupEntry.getValue();
                if (!flagGroupCat.isEnabled()) {
                    continue;
                }
                String groupName = flagGroupEntry.getKey();
                // Reads the same group again from the preset by its key. The admin flag picks
                // which permission base is tested.
                boolean isAdminGroup = flagPreset.getData().getGroups().get(groupName).isAdminGroup();
                final String permission = isAdminGroup ? "ralrolix.admin.definition.flag" : "ralrolix.user.definition.flag";
                // A group is usable with the node base + "." + preset + "." + group, for example
                // ralrolix.user.definition.flag.<preset>.<group>, or when the user can ignore
                // this claim.
                if (!player.hasPermission(permission + "." + flagPreset.getName() + "." + groupName) && !src.getInternalPlayerData().canIgnoreClaim(claim)) {
                    continue;
                }
                count++;
            }

            // The tabType at this moment is copied into the preset data. A later tab click changes
            // only the field, not this copy.
            FlagPresetData flagPresetData = new FlagPresetData(flagPreset, defaultGroup, this.tabType);
            // Exactly one usable group takes the direct path using defaultGroup. With none or
            // several, the group menu lists the usable groups.
            if (count != 1) {
                this.loadFlagGroupMenu(src, claim, flagPresetData);
            } else {
                // With no tab permissions, tabType is forced to PUBLIC before the definitions
                // load, because the lookups in getActiveDefinitionResult read that field.
                if (this.hasNoPerms) {
                    this.tabType = TabType.PUBLIC;
                    this.loadFlagDefinitionMenu(src, claim, flagPresetData, defaultGroup);
                } else {
                    this.loadFlagGroupTypeMenu(src, claim, flagPresetData, defaultGroup);
                }
            }
            return;
        }

        // The preset menu takes its row count from the "flag_preset" GUI config entry and uses 2
        // rows when the entry is absent.
        InventoryGuiCategory GUI_CONFIG = RalroLixPlugin.getGuiConfig().getData().inventory;
        Integer rowCount = GUI_CONFIG.getRowCount("flag_preset");
        if (rowCount == null) {
            rowCount = 2;
        }

        // Interactions are disabled on the menu itself. The default click action below cancels
        // clicks in the menu's own inventory as a second guard.
        this.GUI_FLAG_PRESET = Gui.gui()
                .title(MessageCache.getInstance().INVENTORY_UI_SELECT_FLAG_PRESET)
                .rows(rowCount)
                .disableAllInteractions()
                .create();
        // Cancels clicks in any inventory other than the player's own, so the player can still
        // move items in their inventory while the menu is open. A click outside every inventory,
        // where getClickedInventory is null, is left alone.
        this.GUI_FLAG_PRESET.setDefaultClickAction(event -> {
            if (event.getClickedInventory() != null && event.getClickedInventory().getType() != InventoryType.PLAYER) {
                event.setCancelled(true);
            }
        });
        // Open and close are reported to the player's inventory GUI state under the menu key
        // "flag_preset". The back button's prevMenu call works with that same state object.
        this.GUI_FLAG_PRESET.setOpenGuiAction(guiEvent -> {
            src.getInternalPlayerData().getInventoryGui().handleGuiOpenEvent(player, this.GUI_FLAG_PRESET, "flag_preset");
        });
        this.GUI_FLAG_PRESET.setCloseGuiAction(guiEvent -> {
            src.getInternalPlayerData().getInventoryGui().handleGuiCloseEvent(player, this.GUI_FLAG_PRESET);
        });

        // The back button goes on the last row, at the configured column. When the configured row
        // or column is zero or negative, the column falls back to 1.
        Icon backIcon = playerData.getInventoryGui().getBackIcon();
        int row = ((GDIcon) backIcon).getRow();
        int slot = ((GDIcon) backIcon).getSlot();
        // default
        if (row <= 0 || slot <= 0) {
            row = 2;
            slot = 1;
        }
        // The icon's configured material is used, with STONE as the fallback.
        ItemStack material = playerData.getInventoryGui().getIconMaterial(backIcon, Material.STONE);
        ItemBuilder itemBuilder = ItemBuilder.from(material)
            .name(backIcon.getTitle())
            .flags(((GDIcon) backIcon).getItemFlags())
            .lore(GuiHelper.getLore(backIcon.getLore()))
            .glow(backIcon.isEnchanted());
        // Custom model data is applied only when the icon defines it, so icons without it keep the
        // material's default model.
        if (backIcon.getModelData() != null) {
            itemBuilder = itemBuilder.model(backIcon.getModelData());
        }
        this.GUI_FLAG_PRESET.setItem(rowCount, slot, itemBuilder
            .asGuiItem(guiEvent -> {
            playerData.getInventoryGui().prevMenu(player, this.GUI_FLAG_PRESET);
        }));

        // The preset list is built inside a task given to the plugin executor. The menu is then
        // opened through the scheduler at the end of that task, so it only opens once every preset
        // item has been added.
        RalroLixPlugin.getInstance().executor.execute(() -> {
            final List<Component> textComponents = new ArrayList<>();
            Iterator<Map.Entry<String, PresetConfig>> presetIterator = RalroLixPlugin.getInstance().dataStore.getActiveFlagPresetMap(claim.getWorld()).entrySet().iterator();
            while (presetIterator.hasNext()) {
                Map.Entry<String, PresetConfig> mapEntry = presetIterator.next();
                // A preset is skipped when none of its groups is usable (defaultGroup is null) or
                // when the preset itself is disabled.
                String defaultGroup = this.getFlagPresetDefaultGroup(mapEntry.getValue(), claim, src);
                if (defaultGroup == null || !mapEntry.getValue().getData().isEnabled()) {
                    continue;
                }
                // Listing a preset also needs the preset-level node
                // ralrolix.user.definition.flag.<preset>.
                if (!player.hasPermission("ralrolix.user.definition.flag." + mapEntry.getValue().getName())) {
                    continue;
                }
                // Builds a chat line for the preset whose click runs a callback command. That
                // command opens the definition menu for defaultGroup directly through the
                // four-argument createCustomFlagConsumer.
                textComponents.add(Component.text()
                        .append(Component.text(mapEntry.getKey()).color(NamedTextColor.LIGHT_PURPLE))
                        .clickEvent(ClickEvent.runCommand(GDCallbackHolder.getInstance().createCallbackRunCommand(createCustomFlagConsumer(src, claim, new FlagPresetData(mapEntry.getValue(), defaultGroup, this.tabType), defaultGroup)))).build());

                Component title = Component.text(mapEntry.getKey()).color(NamedTextColor.LIGHT_PURPLE);
                // A preset without an icon appears as plain STONE named after its key. With an
                // icon, the icon's title takes precedence over the key, and the icon also supplies
                // quantity, glow and model. Either way a click opens the group menu for that
                // preset.
                Icon icon = mapEntry.getValue().getData().getIcon();
                if (icon == null) {
                    this.GUI_FLAG_PRESET.addItem(ItemBuilder
                            .from(Material.STONE)
                            .name(title)
                            .asGuiItem(guiEvent -> {
                          // A new FlagPresetData is built at click time, so it captures tabType as
                          // it is when clicked, not as it was when the menu was built.
                          this.loadFlagGroupMenu(src, claim, new FlagPresetData(mapEntry.getValue(), defaultGroup, this.tabType));
                        }));
                } else {
                    ItemStack stack = playerData.getInventoryGui().getIconMaterial(icon, Material.STONE);
                    ItemBuilder builder = ItemBuilder.from(stack)
                            .lore(GuiHelper.getLore(icon.getLore()))
                            .name(icon.getTitle() != null ? icon.getTitle() : title)
                            .amount(icon.getQuantity())
                            .glow(icon.isEnchanted());
                    if (icon.getModelData() != null) {
                        builder = builder.model(icon.getModelData());
                    }
                    this.GUI_FLAG_PRESET.addItem(builder
                            .asGuiItem(guiEvent -> {
                          this.loadFlagGroupMenu(src, claim, new FlagPresetData(mapEntry.getValue(), defaultGroup, this.tabType));
                        }));
                }
            }

            // On major versions below 17, the open is scheduled with runTaskLater and a delay of
            // 1. On newer versions it is queued with runTask. Either way it is scheduled for this
            // player instead of opening inline.
            if (RalroLixPlugin.getMajorMinecraftVersion() < 17) {
                RalroLix.getScheduler().runTaskLater(RalroLixPlugin.getInstance().getPlugin(), player, () -> {
                    this.GUI_FLAG_PRESET.open(player);
                }, 1L);
            } else {
                RalroLix.getScheduler().runTask(RalroLixPlugin.getInstance().getPlugin(), player, () -> {
                    this.GUI_FLAG_PRESET.open(player);
                });
            }
        });
    }

    /**
     * Lists every enabled group of the chosen preset that the player may use, sorted by key, with
     * display names and descriptions from the preset's language config. A click leads to the tab
     * menu, or straight to the definitions when the player has no tab permissions.
     */
    public void loadFlagGroupMenu(GDPermissionUser src, GDClaim claim, FlagPresetData flagDefinitionData) {
        InventoryGuiCategory GUI_CONFIG = RalroLixPlugin.getGuiConfig().getData().inventory;
        // Row count comes from the "flag_group" config entry, defaulting to 2.
        Integer rowCount = GUI_CONFIG.getRowCount("flag_group");
        if (rowCount == null) {
            rowCount = 2;
        }

        final Player player = src.getOnlinePlayer();
        GDPlayerData playerData = src.getInternalPlayerData();
        this.GUI_FLAG_GROUP = Gui.gui()
                .title(MessageCache.getInstance().INVENTORY_UI_SELECT_FLAG_GROUP)
                .rows(rowCount)
                .disableAllInteractions()
                .create();
        this.GUI_FLAG_GROUP.setDefaultClickAction(event -> {
          if (event.getClickedInventory() != null && event.getClickedInventory().getType() != InventoryType.PLAYER) {
            event.setCancelled(true);
          }
        });
        this.GUI_FLAG_GROUP.setOpenGuiAction(guiEvent -> {
            src.getInternalPlayerData().getInventoryGui().handleGuiOpenEvent(player, this.GUI_FLAG_GROUP, "flag_group");
        });
        this.GUI_FLAG_GROUP.setCloseGuiAction(guiEvent -> {
            src.getInternalPlayerData().getInventoryGui().handleGuiCloseEvent(player, this.GUI_FLAG_GROUP);
        });

        PresetConfig flagPresetConfig = flagDefinitionData.config;
        Map<String, DefinitionGroupCategory> flagGroups = flagPresetConfig.getData().getGroups();
        // Language data is looked up by preset name. It supplies each group's description, used as
        // lore, and its translated title.
        PresetDescriptionConfig presetDescriptionConfig = BaseStorage.PRESET_LANG.get(flagDefinitionData.config.getName());
        // The TreeMap orders groups by key in plain String order, where uppercase sorts before
        // lowercase. For example, "User" comes before "admin", and "admin" comes before "user".
        Map<String, Component> groups = new TreeMap<>();
        for (Map.Entry<String, DefinitionGroupCategory> flagGroupEntry : flagGroups.entrySet()) {
            DefinitionGroupCategory flagGroupCat = flagGroupEntry.getValue();
            if (!flagGroupCat.isEnabled()) {
                continue;
            }
            String groupName = flagGroupEntry.getKey();
            boolean isAdminGroup = flagPresetConfig.getData().getGroups().get(groupName).isAdminGroup();
            final String permission = isAdminGroup ? "ralrolix.admin.definition.flag" : "ralrolix.user.definition.flag";
            // Same rule as in loadMenu: the node <base>.<preset>.<group>, or a claim the user can
            // ignore.
            if (!player.hasPermission(permission + "." + flagPresetConfig.getName() + "." + groupName) && !src.getInternalPlayerData().canIgnoreClaim(claim)) {
                continue;
            }
            groups.put(groupName, presetDescriptionConfig.getData().getGroupDescription(groupName));
        }

        for (Map.Entry<String, Component> mapEntry : groups.entrySet()) {
            String group = mapEntry.getKey();
            String translatedGroup = presetDescriptionConfig.getData().getGroupName(mapEntry.getKey());
            DefinitionGroupCategory groupCat = flagGroups.get(group);
            Component title = Component.text(translatedGroup).decoration(TextDecoration.ITALIC, false);
            // Group keys "admin" and "user", matched ignoring case, get red and green titles.
            // Other groups keep the title's default color.
            if (mapEntry.getKey().equalsIgnoreCase("admin")) {
                title = title.color(NamedTextColor.RED);
            } else if (mapEntry.getKey().equalsIgnoreCase("user")) {
                title = title.color(NamedTextColor.GREEN);
            }
            // Italic is switched off because Minecraft shows custom item lore in italics unless
            // told otherwise.
            Component lore = mapEntry.getValue().decoration(TextDecoration.ITALIC, false);

            Icon icon = groupCat.getIcon();
            if (icon == null) {
                // The group key, not the translated name, is captured for the click.
                // loadFlagDefinitionMenu looks the group up by that key.
                this.GUI_FLAG_GROUP.addItem(ItemBuilder.from(Material.STONE).lore(lore).name(title).asGuiItem(guiEvent -> {
                  // bypass group type if there are no perms and jump directly to flags
                  if (this.hasNoPerms) {
                      this.tabType = TabType.PUBLIC;
                      this.loadFlagDefinitionMenu(src, claim, flagDefinitionData, group);
                  } else {
                      this.loadFlagGroupTypeMenu(src, claim, flagDefinitionData, group);
                  }
                }));
            } else {
                ItemStack material = playerData.getInventoryGui().getIconMaterial(icon, Material.STONE);
                // Unlike the preset menu, the group icon's own lore is not used. The item shows
                // the language description instead, and the icon's title only overrides the
                // translated name.
                ItemBuilder itemBuilder = ItemBuilder.from(material)
                        .lore(lore)
                        .name(icon.getTitle() != null ? icon.getTitle() : title);
                if (icon.getModelData() != null) {
                    itemBuilder = itemBuilder.model(icon.getModelData());
                }
                this.GUI_FLAG_GROUP.addItem(itemBuilder.asGuiItem(guiEvent -> {
                  // bypass group type if there are no perms and jump directly to flags
                  if (this.hasNoPerms) {
                      this.tabType = TabType.PUBLIC;
                      this.loadFlagDefinitionMenu(src, claim, flagDefinitionData, group);
                  } else {
                      this.loadFlagGroupTypeMenu(src, claim, flagDefinitionData, group);
                  }
                }));
            }
        }

        // The back button for this menu uses the same placement rule as the preset menu: last row,
        // configured column, column 1 by default.
        Icon icon = playerData.getInventoryGui().getBackIcon();
        int row = ((GDIcon) icon).getRow();
        int slot = ((GDIcon) icon).getSlot();
        // default
        if (row <= 0 || slot <= 0) {
            row = 2;
            slot = 1;
        }
        ItemStack material = playerData.getInventoryGui().getIconMaterial(icon, Material.STONE);
        ItemBuilder itemBuilder = ItemBuilder.from(material).name(icon.getTitle())
            .flags(((GDIcon) icon).getItemFlags())
            .lore(GuiHelper.getLore(icon.getLore()))
            .glow(icon.isEnchanted());
        if (icon.getModelData() != null) {
            itemBuilder = itemBuilder.model(icon.getModelData());
        }
        this.GUI_FLAG_GROUP.setItem(rowCount, slot, itemBuilder
            .asGuiItem(guiEvent -> {
              playerData.getInventoryGui().prevMenu(player, this.GUI_FLAG_GROUP);
        }));

        // Opened with the same version-dependent scheduling as the preset menu.
        if (RalroLixPlugin.getMajorMinecraftVersion() < 17) {
            RalroLix.getScheduler().runTaskLater(RalroLixPlugin.getInstance().getPlugin(), src.getOnlinePlayer(), () -> {
                this.GUI_FLAG_GROUP.open(player);
            }, 1L);
        } else {
            RalroLix.getScheduler().runTask(RalroLixPlugin.getInstance().getPlugin(), src.getOnlinePlayer(), () -> {
                this.GUI_FLAG_GROUP.open(player);
            });
        }
    }

    /**
     * Offers the trust tabs for one group. Public is shown whenever its icon is configured. Owner,
     * Accessor, Container, Builder and Manager are shown only when the matching has* flag is set
     * and the "flag" icon map has an entry for them. Each click stores its tab in tabType and
     * opens the definitions.
     */
    public void loadFlagGroupTypeMenu(GDPermissionUser src, GDClaim claim, FlagPresetData flagDefinitionData, String flagGroup) {
        InventoryGuiCategory GUI_CONFIG = RalroLixPlugin.getGuiConfig().getData().inventory;
        // Row count comes from the "flag" config entry, defaulting to 2.
        Integer rowCount = GUI_CONFIG.getRowCount("flag");
        if (rowCount == null) {
            rowCount = 2;
        }

        final Player player = src.getOnlinePlayer();
        GDPlayerData playerData = src.getInternalPlayerData();
        this.GUI_FLAG_GROUP_TYPE = Gui.gui()
                .title(MessageCache.getInstance().INVENTORY_UI_SELECT_FLAG_GROUP)
                .rows(rowCount)
                .disableAllInteractions()
                .create();
        // Tab icons come from the "flag" icon map, keyed "public", "owner", "accessor",
        // "container", "builder" and "manager". A missing key means that tab is not shown.
        Map<String, Icon> iconMap = playerData.getInventoryGui().getConfig().getIconMap("flag");
        this.GUI_FLAG_GROUP_TYPE.setDefaultClickAction(event -> {
          if (event.getClickedInventory() != null && event.getClickedInventory().getType() != InventoryType.PLAYER) {
            event.setCancelled(true);
          }
        });
        this.GUI_FLAG_GROUP_TYPE.setOpenGuiAction(guiEvent -> {
            src.getInternalPlayerData().getInventoryGui().handleGuiOpenEvent(player, this.GUI_FLAG_GROUP_TYPE, "flag_group_type");
        });
        this.GUI_FLAG_GROUP_TYPE.setCloseGuiAction(guiEvent -> {
            src.getInternalPlayerData().getInventoryGui().handleGuiCloseEvent(player, this.GUI_FLAG_GROUP_TYPE);
        });

        // Icons with a non-positive row or column are laid out along row 1 in fixed order. Public
        // sits at column 1, Owner at 2, Accessor at 3, Container at 4, Builder at 5 and Manager at
        // 6.
        Icon icon = iconMap.get("public");
        if (icon != null) {
            int row = ((GDIcon) icon).getRow();
            int slot = ((GDIcon) icon).getSlot();
            // default
            if (row <= 0 || slot <= 0) {
                row = 1;
                slot = 1;
            }
            ItemStack material = playerData.getInventoryGui().getIconMaterial(icon, Material.STONE);
            ItemBuilder itemBuilder = ItemBuilder.from(material)
                    .lore(GuiHelper.getLore(icon.getLore()))
                    .name(icon.getTitle())
                    .flags(((GDIcon) icon).getItemFlags())
                    .glow(icon.isEnchanted())
                    .amount(icon.getQuantity());
            if (icon.getModelData() != null) {
                itemBuilder = itemBuilder.model(icon.getModelData());
            }
            this.GUI_FLAG_GROUP_TYPE.setItem(row, slot, itemBuilder
                .asGuiItem(guiEvent -> {
                    // tabType is set before the definition menu loads, because that menu and every
                    // value lookup read the field.
                    this.tabType = TabType.PUBLIC;
                    this.loadFlagDefinitionMenu(src, claim, flagDefinitionData, flagGroup);
            }));
        }
        if (this.hasOwner) {
            icon = iconMap.get("owner");
            if (icon != null) {
                int row = ((GDIcon) icon).getRow();
                int slot = ((GDIcon) icon).getSlot();
                // default
                if (row <= 0 || slot <= 0) {
                    row = 1;
                    slot = 2;
                }
                ItemStack material = playerData.getInventoryGui().getIconMaterial(icon, Material.STONE);
                ItemBuilder itemBuilder = ItemBuilder.from(material)
                    .lore(GuiHelper.getLore(icon.getLore()))
                    .name(icon.getTitle())
                    .flags(((GDIcon) icon).getItemFlags())
                    .glow(icon.isEnchanted())
                    .amount(icon.getQuantity());
                if (icon.getModelData() != null) {
                    itemBuilder = itemBuilder.model(icon.getModelData());
                }
                this.GUI_FLAG_GROUP_TYPE.setItem(row, slot, itemBuilder
                    .asGuiItem(guiEvent -> {
                      // Selecting Owner makes the lookups read the claim owner's own values, and
                      // makes toggles write to the owner's subject through getClaimOwner.
                      this.tabType = TabType.OWNER;
                      this.loadFlagDefinitionMenu(src, claim, flagDefinitionData, flagGroup);
                }));
            }
        }
        if (this.hasAccessor) {
            icon = iconMap.get("accessor");
            if (icon != null) {
                int row = ((GDIcon) icon).getRow();
                int slot = ((GDIcon) icon).getSlot();
                // default
                if (row <= 0 || slot <= 0) {
                    row = 1;
                    slot = 3;
                }
                ItemStack material = playerData.getInventoryGui().getIconMaterial(icon, Material.STONE);
                ItemBuilder itemBuilder = ItemBuilder.from(material)
                    .lore(GuiHelper.getLore(icon.getLore()))
                    .name(icon.getTitle())
                    .flags(((GDIcon) icon).getItemFlags())
                    .glow(icon.isEnchanted())
                    .amount(icon.getQuantity());
                if (icon.getModelData() != null) {
                    itemBuilder = itemBuilder.model(icon.getModelData());
                }
                this.GUI_FLAG_GROUP_TYPE.setItem(row, slot, itemBuilder
                    .asGuiItem(guiEvent -> {
                      // The Accessor, Container, Builder and Manager tabs make getTrustHolder pick
                      // the matching trust holder. getTrustType then maps the tab onto the
                      // required-trust ladder in getActiveDefinitionResult.
                      this.tabType = TabType.ACCESSOR;
                      this.loadFlagDefinitionMenu(src, claim, flagDefinitionData, flagGroup);
                }));
            }
        }
        if (this.hasContainer) {
            icon = iconMap.get("container");
            if (icon != null) {
                int row = ((GDIcon) icon).getRow();
                int slot = ((GDIcon) icon).getSlot();
                // default
                if (row <= 0 || slot <= 0) {
                    row = 1;
                    slot = 4;
                }
                ItemStack material = playerData.getInventoryGui().getIconMaterial(icon, Material.STONE);
                ItemBuilder itemBuilder = ItemBuilder.from(material)
                    .lore(GuiHelper.getLore(icon.getLore()))
                    .name(icon.getTitle())
                    .flags(((GDIcon) icon).getItemFlags())
                    .glow(icon.isEnchanted())
                    .amount(icon.getQuantity());
                if (icon.getModelData() != null) {
                    itemBuilder = itemBuilder.model(icon.getModelData());
                }
                this.GUI_FLAG_GROUP_TYPE.setItem(row, slot, itemBuilder
                    .asGuiItem(guiEvent -> {
                      this.tabType = TabType.CONTAINER;
                      this.loadFlagDefinitionMenu(src, claim, flagDefinitionData, flagGroup);
                }));
            }
        }
        if (this.hasBuilder) {
            icon = iconMap.get("builder");
            if (icon != null) {
                int row = ((GDIcon) icon).getRow();
                int slot = ((GDIcon) icon).getSlot();
                // default
                if (row <= 0 || slot <= 0) {
                    row = 1;
                    slot = 5;
                }
                ItemStack material = playerData.getInventoryGui().getIconMaterial(icon, Material.STONE);
                ItemBuilder itemBuilder = ItemBuilder.from(material)
                    .lore(GuiHelper.getLore(icon.getLore()))
                    .name(icon.getTitle())
                    .flags(((GDIcon) icon).getItemFlags())
                    .glow(icon.isEnchanted())
                    .amount(icon.getQuantity());
                if (icon.getModelData() != null) {
                    itemBuilder = itemBuilder.model(icon.getModelData());
                }
                this.GUI_FLAG_GROUP_TYPE.setItem(row, slot, itemBuilder
                    .asGuiItem(guiEvent -> {
                      this.tabType = TabType.BUILDER;
                      this.loadFlagDefinitionMenu(src, claim, flagDefinitionData, flagGroup);
                }));
            }
        }
        if (this.hasManager) {
            icon = iconMap.get("manager");
            if (icon != null) {
                int row = ((GDIcon) icon).getRow();
                int slot = ((GDIcon) icon).getSlot();
                // default
                if (row <= 0 || slot <= 0) {
                    row = 1;
                    slot = 6;
                }
                ItemStack material = playerData.getInventoryGui().getIconMaterial(icon, Material.STONE);
                ItemBuilder itemBuilder = ItemBuilder.from(material)
                    .lore(GuiHelper.getLore(icon.getLore()))
                    .name(icon.getTitle())
                    .flags(((GDIcon) icon).getItemFlags())
                    .glow(icon.isEnchanted())
                    .amount(icon.getQuantity());
                if (icon.getModelData() != null) {
                    itemBuilder = itemBuilder.model(icon.getModelData());
                }
                this.GUI_FLAG_GROUP_TYPE.setItem(row, slot, itemBuilder
                    .asGuiItem(guiEvent -> {
                      this.tabType = TabType.MANAGER;
                      this.loadFlagDefinitionMenu(src, claim, flagDefinitionData, flagGroup);
                }));
            }
        }

        // The back button again goes on the last row at the configured column.
        icon = playerData.getInventoryGui().getBackIcon();
        int row = ((GDIcon) icon).getRow();
        int slot = ((GDIcon) icon).getSlot();
        // default
        if (row <= 0 || slot <= 0) {
            row = 2;
            slot = 1;
        }
        ItemStack material = playerData.getInventoryGui().getIconMaterial(icon, Material.STONE);
        ItemBuilder itemBuilder = ItemBuilder.from(material).name(icon.getTitle())
            .flags(((GDIcon) icon).getItemFlags())
            .lore(GuiHelper.getLore(icon.getLore()))
            .glow(icon.isEnchanted());
        if (icon.getModelData() != null) {
            itemBuilder = itemBuilder.model(icon.getModelData());
        }
        this.GUI_FLAG_GROUP_TYPE.setItem(rowCount, slot, itemBuilder
            .asGuiItem(guiEvent -> {
              playerData.getInventoryGui().prevMenu(player, this.GUI_FLAG_GROUP_TYPE);
        }));

        if (RalroLixPlugin.getMajorMinecraftVersion() < 17) {
            RalroLix.getScheduler().runTaskLater(RalroLixPlugin.getInstance().getPlugin(), src.getOnlinePlayer(), () -> {
                this.GUI_FLAG_GROUP_TYPE.open(player);
            }, 1L);
        } else {
            RalroLix.getScheduler().runTask(RalroLixPlugin.getInstance().getPlugin(), src.getOnlinePlayer(), () -> {
                this.GUI_FLAG_GROUP_TYPE.open(player);
            });
        }
    }

    /**
     * Rebuilds the paginated definition menu from scratch each time, including after every toggle.
     * Before the field is replaced, it records the old menu's page so the player lands back on
     * that page.
     */
    protected void loadFlagDefinitionMenu(GDPermissionUser src, GDClaim claim, FlagPresetData flagDefinitionData, String flagGroup) {
        if (this.GUI_FLAG_DEFINITION != null) {
            this.lastActivePage = this.GUI_FLAG_DEFINITION.getCurrentPageNum();
        }

        final Player player = src.getOnlinePlayer();
        // The group key is shown with its first letter upper-cased, so "user" becomes "User". The
        // key must be non-empty, because substring(0, 1) throws on an empty string.
        Component menuTitle = RalroLixPlugin.getInstance().messageData.getMessage("inventory-ui-group-flag-definitions",
                ImmutableMap.of(
                "group", flagGroup.substring(0, 1).toUpperCase() + flagGroup.substring(1)));
        InventoryGuiCategory GUI_CONFIG = RalroLixPlugin.getGuiConfig().getData().inventory;
        // Row count comes from "flag_definition", defaulting to 3. It is copied into a final local
        // so the lambdas below can capture it.
        Integer rc = GUI_CONFIG.getRowCount("flag_definition");
        if (rc == null) {
            rc = 3;
        }
        final int rowCount = rc;

        // Each page holds 18 items, which is two full rows of nine, and the last row carries the
        // controls. For example, 40 visible definitions give three pages of 18, 18 and 4 items.
        this.GUI_FLAG_DEFINITION = Gui.paginated()
            .title(menuTitle)
            .rows(rowCount)
            .pageSize(18)
            .create();
        this.GUI_FLAG_DEFINITION.setDefaultClickAction(event -> {
          if (event.getClickedInventory() != null && event.getClickedInventory().getType() != InventoryType.PLAYER) {
            event.setCancelled(true);
          }
        });
        this.GUI_FLAG_DEFINITION.setOpenGuiAction(guiEvent -> {
            src.getInternalPlayerData().getInventoryGui().handleGuiOpenEvent(player, this.GUI_FLAG_DEFINITION, "flag_definition");
        });
        this.GUI_FLAG_DEFINITION.setCloseGuiAction(guiEvent -> {
            src.getInternalPlayerData().getInventoryGui().handleGuiCloseEvent(player, this.GUI_FLAG_DEFINITION);
        });
        GDPlayerData playerData = src.getInternalPlayerData();
        // The page indicator shows the page number as its stack size. It is created at the new
        // menu's current page and later updated by the arrows and the page replay.
        Icon pageIcon = playerData.getInventoryGui().getCurrentPageIcon();
        ItemStack pageMaterial = playerData.getInventoryGui().getIconMaterial(pageIcon, Material.PAPER);
        ItemBuilder builder = ItemBuilder.from(pageMaterial)
            .name(pageIcon.getTitle())
            .flags(((GDIcon) pageIcon).getItemFlags())
            .lore(GuiHelper.getLore(pageIcon.getLore()))
            .glow(pageIcon.isEnchanted())
            .amount(this.GUI_FLAG_DEFINITION.getCurrentPageNum());
        if (pageIcon.getModelData() != null) {
            builder = builder.model(pageIcon.getModelData());
        }
        GuiItem pageItem = builder.asGuiItem();
        // Definition items are added through this final local. The controls and the page replay
        // use the field, which still points to the same menu unless another rebuild replaces it in
        // the meantime.
        final PaginatedGui definitionGui = this.GUI_FLAG_DEFINITION;

        RalroLixPlugin.getInstance().executor.execute(() -> {
            PresetConfig flagPresetConfig = flagDefinitionData.config;
            Map<String, DefinitionGroupCategory> flagGroups = flagPresetConfig.getData().getGroups();
            DefinitionGroupCategory flagGroupCat = flagGroups.get(flagGroup);
            // A group that is missing or has no definitions only sends a "definitions not found"
            // message, and no menu is opened.
            if (flagGroupCat == null || flagGroupCat.getFlagDefinitions().isEmpty()) {
                RalroLixPlugin.sendMessage(player, MessageConfig.MESSAGE_DATA.getMessage("flag-ui-definitions-not-found", ImmutableMap.of("group", flagGroup)));
                return;
            }

            // Works on a copy of the group's definition map rather than on the config's own map.
            Map<String, GDFlagDefinition> definitions = new HashMap<>(flagGroupCat.getFlagDefinitions());
            final List<Component> textComponents = new ArrayList<>();
            // The TreeMap orders items by definition name. Two definitions with the same name
            // leave only the one seen last.
            Map<String, GDFlagDefinition> sortedFlagMap = new TreeMap<>();
            Iterator<GDFlagDefinition> definitionIterator = definitions.values().iterator();
            while (definitionIterator.hasNext()) {
                GDFlagDefinition customFlag = definitionIterator.next();
                // Disabled definitions are hidden, and so are definitions whose preset name
                // differs from this preset, compared ignoring case.
                if (!customFlag.isEnabled()) {
                    continue;
                }
                if (!customFlag.getPresetName().equalsIgnoreCase(flagPresetConfig.getName())) {
                    continue;
                }
                // On the Owner tab, a definition is hidden unless it has owner mode. It is also
                // hidden if any of its flags is enter-claim, exit-claim, command-execute, or
                // teleport from or to.
                if (this.tabType == TabType.OWNER) {
                    if (!customFlag.hasOwnerMode()) {
                        continue;
                    }
                    boolean ignoreOwnerFlag = false;
                    Iterator<Flag> flagIterator = customFlag.getFlags().iterator();
                    while (flagIterator.hasNext()) {
                        final Flag flag = flagIterator.next();
                        if (flag == Flags.ENTER_CLAIM || flag == Flags.EXIT_CLAIM || flag == Flags.COMMAND_EXECUTE || flag == Flags.ENTITY_TELEPORT_FROM || flag == Flags.ENTITY_TELEPORT_TO) {
                            ignoreOwnerFlag = true;
                            break;
                        }
                    }

                    if (ignoreOwnerFlag) {
                        continue;
                    }
                }
                // Players ignoring claims see every definition. Others need the node built with
                // the lower-cased group and definition name:
                // ralrolix.<admin|user>.definition.flag.<preset>.<group>.<name>.
                if ((customFlag.isAdmin() && (!playerData.ignoreClaims && !player.hasPermission("ralrolix.admin.definition.flag." + customFlag.getPresetName() + "." + flagGroup.toLowerCase() + "." + customFlag.getName().toLowerCase())))
                        || (!customFlag.isAdmin() && (!playerData.ignoreClaims && !player.hasPermission("ralrolix.user.definition.flag." + customFlag.getPresetName() + "." + flagGroup.toLowerCase() + "." + customFlag.getName().toLowerCase()))))  {
                    continue;
                }

                sortedFlagMap.put(customFlag.getName(), customFlag);
            }
            for (GDFlagDefinition customFlag : sortedFlagMap.values()) {
                // Works out the status line, hover text and click action for each definition. The
                // click action is the toggle consumer only when the user may edit.
                InventoryFlagData flagData = this.getCustomClickableText(src, claim, customFlag, flagDefinitionData, flagGroup);
                Component title = Component.text(customFlag.getTranslatedName())
                        .color(NamedTextColor.GOLD)
                        .decoration(TextDecoration.ITALIC, false);
                Component lore = customFlag.getDescription();
                Icon icon = customFlag.getIcon();
                // Without an icon, the item is STONE with just the description as lore and no
                // status line. With an icon, the lore is the status line, then the wrapped
                // description, then the hover text.
                if (icon == null) {
                    definitionGui.addItem(ItemBuilder
                            .from(Material.STONE)
                            .lore(lore)
                            .name(title)
                            .asGuiItem(event -> {
                              // The click is cancelled before the consumer runs, so the item
                              // cannot be taken from the menu.
                              event.setCancelled(true);
                              flagData.getConsumer().accept(player);
                            }));
                } else {
                    ItemStack material = playerData.getInventoryGui().getIconMaterial(icon, Material.STONE);
                    // The description is converted to legacy text, '&' codes are translated, and
                    // the result is word-wrapped at 30 characters. Each wrapped line becomes its
                    // own non-italic lore component.
                    String legacyMessage = LegacyHexSerializer.serialize(customFlag.getDescription());
                    List<String> descriptions = Arrays.asList(ChatPaginator.wordWrap(ChatColor.translateAlternateColorCodes('&', legacyMessage), 30));
                    List<Component> descriptionComponents = new ArrayList<>();
                    for (String desc : descriptions) {
                        descriptionComponents.add(Component.text(desc)
                                .decoration(TextDecoration.ITALIC, false));
                    }

                    final List<Component> components = new ArrayList<>();
                    components.add(flagData.getValue());
                    components.addAll(descriptionComponents);
                    // The last lore entry is the hover text from getCustomClickableText. Depending
                    // on the case, it holds a missing-permission notice, a conflict list, a click
                    // hint, a parent-inheritance note or a deny reason.
                    components.add(flagData.getLore());
                    ItemBuilder itemBuilder = ItemBuilder.from(material)
                        .flags(((GDIcon) icon).getItemFlags())
                        .lore(components)
                        .name(title)
                        .glow(icon.isEnchanted())
                        .amount(icon.getQuantity());
                    if (icon.getModelData() != null) {
                        itemBuilder = itemBuilder.model(icon.getModelData());
                    }
                    definitionGui.addItem(itemBuilder
                        .asGuiItem(event -> {
                          event.setCancelled(true);
                          flagData.getConsumer().accept(player);
                    }));
                }
            }

            // The back button's default row here is 3 instead of 2. It is still placed on the last
            // row, at the configured column.
            Icon icon = playerData.getInventoryGui().getBackIcon();
            int row = ((GDIcon) icon).getRow();
            int slot = ((GDIcon) icon).getSlot();
            // default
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
            this.GUI_FLAG_DEFINITION.setItem(rowCount, slot, itemBuilder
                .asGuiItem(guiEvent -> {
                  playerData.getInventoryGui().prevMenu(player, this.GUI_FLAG_DEFINITION);
            }));

            // The previous arrow sits at column 4, the page indicator at 5 and the next arrow at 6
            // of the last row. Each arrow first sets the indicator's stack size to the target page
            // number, then turns the page and updates the view.
            icon = playerData.getInventoryGui().getPrevIcon();
            material = playerData.getInventoryGui().getIconMaterial(icon, Material.ARROW);
            itemBuilder = ItemBuilder.from(material)
                .name(icon.getTitle())
                .flags(((GDIcon) icon).getItemFlags())
                .lore(GuiHelper.getLore(icon.getLore()))
                .glow(icon.isEnchanted());
            if (icon.getModelData() != null) {
                itemBuilder = itemBuilder.model(icon.getModelData());
            }
            this.GUI_FLAG_DEFINITION.setItem(rowCount, 4, itemBuilder
                .asGuiItem(guiEvent -> {
                  pageItem.getItemStack().setAmount(this.GUI_FLAG_DEFINITION.getPrevPageNum());
                  this.GUI_FLAG_DEFINITION.previous();
                  this.GUI_FLAG_DEFINITION.update();
            }));

            this.GUI_FLAG_DEFINITION.setItem(rowCount, 5, pageItem);

            icon = playerData.getInventoryGui().getNextIcon();
            material = playerData.getInventoryGui().getIconMaterial(icon, Material.ARROW);
            itemBuilder = ItemBuilder.from(material)
                .name(icon.getTitle())
                .flags(((GDIcon) icon).getItemFlags())
                .lore(GuiHelper.getLore(icon.getLore()))
                .glow(icon.isEnchanted());
            if (icon.getModelData() != null) {
                itemBuilder = itemBuilder.model(icon.getModelData());
            }
            this.GUI_FLAG_DEFINITION.setItem(rowCount, 6, itemBuilder
                .asGuiItem(guiEvent -> {
                  pageItem.getItemStack().setAmount(this.GUI_FLAG_DEFINITION.getNextPageNum());
                  this.GUI_FLAG_DEFINITION.next();
                  this.GUI_FLAG_DEFINITION.update();
            }));

            // textComponents is sorted by plain text with UIHelper's comparator just before the
            // menu is opened.
            Collections.sort(textComponents, UIHelper.PLAIN_COMPARATOR);
            if (RalroLixPlugin.getMajorMinecraftVersion() < 17) {
                RalroLix.getScheduler().runTaskLater(RalroLixPlugin.getInstance().getPlugin(), player, () -> {
                    this.GUI_FLAG_DEFINITION.open(player);
                    // After opening, the menu steps forward once for each page beyond the first
                    // that was active before the rebuild. The indicator and view are refreshed
                    // after each step, and lastActivePage ends at 1 or lower.
                    while (this.lastActivePage > 1) {
                        this.lastActivePage--;
                        this.GUI_FLAG_DEFINITION.next();
                        pageItem.getItemStack().setAmount(this.GUI_FLAG_DEFINITION.getCurrentPageNum());
                        this.GUI_FLAG_DEFINITION.update();
                    }
                }, 1L);
            } else {
                RalroLix.getScheduler().runTask(RalroLixPlugin.getInstance().getPlugin(), player, () -> {
                    this.GUI_FLAG_DEFINITION.open(player);
                    while (this.lastActivePage > 1) {
                        this.lastActivePage--;
                        this.GUI_FLAG_DEFINITION.next();
                        pageItem.getItemStack().setAmount(this.GUI_FLAG_DEFINITION.getCurrentPageNum());
                        this.GUI_FLAG_DEFINITION.update();
                    }
                });
            }
        });
    }

    /**
     * Returns the status line ("Status: value"), the hover text and the click action for one
     * definition. Edit rights are decided in steps: the claim edit check, then the definition
     * node, then parent inheritance. Any step can revoke them, and none can grant them back.
     */
    private InventoryFlagData getCustomClickableText(GDPermissionUser src, GDClaim claim, GDFlagDefinition customFlag, FlagPresetData flagDefinitionData, String flagGroup) {
        final TextComponent.Builder hoverBuilder = Component.text();
        final Player player = src.getOnlinePlayer();
        // Users who can ignore the claim, and renters of the claim's rented claim, skip allowEdit.
        // For everyone else, a non-null deny reason blocks editing and later becomes the hover
        // text.
        boolean canIgnoreClaim = src.getInternalPlayerData().canIgnoreClaim(claim);
        boolean hasEditPermission = true;
        Component denyReason = null;
        GDClaim rentedClaim = (GDClaim) claim.getRentedClaim();
        boolean isRenter = rentedClaim != null && rentedClaim.getEconomyData().isUserRenting(src);
        if (!canIgnoreClaim && !isRenter) {
            denyReason = claim.allowEdit(player);
            if (denyReason != null) {
                hasEditPermission = false;
            }
        }

        final boolean isAdminGroup = flagDefinitionData.config.getData().getGroups().get(flagGroup).isAdminGroup();
        // The node base is admin for admin groups. Otherwise it is the rent base for renters and
        // the user base for everyone else. The node adds preset, group and definition name as
        // given, for example ralrolix.user.definition.flag.<preset>.<group>.<name>. Unlike the
        // visibility check, this node is not lower-cased.
        final String permission = isAdminGroup ? "ralrolix.admin.definition.flag" : isRenter ? "ralrolix.user.rent.flag" : "ralrolix.user.definition.flag";
        if (!canIgnoreClaim && !player.hasPermission(permission + "." + flagDefinitionData.config.getName() + "." + flagGroup + "." + customFlag.getName())) {
            hoverBuilder.append(MessageCache.getInstance().PERMISSION_FLAG_USE).append(Component.newline());
            hasEditPermission = false;
        }

        List<GDActiveFlagData> definitionResults = new ArrayList<>();
        UUID parentInheritUniqueId = null;
        Component parentInheritFriendlyType = null;
        // Inheritance is checked when the global child-inherit setting is on, and always for
        // towns. Any flag data whose value comes from a parent claim makes the definition
        // read-only. The parent noted last is the one named in the hover.
        boolean checkInheritance = RalroLixPlugin.getGlobalConfig().getData().claim.childInheritPermissions;
        if (claim.isTown()) {
            checkInheritance = true;
        }
        for (FlagData flagData : customFlag.getFlagData()) {
            GDActiveFlagData activeData = this.getActiveDefinitionResult(src, claim, customFlag, flagData);
            definitionResults.add(activeData);
            if (checkInheritance && (activeData.getType() == GDActiveFlagData.Type.OWNER_OVERRIDE_PARENT_INHERIT || activeData.getType() == GDActiveFlagData.Type.CLAIM_PARENT_INHERIT)) {
                hasEditPermission = false;
                parentInheritUniqueId = activeData.getInheritParentUniqueId();
                parentInheritFriendlyType = activeData.getInheritParentFriendlyType();
            }
        }

        // A definition has a single value only when every one of its flag data results is equal.
        // For example, [TRUE, TRUE] shows TRUE, while [TRUE, FALSE] shows partial. With no flag
        // data, defaultResult stays null and the value shows as undefined.
        boolean properResult = true;
        Tristate defaultResult = null;
        Iterator<GDActiveFlagData> iterator = definitionResults.iterator();
        while (iterator.hasNext()) {
            final GDActiveFlagData definitionFlagData = iterator.next();
            final Tristate result = definitionFlagData.getValue();
            if (defaultResult == null) {
                defaultResult = result;
                continue;
            }
            if (defaultResult != result) {
                properResult = false;
                break;
            }
        }

        final TextComponent.Builder valueBuilder = Component.text();
        if (!properResult) {
            // The list of conflicting results is added to the hover only for users who can edit.
            // Others see just the partial marker.
            if (hasEditPermission) {
                hoverBuilder.append(MessageCache.getInstance().UI_CONFLICT_DATA).append(TextHelper.SEPARATOR).append(Component.newline());
                iterator = definitionResults.iterator();
                while (iterator.hasNext()) {
                    final GDActiveFlagData definitionFlagData = iterator.next();
                    hoverBuilder.append(definitionFlagData.getComponent(flagGroup)).append(Component.newline());
                }
            }
            valueBuilder.append(MessageCache.getInstance().FLAG_UI_HOVER_PARTIAL);
            // After a conflict, defaultResult is cleared to null. The toggle consumer then treats
            // the value as not TRUE, so a click writes TRUE.
            defaultResult = null;
        } else {
            // TRUE is shown green, FALSE red and anything else gray, with italics switched off.
            TextColor valueColor = NamedTextColor.GRAY;
            if (defaultResult == Tristate.TRUE) {
                valueColor = NamedTextColor.GREEN;
            } else if (defaultResult == Tristate.FALSE) {
                valueColor = NamedTextColor.RED;
            }

            if (defaultResult == Tristate.TRUE) {
                valueBuilder.append(MessageCache.getInstance().PERMISSION_TRUE.color(valueColor).decoration(TextDecoration.ITALIC, false));
            } else if (defaultResult == Tristate.FALSE) {
                valueBuilder.append(MessageCache.getInstance().PERMISSION_FALSE.color(valueColor).decoration(TextDecoration.ITALIC, false));
            } else {
                valueBuilder.append(MessageCache.getInstance().PERMISSION_UNDEFINED.color(valueColor).decoration(TextDecoration.ITALIC, false));
            }
        }

        // The hover ends with a click hint when nothing blocks editing. The hint is "deny" when
        // the current value is TRUE and "allow" otherwise. If something does block editing, the
        // hover ends with the parent note or the deny reason instead.
        if (parentInheritUniqueId == null && denyReason == null) {
            if (defaultResult == Tristate.TRUE) {
                hoverBuilder.append(MessageCache.getInstance().FLAG_UI_CLICK_DENY.color(NamedTextColor.RED));
            } else {
                hoverBuilder.append(MessageCache.getInstance().FLAG_UI_CLICK_ALLOW.color(NamedTextColor.GREEN));
            }
        } else if (parentInheritUniqueId != null) {
            hoverBuilder.append(MessageConfig.MESSAGE_DATA.getMessage("flag-ui-inherit-parent", ImmutableMap.of(
              "name", parentInheritFriendlyType)));
        } else if (denyReason != null) {
            hoverBuilder.append(denyReason);
        }

        Component hover = hoverBuilder.build();
        final TextComponent.Builder textBuilder = Component.text().append(MessageCache.getInstance().LABEL_STATUS.color(NamedTextColor.GRAY).decoration(TextDecoration.ITALIC, false))
                .append(Component.text(": ").color(NamedTextColor.GRAY).decoration(TextDecoration.ITALIC, false))
                .append(valueBuilder.build());
        // The consumer receives defaultResult, so a click flips TRUE to FALSE, and any other
        // value, including null, to TRUE.
        return new InventoryFlagData(textBuilder.build(), hover, hasEditPermission ? this.createCustomFlagConsumer(src, claim, customFlag, defaultResult, flagDefinitionData, flagGroup) : DUMMY_CONSUMER);
    }

    /**
     * Works out which value a flag definition currently has for one flag, in this order: the claim
     * owner's or claim group's value in the claim context, then global or user override contexts,
     * persistent and then transient, then an implicit TRUE on the Owner tab, then each inherited
     * parent claim, then the claim's own context. After that, Public and Advanced tabs fall back
     * to persistent and then transient
     * defaults, and trust tabs apply trust overrides and the required-trust ladder. The first
     * result that is not UNDEFINED wins, and its Type records which step produced it.
     */
    public GDActiveFlagData getActiveDefinitionResult(GDPermissionUser src, GDClaim claim, GDFlagDefinition flagDefinition, FlagData flagData) {
        // Definition-level contexts are merged with this flag data's contexts, and every context
        // whose key starts with "gd_claim" is removed. Each step below then adds back only the
        // claim or parent context it needs.
        Set<Context> contexts = new HashSet<>(flagData.getContexts());
        contexts.addAll(flagDefinition.getContexts());
        Iterator<Context> iterator = contexts.iterator();
        Context claimContext = claim.getPermissionContext();
        while (iterator.hasNext()) {
            Context context = iterator.next();
            if (context.getKey().startsWith("gd_claim")) {
                iterator.remove();
            }
        }
        Set<Context> filteredContexts = new HashSet<>(contexts);
        GDPlayerData playerData = src.getInternalPlayerData();
        GDPermissionHolder permissionHolder = flagDefinition.getSubject();
        boolean isTrustTab = false;
        // Owner and the four trust tabs count as trust tabs. For these, the lookups below read
        // user-persistent data, while Public and Advanced read plain persistent data.
        if (this.tabType == TabType.OWNER || this.tabType == TabType.ACCESSOR || this.tabType == TabType.BUILDER || this.tabType == TabType.CONTAINER || this.tabType == TabType.MANAGER) {
            isTrustTab = true;
        }

        Set<Context> permissionContexts = new HashSet<>();
        permissionContexts.addAll(flagData.getContexts());
        permissionContexts.add(claim.getPermissionContext());
        // The first lookup asks the holder chosen by getClaimOwner, with only the flag data
        // contexts plus this claim's context. A defined value here is reported as OWNER_OVERRIDE.
        Tristate result = PermissionUtil.getInstance().getPermissionValue(claim, this.getClaimOwner(claim, src, permissionHolder), flagData.getFlag().getPermission(), permissionContexts, isTrustTab ? PermissionDataType.USER_PERSISTENT : PermissionDataType.PERSISTENT);
        if (result != Tristate.UNDEFINED) {
            return new GDActiveFlagData(flagDefinition, flagData, result, new HashSet<>(), GDActiveFlagData.Type.OWNER_OVERRIDE);
        }

        // The override lookups use the filtered contexts plus the global override context, the
        // world, the claim's override type and the flag data contexts. The user override context
        // is added too, except in the wilderness. The persistent store is tried first, then the
        // transient one, and both report OVERRIDE.
        permissionContexts = new HashSet<>(filteredContexts);
        permissionContexts.add(ClaimContexts.GLOBAL_OVERRIDE_CONTEXT);
        if (!claim.isWilderness()) {
            permissionContexts.add(ClaimContexts.USER_OVERRIDE_CONTEXT);
        }
        permissionContexts.add(claim.getWorldContext());
        permissionContexts.add(claim.getOverrideTypeContext());
        permissionContexts.addAll(flagData.getContexts());
        result = PermissionUtil.getInstance().getPermissionValue(claim, permissionHolder, flagData.getFlag().getPermission(), permissionContexts, isTrustTab ? PermissionDataType.USER_PERSISTENT : PermissionDataType.PERSISTENT);
        if (result != Tristate.UNDEFINED) {
            return new GDActiveFlagData(flagDefinition, flagData, result, permissionContexts, Type.OVERRIDE);
        }
        result = PermissionUtil.getInstance().getPermissionValue(claim, permissionHolder, flagData.getFlag().getPermission(), permissionContexts, PermissionDataType.TRANSIENT);
        if (result != Tristate.UNDEFINED) {
            return new GDActiveFlagData(flagDefinition, flagData, result, permissionContexts, Type.OVERRIDE);
        }

        if (this.tabType == TabType.OWNER) {
            if (claim.isAdminClaim()) {
                // On the Owner tab, an admin claim reads TRUE for users ignoring claims or holding
                // the admin-claim delete node. The wilderness reads TRUE for users ignoring claims
                // or holding the wilderness admin node. If neither condition holds, the lookup
                // falls through to the parent claims.
                if (playerData.ignoreClaims || src.getOnlinePlayer().hasPermission("ralrolix.admin.claim.command.delete.admin")) {
                    return new GDActiveFlagData(flagDefinition, flagData, Tristate.TRUE, permissionContexts, Type.OWNER);
                }
            } else if (claim.isWilderness()) {
                if (playerData.ignoreClaims || src.getOnlinePlayer().hasPermission("ralrolix.admin.claim.wilderness")) {
                    return new GDActiveFlagData(flagDefinition, flagData, Tristate.TRUE, permissionContexts, Type.OWNER);
                }
            } else {
                if (playerData.ignoreClaims) {
                    return new GDActiveFlagData(flagDefinition, flagData, Tristate.TRUE, permissionContexts, Type.OWNER);
                }
                // For the claim's own owner, the manager trust override is checked with the user,
                // basic, town and global default contexts added. Without such an override, the
                // owner always reads TRUE. Other players fall through to the parent claims.
                if (src.getUniqueId().equals(claim.getOwnerUniqueId())) {
                    permissionContexts.add(ClaimContexts.USER_DEFAULT_CONTEXT);
                    permissionContexts.add(ClaimContexts.BASIC_DEFAULT_CONTEXT);
                    permissionContexts.add(ClaimContexts.TOWN_DEFAULT_CONTEXT);
                    permissionContexts.add(ClaimContexts.GLOBAL_DEFAULT_CONTEXT);
                    result = GDPermissionManager.getInstance().getTrustOverride(claim, RalroLixPlugin.GD_TRUST_MANAGER_HOLDER, playerData, flagData.getFlag().getPermission(), TrustTypes.MANAGER, new HashSet<>(permissionContexts));
                    if (result != Tristate.UNDEFINED) {
                        return new GDActiveFlagData(flagDefinition, flagData, result, permissionContexts, Type.OWNER);
                    }
                    return new GDActiveFlagData(flagDefinition, flagData, Tristate.TRUE, permissionContexts, Type.OWNER);
                }
            }
        }

        List<Claim> inheritParents = claim.getInheritedParents();
        // A fresh context set is started here, so the override and default contexts added above do
        // not reach the parent and claim lookups.
        permissionContexts = new HashSet<>(filteredContexts);
        permissionContexts.addAll(flagData.getContexts());
        // Each parent claim is queried with its own context only, which is removed again before the
        // next parent. The first parent with a defined value is reported as CLAIM_PARENT_INHERIT.
        for (Claim parentClaim : inheritParents) {
            final GDClaim parent = (GDClaim) parentClaim;
            permissionContexts.add(parent.getContext());
            result = PermissionUtil.getInstance().getPermissionValue(claim, permissionHolder, flagData.getFlag().getPermission(), permissionContexts, isTrustTab ? PermissionDataType.USER_PERSISTENT : PermissionDataType.PERSISTENT);
            if (result != Tristate.UNDEFINED) {
                return new GDActiveFlagData(flagDefinition, flagData, result, permissionContexts, parent.getUniqueId(), parent.getFriendlyNameType(), Type.CLAIM_PARENT_INHERIT);
            }
            permissionContexts.remove(parent.getContext());
        }

        // After the parents, the claim's own context is added for a last persistent lookup,
        // reported as CLAIM.
        permissionContexts.add(claimContext);
        result = PermissionUtil.getInstance().getPermissionValue(claim, permissionHolder, flagData.getFlag().getPermission(), permissionContexts, isTrustTab ? PermissionDataType.USER_PERSISTENT : PermissionDataType.PERSISTENT);
        if (result != Tristate.UNDEFINED) {
            return new GDActiveFlagData(flagDefinition, flagData, result, permissionContexts, Type.CLAIM);
        }

        // Public and Advanced fall back to defaults: first the claim's default type context, then
        // the global default context. In claims other than the wilderness, the user default
        // context is also added for that second lookup. Both lookups are persistent and report
        // DEFAULT.
        if (this.tabType == TabType.ADVANCED || this.tabType == TabType.PUBLIC) {
            permissionContexts = new HashSet<>(filteredContexts);
            permissionContexts.addAll(flagData.getContexts());
            permissionContexts.remove(claimContext);
            permissionContexts.add(claim.getDefaultTypeContext());
            result = PermissionUtil.getInstance().getPermissionValue(claim, permissionHolder, flagData.getFlag().getPermission(), permissionContexts, PermissionDataType.PERSISTENT);
            if (result != Tristate.UNDEFINED) {
                return new GDActiveFlagData(flagDefinition, flagData, result, permissionContexts, Type.DEFAULT);
            }

            permissionContexts.remove(claim.getDefaultTypeContext());
            if (!claim.isWilderness()) {
                permissionContexts.add(ClaimContexts.GLOBAL_DEFAULT_CONTEXT);
                permissionContexts.add(ClaimContexts.USER_DEFAULT_CONTEXT);
                result = PermissionUtil.getInstance().getPermissionValue(claim, permissionHolder, flagData.getFlag().getPermission(), permissionContexts, PermissionDataType.PERSISTENT);
                if (result != Tristate.UNDEFINED) {
                    return new GDActiveFlagData(flagDefinition, flagData, result, permissionContexts, Type.DEFAULT);
                }
                permissionContexts.remove(ClaimContexts.USER_DEFAULT_CONTEXT);
            } else {
                permissionContexts.add(ClaimContexts.GLOBAL_DEFAULT_CONTEXT);
                result = PermissionUtil.getInstance().getPermissionValue(claim, permissionHolder, flagData.getFlag().getPermission(), permissionContexts, PermissionDataType.PERSISTENT);
                if (result != Tristate.UNDEFINED) {
                    return new GDActiveFlagData(flagDefinition, flagData, result, permissionContexts, Type.DEFAULT);
                }
            }

            // transient defaults
            if (!claim.isWilderness()) {
                permissionContexts.add(ClaimContexts.USER_DEFAULT_CONTEXT);
                permissionContexts.add(claim.getDefaultTypeContext());
                result = PermissionUtil.getInstance().getPermissionValue(claim, permissionHolder, flagData.getFlag().getPermission(), permissionContexts, PermissionDataType.TRANSIENT);
                if (result != Tristate.UNDEFINED) {
                    return new GDActiveFlagData(flagDefinition, flagData, result, permissionContexts, Type.DEFAULT);
                }
            } else {
                permissionContexts.remove(ClaimContexts.USER_DEFAULT_CONTEXT);
                permissionContexts.add(claim.getDefaultTypeContext());
                result = PermissionUtil.getInstance().getPermissionValue(claim, permissionHolder, flagData.getFlag().getPermission(), permissionContexts, PermissionDataType.TRANSIENT);
                if (result != Tristate.UNDEFINED) {
                    return new GDActiveFlagData(flagDefinition, flagData, result, permissionContexts, Type.DEFAULT);
                }
            }
        } else {
            // On trust tabs, users ignoring claims read TRUE. Otherwise, a trust override stored
            // on the tab's trust holder for the definition's required trust decides the value.
            if (playerData.ignoreClaims) {
                return new GDActiveFlagData(flagDefinition, flagData, Tristate.TRUE, permissionContexts, GDActiveFlagData.getType(this.tabType));
            }
            result = GDPermissionManager.getInstance().getTrustOverride(claim, this.getTrustHolder(permissionHolder), playerData, flagData.getFlag().getPermission(), flagDefinition.getRequiredTrust(), new HashSet<>(permissionContexts));
            if (result != Tristate.UNDEFINED) {
                return new GDActiveFlagData(flagDefinition, flagData, result, permissionContexts, GDActiveFlagData.getType(this.tabType));
            }

            // Without an override, the tab's trust level is checked against the definition's
            // required trust. Accessor is met by every tab. Container is met by every tab except
            // Accessor. Builder is met by every tab except Accessor and Container. Manager is met
            // only by Manager. Owner maps to NONE, so it meets Accessor, Container and Builder.
            // For example, a definition requiring Builder reads FALSE on the Container tab and
            // TRUE on the Builder tab.
            TrustType trustType = this.getTrustType(this.tabType);
            TrustType requiredTrust = flagDefinition.getRequiredTrust();
            if (requiredTrust == TrustTypes.ACCESSOR) {
                return new GDActiveFlagData(flagDefinition, flagData, Tristate.TRUE, permissionContexts, GDActiveFlagData.getType(this.tabType));
            }

            if (requiredTrust == TrustTypes.CONTAINER && trustType != TrustTypes.ACCESSOR) {
                return new GDActiveFlagData(flagDefinition, flagData, Tristate.TRUE, permissionContexts, GDActiveFlagData.getType(this.tabType));
            }

            if (requiredTrust == TrustTypes.BUILDER && trustType != TrustTypes.ACCESSOR && trustType != TrustTypes.CONTAINER) {
                return new GDActiveFlagData(flagDefinition, flagData, Tristate.TRUE, permissionContexts, GDActiveFlagData.getType(this.tabType));
            }

            if (requiredTrust == TrustTypes.MANAGER && trustType == TrustTypes.MANAGER) {
                return new GDActiveFlagData(flagDefinition, flagData, Tristate.TRUE, permissionContexts, GDActiveFlagData.getType(this.tabType));
            }

            return new GDActiveFlagData(flagDefinition, flagData, Tristate.FALSE, permissionContexts, GDActiveFlagData.getType(this.tabType));
        }

        // Only Public and Advanced can reach this line, when every lookup is undefined. The trust
        // branch above always returns.
        return new GDActiveFlagData(flagDefinition, flagData, Tristate.UNDEFINED, permissionContexts, Type.UNDEFINED);
    }

    /**
     * Builds the toggle action for one definition. It writes the flipped value into the claim's
     * context, then reloads the menu on success so the new value and page are shown.
     */
    private Consumer<CommandSender> createCustomFlagConsumer(GDPermissionUser src, GDClaim claim, GDFlagDefinition flagDefinition, Tristate currentValue, FlagPresetData flagDefinitionData, String currentFlagGroup) {
        final Player player = src.getOnlinePlayer();
        return sender -> {
            // The player is pushed as the cause before the asynchronous write and popped once the
            // write ends, on the server thread when it succeeds or already exists.
            GDCauseStackManager.getInstance().pushCause(player);
            // The written contexts are the definition's own contexts without any "gd_claim" keys,
            // plus this claim's permission context. The flag data contexts are not included.
            Set<Context> definitionContexts = new HashSet<>(flagDefinition.getContexts());
            Iterator<Context> iterator = definitionContexts.iterator();
            while (iterator.hasNext()) {
                Context context = iterator.next();
                if (context.getKey().startsWith("gd_claim")) {
                    iterator.remove();
                }
            }

            definitionContexts.add(claim.getPermissionContext());
            // TRUE becomes FALSE. FALSE, UNDEFINED or null (a conflict) become TRUE.
            Tristate newValue = Tristate.UNDEFINED;
            if (currentValue == Tristate.TRUE) {
                newValue = Tristate.FALSE;
            } else {
                newValue = Tristate.TRUE;
            }
            // The target holder is the owner subject on the Owner tab and the claim-group holder
            // for grouped claims. Otherwise, it is the tab's trust holder, or the shared
            // definition holder on Public and Advanced. The final false argument is passed to
            // setFlagDefinition as given.
            PermissionUtil.getInstance().setFlagDefinition(this.getClaimOwner(claim, src, this.getTrustHolder(RalroLixPlugin.GD_DEFINITION_HOLDER)), flagDefinition, newValue, definitionContexts, false).thenAccept(r -> {
                // ALREADY_EXISTS counts as success, so writing an unchanged value still reloads
                // the menu. The cause is popped, the menu is rebuilt and the claim cache is
                // invalidated, all together on the scheduler task.
                if (r.successful() || r.getResultType() == ResultTypes.ALREADY_EXISTS) {
                    RalroLix.getScheduler().runTask(RalroLixPlugin.getInstance().getPlugin(), src.getOnlinePlayer(), () -> {
                        GDCauseStackManager.getInstance().popCause();
                        this.loadFlagDefinitionMenu(src, claim, flagDefinitionData, currentFlagGroup);
                        claim.invalidateAllCache();
                    });
                    return;
                }

                // On any other result, the cause is popped where the future completes. The player
                // gets the result's message, or the plugin-cancel message when there is none.
                GDCauseStackManager.getInstance().popCause();
                RalroLixPlugin.sendMessage(player, r.getMessage().orElse(MessageCache.getInstance().FLAG_UI_PLUGIN_CANCEL));
            });
        };
    }

    /**
     * Click action for a preset's chat entry. It opens the definition menu for the given group
     * without changing tabType.
     */
    private Consumer<CommandSender> createCustomFlagConsumer(GDPermissionUser src, GDClaim claim, FlagPresetData flagDefinitionData, String flagGroup) {
        return sender -> {
            this.loadFlagDefinitionMenu(src, claim, flagDefinitionData, flagGroup);
        };
    }

    /**
     * Maps a trust tab to its trust type. Owner, Public, Advanced and any other tab map to NONE,
     * which the required-trust ladder treats as a level above Builder and below Manager.
     */
    private TrustType getTrustType(TabType type) {
        switch (type) {
            case ACCESSOR:
                return TrustTypes.ACCESSOR;
            case BUILDER:
                return TrustTypes.BUILDER;
            case CONTAINER:
                return TrustTypes.CONTAINER;
            case MANAGER:
                return TrustTypes.MANAGER;
            default:
                return TrustTypes.NONE;
        }
    }

    /**
     * Returns the key of the first group, in the preset map's iteration order, whose node the user
     * holds. Whether the group is enabled is not checked. When the claim can be ignored, this is
     * always the first group. It returns null for a preset with no groups or no usable group.
     */
    private String getFlagPresetDefaultGroup(PresetConfig flagPresetConfig, GDClaim claim, GDPermissionUser user) {
        for (Map.Entry<String, DefinitionGroupCategory> groupEntry : flagPresetConfig.getData().getGroups().entrySet()) {
            final String permission = groupEntry.getValue().isAdminGroup() ? "ralrolix.admin.definition.flag" : "ralrolix.user.definition.flag";
            if (!user.getOnlinePlayer().hasPermission(permission + "." + flagPresetConfig.getName() + "." + groupEntry.getKey()) && !user.getInternalPlayerData().canIgnoreClaim(claim)) {
                continue;
            }
            return groupEntry.getKey();
        }

        return null;
    }

    /**
     * The Owner tab writes to the claim owner's subject, or to the shared admin user for admin
     * claims and the world user for the wilderness. Outside the Owner tab, claims in a claim group
     * use the group holder, and all other claims use fallbackHolder.
     */
    private GDPermissionHolder getClaimOwner(Claim claim, GDPermissionUser src, GDPermissionHolder fallbackHolder) {
        if (this.tabType == TabType.OWNER) {
            if (claim.isAdminClaim()) {
                return RalroLixPlugin.ADMIN_USER;
            } else if (claim.isWilderness()) {
                return RalroLixPlugin.WORLD_USER;
            } else {
                return ((GDClaim) claim).getOwnerPlayerData().getSubject();
            }
        }
        if (claim.getClaimGroup() != null) {
             return RalroLixPlugin.GD_CLAIM_GROUP_HOLDER;
        }
        return fallbackHolder;
    }

    /**
     * Replaces the given holder with the trust holder for the Accessor, Builder, Container,
     * Manager or Resident tab. Owner, Public and Advanced keep the given holder.
     */
    private GDPermissionHolder getTrustHolder(GDPermissionHolder defaultHolder) {
        if (this.tabType == TabType.ACCESSOR) {
            return RalroLixPlugin.GD_TRUST_ACCESSOR_HOLDER;
        }
        if (this.tabType == TabType.BUILDER) {
            return RalroLixPlugin.GD_TRUST_BUILDER_HOLDER;
        }
        if (this.tabType == TabType.CONTAINER) {
            return RalroLixPlugin.GD_TRUST_CONTAINER_HOLDER;
        }
        if (this.tabType == TabType.MANAGER) {
            return RalroLixPlugin.GD_TRUST_MANAGER_HOLDER;
        }
        if (this.tabType == TabType.RESIDENT) {
            return RalroLixPlugin.GD_TRUST_RESIDENT_HOLDER;
        }

        return defaultHolder;
    }

    /**
     * Carries the chosen preset's config, a group name and the tab at creation time along the menu
     * chain. Each navigation click builds a new one, so the tab copy reflects the moment of that
     * click.
     */
    private class FlagPresetData {

        public PresetConfig config;
        public String lastActiveGroup;
        public TabType tabType;

        public FlagPresetData(PresetConfig flagPresetConfig, String lastActiveGroup, TabType tabType) {
            this.config = flagPresetConfig;
            this.lastActiveGroup = lastActiveGroup;
            this.tabType = tabType;
        }
    }
}
