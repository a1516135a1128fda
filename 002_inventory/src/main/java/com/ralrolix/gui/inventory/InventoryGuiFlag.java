package com.ralrolix.gui.inventory;

import com.google.common.collect.ImmutableMap;
import com.ralrolix.GDBootstrap;
import com.ralrolix.GDPlayerData;
import com.ralrolix.RalroLixPlugin;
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
import com.ralrolix.permission.flag.GDFlagDefinition;
import com.ralrolix.permission.ui.TabType;
import com.ralrolix.permission.ui.UIHelper;
import com.ralrolix.provider.PermissionProvider.PermissionDataType;
import com.ralrolix.storage.BaseStorage;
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

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.ChatPaginator;

public class InventoryGuiFlag {

    /**
     * Click action for definitions the player may not edit.
     */
    private static final Consumer<CommandSender> DUMMY_CONSUMER = (t) -> {};

    public Gui GUI_FLAG_PRESET;
    public PaginatedGui GUI_FLAG_DEFINITION;
    public Gui GUI_FLAG_GROUP;
    public Gui GUI_FLAG_GROUP_TYPE;

    /**
     * The tab chosen in the tab picker, shared instance state read by getActiveDefinitionResult,
     * getClaimOwner and getTrustHolder. Starts as PUBLIC.
     */
    private TabType tabType = TabType.PUBLIC;
    /**
     * The 1-based page of the definition menu to restore on the next rebuild.
     */
    private int lastActivePage = 1;

    public void loadMenu(Player player, final GDClaim claim) {
        final GDPermissionUser user = PermissionHolderCache.getInstance().getOrCreateUser(player);
        loadMenu(user, claim);
    }

    /**
     * Opens the preset picker. When the world has a single active flag preset, it goes straight to
     * the group menu using the "minecraft" entry.
     */
    public void loadMenu(GDPermissionUser src, final GDClaim claim) {
        final Player player = src.getOnlinePlayer();
        final GDPlayerData playerData = src.getInternalPlayerData();
        if (RalroLixPlugin.getInstance().dataStore.getActiveFlagPresetMap(claim.getWorld()).size() == 1) {
            final PresetConfig flagPreset = RalroLixPlugin.getInstance().dataStore.getActiveFlagPresetMap(claim.getWorld()).get("minecraft");
            final String defaultGroup = this.getFlagPresetDefaultGroup(flagPreset, claim, src);
            loadFlagGroupMenu(src, claim, new FlagPresetData(flagPreset, defaultGroup, this.tabType));
            return;
        }

        GUI_FLAG_PRESET = Gui.gui()
            .title(MessageCache.getInstance().INVENTORY_UI_SELECT_FLAG_PRESET)
            .rows(2)
            .disableAllInteractions()
            .create();

        // Clicks in the menu's own inventory are cancelled; clicks in the player's inventory are
        // left alone.
        GUI_FLAG_PRESET.setDefaultClickAction(event -> {
            if (event.getClickedInventory() != null && event.getClickedInventory().getType() != InventoryType.PLAYER) {
                event.setCancelled(true);
            }
        });
   
        GUI_FLAG_PRESET.setOpenGuiAction(event -> {
            src.getInternalPlayerData().getInventoryGui().handleGuiOpenEvent(player, GUI_FLAG_PRESET, "flag_preset");
        });

        GUI_FLAG_PRESET.setCloseGuiAction(event -> {
            src.getInternalPlayerData().getInventoryGui().handleGuiCloseEvent(player, GUI_FLAG_PRESET);
        });

        final Icon backIcon = playerData.getInventoryGui().getBackIcon();
        ItemStack material = playerData.getInventoryGui().getIconMaterial(backIcon, Material.STONE);
        GUI_FLAG_PRESET.setItem(2, 1,
            ItemBuilder.from(material)
            .name(backIcon.getTitle())
            .flags(((GDIcon) backIcon).getItemFlags())
            .lore(backIcon.getLore())
            .glow(backIcon.isEnchanted())
            .asGuiItem(event -> {
                playerData.getInventoryGui().prevMenu(player, GUI_FLAG_PRESET);
        }));

        // Preset items are added off the main thread. A preset is skipped when the player may use
        // none of its groups, when it is disabled, or when the player lacks
        // ralrolix.user.definition.flag.<preset name>.
        RalroLixPlugin.getInstance().executor.execute(() -> {
            final List<Component> textComponents = new ArrayList<>();
            for (Map.Entry<String, PresetConfig> mapEntry : RalroLixPlugin.getInstance().dataStore.getActiveFlagPresetMap(claim.getWorld()).entrySet()) {
                final String defaultGroup = this.getFlagPresetDefaultGroup(mapEntry.getValue(), claim, src);
                if (defaultGroup == null) {
                    continue;
                }
                if (!mapEntry.getValue().getData().isEnabled()) {
                    continue;
                }
                if (!player.hasPermission("ralrolix.user.definition.flag." + mapEntry.getValue().getName())) {
                    continue;
                }

                final TextComponent textComponent = Component.text()
                        .append(Component.text(mapEntry.getKey()).color(NamedTextColor.LIGHT_PURPLE))
                        .clickEvent(ClickEvent
                        .runCommand(GDCallbackHolder.getInstance().createCallbackRunCommand(createCustomFlagConsumer(src, claim, new FlagPresetData(mapEntry.getValue(), defaultGroup, this.tabType), defaultGroup)))).build();
                textComponents.add(textComponent);

                Component title = Component.text(mapEntry.getKey()).color(NamedTextColor.LIGHT_PURPLE);
                final Icon icon = mapEntry.getValue().getData().getIcon();
                if (icon == null) {
                    GUI_FLAG_PRESET.addItem(ItemBuilder.from(Material.STONE)
                    .name(title)
                    .asGuiItem(event -> {
                        loadFlagGroupMenu(src, claim, new FlagPresetData(mapEntry.getValue(), defaultGroup, this.tabType));
                    }));
                    continue;
                }
                final ItemStack stack = playerData.getInventoryGui().getIconMaterial(icon, Material.STONE);
                GUI_FLAG_PRESET.addItem(ItemBuilder.from(stack)
                    .lore(icon.getLore())
                    .name(title)
                    .amount(icon.getQuantity())
                    .glow(icon.isEnchanted())
                    .asGuiItem(event -> {
                        loadFlagGroupMenu(src, claim, new FlagPresetData(mapEntry.getValue(), defaultGroup, this.tabType));
                    }));
            }
            // Below major version 17 the open is delayed one tick with runTaskLater; newer
            // versions use runTask.
            if (RalroLixPlugin.getMajorMinecraftVersion() < 17) {
                Bukkit.getScheduler().runTaskLater(RalroLixPlugin.getInstance().getPlugin(), () -> {
                    GUI_FLAG_PRESET.open(player);
                }, 1L);
            } else {
                Bukkit.getScheduler().runTask(RalroLixPlugin.getInstance().getPlugin(), () -> {
                    GUI_FLAG_PRESET.open(player);
                });
            }
        });
    }

