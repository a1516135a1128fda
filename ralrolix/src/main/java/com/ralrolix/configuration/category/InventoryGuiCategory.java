/*
 * Holds the inventory-menu settings that Configurate maps to and from the config file. There are
 * three parts: a server icon described by plain strings, a nested map from menu name to icon key
 * to Icon, and a row count per menu. The constructor fills all three maps with defaults. It picks
 * item ids and meta values by the running game's major version, and places most icons on row 1 at
 * fixed slots through GDIcon setters. Menu code looks up icons and row counts by menu name through
 * getIconMap and getRowCount, and getServerIcon builds its Icon once from serverIconMap and caches
 * it in serverIcon.
 */
package com.ralrolix.configuration.category;

import com.ralrolix.RalroLixPlugin;
import com.ralrolix.api.gui.Icon;
import com.ralrolix.api.gui.IconFlag;
import com.ralrolix.api.gui.IconFlags;
import com.ralrolix.cache.MessageCache;
import com.ralrolix.configuration.serializer.LegacyHexSerializer;
import com.ralrolix.gui.GDIcon;
import com.ralrolix.lib.configurate.objectmapping.ConfigSerializable;
import com.ralrolix.lib.configurate.objectmapping.meta.Comment;
import com.ralrolix.lib.configurate.objectmapping.meta.Setting;
import com.ralrolix.lib.kyori.adventure.text.Component;
import com.ralrolix.lib.kyori.adventure.text.format.NamedTextColor;

import java.util.HashMap;
import java.util.Map;

@ConfigSerializable
public class InventoryGuiCategory extends ConfigCategory {

    /**
     * Raw strings for the optional server icon: getServerIcon reads the keys id, title and lore,
     * and getServerCommand reads command. Title and lore stay as strings here and are turned into
     * components only when getServerIcon passes them through LegacyHexSerializer.
     */
    @Setting("server-icon")
    public Map<String, String> serverIconMap = new HashMap<>();
    /**
     * The outer key is a menu name such as main or claiminfo, and the inner key is an icon name
     * within that menu. getIconMap returns the inner map object itself, so changes a caller makes
     * to it are seen here too.
     */
    @Setting("icons")
    public Map<String, Map<String, Icon>> iconMap = new HashMap<>();
    /**
     * Keys are menu names, but they do not line up one to one with iconMap: several row entries,
     * such as confirm or flag_definition, have no icon group, and the common icon group has no row
     * entry.
     */
    @Comment("The amount of rows each GUI should contain.")
    @Setting("rows")
    public Map<String, Integer> rowMap = new HashMap<>();

    /**
     * Cache for getServerIcon. It stays null until a usable id is found, and nothing in this class
     * resets it, so later changes to serverIconMap do not alter an icon that has already been
     * built.
     */
    private Icon serverIcon;