    /**
     * Lists the enabled groups of the chosen preset, sorted by key. A group is shown if the player
     * has its admin or user node, or can ignore the claim.
     */
    public void loadFlagGroupMenu(GDPermissionUser src, final GDClaim claim, final FlagPresetData flagDefinitionData) {
        final Player player = src.getOnlinePlayer();
        final GDPlayerData playerData = src.getInternalPlayerData();
        GUI_FLAG_GROUP = Gui.gui()
            .title(MessageCache.getInstance().INVENTORY_UI_SELECT_FLAG_GROUP)
            .rows(2)
            .disableAllInteractions()
            .create();

        GUI_FLAG_GROUP.setDefaultClickAction(event -> {
            if (event.getClickedInventory() != null && event.getClickedInventory().getType() != InventoryType.PLAYER) {
                event.setCancelled(true);
            }
        });
   
        GUI_FLAG_GROUP.setOpenGuiAction(event -> {
            src.getInternalPlayerData().getInventoryGui().handleGuiOpenEvent(player, GUI_FLAG_GROUP, "flag_group");
        });

        GUI_FLAG_GROUP.setCloseGuiAction(event -> {
            src.getInternalPlayerData().getInventoryGui().handleGuiCloseEvent(player, GUI_FLAG_GROUP);
        });

        final PresetConfig flagPresetConfig = flagDefinitionData.config;
        final Map<String, DefinitionGroupCategory> flagGroups = flagPresetConfig.getData().getGroups();
        // The preset needs a description entry, whose group names and descriptions label the
        // items.
        final PresetDescriptionConfig presetDescriptionConfig = BaseStorage.PRESET_LANG.get(flagDefinitionData.config.getName());
        final Map<String, Component> groups = new TreeMap<>();

        for (Map.Entry<String, DefinitionGroupCategory> flagGroupEntry : flagGroups.entrySet()) {
            final DefinitionGroupCategory flagGroupCat = flagGroupEntry.getValue();
            if (!flagGroupCat.isEnabled()) {
                continue;
            }
            final String groupName = flagGroupEntry.getKey();
            boolean isAdminGroup = flagPresetConfig.getData().getGroups().get(groupName).isAdminGroup();
            String permission = isAdminGroup ? "ralrolix.admin.definition.flag" : "ralrolix.user.definition.flag";
            if (!(player.hasPermission(permission + "." + flagPresetConfig.getName() + "." + groupName)) && !src.getInternalPlayerData().canIgnoreClaim(claim)) {
                continue;
            }

            groups.put(groupName, presetDescriptionConfig.getData().getGroupDescription(groupName));
        }

        Component title;
        String translatedGroup;
        Component lore;
        for (Map.Entry<String, Component> mapEntry : groups.entrySet()) {
            final String group = mapEntry.getKey();
            translatedGroup = presetDescriptionConfig.getData().getGroupName(mapEntry.getKey());
            final DefinitionGroupCategory groupCat = flagGroups.get(group);
            title = Component
                    .text(translatedGroup)
                    .color(NamedTextColor.LIGHT_PURPLE);
            lore = mapEntry.getValue();
            final Icon icon = groupCat.getIcon();
            if (icon == null) {
                GUI_FLAG_GROUP.addItem(ItemBuilder.from(Material.STONE)
                    .lore(lore)
                    .name(title)
                    .asGuiItem(event -> {
                        // go to sub-menu
                        loadFlagGroupTypeMenu(src, claim, flagDefinitionData, group);
                    }));
                continue;
            }
            final ItemStack material = playerData.getInventoryGui().getIconMaterial(icon, Material.STONE);
            GUI_FLAG_GROUP.addItem(ItemBuilder.from(material)
                    .lore(lore)
                    .name(title)
                    .asGuiItem(event -> {
                        // go to sub-menu
                        loadFlagGroupTypeMenu(src, claim, flagDefinitionData, group);
                    }));
        }

        final Icon icon = playerData.getInventoryGui().getBackIcon();
        ItemStack material = playerData.getInventoryGui().getIconMaterial(icon, Material.STONE);
        GUI_FLAG_GROUP.setItem(2, 1,
            ItemBuilder.from(material)
            .name(icon.getTitle())
            .flags(((GDIcon) icon).getItemFlags())
            .lore(icon.getLore())
            .glow(icon.isEnchanted())
            .asGuiItem(event -> {
                playerData.getInventoryGui().prevMenu(player, GUI_FLAG_GROUP);
        }));

        if (RalroLixPlugin.getMajorMinecraftVersion() < 17) {
            Bukkit.getScheduler().runTaskLater(RalroLixPlugin.getInstance().getPlugin(), () -> {
                GUI_FLAG_GROUP.open(player);
            }, 1L);
        } else {
            Bukkit.getScheduler().runTask(RalroLixPlugin.getInstance().getPlugin(), () -> {
                GUI_FLAG_GROUP.open(player);
            });
        }
    }

    /**
     * Tab picker. The clicked tab is stored in this.tabType, which the definition menu, value
     * resolution and write target all read.
     */
    public void loadFlagGroupTypeMenu(GDPermissionUser src, final GDClaim claim, final FlagPresetData flagDefinitionData, String flagGroup) {
        final Player player = src.getOnlinePlayer();
        final GDPlayerData playerData = src.getInternalPlayerData();
        GUI_FLAG_GROUP_TYPE = Gui.gui()
            .title(MessageCache.getInstance().INVENTORY_UI_SELECT_FLAG_GROUP)
            .rows(2)
            .disableAllInteractions()
            .create();

        final Map<String, Icon> iconMap = playerData.getInventoryGui().getConfig().getIconMap("flag");

        GUI_FLAG_GROUP_TYPE.setDefaultClickAction(event -> {
            if (event.getClickedInventory() != null && event.getClickedInventory().getType() != InventoryType.PLAYER) {
                event.setCancelled(true);
            }
        });
   
        GUI_FLAG_GROUP_TYPE.setOpenGuiAction(event -> {
            src.getInternalPlayerData().getInventoryGui().handleGuiOpenEvent(player, GUI_FLAG_GROUP_TYPE, "flag_group_type");
        });

        GUI_FLAG_GROUP_TYPE.setCloseGuiAction(event -> {
            src.getInternalPlayerData().getInventoryGui().handleGuiCloseEvent(player, GUI_FLAG_GROUP_TYPE);
        });
        
        // Expects each of these keys in the "flag" icon map; the icon is used without a null
        // check.
        Icon icon = iconMap.get("public");
        ItemStack material = playerData.getInventoryGui().getIconMaterial(icon, Material.STONE);
        GUI_FLAG_GROUP_TYPE.addItem(ItemBuilder.from(material)
                .lore(icon.getLore())
                .name(icon.getTitle())
                .flags(((GDIcon) icon).getItemFlags())
                .glow(icon.isEnchanted())
                .amount(icon.getQuantity())
                .asGuiItem(event -> {
                    this.tabType = TabType.PUBLIC;
                    loadFlagDefinitionMenu(src, claim, flagDefinitionData, flagGroup);
                }));

        icon = iconMap.get("owner");
        material = playerData.getInventoryGui().getIconMaterial(icon, Material.STONE);
        GUI_FLAG_GROUP_TYPE.addItem(ItemBuilder.from(material)
                .lore(icon.getLore())
                .name(icon.getTitle())
                .flags(((GDIcon) icon).getItemFlags())
                .glow(icon.isEnchanted())
                .amount(icon.getQuantity())
                .asGuiItem(event -> {
                    this.tabType = TabType.OWNER;
                    loadFlagDefinitionMenu(src, claim, flagDefinitionData, flagGroup);
                }));

        icon = iconMap.get("accessor");
        material = playerData.getInventoryGui().getIconMaterial(icon, Material.STONE);
        GUI_FLAG_GROUP_TYPE.addItem(ItemBuilder.from(material)
                .lore(icon.getLore())
                .name(icon.getTitle())
                .flags(((GDIcon) icon).getItemFlags())
                .glow(icon.isEnchanted())
                .amount(icon.getQuantity())
                .asGuiItem(event -> {
                    this.tabType = TabType.ACCESSOR;
                    loadFlagDefinitionMenu(src, claim, flagDefinitionData, flagGroup);
                }));

        icon = iconMap.get("container");
        material = playerData.getInventoryGui().getIconMaterial(icon, Material.STONE);
        GUI_FLAG_GROUP_TYPE.addItem(ItemBuilder.from(material)
                .lore(icon.getLore())
                .name(icon.getTitle())
                .flags(((GDIcon) icon).getItemFlags())
                .glow(icon.isEnchanted())
                .amount(icon.getQuantity())
                .asGuiItem(event -> {
                    this.tabType = TabType.CONTAINER;
                    loadFlagDefinitionMenu(src, claim, flagDefinitionData, flagGroup);
                }));

        icon = iconMap.get("builder");
        material = playerData.getInventoryGui().getIconMaterial(icon, Material.STONE);
        GUI_FLAG_GROUP_TYPE.addItem(ItemBuilder.from(material)
                .lore(icon.getLore())
                .name(icon.getTitle())
                .flags(((GDIcon) icon).getItemFlags())
                .glow(icon.isEnchanted())
                .amount(icon.getQuantity())
                .asGuiItem(event -> {
                    this.tabType = TabType.BUILDER;
                    loadFlagDefinitionMenu(src, claim, flagDefinitionData, flagGroup);
                }));

        icon = iconMap.get("manager");
        material = playerData.getInventoryGui().getIconMaterial(icon, Material.STONE);
        GUI_FLAG_GROUP_TYPE.addItem(ItemBuilder.from(material)
                .lore(icon.getLore())
                .name(icon.getTitle())
                .flags(((GDIcon) icon).getItemFlags())
                .glow(icon.isEnchanted())
                .amount(icon.getQuantity())
                .asGuiItem(event -> {
                    this.tabType = TabType.MANAGER;
                    loadFlagDefinitionMenu(src, claim, flagDefinitionData, flagGroup);
                }));

        icon = playerData.getInventoryGui().getBackIcon();
        material = playerData.getInventoryGui().getIconMaterial(icon, Material.STONE);
        GUI_FLAG_GROUP_TYPE.setItem(2, 1,
            ItemBuilder.from(material)
            .name(icon.getTitle())
            .flags(((GDIcon) icon).getItemFlags())
            .lore(icon.getLore())
            .glow(icon.isEnchanted())
            .asGuiItem(event -> {
                playerData.getInventoryGui().prevMenu(player, GUI_FLAG_GROUP_TYPE);
        }));

        if (RalroLixPlugin.getMajorMinecraftVersion() < 17) {
            Bukkit.getScheduler().runTaskLater(RalroLixPlugin.getInstance().getPlugin(), () -> {
                GUI_FLAG_GROUP_TYPE.open(player);
            }, 1L);
        } else {
            Bukkit.getScheduler().runTask(RalroLixPlugin.getInstance().getPlugin(), () -> {
                GUI_FLAG_GROUP_TYPE.open(player);
            });
        }
    }