    /**
     * Fills the defaults for every map. Field initializers run before this body, so each map is
     * still a fresh empty HashMap here and every isEmpty check below passes whenever this
     * constructor runs.
     */
    public InventoryGuiCategory() {
        if (this.serverIconMap.isEmpty()) {
            // getServerIcon treats modid:placeholder as unset, so with these defaults no server
            // icon is built until the id is changed to something else.
            this.serverIconMap.put("id", "modid:placeholder");
            this.serverIconMap.put("title", "placeholder");
            // An empty lore is skipped by getServerIcon, leaving the icon without lore. An empty
            // command is returned unchanged by getServerCommand.
            this.serverIconMap.put("lore", "");
            this.serverIconMap.put("command", "");
        }

        // Every menu's icon group is built in this block: each group is a new HashMap filled with
        // named icons and then stored in iconMap under the menu name.
        if (this.iconMap.isEmpty()) {
            // common
            Map<String, Icon> commonIconMap = new HashMap<>();
            // This version check runs once and drives most id and meta choices below. On major
            // version 12 the ids fall back to older names plus a numeric meta; on any other
            // version meta is 0. For example, version 12 gives the back icon meta 14 and id
            // minecraft:stained_glass_pane, while version 20 gives meta 0 and
            // material:red_stained_glass_pane.
            boolean isLegacy = RalroLixPlugin.getMajorMinecraftVersion() == 12;
            // meta is one variable, reassigned before each icon that needs it. An icon built
            // without a meta(...) call gets whatever default the builder uses, not the current
            // value of this variable.
            int meta = !isLegacy ? 0 : 14;
            // Titles come from MessageCache and are recoloured with color(...). Adventure
            // components are immutable, so this returns a new component and leaves the cached
            // message as it was.
            Icon backIcon = Icon.builder()
                .id(!isLegacy ? "material:red_stained_glass_pane" : "minecraft:stained_glass_pane")
                .iconFlags(new IconFlag[]{IconFlags.HIDE_ATTRIBUTES})
                .meta(meta)
                .title(MessageCache.getInstance().LABEL_BACK.color(NamedTextColor.GOLD))
                .build();
            // Previous and next share the arrow id and differ only in title and slot.
            Icon pagePreviousIcon = Icon.builder()
                .id("minecraft:arrow")
                .iconFlags(new IconFlag[]{IconFlags.HIDE_ATTRIBUTES})
                .title(MessageCache.getInstance().LABEL_PREVIOUS.color(NamedTextColor.GOLD))
                .build();
            Icon pageNextIcon = Icon.builder()
                .id("minecraft:arrow")
                .iconFlags(new IconFlag[]{IconFlags.HIDE_ATTRIBUTES})
                .title(MessageCache.getInstance().LABEL_NEXT.color(NamedTextColor.GOLD))
                .build();
            // The current-page icon is later placed in slot 5, between previous at slot 4 and next
            // at slot 6.
            Icon pageCurrentPageIcon = Icon.builder()
                .id("minecraft:paper")
                .iconFlags(new IconFlag[]{IconFlags.HIDE_ATTRIBUTES})
                .title(MessageCache.getInstance().LABEL_CURRENT_PAGE.color(NamedTextColor.GOLD))
                .build();

            // The add title is used exactly as MessageCache supplies it, with no colour override,
            // unlike the navigation icons above.
            Icon addNewItemIcon = Icon.builder()
                .id(!isLegacy ? "material:oak_button" : "minecraft:wooden_button")
                .iconFlags(new IconFlag[]{IconFlags.HIDE_ATTRIBUTES})
                .title(MessageCache.getInstance().UI_CLICK_ADD)
                .build();

            // On version 12, accept and cancel share the minecraft:wool id and differ only by
            // meta: 13 for accept and 14 for cancel. On other versions both metas are 0 and the
            // ids differ instead.
            meta = !isLegacy ? 0 : 13;
            Icon confirmAcceptIcon = Icon.builder()
                .id(!isLegacy ? "minecraft:green_wool" : "minecraft:wool")
                .iconFlags(new IconFlag[]{IconFlags.HIDE_ATTRIBUTES})
                .meta(meta)
                .title(MessageCache.getInstance().LABEL_CONFIRM)
                .build();
            meta = !isLegacy ? 0 : 14;
            // After this icon, each built Icon is cast to GDIcon so its place can be set. Each
            // cast throws ClassCastException if the builder returns some other Icon type. Back,
            // paging and add get only a slot, while the confirmation pair also gets row 1.
            Icon confirmCancelIcon = Icon.builder()
                .id(!isLegacy ? "minecraft:red_wool" : "minecraft:wool")
                .iconFlags(new IconFlag[]{IconFlags.HIDE_ATTRIBUTES})
                .meta(meta)
                .title(MessageCache.getInstance().LABEL_CANCEL)
                .build();
            // back button
            ((GDIcon) backIcon).setSlot(1);
            // paging
            ((GDIcon) pagePreviousIcon).setSlot(4);
            ((GDIcon) pageCurrentPageIcon).setSlot(5);
            ((GDIcon) pageNextIcon).setSlot(6);
            // add button
            ((GDIcon) addNewItemIcon).setSlot(9);
            // confirmation
            ((GDIcon) confirmAcceptIcon).setRow(1);
            ((GDIcon) confirmAcceptIcon).setSlot(3);
            ((GDIcon) confirmCancelIcon).setRow(1);
            ((GDIcon) confirmCancelIcon).setSlot(7);
            // Common icons are stored under fixed names. HashMap lookups are case-sensitive, so a
            // lookup must use the exact key, for example confirm_accept.
            commonIconMap.put("back", backIcon);
            commonIconMap.put("previous", pagePreviousIcon);
            commonIconMap.put("next", pageNextIcon);
            commonIconMap.put("current", pageCurrentPageIcon);
            commonIconMap.put("add", addNewItemIcon);
            commonIconMap.put("confirm_accept", confirmAcceptIcon);
            commonIconMap.put("confirm_cancel", confirmCancelIcon);
            // Registered under common. Both confirmation icons sit on row 1, and rowMap gives
            // confirm 1 row.
            this.iconMap.put("common", commonIconMap);

            // main menu //////////////////////////////////////////////////////////////////////////////////////////////////////////////
            Map<String, Icon> mainIconMap = new HashMap<>();
            // Main menu icons all go on row 1 in slots 2 through 7, leaving slot 1 and the slots
            // after 7 unused. rowMap gives main 2 rows.
            Icon claimIcon = Icon.builder()
                .id(!isLegacy ? "minecraft:golden_shovel" : "material:gold_spade")
                .iconFlags(new IconFlag[]{IconFlags.HIDE_ATTRIBUTES})
                .title(MessageCache.getInstance().LABEL_CLAIM.color(NamedTextColor.GOLD))
                .build();
            // Here the newer id is in the minecraft namespace and the legacy id in the material
            // namespace, the reverse of the back and add icons. The id string goes to the builder
            // unchanged.
            Icon commandBlockIcon = Icon.builder()
                .id(!isLegacy ? "minecraft:command_block" : "material:command")
                .iconFlags(new IconFlag[]{IconFlags.HIDE_ATTRIBUTES})
                .title(MessageCache.getInstance().LABEL_COMMAND.color(NamedTextColor.GOLD))
                .build();
            // This choice uses its own version test, greater than 16, instead of isLegacy.
            // Versions 12 through 16 get minecraft:banner, and 17 and above get
            // minecraft:red_banner.
            Icon flagIcon = Icon.builder()
                .id(RalroLixPlugin.getMajorMinecraftVersion() > 16 ? "minecraft:red_banner" : "minecraft:banner")
                .iconFlags(new IconFlag[]{IconFlags.HIDE_ATTRIBUTES})
                .title(MessageCache.getInstance().LABEL_FLAG.color(NamedTextColor.GOLD))
                .build();
            // The enchanting table id is the same on every version.
            Icon optionIcon = Icon.builder()
                .id("minecraft:enchanting_table")
                .iconFlags(new IconFlag[]{IconFlags.HIDE_ATTRIBUTES})
                .title(MessageCache.getInstance().LABEL_OPTIONS.color(NamedTextColor.GOLD))
                .build();
            // On version 12 the player skull gets meta 3; on other versions it gets 0.
            meta = !isLegacy ? 0 : 3;
            Icon playerIcon = Icon.builder()
                .id(!isLegacy ? "material:player_head" : "minecraft:skull")
                .iconFlags(new IconFlag[]{IconFlags.HIDE_ATTRIBUTES})
                .meta(meta)
                .title(MessageCache.getInstance().LABEL_PLAYER.color(NamedTextColor.GOLD))
                .build();
            // The wiki title comes from TITLE_WIKI rather than a LABEL_ entry, and is recoloured
            // gold like the icons next to it.
            Icon wikiIcon = Icon.builder()
                .id("minecraft:beacon")
                .iconFlags(new IconFlag[]{IconFlags.HIDE_ATTRIBUTES})
                .title(MessageCache.getInstance().TITLE_WIKI.color(NamedTextColor.GOLD))
                .build();
            ((GDIcon) claimIcon).setRow(1);
            ((GDIcon) claimIcon).setSlot(2);
            ((GDIcon) commandBlockIcon).setRow(1);
            ((GDIcon) commandBlockIcon).setSlot(3);
            ((GDIcon) flagIcon).setRow(1);
            ((GDIcon) flagIcon).setSlot(4);
            ((GDIcon) optionIcon).setRow(1);
            ((GDIcon) optionIcon).setSlot(5);
            ((GDIcon) playerIcon).setRow(1);
            ((GDIcon) playerIcon).setSlot(6);
            ((GDIcon) wikiIcon).setRow(1);
            ((GDIcon) wikiIcon).setSlot(7);
            // These six keys are the names to look up in the map that getIconMap("main") returns.
            mainIconMap.put("claim", claimIcon);
            mainIconMap.put("command", commandBlockIcon);
            mainIconMap.put("flag", flagIcon);
            mainIconMap.put("option", optionIcon);
            mainIconMap.put("player", playerIcon);
            mainIconMap.put("wiki", wikiIcon);
            this.iconMap.put("main", mainIconMap);

            // claim menu //////////////////////////////////////////////////////////////////////////////////////////////////////////////
            Map<String, Icon> claimMenuIconMap = new HashMap<>();
            // Claim menu: abandon and create go in slots 1 and 2, followed by info, list, claim
            // group, schematic and debug in slots 3 to 7.
            Icon abandonIcon = Icon.builder()
                .id("minecraft:structure_void")
                .iconFlags(new IconFlag[]{IconFlags.HIDE_ATTRIBUTES})
                .title(MessageCache.getInstance().LABEL_ABANDON.color(NamedTextColor.GOLD))
                .build();
            // create uses the same shovel ids as the main menu's claim icon, so on version 12 both
            // use material:gold_spade.
            Icon createIcon = Icon.builder()
                .id(!isLegacy ? "minecraft:golden_shovel" : "material:gold_spade")
                .iconFlags(new IconFlag[]{IconFlags.HIDE_ATTRIBUTES})
                .title(MessageCache.getInstance().LABEL_CREATE.color(NamedTextColor.GOLD))
                .build();
            // The claim group icon is built before info and list but placed in slot 5, after them.
            Icon claimGroupIcon = Icon.builder()
                .id(!isLegacy ? "minecraft:diamond_shovel" : "material:diamond_spade")
                .iconFlags(new IconFlag[]{IconFlags.HIDE_ATTRIBUTES})
                .title(MessageCache.getInstance().LABEL_CLAIM_GROUP.color(NamedTextColor.GOLD))
                .build();

            Icon claimInfoIcon = Icon.builder()
                .id("minecraft:book")
                .iconFlags(new IconFlag[]{IconFlags.HIDE_ATTRIBUTES})
                .title(MessageCache.getInstance().LABEL_INFO.color(NamedTextColor.GOLD))
                .build();
            // This uses the same greater-than-16 test as the main flag icon, but the newer id here
            // is in the material namespace.
            Icon claimListIcon = Icon.builder()
                .id(RalroLixPlugin.getMajorMinecraftVersion() > 16 ? "material:white_banner" : "minecraft:banner")
                .iconFlags(new IconFlag[]{IconFlags.HIDE_ATTRIBUTES})
                .title(MessageCache.getInstance().LABEL_LIST.color(NamedTextColor.GOLD))
                .build();
            Icon schematicIcon = Icon.builder()
                .id("minecraft:map")
                .iconFlags(new IconFlag[]{IconFlags.HIDE_ATTRIBUTES})
                .title(MessageCache.getInstance().LABEL_SCHEMATIC.color(NamedTextColor.GOLD))
                .build();
            Icon snapshotIcon = Icon.builder()
                .id("minecraft:structure_block")
                .iconFlags(new IconFlag[]{IconFlags.HIDE_ATTRIBUTES})
                .title(MessageCache.getInstance().LABEL_SNAPSHOT.color(NamedTextColor.GOLD))
                .build();
            Icon debugIcon = Icon.builder()
                .id("minecraft:end_crystal")
                .iconFlags(new IconFlag[]{IconFlags.HIDE_ATTRIBUTES})
                .title(MessageCache.getInstance().LABEL_DEBUG.color(NamedTextColor.GOLD))
                .build();
            // actions
            ((GDIcon) abandonIcon).setRow(1);
            ((GDIcon) abandonIcon).setSlot(1);
            ((GDIcon) createIcon).setRow(1);
            ((GDIcon) createIcon).setSlot(2);
            // viewing
            ((GDIcon) claimInfoIcon).setRow(1);
            ((GDIcon) claimInfoIcon).setSlot(3);
            ((GDIcon) claimListIcon).setRow(1);
            ((GDIcon) claimListIcon).setSlot(4);
            ((GDIcon) claimGroupIcon).setRow(1);
            ((GDIcon) claimGroupIcon).setSlot(5);
            ((GDIcon) schematicIcon).setRow(1);
            ((GDIcon) schematicIcon).setSlot(6);
            ((GDIcon) debugIcon).setRow(1);
            ((GDIcon) debugIcon).setSlot(7);
            // Eight entries go into this group. The key claimgroup has no separator, which matches
            // the outer menu key used for the claim group menu further down.
            claimMenuIconMap.put("abandon", abandonIcon);
            claimMenuIconMap.put("create", createIcon);
            claimMenuIconMap.put("claimgroup", claimGroupIcon);
            claimMenuIconMap.put("info", claimInfoIcon);
            claimMenuIconMap.put("list", claimListIcon);
            claimMenuIconMap.put("schematic", schematicIcon);
            claimMenuIconMap.put("snapshot", snapshotIcon);
            claimMenuIconMap.put("debug", debugIcon);
            this.iconMap.put("claim", claimMenuIconMap);

            // claim group menu //////////////////////////////////////////////////////////////////////////////////////////////////////////////
            Map<String, Icon> claimGroupIconMap = new HashMap<>();
            // Claim group menu: the admin and user titles are red and green instead of gold.
            Icon adminIcon = Icon.builder()
                .id("minecraft:golden_apple")
                .iconFlags(new IconFlag[]{IconFlags.HIDE_ATTRIBUTES})
                .title(MessageCache.getInstance().LABEL_ADMIN.color(NamedTextColor.RED))
                .build();
            Icon userIcon = Icon.builder()
                .id("minecraft:apple")
                .iconFlags(new IconFlag[]{IconFlags.HIDE_ATTRIBUTES})
                .title(MessageCache.getInstance().LABEL_USER.color(NamedTextColor.GREEN))
                .build();
            // The listing icon's title is the fixed text NOT_USED rather than a message from
            // MessageCache.
            Icon listingIcon = Icon.builder()
                .id(!isLegacy ? "minecraft:lantern" : "minecraft:torch")
                .iconFlags(new IconFlag[]{IconFlags.HIDE_ATTRIBUTES})
                .title(Component.text("NOT_USED"))
                .build();
            ((GDIcon) adminIcon).setRow(1);
            ((GDIcon) adminIcon).setSlot(1);
            ((GDIcon) userIcon).setRow(1);
            ((GDIcon) userIcon).setSlot(2);
            claimGroupIconMap.put("admin", adminIcon);
            claimGroupIconMap.put("user", userIcon);
            claimGroupIconMap.put("listing", listingIcon);
            this.iconMap.put("claimgroup", claimGroupIconMap);

            // claim info menu //////////////////////////////////////////////////////////////////////////////////////////////////////////////
            Map<String, Icon> claimInfoIconMap = new HashMap<>();
            // Claim info menu: these titles come straight from MessageCache with no colour
            // override, and the eight icons fill row 1 in slots 1 through 8.
            Icon detailsIcon = Icon.builder()
                .id("minecraft:armor_stand")
                .iconFlags(new IconFlag[]{IconFlags.HIDE_ATTRIBUTES})
                .title(MessageCache.getInstance().LABEL_DETAILS)
                .build();
            Icon teleportIcon = Icon.builder()
                .id("minecraft:ender_pearl")
                .iconFlags(new IconFlag[]{IconFlags.HIDE_ATTRIBUTES})
                .title(MessageCache.getInstance().LABEL_TELEPORTS)
                .build();
            Icon inheritIcon = Icon.builder()
                .id("minecraft:slime_ball")
                .iconFlags(new IconFlag[]{IconFlags.HIDE_ATTRIBUTES})
                .title(MessageCache.getInstance().LABEL_INHERIT)
                .build();
            // Paper is also the id of the common current-page icon; the two are told apart only by
            // group and key.
            Icon denyMessagesIcon = Icon.builder()
                .id("minecraft:paper")
                .iconFlags(new IconFlag[]{IconFlags.HIDE_ATTRIBUTES})
                .title(MessageCache.getInstance().CLAIMINFO_UI_DENY_MESSAGES)
                .build();
            Icon raidIcon = Icon.builder()
                .id("minecraft:gold_ingot")
                .iconFlags(new IconFlag[]{IconFlags.HIDE_ATTRIBUTES})
                .title(MessageCache.getInstance().LABEL_RAID)
                .build();
            // Display name, id and notifications each use a different wooden sign on current
            // versions, while version 12 gives all three minecraft:sign.
            Icon displayNameIcon = Icon.builder()
                .id(!isLegacy ? "minecraft:acacia_sign" : "minecraft:sign")
                .iconFlags(new IconFlag[]{IconFlags.HIDE_ATTRIBUTES})
                .title(MessageCache.getInstance().LABEL_DISPLAY_NAME)
                .build();
            Icon claimIdIcon = Icon.builder()
                .id(!isLegacy ? "minecraft:birch_sign" : "minecraft:sign")
                .iconFlags(new IconFlag[]{IconFlags.HIDE_ATTRIBUTES})
                .title(MessageCache.getInstance().TITLE_ID)
                .build();
            Icon notificationsIcon = Icon.builder()
                .id(!isLegacy ? "minecraft:crimson_sign" : "minecraft:sign")
                .iconFlags(new IconFlag[]{IconFlags.HIDE_ATTRIBUTES})
                .title(MessageCache.getInstance().LABEL_NOTIFICATIONS)
                .build();
            ((GDIcon) detailsIcon).setRow(1);
            ((GDIcon) detailsIcon).setSlot(1);
            ((GDIcon) teleportIcon).setRow(1);
            ((GDIcon) teleportIcon).setSlot(2);
            ((GDIcon) inheritIcon).setRow(1);
            ((GDIcon) inheritIcon).setSlot(3);
            ((GDIcon) denyMessagesIcon).setRow(1);
            ((GDIcon) denyMessagesIcon).setSlot(4);
            ((GDIcon) raidIcon).setRow(1);
            ((GDIcon) raidIcon).setSlot(5);
            ((GDIcon) displayNameIcon).setRow(1);
            ((GDIcon) displayNameIcon).setSlot(6);
            ((GDIcon) claimIdIcon).setRow(1);
            ((GDIcon) claimIdIcon).setSlot(7);
            ((GDIcon) notificationsIcon).setRow(1);
            ((GDIcon) notificationsIcon).setSlot(8);
            // Keys use underscores, such as deny_messages and display_name, and the claim id icon
            // is stored under id.
            claimInfoIconMap.put("details", detailsIcon);
            claimInfoIconMap.put("teleports", teleportIcon);
            claimInfoIconMap.put("inherit", inheritIcon);
            claimInfoIconMap.put("deny_messages", denyMessagesIcon);
            claimInfoIconMap.put("raid", raidIcon);
            claimInfoIconMap.put("display_name", displayNameIcon);
            claimInfoIconMap.put("id", claimIdIcon);
            claimInfoIconMap.put("notifications", notificationsIcon);
            // Stored as claiminfo. Its teleport and notification submenus use claiminfo_teleport
            // and claiminfo_notifications, which are also their rowMap keys.
            this.iconMap.put("claiminfo", claimInfoIconMap);

            // Teleport submenu: a spawn icon and one icon per claim corner, all on row 1 in slots
            // 1 to 5.
            Map<String, Icon> teleportIconMap = new HashMap<>();
            meta = !isLegacy ? 0 : 14;
            // On version 12 the spawn bed uses minecraft:bed with meta 14; otherwise it uses
            // red_bed with meta 0.
            Icon claimSpawnIcon = Icon.builder()
                .id(!isLegacy ? "minecraft:red_bed" : "minecraft:bed")
                .iconFlags(new IconFlag[]{IconFlags.HIDE_ATTRIBUTES})
                .meta(meta)
                .title(MessageCache.getInstance().LABEL_SPAWN)
                .build();
            // On version 12 the four corner icons share minecraft:dye and differ only by meta: 5
            // for the two south corners and 10 for the two north ones. On other versions meta is 0
            // and purple versus lime dye ids make the same split. Corner titles are plain SW, SE,
            // NW and NE text rather than MessageCache entries.
            meta = !isLegacy ? 0 : 5;
            Icon claimSouthWestIcon = Icon.builder()
                .id(!isLegacy ? "minecraft:purple_dye" : "minecraft:dye")
                .iconFlags(new IconFlag[]{IconFlags.HIDE_ATTRIBUTES})
                .meta(meta)
                .title(Component.text("SW").color(NamedTextColor.AQUA))
                .build();
            meta = !isLegacy ? 0 : 5;
            Icon claimSouthEastIcon = Icon.builder()
                .id(!isLegacy ? "minecraft:purple_dye" : "minecraft:dye")
                .iconFlags(new IconFlag[]{IconFlags.HIDE_ATTRIBUTES})
                .meta(meta)
                .title(Component.text("SE").color(NamedTextColor.AQUA))
                .build();
            meta = !isLegacy ? 0 : 10;
            Icon claimNorthWestIcon = Icon.builder()
                .id(!isLegacy ? "minecraft:lime_dye" : "minecraft:dye")
                .iconFlags(new IconFlag[]{IconFlags.HIDE_ATTRIBUTES})
                .meta(meta)
                .title(Component.text("NW").color(NamedTextColor.AQUA))
                .build();
            meta = !isLegacy ? 0 : 10;
            Icon claimNorthEastIcon = Icon.builder()
                .id(!isLegacy ? "minecraft:lime_dye" : "minecraft:dye")
                .iconFlags(new IconFlag[]{IconFlags.HIDE_ATTRIBUTES})
                .meta(meta)
                .title(Component.text("NE").color(NamedTextColor.AQUA))
                .build();
            ((GDIcon) claimSpawnIcon).setRow(1);
            ((GDIcon) claimSpawnIcon).setSlot(1);
            ((GDIcon) claimSouthWestIcon).setRow(1);
            ((GDIcon) claimSouthWestIcon).setSlot(2);
            ((GDIcon) claimSouthEastIcon).setRow(1);
            ((GDIcon) claimSouthEastIcon).setSlot(3);
            ((GDIcon) claimNorthWestIcon).setRow(1);
            ((GDIcon) claimNorthWestIcon).setSlot(4);
            ((GDIcon) claimNorthEastIcon).setRow(1);
            ((GDIcon) claimNorthEastIcon).setSlot(5);

            // The keys are the lower-case corner codes plus spawn.
            teleportIconMap.put("spawn", claimSpawnIcon);
            teleportIconMap.put("sw", claimSouthWestIcon);
            teleportIconMap.put("se", claimSouthEastIcon);
            teleportIconMap.put("nw", claimNorthWestIcon);
            teleportIconMap.put("ne", claimNorthEastIcon);
            this.iconMap.put("claiminfo_teleport", teleportIconMap);

            // claim list menu //////////////////////////////////////////////////////////////////////////////////////////////////////////////
            Map<String, Icon> claimListIconMap = new HashMap<>();
            // The claim list menu holds only two listing icons, both titled NOT_USED. listing-temp
            // is the only key in this class spelled with a hyphen.
            Icon claimListingIcon = Icon.builder()
                .id(!isLegacy ? "minecraft:lantern" : "minecraft:torch")
                .iconFlags(new IconFlag[]{IconFlags.HIDE_ATTRIBUTES})
                .title(Component.text("NOT_USED"))
                .build();
            // Campfire on current versions, chest on version 12.
            Icon tempListingIcon = Icon.builder()
                .id(!isLegacy ? "minecraft:campfire" : "minecraft:chest")
                .iconFlags(new IconFlag[]{IconFlags.HIDE_ATTRIBUTES})
                .title(Component.text("NOT_USED"))
                .build();
            claimListIconMap.put("listing", claimListingIcon);
            claimListIconMap.put("listing-temp", tempListingIcon);
            this.iconMap.put("claimlist", claimListIconMap);

            // claim snapshot menu //////////////////////////////////////////////////////////////////////////////////////////////////////////////
            Map<String, Icon> claimSnapshotIconMap = new HashMap<>();
            // The snapshot menu reuses the red admin and green user colours of the claim group
            // menu. On version 12 the admin icon becomes minecraft:golden_apple with meta 1;
            // otherwise it is enchanted_golden_apple with meta 0.
            meta = !isLegacy ? 0 : 1;
            Icon snapshotAdminIcon = Icon.builder()
                .id(!isLegacy ? "minecraft:enchanted_golden_apple" : "minecraft:golden_apple")
                .iconFlags(new IconFlag[]{IconFlags.HIDE_ATTRIBUTES})
                .meta(meta)
                .title(MessageCache.getInstance().LABEL_ADMIN.color(NamedTextColor.RED))
                .build();
            Icon snapshotUserIcon = Icon.builder()
                .id("minecraft:apple")
                .iconFlags(new IconFlag[]{IconFlags.HIDE_ATTRIBUTES})
                .title(MessageCache.getInstance().LABEL_USER.color(NamedTextColor.GREEN))
                .build();
            // Same shovel ids and the same gold LABEL_CLAIM title as the main menu's claim icon.
            Icon snapshotClaimIcon = Icon.builder()
                .id(!isLegacy ? "minecraft:golden_shovel" : "material:gold_spade")
                .iconFlags(new IconFlag[]{IconFlags.HIDE_ATTRIBUTES})
                .title(MessageCache.getInstance().LABEL_CLAIM.color(NamedTextColor.GOLD))
                .build();
            // golden_apple is used on every version, so on version 12 this icon shares its id with
            // the admin icon, which alone sets meta 1.
            Icon snapshotPublicIcon = Icon.builder()
                .id("minecraft:golden_apple")
                .iconFlags(new IconFlag[]{IconFlags.HIDE_ATTRIBUTES})
                .title(MessageCache.getInstance().LABEL_PUBLIC)
                .build();
            Icon snapshotListingIcon = Icon.builder()
                .id(!isLegacy ? "minecraft:lantern" : "minecraft:torch")
                .iconFlags(new IconFlag[]{IconFlags.HIDE_ATTRIBUTES})
                .title(Component.text("NOT_USED"))
                .build();
            ((GDIcon) snapshotAdminIcon).setRow(1);
            ((GDIcon) snapshotAdminIcon).setSlot(1);
            ((GDIcon) snapshotUserIcon).setRow(1);
            ((GDIcon) snapshotUserIcon).setSlot(2);
            ((GDIcon) snapshotClaimIcon).setRow(1);
            ((GDIcon) snapshotClaimIcon).setSlot(3);
            ((GDIcon) snapshotPublicIcon).setRow(1);
            ((GDIcon) snapshotPublicIcon).setSlot(4);
            // Four placed icons plus a listing icon make up this group.
            claimSnapshotIconMap.put("admin", snapshotAdminIcon);
            claimSnapshotIconMap.put("user", snapshotUserIcon);
            claimSnapshotIconMap.put("claim", snapshotClaimIcon);
            claimSnapshotIconMap.put("public", snapshotPublicIcon);
            claimSnapshotIconMap.put("listing", snapshotListingIcon);
            this.iconMap.put("claimsnapshot", claimSnapshotIconMap);

            // flag menu //////////////////////////////////////////////////////////////////////////////////////////////////////////////
            Map<String, Icon> flagIconMap = new HashMap<>();
            // Flag menu: the public and owner icons carry a fixed English lore line under their
            // titles, and four trust-level icons follow.
            meta = !isLegacy ? 0 : 1;
            Icon publicIcon = Icon.builder()
                .id(!isLegacy ? "material:skeleton_skull" : "minecraft:skull")
                .iconFlags(new IconFlag[]{IconFlags.HIDE_ATTRIBUTES})
                .meta(meta)
                .title(MessageCache.getInstance().LABEL_PUBLIC)
                .lore(Component.text("Displays flags for untrusted players."))
                .build();

            meta = !isLegacy ? 0 : 3;
            Icon ownerIcon = Icon.builder()
                .id(!isLegacy ? "material:player_head" : "minecraft:skull")
                .iconFlags(new IconFlag[]{IconFlags.HIDE_ATTRIBUTES})
                .meta(3)
                .title(MessageCache.getInstance().LABEL_OWNER)
                .lore(Component.text("Displays flags for owner and trusted players."))
                .build();
            // On version 12 all four trust-level icons use minecraft:wool and differ by meta: 4
            // for accessors, 13 for builders, 10 for containers and 1 for managers. Other versions
            // use coloured wool ids with meta 0.
            meta = !isLegacy ? 0 : 4;
            Icon flagAccessorIcon = Icon.builder()
                .id(!isLegacy ? "minecraft:yellow_wool" : "minecraft:wool")
                .iconFlags(new IconFlag[]{IconFlags.HIDE_ATTRIBUTES})
                .meta(meta)
                .title(MessageCache.getInstance().LABEL_ACCESSORS)
                .build();
            meta = !isLegacy ? 0 : 13;
            Icon flagBuilderIcon = Icon.builder()
                .id(!isLegacy ? "minecraft:green_wool" : "minecraft:wool")
                .iconFlags(new IconFlag[]{IconFlags.HIDE_ATTRIBUTES})
                .meta(meta)
                .title(MessageCache.getInstance().LABEL_BUILDERS)
                .build();
            meta = !isLegacy ? 0 : 10;
            Icon flagContainerIcon = Icon.builder()
                .id(!isLegacy ? "minecraft:purple_wool" : "minecraft:wool")
                .iconFlags(new IconFlag[]{IconFlags.HIDE_ATTRIBUTES})
                .meta(meta)
                .title(MessageCache.getInstance().LABEL_CONTAINERS)
                .build();
            meta = !isLegacy ? 0 : 1;
            Icon flagManagerIcon = Icon.builder()
                .id(!isLegacy ? "minecraft:orange_wool" : "minecraft:wool")
                .iconFlags(new IconFlag[]{IconFlags.HIDE_ATTRIBUTES})
                .meta(meta)
                .title(MessageCache.getInstance().LABEL_MANAGERS)
                .build();
            ((GDIcon) publicIcon).setRow(1);
            ((GDIcon) publicIcon).setSlot(1);
            ((GDIcon) ownerIcon).setRow(1);
            ((GDIcon) ownerIcon).setSlot(2);
            ((GDIcon) flagAccessorIcon).setRow(1);
            ((GDIcon) flagAccessorIcon).setSlot(3);
            ((GDIcon) flagContainerIcon).setRow(1);
            ((GDIcon) flagContainerIcon).setSlot(4);
            ((GDIcon) flagBuilderIcon).setRow(1);
            ((GDIcon) flagBuilderIcon).setSlot(5);
            ((GDIcon) flagManagerIcon).setRow(1);
            ((GDIcon) flagManagerIcon).setSlot(6);
            // Slot order is public 1, owner 2, accessor 3, container 4, builder 5, manager 6.
            // HashMap keeps no insertion order, so the order of these put calls has no effect on
            // placement.
            flagIconMap.put("public", publicIcon);
            flagIconMap.put("owner", ownerIcon);
            flagIconMap.put("accessor", flagAccessorIcon);
            flagIconMap.put("builder", flagBuilderIcon);
            flagIconMap.put("container", flagContainerIcon);
            flagIconMap.put("manager", flagManagerIcon);
            this.iconMap.put("flag", flagIconMap);

            // option menu //////////////////////////////////////////////////////////////////////////////////////////////////////////////
            Map<String, Icon> optionIconMap = new HashMap<>();
            // The option menu repeats the flag menu's public and owner pair, with lore text that
            // names options instead of flags.
            meta = !isLegacy ? 0 : 1;
            Icon publicOptionIcon = Icon.builder()
                .id(!isLegacy ? "material:skeleton_skull" : "minecraft:skull")
                .iconFlags(new IconFlag[]{IconFlags.HIDE_ATTRIBUTES})
                .meta(meta)
                .title(MessageCache.getInstance().LABEL_PUBLIC)
                .lore(Component.text("Displays options for untrusted players."))
                .build();
            meta = !isLegacy ? 0 : 3;
            Icon ownerOptionIcon = Icon.builder()
                .id(!isLegacy ? "material:player_head" : "minecraft:skull")
                .iconFlags(new IconFlag[]{IconFlags.HIDE_ATTRIBUTES})
                .meta(3)
                .title(MessageCache.getInstance().LABEL_OWNER)
                .lore(Component.text("Displays options for owner and trusted players."))
                .build();
            ((GDIcon) publicOptionIcon).setRow(1);
            ((GDIcon) publicOptionIcon).setSlot(1);
            ((GDIcon) ownerOptionIcon).setRow(1);
            ((GDIcon) ownerOptionIcon).setSlot(2);
            optionIconMap.put("public", publicOptionIcon);
            optionIconMap.put("owner", ownerOptionIcon);
            this.iconMap.put("option", optionIconMap);

            // claim info notification menu //////////////////////////////////////////////////////////////////////////////////////////////////////////////
            Map<String, Icon> notificationIconMap = new HashMap<>();
            // Notification submenu: six signs of different woods on current versions, all
            // minecraft:sign on version 12.
            Icon farewellIcon = Icon.builder()
                .id(!isLegacy ? "minecraft:acacia_sign" : "minecraft:sign")
                .iconFlags(new IconFlag[]{IconFlags.HIDE_ATTRIBUTES})
                .title(MessageCache.getInstance().LABEL_FAREWELL)
                .build();
            Icon greetingIcon = Icon.builder()
                .id(!isLegacy ? "minecraft:jungle_sign" : "minecraft:sign")
                .iconFlags(new IconFlag[]{IconFlags.HIDE_ATTRIBUTES})
                .title(MessageCache.getInstance().LABEL_GREETING)
                .build();
            // Enter and exit titles are built by appending a space component and then LABEL_TITLE
            // or LABEL_SUBTITLE to LABEL_ENTER or LABEL_EXIT. append returns a new component, so
            // the cached labels are left unchanged.
            Icon enterMainIcon = Icon.builder()
                .id(!isLegacy ? "minecraft:oak_sign" : "minecraft:sign")
                .iconFlags(new IconFlag[]{IconFlags.HIDE_ATTRIBUTES})
                .title(MessageCache.getInstance().LABEL_ENTER.append(Component.space()).append((MessageCache.getInstance().LABEL_TITLE)))
                .build();
            Icon exitMainIcon = Icon.builder()
                .id(!isLegacy ? "minecraft:spruce_sign" : "minecraft:sign")
                .iconFlags(new IconFlag[]{IconFlags.HIDE_ATTRIBUTES})
                .title(MessageCache.getInstance().LABEL_EXIT.append(Component.space()).append(MessageCache.getInstance().LABEL_TITLE))
                .build();
            Icon enterSubIcon = Icon.builder()
                .id(!isLegacy ? "minecraft:warped_sign" : "minecraft:sign")
                .iconFlags(new IconFlag[]{IconFlags.HIDE_ATTRIBUTES})
                .title(MessageCache.getInstance().LABEL_ENTER.append(Component.space()).append(MessageCache.getInstance().LABEL_SUBTITLE))
                .build();
            Icon exitSubIcon = Icon.builder()
                .id(!isLegacy ? "minecraft:dark_oak_sign" : "minecraft:sign")
                .iconFlags(new IconFlag[]{IconFlags.HIDE_ATTRIBUTES})
                .title(MessageCache.getInstance().LABEL_EXIT.append(Component.space()).append(MessageCache.getInstance().LABEL_SUBTITLE))
                .build();
            ((GDIcon) farewellIcon).setRow(1);
            ((GDIcon) farewellIcon).setSlot(1);
            ((GDIcon) greetingIcon).setRow(1);
            ((GDIcon) greetingIcon).setSlot(2);
            ((GDIcon) enterMainIcon).setRow(1);
            ((GDIcon) enterMainIcon).setSlot(3);
            ((GDIcon) enterSubIcon).setRow(1);
            ((GDIcon) enterSubIcon).setSlot(4);
            ((GDIcon) exitMainIcon).setRow(1);
            ((GDIcon) exitMainIcon).setSlot(5);
            ((GDIcon) exitSubIcon).setRow(1);
            ((GDIcon) exitSubIcon).setSlot(6);
            // Slots run farewell 1, greeting 2, enter main 3, enter sub 4, exit main 5, exit sub
            // 6, so the two enter icons sit together before the two exit icons.
            notificationIconMap.put("farewell", farewellIcon);
            notificationIconMap.put("greeting", greetingIcon);
            notificationIconMap.put("enter_main_title", enterMainIcon);
            notificationIconMap.put("exit_main_title", exitMainIcon);
            notificationIconMap.put("enter_sub_title", enterSubIcon);
            notificationIconMap.put("exit_sub_title", exitSubIcon);
            this.iconMap.put("claiminfo_notifications", notificationIconMap);

            // command menu //////////////////////////////////////////////////////////////////////////////////////////////////////////////
            Map<String, Icon> commandIconMap = new HashMap<>();
            // The command menu holds only a listing icon, and rowMap gives command 3 rows.
            Icon commandListingIcon = Icon.builder()
                .id(!isLegacy ? "minecraft:lantern" : "minecraft:torch")
                .iconFlags(new IconFlag[]{IconFlags.HIDE_ATTRIBUTES})
                .title(Component.text("NOT_USED"))
                .build();
            commandIconMap.put("listing", commandListingIcon);
            this.iconMap.put("command", commandIconMap);

            // player info menu //////////////////////////////////////////////////////////////////////////////////////////////////////////////
            Map<String, Icon> playerInfoIconMap = new HashMap<>();
            // Player info menu: an info book in slot 1 and a trust skull in slot 2; on version 12
            // the skull gets meta 3.
            Icon playerInfoIcon = Icon.builder()
                .id("minecraft:book")
                .iconFlags(new IconFlag[]{IconFlags.HIDE_ATTRIBUTES})
                .title(MessageCache.getInstance().LABEL_INFO)
                .build();
            meta = !isLegacy ? 0 : 3;
            Icon trustIcon = Icon.builder()
                .id(!isLegacy ? "material:player_head" : "minecraft:skull")
                .iconFlags(new IconFlag[]{IconFlags.HIDE_ATTRIBUTES})
                .meta(meta)
                .title(MessageCache.getInstance().LABEL_TRUST)
                .build();
            ((GDIcon) playerInfoIcon).setRow(1);
            ((GDIcon) playerInfoIcon).setSlot(1);
            ((GDIcon) trustIcon).setRow(1);
            ((GDIcon) trustIcon).setSlot(2);
            playerInfoIconMap.put("info", playerInfoIcon);
            playerInfoIconMap.put("trust", trustIcon);
            this.iconMap.put("playerinfo", playerInfoIconMap);

            // trust list menu //////////////////////////////////////////////////////////////////////////////////////////////////////////////
            Map<String, Icon> trustListIconMap = new HashMap<>();
            // Trust list menu: accessors, builders, containers and managers use the same wool ids
            // and metas as the flag menu. Residents are added too, with meta 2 on version 12 and
            // magenta wool otherwise.
            meta = !isLegacy ? 0 : 4;
            Icon accessorIcon = Icon.builder()
                .id(!isLegacy ? "minecraft:yellow_wool" : "minecraft:wool")
                .iconFlags(new IconFlag[]{IconFlags.HIDE_ATTRIBUTES})
                .meta(meta)
                .title(MessageCache.getInstance().LABEL_ACCESSORS)
                .build();
            meta = !isLegacy ? 0 : 2;
            Icon residentIcon = Icon.builder()
                .id(!isLegacy ? "minecraft:magenta_wool" : "minecraft:wool")
                .iconFlags(new IconFlag[]{IconFlags.HIDE_ATTRIBUTES})
                .meta(meta)
                .title(MessageCache.getInstance().LABEL_RESIDENTS)
                .build();
            meta = !isLegacy ? 0 : 13;
            Icon builderIcon = Icon.builder()
                .id(!isLegacy ? "minecraft:green_wool" : "minecraft:wool")
                .iconFlags(new IconFlag[]{IconFlags.HIDE_ATTRIBUTES})
                .meta(meta)
                .title(MessageCache.getInstance().LABEL_BUILDERS)
                .build();
            meta = !isLegacy ? 0 : 10;
            Icon containerIcon = Icon.builder()
                .id(!isLegacy ? "minecraft:purple_wool" : "minecraft:wool")
                .iconFlags(new IconFlag[]{IconFlags.HIDE_ATTRIBUTES})
                .meta(meta)
                .title(MessageCache.getInstance().LABEL_CONTAINERS)
                .build();
            meta = !isLegacy ? 0 : 1;
            Icon managerIcon = Icon.builder()
                .id(!isLegacy ? "minecraft:orange_wool" : "minecraft:wool")
                .iconFlags(new IconFlag[]{IconFlags.HIDE_ATTRIBUTES})
                .meta(meta)
                .title(MessageCache.getInstance().LABEL_MANAGERS)
                .build();
            ((GDIcon) accessorIcon).setRow(1);
            ((GDIcon) accessorIcon).setSlot(1);
            ((GDIcon) builderIcon).setRow(1);
            ((GDIcon) builderIcon).setSlot(2);
            ((GDIcon) containerIcon).setRow(1);
            ((GDIcon) containerIcon).setSlot(3);
            ((GDIcon) managerIcon).setRow(1);
            ((GDIcon) managerIcon).setSlot(4);
            ((GDIcon) residentIcon).setRow(1);
            ((GDIcon) residentIcon).setSlot(5);
            // Residents take slot 5, after managers, even though they are the second entry put
            // into the map.
            trustListIconMap.put("accessor", accessorIcon);
            trustListIconMap.put("resident", residentIcon);
            trustListIconMap.put("builder", builderIcon);
            trustListIconMap.put("container", containerIcon);
            trustListIconMap.put("manager", managerIcon);
            this.iconMap.put("trustlist", trustListIconMap);

            // Trust type submenu: player, group and clan icons in slots 1 to 3.
            Map<String, Icon> trustListTypeIconMap = new HashMap<>();
            meta = !isLegacy ? 0 : 3;
            // Same skull id and meta choice as the main menu's player icon.
            Icon trustPlayerIcon = Icon.builder()
                .id(!isLegacy ? "material:player_head" : "minecraft:skull")
                .iconFlags(new IconFlag[]{IconFlags.HIDE_ATTRIBUTES})
                .meta(meta)
                .title(MessageCache.getInstance().LABEL_PLAYER)
                .build();
            // Totem of undying on current versions, blaze rod on version 12.
            Icon trustGroupIcon = Icon.builder()
                .id(!isLegacy ? "minecraft:totem_of_undying" : "minecraft:blaze_rod")
                .iconFlags(new IconFlag[]{IconFlags.HIDE_ATTRIBUTES})
                .title(MessageCache.getInstance().LABEL_GROUP)
                .build();
            // The clan icon uses golden_sword on every version.
            Icon trustClanIcon = Icon.builder()
                .id("minecraft:golden_sword")
                .iconFlags(new IconFlag[]{IconFlags.HIDE_ATTRIBUTES})
                .title(MessageCache.getInstance().LABEL_CLAN)
                .build();
            ((GDIcon) trustPlayerIcon).setRow(1);
            ((GDIcon) trustPlayerIcon).setSlot(1);
            ((GDIcon) trustGroupIcon).setRow(1);
            ((GDIcon) trustGroupIcon).setSlot(2);
            ((GDIcon) trustClanIcon).setRow(1);
            ((GDIcon) trustClanIcon).setSlot(3);
            trustListTypeIconMap.put("player", trustPlayerIcon);
            trustListTypeIconMap.put("group", trustGroupIcon);
            trustListTypeIconMap.put("clan", trustClanIcon);
            this.iconMap.put("trustlist_type", trustListTypeIconMap);
        }

        // Row counts per menu name. Several keys here have no entry in iconMap: claimgrouplist,
        // confirm, flag_definition, flag_preset, option_definition, option_group and
        // option_preset. For these, getIconMap returns null while getRowCount returns a number.
        if (this.rowMap.isEmpty()) {
            // Seven keys get 3 rows (claimgrouplist, claimlist, command, flag_definition,
            // option_definition, trustlist, trustlist_type), confirm gets 1, and every other key
            // gets 2.
            this.rowMap.put("main", 2);
            this.rowMap.put("claim", 2);
            this.rowMap.put("claimgroup", 2);
            this.rowMap.put("claimgrouplist", 3);
            this.rowMap.put("claiminfo", 2);
            this.rowMap.put("claiminfo_notifications", 2);
            this.rowMap.put("claiminfo_teleport", 2);
            this.rowMap.put("claimlist", 3);
            this.rowMap.put("claimsnapshot", 2);
            this.rowMap.put("command", 3);
            this.rowMap.put("confirm", 1);
            this.rowMap.put("flag", 2);
            this.rowMap.put("flag_definition", 3);
            this.rowMap.put("flag_preset", 2);
            this.rowMap.put("option", 2);
            this.rowMap.put("option_definition", 3);
            this.rowMap.put("option_group", 2);
            this.rowMap.put("option_preset", 2);
            this.rowMap.put("playerinfo", 2);
            this.rowMap.put("trustlist", 3);
            this.rowMap.put("trustlist_type", 3);
        }
    }