    /**
     * Rebuilt on each call, including after every toggle. The page number of the previous instance
     * is read before it is replaced, so the reopened menu returns to that page.
     */
    protected void loadFlagDefinitionMenu(GDPermissionUser src, final GDClaim claim, final FlagPresetData flagDefinitionData, final String flagGroup) {
        if (this.GUI_FLAG_DEFINITION != null) {
            this.lastActivePage = this.GUI_FLAG_DEFINITION.getCurrentPageNum();
        }
        final Player player = src.getOnlinePlayer();
        // flagGroup must be non-empty. Its first letter is upper-cased for the title, e.g. "build"
        // becomes "Build".
        final Component menuTitle = RalroLixPlugin.getInstance().messageData.getMessage("inventory-ui-group-flag-definitions",
            ImmutableMap.of("group", flagGroup.substring(0, 1).toUpperCase() + flagGroup.substring(1)));
        // Three rows of 9 with a page size of 18 give two rows of definitions. The bottom row
        // holds back (column 1), previous (4), page number (5) and next (6).
        GUI_FLAG_DEFINITION = Gui.paginated()
                .title(menuTitle)
                .rows(3)
                .pageSize(18)
                .create();

        GUI_FLAG_DEFINITION.setDefaultClickAction(event -> {
            if (event.getClickedInventory() != null && event.getClickedInventory().getType() != InventoryType.PLAYER) {
                event.setCancelled(true);
            }
        });

        GUI_FLAG_DEFINITION.setOpenGuiAction(event -> {
            src.getInternalPlayerData().getInventoryGui().handleGuiOpenEvent(player, GUI_FLAG_DEFINITION, "flag_definition");
        });

        GUI_FLAG_DEFINITION.setCloseGuiAction(event -> {
            src.getInternalPlayerData().getInventoryGui().handleGuiCloseEvent(player, GUI_FLAG_DEFINITION);
        });

        final GDPlayerData playerData = src.getInternalPlayerData();
        final Icon pageIcon = playerData.getInventoryGui().getCurrentPageIcon();
        final ItemStack pageMaterial = playerData.getInventoryGui().getIconMaterial(pageIcon, Material.PAPER);
        // The page icon's stack size shows the current page number; the arrow buttons and the page
        // restore keep it in sync.
        final GuiItem pageItem = ItemBuilder.from(pageMaterial)
            .name(pageIcon.getTitle())
            .flags(((GDIcon) pageIcon).getItemFlags())
            .lore(pageIcon.getLore())
            .glow(pageIcon.isEnchanted())
            .amount(GUI_FLAG_DEFINITION.getCurrentPageNum())
            .asGuiItem();

        // Definitions are resolved off the main thread. Opening the menu is handed back to the
        // scheduler, since Bukkit inventory calls belong on the server thread.
        RalroLixPlugin.getInstance().executor.execute(() -> {
            final PresetConfig flagPresetConfig = flagDefinitionData.config;
            final Map<String, DefinitionGroupCategory> flagGroups = flagPresetConfig.getData().getGroups();
            final DefinitionGroupCategory flagGroupCat = flagGroups.get(flagGroup);
            // A missing or empty group only sends a message; no menu is opened.
            if (flagGroupCat == null || flagGroupCat.getFlagDefinitions().isEmpty()) {
                RalroLixPlugin.sendMessage(player, MessageConfig.MESSAGE_DATA.getMessage("flag-ui-definitions-not-found", ImmutableMap.of("group", flagGroup)));
                return;
            }
            final Map<String, GDFlagDefinition> definitions = new HashMap<>(flagGroupCat.getFlagDefinitions());

            final List<Component> textComponents = new ArrayList<>();
            final Map<String, GDFlagDefinition> sortedFlagMap = new TreeMap<>();
            for (GDFlagDefinition customFlag : definitions.values()) {
                if (!customFlag.isEnabled()) {
                    continue;
                }
                // Only definitions of this preset (case-insensitive name match) are listed; the
                // TreeMap orders them by name.
                if (customFlag.getPresetName().equalsIgnoreCase(flagPresetConfig.getName())) {
                    // Ignore flags not applicable to owner mode
                    if (this.tabType == TabType.OWNER) {
                        if (!customFlag.hasOwnerMode()) {
                            continue;
                        }
                        // Definitions that touch claim enter/exit, command execution or teleport
                        // flags are left off the OWNER tab, even when they support owner mode.
                        boolean ignoreOwnerFlag = false;
                        for (Flag flag : customFlag.getFlags()) {
                            if (flag == Flags.ENTER_CLAIM || flag == Flags.EXIT_CLAIM || flag == Flags.COMMAND_EXECUTE
                                || flag == Flags.ENTITY_TELEPORT_FROM || flag == Flags.ENTITY_TELEPORT_TO) {
                                ignoreOwnerFlag = true;
                                break;
                            }
                        }
                        if (ignoreOwnerFlag) {
                            continue;
                        }
                    }

                    // Ignore-claims mode bypasses this check. Admin definitions need the admin
                    // node and others the user node. Both end in the preset, the lowercased group
                    // and the lowercased definition name.
                    if ((customFlag.isAdmin() && !playerData.ignoreClaims && !player.hasPermission("ralrolix.admin.definition.flag." + customFlag.getPresetName() + "." + flagGroup.toLowerCase() + "." + customFlag.getName().toLowerCase())) ||
                        (!customFlag.isAdmin() && !playerData.ignoreClaims && !player.hasPermission("ralrolix.user.definition.flag." + customFlag.getPresetName() + "." + flagGroup.toLowerCase() + "." + customFlag.getName().toLowerCase()))) {
                        continue;
                    }
                    sortedFlagMap.put(customFlag.getName(), customFlag);
                }
            }
            for (GDFlagDefinition customFlag : sortedFlagMap.values()) {
                final InventoryFlagData flagData = getCustomClickableText(src, claim, customFlag, flagDefinitionData, flagGroup);
                Component title = Component
                    .text(customFlag.getTranslatedName())
                    .color(NamedTextColor.GOLD)
                    .decoration(TextDecoration.ITALIC, false);
                Component lore = customFlag.getDescription();
                final Icon icon = customFlag.getIcon();
                if (icon == null) {
                    GUI_FLAG_DEFINITION.addItem(ItemBuilder.from(Material.STONE)
                        .lore(lore)
                        .name(title)
                        .asGuiItem(event -> {
                            event.setCancelled(true);
                            flagData.getConsumer().accept(player);
                        }));
                    continue;
                }
                final ItemStack material = playerData.getInventoryGui().getIconMaterial(icon, Material.STONE);

                // The description is flattened to legacy color codes and wrapped at 30 characters
                // per lore line, so a 70-character description gives about three lines. Lore order
                // is status line, wrapped description, then the flag data's lore.
                final String legacyMessage = LegacyHexSerializer.serialize(customFlag.getDescription());
                final List<String> descriptions = Arrays.asList(ChatPaginator.wordWrap(ChatColor.translateAlternateColorCodes('&', legacyMessage), 30));
                final List<Component> descriptionComponents = new ArrayList<>();
                for (String desc : descriptions) {
                    descriptionComponents.add(Component.text(desc).decoration(TextDecoration.ITALIC, false));
                }

                final List<Component> components = new ArrayList<>();
                components.add(flagData.getValue());
                components.addAll(descriptionComponents);
                components.add(flagData.getLore());
                GUI_FLAG_DEFINITION.addItem(ItemBuilder.from(material)
                        .lore(components)
                        .name(title)
                        .glow(icon.isEnchanted())
                        .amount(icon.getQuantity())
                        .asGuiItem(event -> {
                            event.setCancelled(true);
                            flagData.getConsumer().accept(player);
                        }));
            }

            Icon icon = playerData.getInventoryGui().getBackIcon();
            ItemStack material = playerData.getInventoryGui().getIconMaterial(icon, Material.STONE);
            GUI_FLAG_DEFINITION.setItem(3, 1,
                ItemBuilder.from(material)
                .name(icon.getTitle())
                .flags(((GDIcon) icon).getItemFlags())
                .lore(icon.getLore())
                .glow(icon.isEnchanted())
                .asGuiItem(event -> {
                    playerData.getInventoryGui().prevMenu(player, GUI_FLAG_DEFINITION);
            }));

            icon = playerData.getInventoryGui().getPrevIcon();
            material = playerData.getInventoryGui().getIconMaterial(icon, Material.ARROW);
            GUI_FLAG_DEFINITION.setItem(3, 4,
                    ItemBuilder.from(material)
                    .name(icon.getTitle())
                    .flags(((GDIcon) icon).getItemFlags())
                    .lore(icon.getLore())
                    .glow(icon.isEnchanted())
                    .asGuiItem(event -> {
                        // The page item's stack size is set to the target page before moving, then
                        // update() redraws it.
                        pageItem.getItemStack().setAmount(GUI_FLAG_DEFINITION.getPrevPageNum());
                        GUI_FLAG_DEFINITION.previous();
                        GUI_FLAG_DEFINITION.update();
                    }));

            GUI_FLAG_DEFINITION.setItem(3, 5, pageItem);

            icon = playerData.getInventoryGui().getNextIcon();
            material = playerData.getInventoryGui().getIconMaterial(icon, Material.ARROW);
            GUI_FLAG_DEFINITION.setItem(3, 6,
                    ItemBuilder.from(material)
                    .name(icon.getTitle())
                    .flags(((GDIcon) icon).getItemFlags())
                    .lore(icon.getLore())
                    .glow(icon.isEnchanted())
                    .asGuiItem(event -> {
                        pageItem.getItemStack().setAmount(GUI_FLAG_DEFINITION.getNextPageNum());
                        GUI_FLAG_DEFINITION.next();
                        GUI_FLAG_DEFINITION.update();
                    }));

            Collections.sort(textComponents, UIHelper.PLAIN_COMPARATOR);
            if (RalroLixPlugin.getMajorMinecraftVersion() < 17) {
                Bukkit.getScheduler().runTaskLater(RalroLixPlugin.getInstance().getPlugin(), () -> {
                    GUI_FLAG_DEFINITION.open(player);
                    // Restores the saved page by calling next() lastActivePage - 1 times, which
                    // leaves the field at 1. Example: a saved page of 3 gives two next() calls.
                    while (this.lastActivePage > 1) {
                        this.lastActivePage--;
                        GUI_FLAG_DEFINITION.next();
                        pageItem.getItemStack().setAmount(GUI_FLAG_DEFINITION.getNextPageNum());
                        GUI_FLAG_DEFINITION.update();
                    }
                }, 1L);
            } else {
                Bukkit.getScheduler().runTask(RalroLixPlugin.getInstance().getPlugin(), () -> {
                    GUI_FLAG_DEFINITION.open(player);
                    while (this.lastActivePage > 1) {
                        this.lastActivePage--;
                        GUI_FLAG_DEFINITION.next();
                        pageItem.getItemStack().setAmount(GUI_FLAG_DEFINITION.getNextPageNum());
                        GUI_FLAG_DEFINITION.update();
                    }
                });
            }
        });
    }

    /**
     * Builds the status line, the hover and the click action for one definition. Editing is denied
     * when the claim refuses edit (unless the player can ignore the claim or is renting it). It is
     * also denied when the player lacks the definition node, or when any flag data value is
     * inherited from a parent. Denied items get DUMMY_CONSUMER, so clicks do nothing.
     */
    private InventoryFlagData getCustomClickableText(GDPermissionUser src, final GDClaim claim, final GDFlagDefinition customFlag, final FlagPresetData flagDefinitionData, String flagGroup) {
        final TextComponent.Builder hoverBuilder = Component.text();

        final Player player = src.getOnlinePlayer();
        final boolean canIgnoreClaim = src.getInternalPlayerData().canIgnoreClaim(claim);
        boolean hasEditPermission = true;
        Component denyReason = null;
        GDClaim rentedClaim = (GDClaim) claim.getRentedClaim();
        // A renter of the rented claim skips the allowEdit check and is checked against the rent
        // node below instead.
        final boolean isRenter = rentedClaim != null && rentedClaim.getEconomyData().isUserRenting(src);
        if (!canIgnoreClaim && !isRenter) {
            denyReason = claim.allowEdit(player);
            if (denyReason != null) {
                hasEditPermission = false;
            }
        }

        boolean isAdminGroup = flagDefinitionData.config.getData().getGroups().get(flagGroup).isAdminGroup();
        // Admin groups always use the admin prefix, and renters of a non-admin group use the rent
        // prefix. The node is prefix.preset.group.name, e.g. preset "minecraft" checks
        // "ralrolix.user.definition.flag.minecraft.<group>.<name>".
        String permission =  isAdminGroup ? "ralrolix.admin.definition.flag" : isRenter ? "ralrolix.user.rent.flag" : "ralrolix.user.definition.flag";
        if (!canIgnoreClaim && !player.hasPermission(permission + "." + flagDefinitionData.config.getName() + "." + flagGroup + "." + customFlag.getName())) {
            hoverBuilder.append(MessageCache.getInstance().PERMISSION_FLAG_USE).append(Component.newline());
            hasEditPermission = false;
        }

        final List<GDActiveFlagData> definitionResults = new ArrayList<>();
        UUID parentInheritUniqueId = null;
        Component parentInheritFriendlyType = null;
        for (FlagData flagData : customFlag.getFlagData()) {
            final GDActiveFlagData activeData = getActiveDefinitionResult(src, claim, customFlag, flagData);
            definitionResults.add(activeData);
            // If several entries inherit, the parent of the last one is the one named.
            if (activeData.getType() == GDActiveFlagData.Type.OWNER_OVERRIDE_PARENT_INHERIT 
                || activeData.getType() == GDActiveFlagData.Type.CLAIM_PARENT_INHERIT) {
                hasEditPermission = false;
                parentInheritUniqueId = activeData.getInheritParentUniqueId();
                parentInheritFriendlyType = activeData.getInheritParentFriendlyType();
            }
        }

        // The definition shows a single value only if all its flag data agree. Example: TRUE, TRUE
        // gives TRUE; TRUE, FALSE gives partial. With no flag data, defaultResult stays null and
        // the status shows undefined.
        boolean properResult = true;
        Tristate defaultResult = null;
        for (GDActiveFlagData definitionFlagData : definitionResults) {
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

        TextComponent.Builder valueBuilder = Component.text();
        if (!properResult) {
            if (hasEditPermission) {
                hoverBuilder.append(MessageCache.getInstance().UI_CONFLICT_DATA).append(TextHelper.SEPARATOR).append(Component.newline());
                for (GDActiveFlagData definitionFlagData : definitionResults) {
                    hoverBuilder.append(definitionFlagData.getComponent(flagGroup)).append(Component.newline());
                }
            }

            valueBuilder.append(MessageCache.getInstance().FLAG_UI_HOVER_PARTIAL);
            // Cleared so that clicking a partial definition sets it to TRUE, and the hover offers
            // allow.
            defaultResult = null;
        } else {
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

        // This must match the toggle in createCustomFlagConsumer, where TRUE flips to FALSE and
        // anything else to TRUE.
        if (defaultResult == Tristate.TRUE) {
            hoverBuilder.append(MessageCache.getInstance().FLAG_UI_CLICK_DENY.color(NamedTextColor.RED));
        } else {
            hoverBuilder.append(MessageCache.getInstance().FLAG_UI_CLICK_ALLOW.color(NamedTextColor.GREEN));
        }

        // An inherited parent takes precedence over the claim's own deny reason; only one of the
        // two is shown.
        if (parentInheritUniqueId != null) {
            hoverBuilder.append(MessageConfig.MESSAGE_DATA.getMessage("flag-ui-inherit-parent", ImmutableMap.of("name", parentInheritFriendlyType)));
        } else if (denyReason != null) {
            hoverBuilder.append(denyReason);
        }

        final Component hover = hoverBuilder.build();
        final TextComponent.Builder textBuilder = Component.text()
                .append(MessageCache.getInstance().LABEL_STATUS.color(NamedTextColor.GRAY).decoration(TextDecoration.ITALIC, false))
                .append(Component.text(": ").color(NamedTextColor.GRAY).decoration(TextDecoration.ITALIC, false)).append(valueBuilder.build());

        return new InventoryFlagData(textBuilder.build(), hover, hasEditPermission ? createCustomFlagConsumer(src, claim, customFlag, defaultResult, flagDefinitionData, flagGroup) : DUMMY_CONSUMER);
    }

    /**
     * Resolves the value of one flag data entry of a definition for this claim under the current
     * tab. The checks run in a fixed order and the first non-UNDEFINED result wins: owner
     * override, override (persistent then transient), owner shortcut, inherited parents, this
     * claim, then either defaults (PUBLIC/ADVANCED) or trust rules (all other tabs). The Type on
     * the result records which step decided.
     */
    public GDActiveFlagData getActiveDefinitionResult(GDPermissionUser src, GDClaim claim, GDFlagDefinition flagDefinition, FlagData flagData) {
        final Set<Context> contexts = new HashSet<>(flagData.getContexts());
        contexts.addAll(flagDefinition.getContexts());

        // Every context whose key starts with "gd_claim" is dropped, so the lookups below carry
        // only the claim contexts this method adds itself. filteredContexts is the stripped base
        // that each stage rebuilds from.
        Iterator<Context> iterator = contexts.iterator();
        final Context claimContext = claim.getPermissionContext();
        while (iterator.hasNext()) {
            final Context context = iterator.next();
            if (context.getKey().startsWith("gd_claim")) {
                iterator.remove();
            }
        }
        final Set<Context> filteredContexts = new HashSet<>(contexts);

        final GDPlayerData playerData = src.getInternalPlayerData();
        GDPermissionHolder permissionHolder = (GDPermissionHolder) flagDefinition.getSubject();

        Set<Context> permissionContexts = new HashSet<>();
        permissionContexts.addAll(flagData.getContexts());
        permissionContexts.add(claim.getPermissionContext());
        // Owner override uses the flag data contexts plus this claim's context, looked up on the
        // holder from getClaimOwner. The OWNER tab reads USER_PERSISTENT data; other tabs read
        // PERSISTENT.
        Tristate result = PermissionUtil.getInstance().getPermissionValue(claim, this.getClaimOwner(claim, src, (GDPermissionHolder) flagDefinition.getSubject()), flagData.getFlag().getPermission(), permissionContexts, this.tabType == TabType.OWNER ? PermissionDataType.USER_PERSISTENT : PermissionDataType.PERSISTENT);
        if (result != Tristate.UNDEFINED) {
            return new GDActiveFlagData(flagDefinition, flagData, result, new HashSet<>(), GDActiveFlagData.Type.OWNER_OVERRIDE);
        }

        permissionContexts = new HashSet<>(filteredContexts);
        permissionContexts.add(ClaimContexts.GLOBAL_OVERRIDE_CONTEXT);
        // The user override context applies only to non-wilderness claims; wilderness uses just
        // the global override context.
        if (!claim.isWilderness()) {
            permissionContexts.add(ClaimContexts.USER_OVERRIDE_CONTEXT);
        }
        permissionContexts.add(claim.getWorldContext());
        permissionContexts.add(claim.getOverrideTypeContext());
        permissionContexts.addAll(flagData.getContexts());
        result = PermissionUtil.getInstance().getPermissionValue(claim, permissionHolder, flagData.getFlag().getPermission(), permissionContexts, PermissionDataType.PERSISTENT);
        if (result != Tristate.UNDEFINED) {
            return new GDActiveFlagData(flagDefinition, flagData, result, permissionContexts, GDActiveFlagData.Type.OVERRIDE);
        }
        // This uses the same contexts as the persistent check, so a transient override is only
        // seen when no persistent one is set.
        result = PermissionUtil.getInstance().getPermissionValue(claim, permissionHolder, flagData.getFlag().getPermission(), permissionContexts, PermissionDataType.TRANSIENT);
        if (result != Tristate.UNDEFINED) {
            return new GDActiveFlagData(flagDefinition, flagData, result, permissionContexts, GDActiveFlagData.Type.OVERRIDE);
        }

        // On the OWNER tab an unset value counts as TRUE for whoever controls the claim. For admin
        // claims that is ignore-claims mode or the admin delete node. For wilderness it is
        // ignore-claims mode or the wilderness node. For other claims it is ignore-claims mode or
        // ownership.
        if (this.tabType == TabType.OWNER) {
            if (claim.isAdminClaim()) {
                if (playerData.ignoreClaims || src.getOnlinePlayer().hasPermission("ralrolix.admin.claim.command.delete.admin")) {
                    return new GDActiveFlagData(flagDefinition, flagData, Tristate.TRUE, permissionContexts, GDActiveFlagData.Type.OWNER);
                }
            } else if (claim.isWilderness()) {
                if (playerData.ignoreClaims || src.getOnlinePlayer().hasPermission("ralrolix.admin.claim.wilderness")) {
                    return new GDActiveFlagData(flagDefinition, flagData, Tristate.TRUE, permissionContexts, GDActiveFlagData.Type.OWNER);
                }
            } else if (playerData.ignoreClaims || src.getUniqueId().equals(claim.getOwnerUniqueId())) {
                return new GDActiveFlagData(flagDefinition, flagData, Tristate.TRUE, permissionContexts, GDActiveFlagData.Type.OWNER);
            }
        }

        // check inheritance of main claim
        final List<Claim> inheritParents = claim.getInheritedParents();
        permissionContexts = new HashSet<>(filteredContexts);
        permissionContexts.addAll(flagData.getContexts());
        // Parents are tried in the order getInheritedParents returns them. The first that sets a
        // value wins, and its id and friendly type are kept so the menu can name it and block
        // editing.
        for (Claim parentClaim : inheritParents) {
            final GDClaim parent = (GDClaim) parentClaim;
            permissionContexts.add(parent.getContext());
            result = PermissionUtil.getInstance().getPermissionValue(claim, permissionHolder, flagData.getFlag().getPermission(), permissionContexts, PermissionDataType.PERSISTENT);
            if (result != Tristate.UNDEFINED) {
                return new GDActiveFlagData(flagDefinition, flagData, result, permissionContexts, parent.getUniqueId(), parent.getFriendlyNameType(), GDActiveFlagData.Type.CLAIM_PARENT_INHERIT);
            }
            contexts.remove(parent.getContext());
        }
        permissionContexts.add(claimContext);
        result = PermissionUtil.getInstance().getPermissionValue(claim, permissionHolder, flagData.getFlag().getPermission(), permissionContexts, PermissionDataType.PERSISTENT);
        if (result != Tristate.UNDEFINED) {
            return new GDActiveFlagData(flagDefinition, flagData, result, permissionContexts, GDActiveFlagData.Type.CLAIM);
        }

        // Only the PUBLIC and ADVANCED tabs fall back to defaults. Every other tab, OWNER
        // included, ends in the else branch, which always returns TRUE or FALSE. So the UNDEFINED
        // return at the end is reached only from these two tabs.
        if (this.tabType == TabType.ADVANCED || this.tabType == TabType.PUBLIC) {
            // check defaults
            permissionContexts = new HashSet<>(filteredContexts);
            permissionContexts.addAll(flagData.getContexts());
            permissionContexts.remove(claimContext);
            permissionContexts.add(claim.getDefaultTypeContext());
            result = PermissionUtil.getInstance().getPermissionValue(claim, permissionHolder, flagData.getFlag().getPermission(), permissionContexts, PermissionDataType.PERSISTENT);
            if (result != Tristate.UNDEFINED) {
                return new GDActiveFlagData(flagDefinition, flagData, result, permissionContexts, GDActiveFlagData.Type.DEFAULT);
            }
    
            permissionContexts.remove(claim.getDefaultTypeContext());
            // Check global for wilderness world
            if (!claim.isWilderness()) {
                permissionContexts.add(ClaimContexts.GLOBAL_DEFAULT_CONTEXT);
                permissionContexts.add(ClaimContexts.USER_DEFAULT_CONTEXT);
                result = PermissionUtil.getInstance().getPermissionValue(claim, permissionHolder, flagData.getFlag().getPermission(), permissionContexts, PermissionDataType.PERSISTENT); 
                if (result != Tristate.UNDEFINED) {
                    return new GDActiveFlagData(flagDefinition, flagData, result, permissionContexts, GDActiveFlagData.Type.DEFAULT);
                }
                permissionContexts.remove(ClaimContexts.USER_DEFAULT_CONTEXT);
            } else {
                permissionContexts.add(ClaimContexts.GLOBAL_DEFAULT_CONTEXT);
                result = PermissionUtil.getInstance().getPermissionValue(claim, permissionHolder, flagData.getFlag().getPermission(), permissionContexts, PermissionDataType.PERSISTENT); 
                if (result != Tristate.UNDEFINED) {
                    return new GDActiveFlagData(flagDefinition, flagData, result, permissionContexts, GDActiveFlagData.Type.DEFAULT);
                }
            }

            // Check Temp Global Default
            if (!claim.isWilderness()) {
                permissionContexts.add(ClaimContexts.USER_DEFAULT_CONTEXT);
                permissionContexts.add(claim.getDefaultTypeContext());
                result = PermissionUtil.getInstance().getPermissionValue(claim, permissionHolder, flagData.getFlag().getPermission(), permissionContexts, PermissionDataType.TRANSIENT); 
                if (result != Tristate.UNDEFINED) {
                    return new GDActiveFlagData(flagDefinition, flagData, result, permissionContexts, GDActiveFlagData.Type.DEFAULT);
                }
            } else {
                permissionContexts.remove(ClaimContexts.USER_DEFAULT_CONTEXT);
                permissionContexts.add(claim.getDefaultTypeContext());
                result = PermissionUtil.getInstance().getPermissionValue(claim, permissionHolder, flagData.getFlag().getPermission(), permissionContexts, PermissionDataType.TRANSIENT); 
                if (result != Tristate.UNDEFINED) {
                    return new GDActiveFlagData(flagDefinition, flagData, result, permissionContexts, GDActiveFlagData.Type.DEFAULT);
                }
            }
        } else {
            // ignore claims mode
            if (playerData.ignoreClaims) {
                return new GDActiveFlagData(flagDefinition, flagData, Tristate.TRUE, permissionContexts, GDActiveFlagData.getType(tabType));
            }

            // check user trust
            result = GDPermissionManager.getInstance().getTrustOverride(claim, this.getTrustHolder(permissionHolder), playerData, flagData.getFlag().getPermission(), flagDefinition.getRequiredTrust(), new HashSet<>(permissionContexts));
            if (result != Tristate.UNDEFINED) {
                return new GDActiveFlagData(flagDefinition, flagData, result, permissionContexts, GDActiveFlagData.getType(tabType));
            }
            // Trust levels rank ACCESSOR < CONTAINER < BUILDER < MANAGER, and a tab is granted the
            // flag when its level reaches the definition's required trust. For example, the
            // BUILDER tab with required CONTAINER gives TRUE, and the ACCESSOR tab with required
            // BUILDER gives FALSE. NONE, as on the OWNER tab, passes CONTAINER and BUILDER but not
            // MANAGER. Any other required trust falls through to FALSE.
            final TrustType trustType = this.getTrustType(this.tabType);
            final TrustType requiredTrust = flagDefinition.getRequiredTrust();
            if (requiredTrust == TrustTypes.ACCESSOR) {
                return new GDActiveFlagData(flagDefinition, flagData, Tristate.TRUE, permissionContexts, GDActiveFlagData.getType(tabType));
            } else if (requiredTrust == TrustTypes.CONTAINER && trustType != TrustTypes.ACCESSOR) {
                return new GDActiveFlagData(flagDefinition, flagData, Tristate.TRUE, permissionContexts, GDActiveFlagData.getType(tabType));
            } else if (requiredTrust == TrustTypes.BUILDER && (trustType != TrustTypes.ACCESSOR && trustType != TrustTypes.CONTAINER)) {
                return new GDActiveFlagData(flagDefinition, flagData, Tristate.TRUE, permissionContexts, GDActiveFlagData.getType(tabType));
            } else if (requiredTrust == TrustTypes.MANAGER && trustType == TrustTypes.MANAGER) {
                return new GDActiveFlagData(flagDefinition, flagData, Tristate.TRUE, permissionContexts, GDActiveFlagData.getType(tabType));
            }
            return new GDActiveFlagData(flagDefinition, flagData, Tristate.FALSE, permissionContexts, GDActiveFlagData.getType(tabType));
        }

        return new GDActiveFlagData(flagDefinition, flagData, Tristate.UNDEFINED, permissionContexts, GDActiveFlagData.Type.UNDEFINED);
    }

    /**
     * Click action that toggles the definition for this claim. It keeps the definition's own
     * contexts except gd_claim ones and adds this claim's permission context, so the write is
     * scoped to this claim. The value is written for the holder chosen by the current tab.
     */
    private Consumer<CommandSender> createCustomFlagConsumer(GDPermissionUser src, final GDClaim claim, final GDFlagDefinition flagDefinition, final Tristate currentValue, FlagPresetData flagDefinitionData, String currentFlagGroup) {
        final Player player = src.getOnlinePlayer();
        return (CommandSender) -> {
            GDCauseStackManager.getInstance().pushCause(player);
            final Set<Context> definitionContexts = new HashSet<>(flagDefinition.getContexts());
            boolean addClaimOverrideContext = false;
            Iterator<Context> iterator = definitionContexts.iterator();
            while (iterator.hasNext()) {
                final Context context = iterator.next();
                if (context.getKey().startsWith("gd_claim")) {
                    iterator.remove();
                }
            }
            definitionContexts.add(claim.getPermissionContext());
            Tristate newValue = Tristate.UNDEFINED;
            if (currentValue == Tristate.TRUE) {
                newValue = Tristate.FALSE;
            } else {
                newValue = Tristate.TRUE;
            }
            PermissionUtil.getInstance().setFlagDefinition(this.getClaimOwner(claim, src, this.getTrustHolder(RalroLixPlugin.GD_DEFINITION_HOLDER)), flagDefinition, newValue, definitionContexts, false).thenAccept(r -> {
                // ALREADY_EXISTS is treated as success so the menu still refreshes. The cause
                // pushed above is popped on the main thread before the menu reloads.
                if (r.successful() || r.getResultType() == ResultTypes.ALREADY_EXISTS) {
                    // refresh menu
                    Bukkit.getScheduler().runTask(GDBootstrap.getInstance().getLoader(), () -> {
                        GDCauseStackManager.getInstance().popCause();
                        loadFlagDefinitionMenu(src, claim, flagDefinitionData, currentFlagGroup);
                        claim.invalidateAllCache();
                    });
                } else {
                    RalroLixPlugin.sendMessage(player, r.getMessage().orElse(MessageCache.getInstance().FLAG_UI_PLUGIN_CANCEL));
                }
            });
        };
    }

    /**
     * Opens the definition menu for the given group.
     */
    private Consumer<CommandSender> createCustomFlagConsumer(GDPermissionUser src, final GDClaim claim, final FlagPresetData flagDefinitionData, String flagGroup) {
        return (CommandSender) -> {
            loadFlagDefinitionMenu(src, claim, flagDefinitionData, flagGroup);
        };
    }

    /**
     * Tabs without a trust level map to NONE.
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
     * Returns the first group, in the map's iteration order, that the player has the node for, or
     * simply the first group if the player can ignore the claim. Returns null when none qualifies,
     * and the preset menu then skips the preset.
     */
    private String getFlagPresetDefaultGroup(PresetConfig flagPresetConfig, GDClaim claim, GDPermissionUser user) {
        for (final Map.Entry<String, DefinitionGroupCategory> groupEntry : flagPresetConfig.getData().getGroups().entrySet()) {
            String permission = groupEntry.getValue().isAdminGroup() ? "ralrolix.admin.definition.flag" : "ralrolix.user.definition.flag";
            if (!user.getOnlinePlayer().hasPermission(permission + "." + flagPresetConfig.getName() + "." + groupEntry.getKey())
                    && !user.getInternalPlayerData().canIgnoreClaim(claim)) {
                    continue;
            }

            return groupEntry.getKey();
        }

        return null;
    }

    /**
     * Holder whose data is read or written. The OWNER tab targets the admin user, the world user
     * or the claim owner. Other tabs use the claim group holder when the claim belongs to a group,
     * else the fallback.
     */
    private GDPermissionHolder getClaimOwner(Claim claim, GDPermissionUser src, GDPermissionHolder fallbackHolder) {
        if (this.tabType == TabType.OWNER) {
            if (claim.isAdminClaim()) {
                return RalroLixPlugin.ADMIN_USER;
            } else if (claim.isWilderness()) {
                return RalroLixPlugin.WORLD_USER;
            }
            return ((GDClaim) claim).getOwnerPlayerData().getSubject();
        }
        if (claim.getClaimGroup() != null) {
            return RalroLixPlugin.GD_CLAIM_GROUP_HOLDER;
        }
        return fallbackHolder;
    }

    /**
     * Trust tabs map to their trust holder; PUBLIC, OWNER and other tabs use the given default.
     */
    private GDPermissionHolder getTrustHolder(GDPermissionHolder defaultHolder) {
        if (this.tabType == TabType.ACCESSOR) {
            return RalroLixPlugin.GD_TRUST_ACCESSOR_HOLDER;
        } else if (this.tabType == TabType.BUILDER) {
            return RalroLixPlugin.GD_TRUST_BUILDER_HOLDER;
        } else if (this.tabType == TabType.CONTAINER) {
            return RalroLixPlugin.GD_TRUST_CONTAINER_HOLDER;
        } else if (this.tabType == TabType.MANAGER) {
            return RalroLixPlugin.GD_TRUST_MANAGER_HOLDER;
        } else if (this.tabType == TabType.RESIDENT) {
            return RalroLixPlugin.GD_TRUST_RESIDENT_HOLDER;
        }
        return defaultHolder;
    }

    /**
     * Carries the preset, starting group and tab between the menu stages.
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