    /**
     * Returns the inner map for a menu name, the same object stored in iconMap, or null when the
     * name has no icon group.
     */
    public Map<String, Icon> getIconMap(String menu) {
        return this.iconMap.get(menu);
    }

    /**
     * Returns the boxed row count, or null for a name with no entry, such as common. Unboxing that
     * null into an int at a call site would throw NullPointerException.
     */
    public Integer getRowCount(String menu) {
        return this.rowMap.get(menu);
    }

    /**
     * Builds the server icon on first use and caches it. If id is missing, empty, or equal to
     * modid:placeholder in any letter case, nothing is cached and null is returned, so
     * serverIconMap is read again on each call until a real id is set. For example, id
     * minecraft:diamond with an empty title and empty lore gives an icon with an empty
     * deserialized title and a null lore.
     */
    public Icon getServerIcon() {
        if (this.serverIcon == null) {
            final String id = this.serverIconMap.get("id");
            String title = this.serverIconMap.get("title");
            // A missing title becomes an empty string, so deserialize always receives a non-null
            // input.
            if (title == null) {
                title = "";
            }
            Component loreComponent = null;
            final String lore = this.serverIconMap.get("lore");
            // Lore is deserialized only when it is non-empty. An absent or empty lore leaves
            // loreComponent null, and that null is passed to the builder's lore(...).
            if (lore != null && !lore.isEmpty()) {
               loreComponent = LegacyHexSerializer.deserialize(lore);
            }
            // Null is checked first, so the equalsIgnoreCase and isEmpty calls cannot throw when
            // the id key is missing.
            if (id != null && !id.equalsIgnoreCase("modid:placeholder") && !id.isEmpty()) {
                this.serverIcon = Icon.builder()
                    .id(id)
                    .title(LegacyHexSerializer.deserialize(title))
                    .iconFlags(new IconFlag[]{IconFlags.HIDE_ATTRIBUTES})
                    .lore(loreComponent)
                    .build();
            }
        }

        // Returns the cached icon when one was built on this or an earlier call; otherwise null.
        return this.serverIcon;
    }

    /**
     * Returns the raw command string: empty by default, and null when serverIconMap has no command
     * key.
     */
    public String getServerCommand() {
        return this.serverIconMap.get("command");
    }
}
