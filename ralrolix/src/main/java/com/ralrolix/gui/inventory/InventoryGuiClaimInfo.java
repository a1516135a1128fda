/*
 * Builds the three inventory menus for one claim and applies the changes those menus start: the
 * main info page, a teleport submenu and a notifications submenu. Every menu follows one pattern.
 * Its row count and icons come from the GUI config under a menu key, and icons fall back to fixed
 * default row and slot positions. Clicks in the menu are cancelled, open and close are reported to
 * the player's inventory GUI, and opening is handed to the player's scheduler. Edit clicks either
 * flip a claim setting through toggleClaimSetting or start a chat-input session through
 * createInputConsumer, which keeps a pending consumer and timestamp on GDPlayerData. On success
 * the result consumer reads commandInput, updates and saves the claim, clears the session and
 * reopens the previous menu; the cancel consumer only clears the session and reopens the menu.
 */
package com.ralrolix.gui.inventory;

import com.google.common.collect.ImmutableMap;
import com.ralrolix.GDPlayerData;
import com.ralrolix.RalroLixPlugin;
import com.ralrolix.api.RalroLix;
import com.ralrolix.api.claim.Claim;
import com.ralrolix.api.claim.TrustTypes;
import com.ralrolix.api.gui.Icon;
import com.ralrolix.api.permission.Context;
import com.ralrolix.api.permission.option.Options;
import com.ralrolix.cache.MessageCache;
import com.ralrolix.claim.GDClaim;
import com.ralrolix.command.CommandHelper;
import com.ralrolix.command.GDCommandResult;
import com.ralrolix.configuration.RalroLixConfig;
import com.ralrolix.configuration.MessageConfig;
import com.ralrolix.configuration.category.InventoryGuiCategory;
import com.ralrolix.configuration.serializer.LegacyHexSerializer;
import com.ralrolix.configuration.type.ConfigBase;
import com.ralrolix.event.GDChangeClaimEvent;
import com.ralrolix.gui.GDIcon;
import com.ralrolix.internal.util.VecHelper;
import com.ralrolix.lib.commonsio.FilenameUtils;
import com.ralrolix.lib.flowpowered.math.vector.Vector3i;
import com.ralrolix.lib.geantyref.TypeToken;
import com.ralrolix.lib.kyori.adventure.text.Component;
import com.ralrolix.lib.kyori.adventure.text.TextComponent;
import com.ralrolix.lib.kyori.adventure.text.event.ClickEvent;
import com.ralrolix.lib.kyori.adventure.text.event.HoverEvent;
import com.ralrolix.lib.kyori.adventure.text.format.NamedTextColor;
import com.ralrolix.lib.kyori.adventure.text.format.TextDecoration;
import com.ralrolix.lib.kyori.adventure.text.serializer.plain.PlainComponentSerializer;
import com.ralrolix.lib.kyori.adventure.title.Title;
import com.ralrolix.lib.triumphteam.gui.builder.item.ItemBuilder;
import com.ralrolix.lib.triumphteam.gui.guis.Gui;
import com.ralrolix.permission.GDPermissionHolder;
import com.ralrolix.permission.GDPermissionManager;
import com.ralrolix.permission.option.GDOptions;
import com.ralrolix.text.GuiHelper;
import com.ralrolix.text.TextHelper;
import com.ralrolix.text.action.GDCallbackHolder;
import com.ralrolix.util.PermissionUtil;

import java.time.Duration;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;

/**
 * Builds the claim info inventory menus: the main page, the teleport submenu and the notifications
 * submenu. It also applies the chat-input and toggle actions started from those menus.
 */
public class InventoryGuiClaimInfo {

    /**
     * Toggle ids, passed to toggleClaimSetting as toggleId.
     */
    private static final int CLAIM_EXPIRATION = 1;
    private static final int DENY_MESSAGES = 2;
    private static final int INHERIT_PARENT = 4;
    private static final int RAID_OVERRIDE = 5;
    private static final int RESIZABLE = 6;
    private static final int REQUIRES_CLAIM_BLOCKS = 7;
    private static final int SIZE_RESTRICTIONS = 8;
    private static final int FOR_SALE = 9;
    /**
     * An id with no matching case in toggleClaimSetting falls through the switch without changing
     * anything and reaches only the scheduled prevMenu call at the end of that method.
     */
    private static final int IS_EXPIRED = 10;

    /**
     * Input types, passed to createInputConsumer. Each one selects a prompt and a branch in
     * createInputResultConsumer.
     */
    private static final int INPUT_GREETING = 1;
    /**
     * Greeting and farewell replace a whole component, while the four title types each edit one
     * half of a Title and keep whatever the other half already holds.
     */
    private static final int INPUT_FAREWELL = 2;
    private static final int INPUT_ENTER_TITLE = 3;
    private static final int INPUT_EXIT_TITLE = 4;
    private static final int INPUT_ENTER_SUBTITLE = 5;
    private static final int INPUT_EXIT_SUBTITLE = 6;
    private static final int INPUT_DISPLAY_NAME = 7;
    /**
     * Display name input is stored as formatted text after a change event. Claim id input is first
     * checked for owner conflicts and reserved names, then stored as plain text.
     */
    private static final int INPUT_CLAIM_ID = 8;

    /**
     * Builds and opens the main claim info menu for one claim. Viewing requires manager trust in
     * the claim or the info.others permission, and most icons below depend on which of the two the
     * player has.
     */
    public void loadMenu(Player player, GDClaim claim, GDPlayerData playerData) {
        // A null friendly identifier means the claim has no name set. The command check below and
        // the id icon's NONE text both rely on that null.
        final String friendlyIdentifier = claim.getFriendlyIdentifier();
        // The identifier is the friendly name when one is set, otherwise the claim UUID string.
        final String identifier = friendlyIdentifier == null ? claim.getUniqueId().toString() : friendlyIdentifier;
        // The trust check is made against manager trust, using the identifier chosen above. The
        // result stays in use for the whole method: successful() becomes isTrusted, isAdmin()
        // widens the click hints and the spawn line, and getMessage() supplies any refusal text.
        final GDCommandResult result = CommandHelper.canSenderUseClaimCommand(player, TrustTypes.MANAGER, identifier, false);
        // The click lambdas capture this value, so it is fixed when the menu is built. A change of
        // trust shows only after loadMenu runs again, which the inherit and deny-message clicks
        // trigger and the raid click triggers through its permission callback.
        boolean isTrusted = result.successful();
        // Players without manager trust can still view the menu through info.others. For them
        // isTrusted stays false, which makes every toggle and input click below do nothing.
        if (!isTrusted) {
            // This permission only opens the menu for viewing. The extra detail lines further down
            // each need their own info.others sub-permission on top of it.
            if (!player.hasPermission("ralrolix.user.claim.command.info.others")) {
                // The result may carry no message, in which case the player is refused without any
                // text.
                if (result.getMessage().isPresent()) {
                    RalroLixPlugin.sendMessage(player, result.getMessage().get());
                }
                // Returning here means no menu is built or opened at all.
                return;
            }
        }

        // allowEdit returns null when editing is allowed, so any non-null result means the player
        // has no edit rights.
        final boolean canEdit = claim.allowEdit(player) == null;
        // The inventory section of the GUI config holds the per-menu row counts. They are keyed by
        // the same menu names that are used for the icon maps and the open events.
        final InventoryGuiCategory guiConfig = RalroLixPlugin.getGuiConfig().getData().inventory;
        // Two rows are used when the GUI config has no row count for this menu.
        Integer rowCount = guiConfig.getRowCount("claiminfo");
        if (rowCount == null) {
            // Two rows is also the layout the back button's default row of 2 assumes.
            rowCount = 2;
        }

        // disableAllInteractions blocks item movement in the menu, and the default click action
        // below also cancels any click that lands in the top inventory.
        final Gui claimInfoGui = Gui.gui()
                .title(MessageCache.getInstance().CLAIMINFO_UI_TITLE_CLAIMINFO)
                .rows(rowCount)
                .disableAllInteractions()
                .create();
        // Each icon key below is looked up in this map. A missing key leaves that icon off the
        // menu, because every block checks for null first. The back button does not come from this
        // map; it is fetched through getBackIcon.
        final Map<String, Icon> iconMap = playerData.getInventoryGui().getConfig().getIconMap("claiminfo");
        claimInfoGui.setDefaultClickAction(clickEvent -> {
            // Clicks outside any inventory, or inside the player's own inventory, are left alone.
            // Only clicks in the menu itself are cancelled.
            if (clickEvent.getClickedInventory() == null || clickEvent.getClickedInventory().getType() == InventoryType.PLAYER) {
                return;
            }
            // Cancelling here stops the click from moving any item in the menu inventory, while
            // clicks in the player's own inventory go through untouched.
            clickEvent.setCancelled(true);
        });
        claimInfoGui.setOpenGuiAction(event -> {
            // The menu key passed here matches the one used for the row count and the icon map, so
            // the inventory GUI is told which menu is open.
            playerData.getInventoryGui().handleGuiOpenEvent(player, claimInfoGui, "claiminfo");
        });
        claimInfoGui.setCloseGuiAction(event -> {
            // This runs on every close, including the closes done right after a chat prompt is
            // sent or a teleport is started.
            playerData.getInventoryGui().handleGuiCloseEvent(player, claimInfoGui);
        });

        // Add back button
        Icon icon = playerData.getInventoryGui().getBackIcon();
        // The casts require the back icon to be a GDIcon, because row, slot and item flags are
        // only read through that type. Any other Icon implementation would throw
        // ClassCastException.
        int row = ((GDIcon) icon).getRow();
        int slot = ((GDIcon) icon).getSlot();
        // Row and slot are 1-based. Zero or less means unset, and the default position is used
        // instead; every icon below follows the same rule.
        if (row <= 0 || slot <= 0) {
            row = 2;
            slot = 1;
        }
        // STONE is the fallback material handed to getIconMaterial for this icon. Each later icon
        // passes its own fallback material.
        ItemStack material = playerData.getInventoryGui().getIconMaterial(icon, Material.STONE);
        // The back button takes its name, lore, flags and glow from the icon config but sets no
        // amount, unlike most of the configurable icons below, which copy getQuantity.
        ItemBuilder itemBuilder = ItemBuilder.from(material)
                .flags(((GDIcon) icon).getItemFlags())
                .lore(GuiHelper.getLore(icon.getLore()))
                .glow(icon.isEnchanted())
                .name(icon.getTitle());

        if (icon.getModelData() != null) {
            // Custom model data is applied only when the icon config sets it, and the same check
            // repeats for every icon in all three menus.
            itemBuilder = itemBuilder.model(icon.getModelData());
        }

        // The back button is always placed in the last row (rowCount). The row read from the icon
        // only decides whether the slot falls back to 1.
        claimInfoGui.setItem(rowCount, slot, itemBuilder.asGuiItem(event -> {
            // This menu is passed to prevMenu as the menu being left.
            playerData.getInventoryGui().prevMenu(player, claimInfoGui);
        }));

        // Each info line follows one pattern: a white label, the shared separator, then a colored
        // value. Italic is switched off later, when the line is added to the lore list.
        final Component ownerLine = Component.text()
                .append(MessageCache.getInstance().LABEL_OWNER.color(NamedTextColor.WHITE))
                .append(TextHelper.SEPARATOR)
                .append(claim.getOwnerDisplayName().color(NamedTextColor.GOLD))
                .build();
        // Claim type info
        final Component claimTypeInfo = Component.text()
                .append(MessageCache.getInstance().LABEL_TYPE.color(NamedTextColor.WHITE))
                .append(TextHelper.SEPARATOR)
                .append(claim.getFriendlyNameType(true).color(NamedTextColor.GREEN))
                .append(Component.space())
                .append(Component.text(claim.isCuboid() ? "3D " : "2D ", NamedTextColor.GREEN))
                .build();
        // Area Info
        final Component areaInfo = Component.text()
                .append(MessageCache.getInstance().LABEL_AREA.color(NamedTextColor.WHITE))
                .append(TextHelper.SEPARATOR)
                .append(Component.text(String.valueOf(claim.getClaimBlocks()), NamedTextColor.GREEN))
                .append(Component.space())
                .append(MessageCache.getInstance().LABEL_BLOCKS.color(NamedTextColor.WHITE))
                .build();
        // Expiration info
        final RalroLixConfig<?> activeConfig = RalroLixPlugin.getActiveConfig(claim.getWorld().getUID());
        // Stays null when no expiration line applies, and the lore step below skips null lines.
        Component expirationInfo = null;
        // The expiration line needs a basic claim, plus either manager trust or the expiration
        // permission.
        if (claim.isBasicClaim() && playerData != null && (isTrusted || player.hasPermission("ralrolix.user.claim.command.info.others.expiration"))) {
            // The test reads as temporary OR (inactivity expiration off AND the claim allows
            // expiration), because && binds tighter than ||. Temporary claims always count down
            // from creation. Other claims count from creation only when inactivity-based removal
            // is turned off in the world config.
            final boolean claimExpireTemp = claim.isTemporaryClaim() || !((ConfigBase) activeConfig.getData()).claim.removalSettings.expirationInactivity && claim.getData().allowExpiration();
            if (claimExpireTemp) {
                // The countdown in this branch starts at the creation instant taken from the
                // internal claim data.
                final Instant dateCreated = claim.getInternalClaimData().getDateCreated();
                // Both branches below overwrite this starting value before it is used.
                int expirationDays = 14;
                // The temporary test is repeated because claimExpireTemp also holds for
                // non-temporary claims when inactivity removal is off, and those take their days
                // from a different source.
                if (claim.isTemporaryClaim()) {
                    // Temporary claims take their lifetime in days from the world's
                    // temporary-claim settings, not from any permission option.
                    expirationDays = ((ConfigBase) activeConfig.getData()).claim.temporarySettings.tempClaimExpireDays;
                } else {
                    // Other claims take the EXPIRATION option resolved for the claim owner's
                    // subject in this claim.
                    expirationDays = GDPermissionManager.getInstance().getInternalOptionValue(TypeToken.get(Integer.class), claim.getOwnerPlayerData().getSubject(), Options.EXPIRATION, claim);
                }
                // Example: with 7 days and a claim created 2 days 6 hours ago, the expiration date
                // is 4 days 18 hours away. That is 410400 seconds, which the format below prints
                // as "04:18:00".
                final Instant expirationDate = dateCreated.plus(Duration.ofDays(expirationDays));
                final Duration duration = Duration.between(Instant.now(), expirationDate); // remaining deletion time
                // getSeconds holds the whole remaining time in seconds, so the modulo steps below
                // pull out the hours and minutes left within the current day.
                final long seconds = duration.getSeconds();
                // This shows days:hours:minutes left. With 278400 seconds left, toDays gives 3,
                // 278400 % 86400 / 3600 gives 5, and 278400 % 3600 / 60 gives 20, so it shows
                // "03:05:20". Seconds are dropped, and days are not capped at two digits. Once the
                // expiration date has passed, the duration is negative and each field prints with
                // a minus sign.
                String remainingTime = String.format("%02d:%02d:%02d", duration.toDays(), seconds % 86400 / 3600, seconds % 3600 / 60);

                // Italic is switched off on the whole line here, and again when the line is added
                // to the lore.
                expirationInfo = Component.text()
                        .append(MessageCache.getInstance().LABEL_EXPIRATION.color(NamedTextColor.WHITE))
                        .append(TextHelper.SEPARATOR)
                        .append(Component.text(remainingTime, NamedTextColor.GOLD))
                        .decoration(TextDecoration.ITALIC, false)
                        .build();
            } else if (claim.getData().allowExpiration()) {
                // Counting starts at the last active instant, so a newer last-active date gives a
                // later expiration.
                final Instant dateLastActive = claim.getData().getDateLastActive();
                // Same EXPIRATION option as in the creation-based branch, read for the owner's
                // subject in this claim.
                final int optionValue = GDPermissionManager.getInstance().getInternalOptionValue(TypeToken.get(Integer.class), claim.getOwnerPlayerData().getSubject(), Options.EXPIRATION, claim);
                // An option value of zero or less means this claim has no inactivity expiry, so no
                // expiration line is added.
                if (optionValue > 0) {
                    // Example: with an option of 30 days and the claim last active 10 days ago, 20
                    // days remain and the line shows "20:00:00".
                    final Instant expirationDate = dateLastActive.plus(Duration.ofDays(optionValue));
                    final Duration duration = Duration.between(Instant.now(), expirationDate); // remaining deletion time
                    final long seconds = duration.getSeconds();
                    // Same days:hours:minutes format as the temporary branch, but counted from the
                    // last active date instead of the creation date.
                    String remainingTime = String.format("%02d:%02d:%02d", duration.toDays(), seconds % 86400 / 3600, seconds % 3600 / 60);

                    expirationInfo = Component.text()
                            .append(MessageCache.getInstance().LABEL_EXPIRATION.color(NamedTextColor.WHITE))
                            .append(TextHelper.SEPARATOR)
                            .append(Component.text(remainingTime, NamedTextColor.GOLD))
                            .decoration(TextDecoration.ITALIC, false)
                            .build();
                }
            }
        }

        // Display name text
        final Component displayName = claim.getDisplayNameComponent().orElse(null);
        // NONE is shown when the claim has no display name.
        final Component displayNameText = displayName == null ? TextHelper.NONE : displayName;
        // Claim Name Info
        final String name = claim.getFriendlyIdentifier();
        // NONE is shown when the claim has no friendly identifier.
        final Component nameText = name == null ? TextHelper.NONE : Component.text(name);
        // Claim Spawn info
        Component claimSpawn = null;
        // A null player gets no teleport rights. This value also gates the spawn line and the
        // teleports icon.
        final boolean canPlayerTeleport = player != null ? PermissionUtil.getInstance().canPlayerTeleport(player, claim) : false;
        // canPlayerTeleport is already false for a null player, so the spawn line is only built
        // for a player who may teleport to this claim.
        if (player != null && canPlayerTeleport) {
            // A claim without a spawn position produces no spawn line.
            final Vector3i spawnPos = claim.getData().getSpawnPos();
            if (spawnPos != null) {
                // The position is shown with Vector3i's own toString, unlike the corners, which
                // are first converted through VecHelper.
                claimSpawn = Component.text()
                        .append(MessageCache.getInstance().LABEL_SPAWN.color(NamedTextColor.WHITE))
                        .append(TextHelper.SEPARATOR)
                        .append(Component.text(spawnPos.toString(), NamedTextColor.LIGHT_PURPLE))
                        .build();
            }
        }
        Component claimGroupComponent = null;
        // The group name line here and the group UUID line further down both appear only when the
        // claim belongs to a group.
        if (claim.getClaimGroup() != null) {
            claimGroupComponent = Component.text()
                    .append(MessageCache.getInstance().LABEL_CLAIM_GROUP.color(NamedTextColor.WHITE))
                    .append(TextHelper.SEPARATOR)
                    .append(Component.text(claim.getClaimGroup().getName()).color(NamedTextColor.GRAY))
                    .build();
        }

        Component forSaleText = null;
        // Sale details appear only when an economy provider is present and the claim is for sale.
        if (RalroLixPlugin.getInstance().getVaultProvider() != null && claim.getEconomyData().isForSale()) {
            // Inside this block the sale flag has just been checked, so the line shows the yes
            // label followed by the price.
            final TextComponent.Builder forSaleBuilder = Component.text()
                    .append(MessageCache.getInstance().CLAIMINFO_UI_FOR_SALE.color(NamedTextColor.WHITE))
                    .append(TextHelper.SEPARATOR)
                    .append(claim.getEconomyData().isForSale() ? MessageCache.getInstance().LABEL_YES.color(NamedTextColor.GREEN) : MessageCache.getInstance().TITLE_NO.color(NamedTextColor.RED));
            if (claim.getEconomyData().isForSale()) {
                // The price follows after a double space on the same line, as the raw sale price
                // value with no currency formatting added here.
                forSaleBuilder.append(TextHelper.DOUBLE_SPACE)
                    .append(MessageCache.getInstance().LABEL_PRICE.color(NamedTextColor.WHITE))
                    .append(TextHelper.SEPARATOR)
                    .append(Component.text(String.valueOf(claim.getEconomyData().getSalePrice()), NamedTextColor.GOLD));
            }

            forSaleText = forSaleBuilder.build();
        }

        // Both dates start as null and are filled in only when their instant converts without a
        // parse failure.
        Date created = null;
        Date lastActive = null;
        // A parse failure leaves the date null, and the line shows LABEL_UNKNOWN instead.
        try {
            Instant instant = claim.getData().getDateCreated();
            // Date is used for display, so its toString gives the JVM default format and time zone
            // rather than an ISO instant.
            created = Date.from(instant);
        } catch (DateTimeParseException e) {

        }
        try {
            Instant instant = claim.getData().getDateLastActive();
            lastActive = Date.from(instant);
        } catch (DateTimeParseException e) {

        }
        // A missing date falls back to LABEL_UNKNOWN in gray, so this line is always built.
        // Whether it is shown depends on a permission checked below.
        Component dateCreated = Component.text()
                .append(MessageCache.getInstance().LABEL_CREATED.color(NamedTextColor.WHITE))
                .append(TextHelper.SEPARATOR)
                .append((created != null ? Component.text(created.toString(), NamedTextColor.GRAY) : MessageCache.getInstance().LABEL_UNKNOWN.color(NamedTextColor.GRAY)))
                .build();
        Component dateLastActive = Component.text()
                .append(MessageCache.getInstance().CLAIMINFO_UI_LAST_ACTIVE.color(NamedTextColor.WHITE))
                .append(TextHelper.SEPARATOR)
                .append((lastActive != null ? Component.text(lastActive.toString(), NamedTextColor.GRAY) : MessageCache.getInstance().LABEL_UNKNOWN.color(NamedTextColor.GRAY)))
                .build();

        // The UUID label is literal text, not a localized message.
        Component claimUniqueId = Component.text()
                .append(Component.text("UUID", NamedTextColor.WHITE))
                .append(TextHelper.SEPARATOR)
                .append(Component.text(claim.getUniqueId().toString(), NamedTextColor.GRAY))
                .build();
        Component claimGroupUniqueId = null;
        if (claim.getClaimGroup() != null) {
            // The group UUID label reuses the claim-group message and appends a literal " UUID".
            final Component groupLabel = MessageCache.getInstance().LABEL_CLAIM_GROUP.append(Component.text(" UUID"));
            claimGroupUniqueId = Component.text()
                    .append(groupLabel.color(NamedTextColor.WHITE))
                    .append(TextHelper.SEPARATOR)
                    .append(Component.text(claim.getClaimGroup().getUniqueId().toString(), NamedTextColor.GRAY))
                    .build();
        }

        // Lore order: owner, type and area always come first. Then expiration, group, sale and
        // spawn follow when present, then the two corner rows, then the permission-gated date and
        // UUID lines.
        final List<Component> loreComponents = new ArrayList<>();
        loreComponents.add(ownerLine.decoration(TextDecoration.ITALIC, false));
        loreComponents.add(claimTypeInfo.decoration(TextDecoration.ITALIC, false));
        loreComponents.add(areaInfo.decoration(TextDecoration.ITALIC, false));
        if (expirationInfo != null) {
            loreComponents.add(expirationInfo.decoration(TextDecoration.ITALIC, false));
        }
        if (claimGroupComponent != null) {
            loreComponents.add(claimGroupComponent.decoration(TextDecoration.ITALIC, false));
        }
        if (forSaleText != null) {
            loreComponents.add(forSaleText.decoration(TextDecoration.ITALIC, false));
        }
        // The spawn line also needs admin or edit rights, on top of the teleport rights checked
        // when it was built.
        if (claimSpawn != null && (result.isAdmin() || canEdit)) {
            loreComponents.add(claimSpawn.decoration(TextDecoration.ITALIC, false));
        }

        int minClaimLevel = claim.getOwnerMinClaimLevel();
        // This Y is used for the 2D corner locations. It is 65 when the owner has no player data;
        // otherwise it is the owner's minimum claim level, raised to at least 65. A minimum level
        // of 0 gives 65, and one of 80 gives 80. Cuboid claims replace it with the lower corner's
        // Y on the next lines.
        double claimY = claim.getOwnerPlayerData() == null ? 65 : (minClaimLevel > 65) ? minClaimLevel : 65;
        if (claim.isCuboid()) {
            claimY = claim.lesserBoundaryCorner.getY();
        }
        // Wilderness gets no corner lines.
        if (!claim.isWilderness()) {
            // Lesser X is the west edge and greater Z is the south edge, because in Minecraft X
            // grows eastward and Z grows southward. Each corner pairs one X edge with one Z edge
            // at the same Y.
            final Location southWest = new Location(claim.getWorld(), claim.lesserBoundaryCorner.getX(), claimY, claim.greaterBoundaryCorner.getZ());
            // Northwest uses both lesser coordinates and southeast uses both greater ones; the
            // other two corners mix one lesser and one greater value.
            final Location northWest = new Location(claim.getWorld(), claim.lesserBoundaryCorner.getX(), claimY, claim.lesserBoundaryCorner.getZ());
            final Location southEast = new Location(claim.getWorld(), claim.greaterBoundaryCorner.getX(), claimY, claim.greaterBoundaryCorner.getZ());
            final Location northEast = new Location(claim.getWorld(), claim.greaterBoundaryCorner.getX(), claimY, claim.lesserBoundaryCorner.getZ());

            // Each corner is a builder with an aqua label and gray coordinates. It is built only
            // when it is appended to its row.
            final TextComponent.Builder southWestCorner = Component.text()
                    .append(Component.text("SW", NamedTextColor.AQUA))
                    .append(TextHelper.SEPARATOR)
                    .append(Component.text(VecHelper.toVector3i(southWest).toString(), NamedTextColor.GRAY))
                    .decoration(TextDecoration.ITALIC, false);
            final TextComponent.Builder southEastCorner = Component.text()
                    .append(Component.text("SE", NamedTextColor.AQUA))
                    .append(TextHelper.SEPARATOR)
                    .append(Component.text(VecHelper.toVector3i(southEast).toString(), NamedTextColor.GRAY))
                    .decoration(TextDecoration.ITALIC, false);

            // The two south corners share one lore line, west first, then east. The north row
            // below is laid out the same way.
            final Component southCorners = Component.text()
                    .append(MessageCache.getInstance().CLAIMINFO_UI_SOUTH_CORNERS.color(NamedTextColor.WHITE))
                    .append(TextHelper.SEPARATOR)
                    .append(southWestCorner.build())
                    .append(Component.space())
                    .append(southEastCorner.build())
                    .decoration(TextDecoration.ITALIC, false)
                    .build();

            final TextComponent.Builder northWestCorner = Component.text()
                    .append(Component.text("NW", NamedTextColor.AQUA))
                    .append(TextHelper.SEPARATOR)
                    .append(Component.text(VecHelper.toVector3i(northWest).toString(), NamedTextColor.GRAY))
                    .decoration(TextDecoration.ITALIC, false);
            final TextComponent.Builder northEastCorner = Component.text()
                    .append(Component.text("NE", NamedTextColor.AQUA))
                    .append(TextHelper.SEPARATOR)
                    .append(Component.text(VecHelper.toVector3i(northEast).toString(), NamedTextColor.GRAY))
                    .decoration(TextDecoration.ITALIC, false);

            final Component northCorners = Component.text()
                    .append(MessageCache.getInstance().CLAIMINFO_UI_NORTH_CORNERS.color(NamedTextColor.WHITE))
                    .append(TextHelper.SEPARATOR)
                    .append(northWestCorner.build())
                    .append(Component.space())
                    .append(northEastCorner.build())
                    .decoration(TextDecoration.ITALIC, false)
                    .build();

            loreComponents.add(southCorners.decoration(TextDecoration.ITALIC, false));
            loreComponents.add(northCorners.decoration(TextDecoration.ITALIC, false));
        }

        // These detail lines each depend only on their own permission, not on trust or edit
        // rights.
        if (player.hasPermission("ralrolix.user.claim.command.info.others.creation-date")) {
            loreComponents.add(dateCreated.decoration(TextDecoration.ITALIC, false));
        }
        if (player.hasPermission("ralrolix.user.claim.command.info.others.last-active")) {
            loreComponents.add(dateLastActive.decoration(TextDecoration.ITALIC, false));
        }
        if (player.hasPermission("ralrolix.user.claim.command.info.others.claim-uuid")) {
            // The group UUID needs the same claim-uuid permission, and it is added directly after
            // the claim UUID.
            loreComponents.add(claimUniqueId.decoration(TextDecoration.ITALIC, false));
            if (claimGroupUniqueId != null) {
                loreComponents.add(claimGroupUniqueId.decoration(TextDecoration.ITALIC, false));
            }
        }

        // The details icon carries every lore line built above. Without a details entry in the
        // icon map, none of that information is shown anywhere in the menu.
        icon = iconMap.get("details");
        if (icon != null) {
            row = ((GDIcon) icon).getRow();
            slot = ((GDIcon) icon).getSlot();
            if (row <= 0 || slot <= 0) {
                row = 1;
                slot = 1;
            }
            // ARMOR_STAND is the fallback material for the details icon.
            material = playerData.getInventoryGui().getIconMaterial(icon, Material.ARMOR_STAND);
            // Unlike the other icons, the name is the fixed details title rather than the
            // configured title, and the configured lore, flags, glow and quantity are not applied.
            itemBuilder = ItemBuilder.from(material)
                    .name(MessageCache.getInstance().TITLE_DETAILS.decoration(TextDecoration.ITALIC, false))
                    .lore(loreComponents);
            if (icon.getModelData() != null) {
                itemBuilder = itemBuilder.model(icon.getModelData());
            }
            // The click action is empty, so the details icon only displays its lore.
            claimInfoGui.setItem(row, slot, itemBuilder.asGuiItem(event -> {
                // do nothing
            }));
        }

        // Display teleport options
        if (isTrusted || result.isAdmin() || canPlayerTeleport) {
            // Shown to managers, admins or players with teleport rights. The submenu it opens
            // decides for each entry what can actually be clicked.
            icon = iconMap.get("teleports");
            if (icon != null) {
                row = ((GDIcon) icon).getRow();
                slot = ((GDIcon) icon).getSlot();
                if (row <= 0 || slot <= 0) {
                    row = 1;
                    slot = 2;
                }
                // ENDER_PEARL is the fallback material for the teleports icon.
                material = playerData.getInventoryGui().getIconMaterial(icon, Material.ENDER_PEARL);
                itemBuilder = ItemBuilder.from(material)
                        .name(icon.getTitle())
                        .flags(((GDIcon) icon).getItemFlags())
                        .lore(GuiHelper.getLore(icon.getLore()))
                        .glow(icon.isEnchanted())
                        .amount(icon.getQuantity());
                if (icon.getModelData() != null) {
                    itemBuilder = itemBuilder.model(icon.getModelData());
                }
                claimInfoGui.setItem(row, slot, itemBuilder.asGuiItem(event -> {
                    // isTrusted and canPlayerTeleport are passed exactly as computed here, so the
                    // submenu does not recheck trust or teleport rights. The submenu is built
                    // fresh on each click, so it reads the claim as it stands at that moment.
                    loadTeleportMenu(player, claim, playerData, isTrusted, canPlayerTeleport);
                }));
            }
        }

        // Toggle inherit parent policy
        icon = iconMap.get("inherit");
        if (icon != null) {
            row = ((GDIcon) icon).getRow();
            slot = ((GDIcon) icon).getSlot();
            if (row <= 0 || slot <= 0) {
                row = 1;
                slot = 3;
            }
            // SLIME_BALL is the fallback material for the inherit icon.
            material = playerData.getInventoryGui().getIconMaterial(icon, Material.SLIME_BALL);
            final List<Component> lore = new ArrayList<>();
            // The status prints the raw boolean as true or false, green when the claim inherits
            // from its parent and red when it does not.
            lore.add(MessageCache.getInstance().LABEL_STATUS.color(NamedTextColor.WHITE)
                    .append(TextHelper.SEPARATOR)
                    .append(Component.text(String.valueOf(claim.getData().doesInheritParent()))
                            .color(claim.getData().doesInheritParent() ? NamedTextColor.GREEN : NamedTextColor.RED))
                    .decoration(TextDecoration.ITALIC, false));
            // The toggle hint needs admin or edit rights plus the inherit command permission,
            // while the click itself checks only isTrusted.
            if ((result.isAdmin() || canEdit) && player.hasPermission("ralrolix.user.claim.command.inherit")) {
                lore.add(MessageCache.getInstance().CLAIMINFO_UI_CLICK_TOGGLE.decoration(TextDecoration.ITALIC, false));
            }

            itemBuilder = ItemBuilder.from(material)
                    .name(icon.getTitle())
                    .flags(((GDIcon) icon).getItemFlags())
                    .glow(icon.isEnchanted())
                    .amount(icon.getQuantity())
                    .lore(lore);
            if (icon.getModelData() != null) {
                itemBuilder = itemBuilder.model(icon.getModelData());
            }
            claimInfoGui.setItem(row, slot, itemBuilder.asGuiItem(event -> {
                // The claim changes only for managers, and reloading the menu shows the new state.
                // For other players the click does nothing.
                if (isTrusted) {
                    // For a child claim, toggleClaimSetting flips the flag and schedules prevMenu.
                    // For a top-level claim it only sends the child-only message. In both cases
                    // loadMenu then runs again here.
                    toggleClaimSetting(player, claim, playerData, INHERIT_PARENT);
                    loadMenu(player, claim, playerData);
                }
            }));
        }

        // Toggle deny messages
        icon = iconMap.get("deny_messages");
        if (icon != null) {
            row = ((GDIcon) icon).getRow();
            slot = ((GDIcon) icon).getSlot();
            if (row <= 0 || slot <= 0) {
                row = 1;
                slot = 4;
            }
            // PAPER is the fallback material for the deny-messages icon.
            material = playerData.getInventoryGui().getIconMaterial(icon, Material.PAPER);
            final List<Component> lore = new ArrayList<>();
            // The status shows the localized on or off label rather than a raw boolean.
            lore.add(MessageCache.getInstance().LABEL_STATUS.color(NamedTextColor.WHITE)
                    .append(TextHelper.SEPARATOR)
                    .append(claim.getData().allowDenyMessages() ? MessageCache.getInstance().TITLE_ON.color(NamedTextColor.GREEN) : MessageCache.getInstance().TITLE_OFF.color(NamedTextColor.RED))
                    .decoration(TextDecoration.ITALIC, false));
            // The hint depends on admin or edit rights, but the click below depends on isTrusted.
            if (result.isAdmin() || canEdit) {
                lore.add(MessageCache.getInstance().CLAIMINFO_UI_CLICK_TOGGLE.decoration(TextDecoration.ITALIC, false));
            }
            itemBuilder = ItemBuilder.from(material)
                    .name(icon.getTitle())
                    .flags(((GDIcon) icon).getItemFlags())
                    .glow(icon.isEnchanted())
                    .amount(icon.getQuantity())
                    .lore(lore);
            if (icon.getModelData() != null) {
                itemBuilder = itemBuilder.model(icon.getModelData());
            }
            claimInfoGui.setItem(row, slot, itemBuilder.asGuiItem(event -> {
                if (isTrusted) {
                    // The DENY_MESSAGES case runs the claim info command and returns, so this
                    // reload is what rebuilds the menu afterwards.
                    toggleClaimSetting(player, claim, playerData, DENY_MESSAGES);
                    loadMenu(player, claim, playerData);
                }
            }));
        }


        // The raid icon exists only when the raid option is enabled.
        if (GDOptions.RAID) {
            // Display Raid option
            icon = iconMap.get("raid");
            if (icon != null) {
                row = ((GDIcon) icon).getRow();
                slot = ((GDIcon) icon).getSlot();
                if (row <= 0 || slot <= 0) {
                    row = 1;
                    slot = 5;
                }
                // GOLD_INGOT is the fallback material for the raid icon.
                material = playerData.getInventoryGui().getIconMaterial(icon, Material.GOLD_INGOT);
                final List<Component> lore = new ArrayList<>();
                // The status is read with the viewing player as holder. The toggle reads and
                // writes the option for playerData's subject instead, or for the default holder
                // when playerData is null.
                lore.add(MessageCache.getInstance().LABEL_STATUS.color(NamedTextColor.WHITE)
                        .append(TextHelper.SEPARATOR)
                        .append(GDPermissionManager.getInstance().getInternalOptionValue(TypeToken.get(Boolean.class), player, Options.RAID, claim) 
                        ? MessageCache.getInstance().TITLE_ON.color(NamedTextColor.GREEN) : MessageCache.getInstance().TITLE_OFF.color(NamedTextColor.RED))
                            .decoration(TextDecoration.ITALIC, false));
                if (result.isAdmin() || canEdit) {
                    lore.add(MessageCache.getInstance().CLAIMINFO_UI_CLICK_TOGGLE.decoration(TextDecoration.ITALIC, false));
                }
                itemBuilder = ItemBuilder.from(material)
                        .name(icon.getTitle())
                        .flags(((GDIcon) icon).getItemFlags())
                        .glow(icon.isEnchanted())
                        .amount(icon.getQuantity())
                        .lore(lore);
                if (icon.getModelData() != null) {
                    itemBuilder = itemBuilder.model(icon.getModelData());
                }
                claimInfoGui.setItem(row, slot, itemBuilder.asGuiItem(event -> {
                    // The status shown stays as it was when the menu was built until the
                    // permission write finishes and its callback rebuilds the menu.
                    if (isTrusted) {
                        // There is no reload here, because the raid case reloads the menu once its
                        // permission write finishes.
                        toggleClaimSetting(player, claim, playerData, RAID_OVERRIDE);
                    }
                }));
            }
        }

        // Input display name
        icon = iconMap.get("display_name");
        if (icon != null) {
            row = ((GDIcon) icon).getRow();
            slot = ((GDIcon) icon).getSlot();
            if (row <= 0 || slot <= 0) {
                row = 1;
                slot = 6;
            }
            // STONE is the fallback material for the display-name icon.
            material = playerData.getInventoryGui().getIconMaterial(icon, Material.STONE);
            final List<Component> lore = new ArrayList<>();
            // The current display name, or NONE, is shown under the shared name label.
            lore.add(MessageCache.getInstance().LABEL_NAME.color(NamedTextColor.WHITE)
                    .append(TextHelper.SEPARATOR)
                    .append(displayNameText)
                    .decoration(TextDecoration.ITALIC, false));

            if (result.isAdmin() || canEdit) {
                lore.add(MessageCache.getInstance().CLAIMINFO_UI_CLICK_DISPLAY_NAME.decoration(TextDecoration.ITALIC, false));
            }
            itemBuilder = ItemBuilder.from(material)
                    .name(icon.getTitle())
                    .flags(((GDIcon) icon).getItemFlags())
                    .glow(icon.isEnchanted())
                    .amount(icon.getQuantity())
                    .lore(lore);
            if (icon.getModelData() != null) {
                itemBuilder = itemBuilder.model(icon.getModelData());
            }
            claimInfoGui.setItem(row, slot, itemBuilder.asGuiItem(event -> {
                // The menu closes and the prompt goes to chat. After valid input or a cancel, the
                // previous menu is reopened.
                if (isTrusted) {
                    // The prompt is sent and the result consumer installed before the menu closes,
                    // so the close handler runs with the input session already open.
                    createInputConsumer(player, claim, playerData, INPUT_DISPLAY_NAME).accept(player);
                    claimInfoGui.close(player);
                }
            }));
        }

        // Input claim name
        icon = iconMap.get("id");
        if (icon != null) {
            row = ((GDIcon) icon).getRow();
            slot = ((GDIcon) icon).getSlot();
            if (row <= 0 || slot <= 0) {
                row = 1;
                slot = 7;
            }
            material = playerData.getInventoryGui().getIconMaterial(icon, Material.STONE);
            final List<Component> lore = new ArrayList<>();
            // nameText shows the friendly identifier as plain text, not the formatted display name
            // shown on the previous icon.
            lore.add(MessageCache.getInstance().LABEL_NAME.color(NamedTextColor.WHITE)
                    .append(TextHelper.SEPARATOR)
                    .append(nameText).decoration(TextDecoration.ITALIC, false));
            if (result.isAdmin() || canEdit) {
                lore.add(MessageCache.getInstance().CLAIMINFO_UI_CLICK_NAME.decoration(TextDecoration.ITALIC, false));
            }
            itemBuilder = ItemBuilder.from(material)
                    .name(icon.getTitle())
                    .flags(((GDIcon) icon).getItemFlags())
                    .glow(icon.isEnchanted())
                    .amount(icon.getQuantity())
                    .lore(lore);
            if (icon.getModelData() != null) {
                itemBuilder = itemBuilder.model(icon.getModelData());
            }
            claimInfoGui.setItem(row, slot, itemBuilder.asGuiItem(event -> {
                if (isTrusted) {
                    // Starts the claim-id session. Its result consumer checks owner conflicts and
                    // reserved names before renaming.
                    createInputConsumer(player, claim, playerData, INPUT_CLAIM_ID).accept(player);
                    claimInfoGui.close(player);
                }
            }));
        }

        // Display Notifications menu
        icon = iconMap.get("notifications");
        if (icon != null) {
            row = ((GDIcon) icon).getRow();
            slot = ((GDIcon) icon).getSlot();
            if (row <= 0 || slot <= 0) {
                row = 1;
                slot = 8;
            }
            // STONE is the fallback material for the notifications icon, whose lore comes straight
            // from the icon config.
            material = playerData.getInventoryGui().getIconMaterial(icon, Material.STONE);
            itemBuilder = ItemBuilder.from(material)
                .name(icon.getTitle())
                .flags(((GDIcon) icon).getItemFlags())
                .lore(GuiHelper.getLore(icon.getLore()))
                .glow(icon.isEnchanted())
                .amount(icon.getQuantity());
            if (icon.getModelData() != null) {
                itemBuilder = itemBuilder.model(icon.getModelData());
            }
            claimInfoGui.setItem(row, slot, itemBuilder.asGuiItem(event -> {
                // The notifications menu receives canEdit, which there gates both the hints and
                // the clicks.
                loadNotificationMenu(player, claim, playerData, canEdit);
            }));
        }

        // Opening is always handed to this player's scheduler. Before major version 17, it also
        // waits one tick.
        if (RalroLixPlugin.getMajorMinecraftVersion() < 17) {
            // On older versions the open is delayed by one tick. From major version 17 on, the
            // task is scheduled without an explicit delay.
            RalroLix.getScheduler().runTaskLater(RalroLixPlugin.getInstance().getPlugin(), player, () -> claimInfoGui.open(player), 1L);
        } else {
            RalroLix.getScheduler().runTask(RalroLixPlugin.getInstance().getPlugin(), player, () -> claimInfoGui.open(player));
        }
    }

    /**
     * Builds the teleport submenu. Corner entries always show their coordinates, but they only
     * teleport when canPlayerTeleport is true.
     */
    public void loadTeleportMenu(Player player, GDClaim claim, GDPlayerData playerData, boolean isTrusted, boolean canPlayerTeleport) {
        // Same layout rules as the main menu, under the claiminfo_teleport key for rows, icons and
        // open events, with two rows when none are configured.
        final InventoryGuiCategory guiConfig = RalroLixPlugin.getGuiConfig().getData().inventory;
        Integer rowCount = guiConfig.getRowCount("claiminfo_teleport");
        if (rowCount == null) {
            rowCount = 2;
        }
        // The teleports label is used as the title, with italic switched off.
        final Gui teleportGui = Gui.gui()
                .title(MessageCache.getInstance().LABEL_TELEPORTS.decoration(TextDecoration.ITALIC, false))
                .rows(rowCount)
                .disableAllInteractions()
                .create();
        final Map<String, Icon> iconMap = playerData.getInventoryGui().getConfig().getIconMap("claiminfo_teleport");
        teleportGui.setDefaultClickAction(clickEvent -> {
            if (clickEvent.getClickedInventory() == null || clickEvent.getClickedInventory().getType() == InventoryType.PLAYER) {
                return;
            }
            clickEvent.setCancelled(true);
        });
        teleportGui.setOpenGuiAction(event -> {
            playerData.getInventoryGui().handleGuiOpenEvent(player, teleportGui, "claiminfo_teleport");
        });
        teleportGui.setCloseGuiAction(event -> {
            playerData.getInventoryGui().handleGuiCloseEvent(player, teleportGui);
        });

        // Add back button
        Icon icon = playerData.getInventoryGui().getBackIcon();
        int row = ((GDIcon) icon).getRow();
        int slot = ((GDIcon) icon).getSlot();
        if (row <= 0 || slot <= 0) {
            row = 2;
            slot = 1;
        }
        ItemStack material = playerData.getInventoryGui().getIconMaterial(icon, Material.STONE);
        ItemBuilder itemBuilder = ItemBuilder.from(material)
                .flags(((GDIcon) icon).getItemFlags())
                .lore(GuiHelper.getLore(icon.getLore()))
                .glow(icon.isEnchanted())
                .name(icon.getTitle());
        if (icon.getModelData() != null) {
            itemBuilder = itemBuilder.model(icon.getModelData());
        }

        // Same back button rule as the main menu: the last row, at the configured slot or slot 1.
        teleportGui.setItem(rowCount, slot, itemBuilder.asGuiItem(event -> {
            // The teleport menu is passed as the menu being left, just as the main menu passes
            // itself.
            playerData.getInventoryGui().prevMenu(player, teleportGui);
        }));

        // The spawn entry appears only when a spawn is set and the player may teleport. Clicking
        // it does nothing unless the player is trusted.
        if (claim.getData().getSpawnPos() != null && canPlayerTeleport) {
            // The spawn icon defaults to row 1, slot 1, ahead of the four corner icons.
            icon = iconMap.get("spawn");
            if (icon != null) {
                row = ((GDIcon) icon).getRow();
                slot = ((GDIcon) icon).getSlot();
                if (row <= 0 || slot <= 0) {
                    row = 1;
                    slot = 1;
                }
                material = playerData.getInventoryGui().getIconMaterial(icon, Material.ENDER_PEARL);
                final List<Component> lore = new ArrayList<>();
                lore.add(MessageCache.getInstance().CLAIMINFO_UI_TELEPORT_SPAWN.decoration(TextDecoration.ITALIC, false));
                // The icon's configured lore is added as a single line, and only for trusted
                // players.
                if (isTrusted && icon.getLore() != null) {
                    lore.add(icon.getLore());
                }

                // The icon title is followed by the spawn coordinates in gray, so the position is
                // visible even to players whose click does nothing.
                itemBuilder = ItemBuilder.from(material)
                        .name(icon.getTitle()
                                .append(Component.space())
                                .append(Component.text(claim.getData().getSpawnPos().toString()).color(NamedTextColor.GRAY)))
                        .flags(((GDIcon) icon).getItemFlags())
                        .glow(icon.isEnchanted())
                        .amount(icon.getQuantity())
                        .lore(lore);
                if (icon.getModelData() != null) {
                    itemBuilder = itemBuilder.model(icon.getModelData());
                }
                teleportGui.setItem(row, slot, itemBuilder.asGuiItem(event -> {
                    if (isTrusted) {
                        // The spawn position is read again at click time, so it reflects the claim
                        // data when clicked rather than when the menu was built.
                        final Vector3i spawnPos = claim.getData().getSpawnPos();
                        // The integer coordinates are used as given, so the target is the block's
                        // corner with no half-block centering.
                        final Location spawnLoc = new Location(claim.getWorld(), spawnPos.getX(), spawnPos.getY(), spawnPos.getZ());
                        // The trailing true is passed only for the spawn entry; the corner entries
                        // call the three-argument form.
                        CommandHelper.createTeleportConsumer(player, spawnLoc, claim, true).accept(player);
                        teleportGui.close(player);
                    }
                }));
            }
        }

        // Same Y rule as the main menu: at least 65, or the owner's higher minimum claim level,
        // with cuboids using the lower corner's Y.
        int minClaimLevel = claim.getOwnerMinClaimLevel();
        double claimY = claim.getOwnerPlayerData() == null ? 65 : (minClaimLevel > 65) ? minClaimLevel : 65;
        if (claim.isCuboid()) {
            claimY = claim.lesserBoundaryCorner.getY();
        }
        // The corners are computed before the wilderness check, using the same lesser and greater
        // pairings as the main menu's corner lines.
        final Location southWest = new Location(claim.getWorld(), claim.lesserBoundaryCorner.getX(), claimY, claim.greaterBoundaryCorner.getZ());
        final Location northWest = new Location(claim.getWorld(), claim.lesserBoundaryCorner.getX(), claimY, claim.lesserBoundaryCorner.getZ());
        final Location southEast = new Location(claim.getWorld(), claim.greaterBoundaryCorner.getX(), claimY, claim.greaterBoundaryCorner.getZ());
        final Location northEast = new Location(claim.getWorld(), claim.greaterBoundaryCorner.getX(), claimY, claim.lesserBoundaryCorner.getZ());

        // Wilderness or a null player gets no corner icons, only the back button and possibly the
        // spawn entry.
        if (!claim.isWilderness() && player != null) {
            // Without teleport rights, the corner icons are display-only and their click actions
            // are empty.
            if (!canPlayerTeleport) {
                // Default slots run from 2 to 5 for SW, SE, NW and NE, in both the display-only
                // branch and the teleport branch.
                icon = iconMap.get("sw");
                if (icon != null) {
                    row = ((GDIcon) icon).getRow();
                    slot = ((GDIcon) icon).getSlot();
                    if (row <= 0 || slot <= 0) {
                        row = 1;
                        slot = 2;
                    }
                    material = playerData.getInventoryGui().getIconMaterial(icon, Material.ENDER_PEARL);
                    // Despite its name, this gray coordinate text is appended to the icon's title.
                    // The item lore comes from the icon config.
                    final Component lore = Component.text(VecHelper.toVector3i(southWest).toString(), NamedTextColor.GRAY).decoration(TextDecoration.ITALIC, false);
                    itemBuilder = ItemBuilder.from(material)
                            .name(icon.getTitle()
                                    .append(Component.space())
                                    .append(lore))
                            .flags(((GDIcon) icon).getItemFlags())
                            .lore(GuiHelper.getLore(icon.getLore()))
                            .glow(icon.isEnchanted())
                            .amount(icon.getQuantity());
                    if (icon.getModelData() != null) {
                        itemBuilder = itemBuilder.model(icon.getModelData());
                    }
                    // An empty action: the corner can be read but cannot be used to teleport.
                    teleportGui.setItem(row, slot, itemBuilder.asGuiItem(event -> {
                    }));
                }

                // The same variable is reassigned for each remaining corner before that corner's
                // icon is built.
                Component lore = Component.text(VecHelper.toVector3i(southEast).toString(), NamedTextColor.GRAY).decoration(TextDecoration.ITALIC, false);
                icon = iconMap.get("se");
                if (icon != null) {
                    row = ((GDIcon) icon).getRow();
                    slot = ((GDIcon) icon).getSlot();
                    if (row <= 0 || slot <= 0) {
                        row = 1;
                        slot = 3;
                    }
                    material = playerData.getInventoryGui().getIconMaterial(icon, Material.ENDER_PEARL);
                    itemBuilder = ItemBuilder.from(material)
                            .name(icon.getTitle()
                                    .append(Component.space())
                                    .append(lore))
                            .flags(((GDIcon) icon).getItemFlags())
                            .lore(GuiHelper.getLore(icon.getLore()))
                            .glow(icon.isEnchanted())
                            .amount(icon.getQuantity());
                    if (icon.getModelData() != null) {
                        itemBuilder = itemBuilder.model(icon.getModelData());
                    }
                    teleportGui.setItem(row, slot, itemBuilder.asGuiItem(event -> {
                    }));
                }

                lore = Component.text(VecHelper.toVector3i(northWest).toString(), NamedTextColor.GRAY).decoration(TextDecoration.ITALIC, false);
                icon = iconMap.get("nw");
                if (icon != null) {
                    row = ((GDIcon) icon).getRow();
                    slot = ((GDIcon) icon).getSlot();
                    if (row <= 0 || slot <= 0) {
                        row = 1;
                        slot = 4;
                    }
                    material = playerData.getInventoryGui().getIconMaterial(icon, Material.ENDER_PEARL);
                    itemBuilder = ItemBuilder.from(material)
                            .name(icon.getTitle()
                                    .append(Component.space())
                                    .append(lore))
                            .flags(((GDIcon) icon).getItemFlags())
                            .lore(GuiHelper.getLore(icon.getLore()))
                            .glow(icon.isEnchanted())
                            .amount(icon.getQuantity());
                    if (icon.getModelData() != null) {
                        itemBuilder = itemBuilder.model(icon.getModelData());
                    }
                    teleportGui.setItem(row, slot, itemBuilder.asGuiItem(event -> {
                    }));
                }

                lore = Component.text(VecHelper.toVector3i(northEast).toString(), NamedTextColor.GRAY).decoration(TextDecoration.ITALIC, false);
                icon = iconMap.get("ne");
                if (icon != null) {
                    row = ((GDIcon) icon).getRow();
                    slot = ((GDIcon) icon).getSlot();
                    if (row <= 0 || slot <= 0) {
                        row = 1;
                        slot = 5;
                    }
                    material = playerData.getInventoryGui().getIconMaterial(icon, Material.ENDER_PEARL);
                    itemBuilder = ItemBuilder.from(material)
                            .name(icon.getTitle()
                                    .append(Component.space())
                                    .append(lore))
                            .flags(((GDIcon) icon).getItemFlags())
                            .lore(GuiHelper.getLore(icon.getLore()))
                            .glow(icon.isEnchanted())
                            .amount(icon.getQuantity());
                    if (icon.getModelData() != null) {
                        itemBuilder = itemBuilder.model(icon.getModelData());
                    }
                    teleportGui.setItem(row, slot, itemBuilder.asGuiItem(event -> {
                    }));
                }
            } else {
                // Corner teleport options
                icon = iconMap.get("sw");
                // In this branch each corner gets the direction message as its first lore line,
                // followed by any lore configured for the icon.
                if (icon != null) {
                    row = ((GDIcon) icon).getRow();
                    slot = ((GDIcon) icon).getSlot();
                    if (row <= 0 || slot <= 0) {
                        row = 1;
                        slot = 2;
                    }
                    material = playerData.getInventoryGui().getIconMaterial(icon, Material.ENDER_PEARL);
                    final List<Component> lore = new ArrayList<>();
                    // The shared direction message is filled with this corner's label.
                    final Component message = MessageConfig.MESSAGE_DATA.getMessage("claiminfo-ui-teleport-direction", ImmutableMap.of("direction", Component.text("SW").color(NamedTextColor.AQUA)));
                    // Italic is switched off on the direction line; the configured lore lines are
                    // added as GuiHelper returns them.
                    lore.add(message.decoration(TextDecoration.ITALIC, false));
                    if (icon.getLore() != null) {
                        lore.addAll(GuiHelper.getLore(icon.getLore()));
                    }
                    // The coordinates go into the name here too, so both branches show the same
                    // position for each corner.
                    itemBuilder = ItemBuilder.from(material)
                            .name(icon.getTitle()
                                    .append(Component.space())
                                    .append(Component.text(VecHelper.toVector3i(southWest).toString(), NamedTextColor.GRAY)))
                            .flags(((GDIcon) icon).getItemFlags())
                            .glow(icon.isEnchanted())
                            .amount(icon.getQuantity())
                            .lore(lore);

                    if (icon.getModelData() != null) {
                        itemBuilder = itemBuilder.model(icon.getModelData());
                    }
                    teleportGui.setItem(row, slot, itemBuilder.asGuiItem(event -> {
                        // Teleports to the corner at the Y computed above, then closes the menu.
                        CommandHelper.createTeleportConsumer(player, southWest, claim).accept(player);
                        // The menu closes after the teleport consumer has run. The consumer is
                        // invoked directly, not scheduled.
                        teleportGui.close(player);
                    }));
                }

                icon = iconMap.get("se");
                if (icon != null) {
                    row = ((GDIcon) icon).getRow();
                    slot = ((GDIcon) icon).getSlot();
                    if (row <= 0 || slot <= 0) {
                        row = 1;
                        slot = 3;
                    }
                    material = playerData.getInventoryGui().getIconMaterial(icon, Material.ENDER_PEARL);
                    final List<Component> lore = new ArrayList<>();
                    final Component message = MessageConfig.MESSAGE_DATA.getMessage("claiminfo-ui-teleport-direction", ImmutableMap.of("direction", Component.text("SE").color(NamedTextColor.AQUA)));
                    lore.add(message.decoration(TextDecoration.ITALIC, false));
                    if (icon.getLore() != null) {
                        lore.addAll(GuiHelper.getLore(icon.getLore()));
                    }
                    itemBuilder = ItemBuilder.from(material)
                            .name(icon.getTitle()
                                    .append(Component.space())
                                    .append(Component.text(VecHelper.toVector3i(southEast).toString(), NamedTextColor.GRAY)))
                            .flags(((GDIcon) icon).getItemFlags())
                            .glow(icon.isEnchanted())
                            .amount(icon.getQuantity())
                            .lore(lore);

                    if (icon.getModelData() != null) {
                        itemBuilder = itemBuilder.model(icon.getModelData());
                    }
                    teleportGui.setItem(row, slot, itemBuilder.asGuiItem(event -> {
                        // Same teleport-then-close order as the southwest corner.
                        CommandHelper.createTeleportConsumer(player, southEast, claim).accept(player);
                        teleportGui.close(player);
                    }));
                }

                icon = iconMap.get("nw");
                if (icon != null) {
                    row = ((GDIcon) icon).getRow();
                    slot = ((GDIcon) icon).getSlot();
                    if (row <= 0 || slot <= 0) {
                        row = 1;
                        slot = 4;
                    }
                    material = playerData.getInventoryGui().getIconMaterial(icon, Material.ENDER_PEARL);
                    final List<Component> lore = new ArrayList<>();
                    final Component message = MessageConfig.MESSAGE_DATA.getMessage("claiminfo-ui-teleport-direction", ImmutableMap.of("direction", Component.text("NW").color(NamedTextColor.AQUA)));
                    lore.add(message.decoration(TextDecoration.ITALIC, false));
                    if (icon.getLore() != null) {
                        lore.addAll(GuiHelper.getLore(icon.getLore()));
                    }
                    itemBuilder = ItemBuilder.from(material)
                            .name(icon.getTitle()
                                    .append(Component.space())
                                    .append(Component.text(VecHelper.toVector3i(northWest).toString(), NamedTextColor.GRAY)))
                            .flags(((GDIcon) icon).getItemFlags())
                            .glow(icon.isEnchanted())
                            .amount(icon.getQuantity())
                            .lore(lore);

                    if (icon.getModelData() != null) {
                        itemBuilder = itemBuilder.model(icon.getModelData());
                    }
                    teleportGui.setItem(row, slot, itemBuilder.asGuiItem(event -> {
                        // Northwest uses the same teleport-then-close order.
                        CommandHelper.createTeleportConsumer(player, northWest, claim).accept(player);
                        teleportGui.close(player);
                    }));
                }

                icon = iconMap.get("ne");
                if (icon != null) {
                    row = ((GDIcon) icon).getRow();
                    slot = ((GDIcon) icon).getSlot();
                    if (row <= 0 || slot <= 0) {
                        row = 1;
                        slot = 5;
                    }
                    material = playerData.getInventoryGui().getIconMaterial(icon, Material.ENDER_PEARL);
                    final List<Component> lore = new ArrayList<>();
                    final Component message = MessageConfig.MESSAGE_DATA.getMessage("claiminfo-ui-teleport-direction", ImmutableMap.of("direction", Component.text("NE").color(NamedTextColor.AQUA)));
                    lore.add(message.decoration(TextDecoration.ITALIC, false));
                    if (icon.getLore() != null) {
                        lore.addAll(GuiHelper.getLore(icon.getLore()));
                    }
                    itemBuilder = ItemBuilder.from(material)
                            .name(icon.getTitle()
                                    .append(Component.space())
                                    .append(Component.text(VecHelper.toVector3i(northEast).toString(), NamedTextColor.GRAY)))
                            .flags(((GDIcon) icon).getItemFlags())
                            .glow(icon.isEnchanted())
                            .amount(icon.getQuantity())
                            .lore(lore);

                    if (icon.getModelData() != null) {
                        itemBuilder = itemBuilder.model(icon.getModelData());
                    }
                    teleportGui.setItem(row, slot, itemBuilder.asGuiItem(event -> {
                        // Northeast uses the same teleport-then-close order, completing the four
                        // corner entries.
                        CommandHelper.createTeleportConsumer(player, northEast, claim).accept(player);
                        teleportGui.close(player);
                    }));
                }

            }
        }

        // Scheduled the same way as the main menu, with one tick of delay before major version 17.
        if (RalroLixPlugin.getMajorMinecraftVersion() < 17) {
            RalroLix.getScheduler().runTaskLater(RalroLixPlugin.getInstance().getPlugin(), player, () -> teleportGui.open(player), 1L);
        } else {
            RalroLix.getScheduler().runTask(RalroLixPlugin.getInstance().getPlugin(), player, () -> teleportGui.open(player));
        }
    }

    /**
     * Builds the greeting, farewell and title submenu. Each icon needs its own command permission
     * to appear, and canEdit gates both the click-to-set hint and the click.
     */
    public void loadNotificationMenu(Player player, GDClaim claim, GDPlayerData playerData, boolean canEdit) {
        // Rows, icons and open events use the claiminfo_notifications key, with two rows when none
        // are configured.
        final InventoryGuiCategory guiConfig = RalroLixPlugin.getGuiConfig().getData().inventory;
        Integer rowCount = guiConfig.getRowCount("claiminfo_notifications");
        if (rowCount == null) {
            rowCount = 2;
        }
        // The notifications label is used as the title as it is, without the italic change applied
        // to the teleport menu's title.
        final Gui notificationGui = Gui.gui()
                .title(MessageCache.getInstance().LABEL_NOTIFICATIONS)
                .rows(rowCount)
                .disableAllInteractions()
                .create();
        final Map<String, Icon> iconMap = playerData.getInventoryGui().getConfig().getIconMap("claiminfo_notifications");
        notificationGui.setDefaultClickAction(clickEvent -> {
            if (clickEvent.getClickedInventory() == null || clickEvent.getClickedInventory().getType() == InventoryType.PLAYER) {
                return;
            }
            clickEvent.setCancelled(true);
        });
        notificationGui.setOpenGuiAction(event -> {
            playerData.getInventoryGui().handleGuiOpenEvent(player, notificationGui, "claiminfo_notifications");
        });
        notificationGui.setCloseGuiAction(event -> {
            playerData.getInventoryGui().handleGuiCloseEvent(player, notificationGui);
        });

        // Add back button
        Icon icon = playerData.getInventoryGui().getBackIcon();
        int row = ((GDIcon) icon).getRow();
        int slot = ((GDIcon) icon).getSlot();
        if (row <= 0 || slot <= 0) {
            row = 2;
            slot = 1;
        }
        ItemStack material = playerData.getInventoryGui().getIconMaterial(icon, Material.STONE);
        ItemBuilder itemBuilder = ItemBuilder.from(material)
                .flags(((GDIcon) icon).getItemFlags())
                .lore(GuiHelper.getLore(icon.getLore()))
                .glow(icon.isEnchanted())
                .name(icon.getTitle());
        if (icon.getModelData() != null) {
            itemBuilder = itemBuilder.model(icon.getModelData());
        }

        // Back button in the last row at the configured slot, as in the other two menus.
        notificationGui.setItem(rowCount, slot, itemBuilder.asGuiItem(event -> {
            playerData.getInventoryGui().prevMenu(player, notificationGui);
        }));

        // Greeting and farewell are optional on the claim data. orElse(null) turns their absence
        // into null for the NONE substitution just below.
        final Component greeting = claim.getData().getGreeting().orElse(null);
        final Component farewell = claim.getData().getFarewell().orElse(null);
        final Component farewellText = farewell == null ? TextHelper.NONE : farewell;
        final Component greetingText = greeting == null ? TextHelper.NONE : greeting;
        // A missing title is replaced with one whose parts are NONE, so the lore always has
        // something to show.
        final Title enterTitle = claim.getData().getEnterTitle().orElse(Title.title(TextHelper.NONE, TextHelper.NONE));
        // The placeholder title built from NONE is used only for display in this method; it is
        // never stored on the claim.
        final Title exitTitle = claim.getData().getExitTitle().orElse(Title.title(TextHelper.NONE, TextHelper.NONE));
        // These are identity comparisons against the shared empty component. Only that exact
        // instance is replaced with NONE; any other component, even one without text, is shown as
        // stored.
        final Component enterMainTitle = enterTitle.title() == Component.empty() ? TextHelper.NONE : enterTitle.title();
        final Component enterSubTitle = enterTitle.subtitle() == Component.empty() ? TextHelper.NONE : enterTitle.subtitle();
        final Component exitMainTitle = exitTitle.title() == Component.empty() ? TextHelper.NONE : exitTitle.title();
        final Component exitSubTitle = exitTitle.subtitle() == Component.empty() ? TextHelper.NONE : exitTitle.subtitle();


        // Each icon below needs the command permission for its message type. Without it the icon
        // is not placed at all, whatever canEdit is.
        boolean hasGreetingPerm = player.hasPermission("ralrolix.user.claim.command.greeting");
        boolean hasFarewellPerm = player.hasPermission("ralrolix.user.claim.command.farewell");
        // The enter-title permission covers both the enter title and enter subtitle icons. The
        // exit-title permission covers both exit icons in the same way.
        boolean hasEnterTitlePerm = player.hasPermission("ralrolix.user.claim.command.enter-title");
        boolean hasExitTitlePerm = player.hasPermission("ralrolix.user.claim.command.exit-title");

        // Input farewell
        if (hasFarewellPerm) {
            // Farewell defaults to row 1 slot 1 and greeting to slot 2, with the four title icons
            // at slots 3 to 6.
            icon = iconMap.get("farewell");
            if (icon != null) {
                row = ((GDIcon) icon).getRow();
                slot = ((GDIcon) icon).getSlot();
                if (row <= 0 || slot <= 0) {
                    row = 1;
                    slot = 1;
                }
                material = playerData.getInventoryGui().getIconMaterial(icon, Material.STONE);
                final List<Component> lore = new ArrayList<>();
                // The shared name label is used for every notification value, so only the icon
                // title tells the entries apart.
                lore.add(MessageCache.getInstance().LABEL_NAME.color(NamedTextColor.WHITE)
                        .append(TextHelper.SEPARATOR)
                        .append(farewellText).decoration(TextDecoration.ITALIC, false));
                // The set hint depends only on canEdit, which also guards the click below. Trust
                // and admin status play no part in this menu.
                if (canEdit) {
                    lore.add(MessageCache.getInstance().UI_CLICK_TO_SET.decoration(TextDecoration.ITALIC, false));
                }
                itemBuilder = ItemBuilder.from(material)
                        .name(icon.getTitle())
                        .flags(((GDIcon) icon).getItemFlags())
                        .glow(icon.isEnchanted())
                        .amount(icon.getQuantity())
                        .lore(lore);
                if (icon.getModelData() != null) {
                    itemBuilder = itemBuilder.model(icon.getModelData());
                }
                notificationGui.setItem(row, slot, itemBuilder.asGuiItem(event -> {
                    if (canEdit) {
                        // Starts a farewell session. The generic prompt is sent, because farewell
                        // has no prompt of its own.
                        createInputConsumer(player, claim, playerData, INPUT_FAREWELL).accept(player);
                        notificationGui.close(player);
                    }
                }));
            }
        }

        // Input greeting
        if (hasGreetingPerm) {
            icon = iconMap.get("greeting");
            if (icon != null) {
                row = ((GDIcon) icon).getRow();
                slot = ((GDIcon) icon).getSlot();
                if (row <= 0 || slot <= 0) {
                    row = 1;
                    slot = 2;
                }
                material = playerData.getInventoryGui().getIconMaterial(icon, Material.STONE);
                final List<Component> lore = new ArrayList<>();
                lore.add(MessageCache.getInstance().LABEL_NAME.color(NamedTextColor.WHITE)
                        .append(TextHelper.SEPARATOR)
                        .append(greetingText).decoration(TextDecoration.ITALIC, false));
                if (canEdit) {
                    lore.add(MessageCache.getInstance().UI_CLICK_TO_SET.decoration(TextDecoration.ITALIC, false));
                }
                itemBuilder = ItemBuilder.from(material)
                        .name(icon.getTitle())
                        .flags(((GDIcon) icon).getItemFlags())
                        .glow(icon.isEnchanted())
                        .amount(icon.getQuantity())
                        .lore(lore);
                if (icon.getModelData() != null) {
                    itemBuilder = itemBuilder.model(icon.getModelData());
                }
                notificationGui.setItem(row, slot, itemBuilder.asGuiItem(event -> {
                    if (canEdit) {
                        // Greeting session: the typed text replaces the whole greeting or clears
                        // it.
                        createInputConsumer(player, claim, playerData, INPUT_GREETING).accept(player);
                        notificationGui.close(player);
                    }
                }));
            }
        }

        // Input enter title
        if (hasEnterTitlePerm) {
            icon = iconMap.get("enter_main_title");
            if (icon != null) {
                row = ((GDIcon) icon).getRow();
                slot = ((GDIcon) icon).getSlot();
                if (row <= 0 || slot <= 0) {
                    row = 1;
                    slot = 3;
                }
                material = playerData.getInventoryGui().getIconMaterial(icon, Material.STONE);
                final List<Component> lore = new ArrayList<>();
                lore.add(MessageCache.getInstance().LABEL_NAME.color(NamedTextColor.WHITE)
                        .append(TextHelper.SEPARATOR)
                        .append(enterMainTitle).decoration(TextDecoration.ITALIC, false));
                if (canEdit) {
                    lore.add(MessageCache.getInstance().UI_CLICK_TO_SET.decoration(TextDecoration.ITALIC, false));
                }
                itemBuilder = ItemBuilder.from(material)
                        .name(icon.getTitle())
                        .flags(((GDIcon) icon).getItemFlags())
                        .glow(icon.isEnchanted())
                        .amount(icon.getQuantity())
                        .lore(lore);
                if (icon.getModelData() != null) {
                    itemBuilder = itemBuilder.model(icon.getModelData());
                }
                notificationGui.setItem(row, slot, itemBuilder.asGuiItem(event -> {
                    if (canEdit) {
                        // Enter-title session: only the main title half is replaced, and the
                        // current subtitle is kept.
                        createInputConsumer(player, claim, playerData, INPUT_ENTER_TITLE).accept(player);
                        notificationGui.close(player);
                    }
                }));
            }
            // Shares the enter-title permission check above, so both enter icons appear together
            // or neither does.
            icon = iconMap.get("enter_sub_title");
            if (icon != null) {
                row = ((GDIcon) icon).getRow();
                slot = ((GDIcon) icon).getSlot();
                if (row <= 0 || slot <= 0) {
                    row = 1;
                    slot = 4;
                }
                material = playerData.getInventoryGui().getIconMaterial(icon, Material.STONE);
                final List<Component> lore = new ArrayList<>();
                lore.add(MessageCache.getInstance().LABEL_NAME.color(NamedTextColor.WHITE)
                        .append(TextHelper.SEPARATOR)
                        .append(enterSubTitle).decoration(TextDecoration.ITALIC, false));
                if (canEdit) {
                    lore.add(MessageCache.getInstance().UI_CLICK_TO_SET.decoration(TextDecoration.ITALIC, false));
                }
                itemBuilder = ItemBuilder.from(material)
                        .name(icon.getTitle())
                        .flags(((GDIcon) icon).getItemFlags())
                        .glow(icon.isEnchanted())
                        .amount(icon.getQuantity())
                        .lore(lore);
                if (icon.getModelData() != null) {
                    itemBuilder = itemBuilder.model(icon.getModelData());
                }
                notificationGui.setItem(row, slot, itemBuilder.asGuiItem(event -> {
                    if (canEdit) {
                        // Enter-subtitle session: only the subtitle half is replaced, and the
                        // current main title is kept.
                        createInputConsumer(player, claim, playerData, INPUT_ENTER_SUBTITLE).accept(player);
                        notificationGui.close(player);
                    }
                }));
            }
        }
        // Input exit title
        if (hasExitTitlePerm) {
            // The exit icons default to slots 5 and 6 and share the exit-title permission.
            icon = iconMap.get("exit_main_title");
            if (icon != null) {
                row = ((GDIcon) icon).getRow();
                slot = ((GDIcon) icon).getSlot();
                if (row <= 0 || slot <= 0) {
                    row = 1;
                    slot = 5;
                }
                material = playerData.getInventoryGui().getIconMaterial(icon, Material.STONE);
                final List<Component> lore = new ArrayList<>();
                lore.add(MessageCache.getInstance().LABEL_NAME.color(NamedTextColor.WHITE)
                        .append(TextHelper.SEPARATOR)
                        .append(exitMainTitle).decoration(TextDecoration.ITALIC, false));
                if (canEdit) {
                    lore.add(MessageCache.getInstance().UI_CLICK_TO_SET.decoration(TextDecoration.ITALIC, false));
                }
                itemBuilder = ItemBuilder.from(material)
                        .name(icon.getTitle())
                        .flags(((GDIcon) icon).getItemFlags())
                        .glow(icon.isEnchanted())
                        .amount(icon.getQuantity())
                        .lore(lore);
                if (icon.getModelData() != null) {
                    itemBuilder = itemBuilder.model(icon.getModelData());
                }
                notificationGui.setItem(row, slot, itemBuilder.asGuiItem(event -> {
                    if (canEdit) {
                        // Exit-title session, editing only the main title of the exit title.
                        createInputConsumer(player, claim, playerData, INPUT_EXIT_TITLE).accept(player);
                        notificationGui.close(player);
                    }
                }));
            }
            icon = iconMap.get("exit_sub_title");
            if (icon != null) {
                row = ((GDIcon) icon).getRow();
                slot = ((GDIcon) icon).getSlot();
                if (row <= 0 || slot <= 0) {
                    row = 1;
                    slot = 6;
                }
                material = playerData.getInventoryGui().getIconMaterial(icon, Material.STONE);
                final List<Component> lore = new ArrayList<>();
                lore.add(MessageCache.getInstance().LABEL_NAME.color(NamedTextColor.WHITE)
                        .append(TextHelper.SEPARATOR)
                        .append(exitSubTitle).decoration(TextDecoration.ITALIC, false));
                if (canEdit) {
                    lore.add(MessageCache.getInstance().UI_CLICK_TO_SET.decoration(TextDecoration.ITALIC, false));
                }
                itemBuilder = ItemBuilder.from(material)
                        .name(icon.getTitle())
                        .flags(((GDIcon) icon).getItemFlags())
                        .glow(icon.isEnchanted())
                        .amount(icon.getQuantity())
                        .lore(lore);
                if (icon.getModelData() != null) {
                    itemBuilder = itemBuilder.model(icon.getModelData());
                }
                notificationGui.setItem(row, slot, itemBuilder.asGuiItem(event -> {
                    if (canEdit) {
                        // Exit-subtitle session, editing only the subtitle of the exit title.
                        createInputConsumer(player, claim, playerData, INPUT_EXIT_SUBTITLE).accept(player);
                        notificationGui.close(player);
                    }
                }));
            }
        }

        // The open is scheduled the same way as in the other two menus.
        if (RalroLixPlugin.getMajorMinecraftVersion() < 17) {
            RalroLix.getScheduler().runTaskLater(RalroLixPlugin.getInstance().getPlugin(), player, () -> notificationGui.open(player), 1L);
        } else {
            RalroLix.getScheduler().runTask(RalroLixPlugin.getInstance().getPlugin(), player, () -> notificationGui.open(player));
        }
    }

    /**
     * Returns the prompt action for one input type. Running it stores the result consumer and a
     * timestamp on playerData, then sends the prompt with a clickable cancel button. The typed
     * answer is later read from playerData.commandInput.
     */
    private Consumer<CommandSender> createInputConsumer(Player sender, GDClaim claim, GDPlayerData playerData, int messageType) {
        // The commandSender given to the lambda is ignored. The prompt and the session always
        // belong to the sender captured here.
        return commandSender -> {
            // The timestamp marks when the session started, and it is set again each time the
            // prompt is re-sent.
            playerData.commandInputTimestamp = Instant.now();
            // Only one consumer is held per player, so starting a new prompt replaces any earlier
            // pending one.
            playerData.commandConsumer = createInputResultConsumer(sender, claim, playerData, messageType);
            Component inputMessage = MessageCache.getInstance().CLAIMINFO_UI_ENTER_MESSAGE;
            // Display name and claim id have their own prompts. Greeting, farewell and the four
            // title types share the generic prompt.
            if (messageType == INPUT_DISPLAY_NAME) {
                inputMessage = MessageCache.getInstance().CLAIMINFO_UI_ENTER_DISPLAY_NAME;
            } else if (messageType == INPUT_CLAIM_ID) {
                inputMessage = MessageCache.getInstance().CLAIMINFO_UI_ENTER_CLAIM_ID;
            }
            // The prompt text carries a suggest-command click with an empty string. The bracketed
            // cancel label runs a callback command that invokes the consumer from
            // createCancelConsumer.
            RalroLixPlugin.sendMessage(sender, 
                    Component.text()
                        .append(Component.text()
                            .append(inputMessage)
                            .clickEvent(ClickEvent.suggestCommand(""))
                            .build())
                        .append(Component.space())
                        .append(TextHelper.whiteOpenBracket)
                            .append(Component.text()
                                .append(MessageCache.getInstance().LABEL_CANCEL.color(NamedTextColor.RED))
                                .clickEvent(ClickEvent.runCommand(GDCallbackHolder.getInstance().createCallbackRunCommand(createCancelConsumer(sender, claim, playerData))))
                                .build())
                        .append(TextHelper.whiteCloseBracket)
                        .build());
        };
    }

    /**
     * Applies the text waiting in playerData.commandInput to the claim, according to messageType.
     * A messageType without a branch here goes straight to the shared save and cleanup.
     */
    private Consumer<CommandSender> createInputResultConsumer(Player sender, GDClaim claim, GDPlayerData playerData, int messageType) {
        // Like the prompt, this lambda ignores its argument and acts for the captured sender.
        return commandSender -> {
            // The typed text is read from playerData when the consumer runs; it is not passed in
            // as an argument.
            final String input = playerData.commandInput;
            // Missing or empty input re-issues the prompt. That re-stamps the timestamp and
            // re-installs this same consumer, so the input session stays open.
            if (input == null || input.isEmpty()) {
                // Example: sending an empty line re-sends the prompt, and commandInputTimestamp is
                // reset to the current instant.
                createInputConsumer(sender, claim, playerData, messageType).accept(sender);
                return;
            }

            // check if its allowed by plugins
            if (!TextHelper.isMessageAllowed(sender, input)) {
                // A disallowed message returns without any reply from this method and without
                // clearing the session, so the consumer and the timestamp stay set.
                return;
            }
            // Branches are chosen by messageType. Exactly one runs before the shared cleanup,
            // unless it returns early.
            if (messageType == INPUT_DISPLAY_NAME) {
                // The input is parsed into formatted text before the clear word is checked, so the
                // parsed value is thrown away when the player types clear.
                Component text = LegacyHexSerializer.deserialize(input);
                // "clear" in any letter case removes the display name, whatever the deserializer
                // produced.
                if (input.equalsIgnoreCase("clear")) {
                    text = null;
                }
                // The event carries null for a clear request, and listeners see the requested
                // value before anything is stored.
                final GDChangeClaimEvent.DisplayName event = new GDChangeClaimEvent.DisplayName(sender, claim, text);
                RalroLix.getEventManager().post(event);
                // A cancelled event leaves the display name untouched and returns before the
                // shared cleanup.
                if (event.cancelled()) {
                    // A listener-supplied message is preferred; otherwise the generic event-cancel
                    // text is sent.
                    RalroLixPlugin.sendMessage(sender, event.getMessage().orElse(MessageCache.getInstance().PLUGIN_EVENT_CANCEL));
                    return;
                }

                // Listeners may replace or clear the name, so the event's value is stored, not the
                // parsed input.
                text = event.getDisplayName().orElse(null);
                Component message = null;
                // Null or the shared empty component clears the display name; anything else is
                // stored as the new name.
                if (text == Component.empty() || text == null) {
                    // Clearing stores null and sends the fixed cleared message.
                    claim.getInternalClaimData().setDisplayName(null);
                    message = MessageCache.getInstance().CLAIM_DISPLAY_NAME_CLEAR;
                } else {
                    claim.getInternalClaimData().setDisplayName(text);
                    // The confirmation fills the name placeholder with the stored component.
                    message = RalroLixPlugin.getInstance().messageData.getMessage("claim-display-name", ImmutableMap.of("name", text == null ? "" : text));
                }
                claim.getInternalClaimData().setRequiresSave(true);
                // The claim is saved here, and the shared cleanup at the end saves it again before
                // reopening the menu.
                claim.getInternalClaimData().save();

                // The reply is sent only after the save.
                RalroLixPlugin.sendMessage(sender, message);
            } else if (messageType == INPUT_CLAIM_ID) {
                // Identifiers are looked up per owner, so different owners may use the same name.
                // A match that points back at this same claim is not a conflict, and the rename
                // goes ahead.
                final UUID existingClaimUniqueId = RalroLixPlugin.getClaimNameConfig().getData().getClaimUniqueId(claim.getOwnerUniqueId(), input);
                // Example: if this owner already maps "home" to another claim, typing "home"
                // returns that claim's UUID. It differs from this claim's UUID, so the conflict
                // path below runs.
                if (existingClaimUniqueId != null && !existingClaimUniqueId.equals(claim.getUniqueId())) {
                    // The claim found through the core is cast to GDClaim so its owner name can be
                    // shown and the claim itself displayed.
                    final GDClaim existingClaim = (GDClaim) RalroLix.getCore().getClaim(existingClaimUniqueId);
                    // If the stored mapping points at a claim that can no longer be loaded, the
                    // name is treated as free and the rename continues.
                    if (existingClaim != null) {
                        Component message = null;
                        boolean showClaim = false;
                        // Players who manage admin claims or ignore claims get the override
                        // wording and are shown the conflicting claim. The rename is still refused
                        // for them, because both paths return below.
                        if (!playerData.canManageAdminClaims && !playerData.ignoreClaims) {
                            // Regular players get the plain exists message, naming the owner of
                            // the other claim.
                            message = RalroLixPlugin.getInstance().messageData.getMessage("claim-identifier-exists", ImmutableMap.of(
                                    "player", Component.text(existingClaim.getOwnerName()).color(NamedTextColor.GOLD)));
                        } else {
                            message = RalroLixPlugin.getInstance().messageData.getMessage("claim-identifier-exists-override", ImmutableMap.of(
                                    "player", Component.text(existingClaim.getOwnerName()).color(NamedTextColor.GOLD)));
                            showClaim = true;
                        }
                        RalroLixPlugin.sendMessage(sender, message);
                        if (showClaim && existingClaim != null) {
                            final Set<Claim> claims = new HashSet<>();
                            claims.add(existingClaim);
                            // showClaims receives a one-element set that holds only the
                            // conflicting claim.
                            CommandHelper.showClaims(sender, claims);
                        }
                        // Returning skips the shared save and cleanup, so the input session stays
                        // open and the old name is kept.
                        return;
                    }
                }
                // Reserved names are matched with commons-io wildcards, where * matches any run of
                // characters and ? matches one, case-sensitive by default. A reserved entry
                // "spawn*" rejects "spawn2" but not "Spawn2". Holders of use-reserved-names skip
                // this check entirely.
                if (!sender.hasPermission("ralrolix.admin.claim.use-reserved-names")) {
                    final RalroLixConfig<?> activeConfig = RalroLixPlugin.getActiveConfig(claim.getWorld().getUID());
                    // Reserved names come from the active config of the claim's world, so each
                    // world can reserve its own names.
                    for (String reservedName : ((ConfigBase) activeConfig.getData()).claim.reservedClaimNames) {
                        // The input comes first and the pattern second, so wildcards in the
                        // reserved entry apply to the typed name. Wildcard characters in the typed
                        // name are compared as ordinary characters.
                        if (FilenameUtils.wildcardMatch(input, reservedName)) {
                            RalroLixPlugin.sendMessage(sender, MessageCache.getInstance().CLAIM_RESERVED_NAME);
                            // A reserved-name refusal also returns before the shared cleanup.
                            return;
                        }
                    }
                }

                // The event receives the raw input string, before any color parsing or plain-text
                // conversion.
                final GDChangeClaimEvent.Identifier event = new GDChangeClaimEvent.Identifier(sender, claim, input);
                RalroLix.getEventManager().post(event);
                // A cancelled identifier event leaves the name mapping untouched, because the
                // mapping is only removed after this check.
                if (event.cancelled()) {
                    RalroLixPlugin.sendMessage(sender, event.getMessage().orElse(MessageCache.getInstance().PLUGIN_EVENT_CANCEL));
                    return;
                }

                // The owner's old name mapping is dropped whether the claim receives a new name or
                // has its name cleared.
                RalroLixPlugin.getClaimNameConfig().getData().removeClaimMapping(claim.getOwnerUniqueId(), claim.getUniqueId());
                // Unlike the display-name branch, the stored name is derived from the raw input,
                // not read back from the event.
                final TextComponent text = LegacyHexSerializer.deserialize(input);
                String plainName = "";
                // The clear words are compared with the deserialized component's own content and
                // are case-sensitive here, as in the greeting and farewell branches. The title
                // branches instead compare the raw input and ignore case.
                if (text == Component.empty() || text.content().equals("clear") || text.content().equals("none")) {
                    // A null identifier leaves the claim without a name; the owner's mapping was
                    // already removed above.
                    claim.setFriendlyIdentifier(null);
                } else {
                    // Stored identifiers are plain text, so color codes in the input do not
                    // survive. When the name is cleared, plainName stays "" and the confirmation
                    // shows an empty identifier.
                    plainName = PlainComponentSerializer.plain().serialize(text);
                    claim.setFriendlyIdentifier(plainName);
                }

                // The confirmation uses plainName, which is "" when the name was cleared.
                final Component message = RalroLixPlugin.getInstance().messageData.getMessage("claim-identifier", ImmutableMap.of(
                        "identifier", plainName));
                RalroLixPlugin.sendMessage(sender, message);
            } else if (messageType == INPUT_FAREWELL) {
                // The farewell keeps the parsed formatting when it is stored.
                final TextComponent farewell = LegacyHexSerializer.deserialize(input);
                Component resultMessage = null;
                // Clearing happens only on identity with the shared empty component, or when the
                // top-level content equals clear or none exactly.
                if (farewell == Component.empty() || farewell.content().equals("clear") || farewell.content().equals("none")) {
                    claim.getInternalClaimData().setFarewell(null);
                    resultMessage = MessageCache.getInstance().CLAIM_FAREWELL_CLEAR;
                } else {
                    // The parsed component replaces any earlier farewell as a whole.
                    claim.getInternalClaimData().setFarewell(farewell);
                    resultMessage = RalroLixPlugin.getInstance().messageData.getMessage("claim-farewell", ImmutableMap.of(
                            "farewell", farewell));
                }

                RalroLixPlugin.sendMessage(sender, resultMessage);
            } else if (messageType == INPUT_GREETING) {
                final TextComponent greeting = LegacyHexSerializer.deserialize(input);
                Component resultMessage = null;
                // Same clear rules as the farewell branch, applied to the greeting.
                if (greeting == Component.empty() || greeting.content().equals("clear") || greeting.content().equals("none")) {
                    claim.getInternalClaimData().setGreeting(null);
                    resultMessage = MessageCache.getInstance().CLAIM_GREETING_CLEAR;
                } else {
                    claim.getInternalClaimData().setGreeting(greeting);
                    resultMessage = RalroLixPlugin.getInstance().messageData.getMessage("claim-greeting", ImmutableMap.of(
                            "greeting", greeting));
                }

                RalroLixPlugin.sendMessage(sender, resultMessage);
            } else if (messageType == INPUT_ENTER_TITLE) {
                // The parsed component becomes one half of the title; the other half comes from
                // the stored enter title, if there is one.
                final Component titleComponent = LegacyHexSerializer.deserialize(input);
                Title title = claim.getData().getEnterTitle().orElse(null);
                // Clearing the main title keeps an existing subtitle by storing an empty main
                // title in its place. The title is set to null only when no title exists at all.
                if (titleComponent == Component.empty() || input.equalsIgnoreCase("clear") || input.equalsIgnoreCase("none")) {
                    if (title == null) {
                        claim.getInternalClaimData().setEnterTitle(null);
                        RalroLixPlugin.sendMessage(sender, MessageCache.getInstance().COMMAND_CLAIMTITLE_ENTER_CLEARED);
                    } else {
                        // Example: a stored enter title with main A and subtitle B becomes main
                        // empty and subtitle B when cleared. The title object is kept rather than
                        // removed.
                        title = Title.title(Component.empty(), title.subtitle());
                        claim.getInternalClaimData().setEnterTitle(title);
                        RalroLixPlugin.sendMessage(sender, RalroLixPlugin.getInstance().messageData.getMessage("command-claimtitle-enter-set", ImmutableMap.of(
                                "title", title.title().append(Component.space()).append(title.subtitle()))));
                    }
                } else {
                    // Setting the main title keeps the current subtitle, or uses an empty subtitle
                    // when no title existed yet.
                    if (title == null) {
                        // Example: no stored title and the input Welcome give main Welcome with an
                        // empty subtitle.
                        title = Title.title(titleComponent, Component.empty());
                    } else {
                        title = Title.title(titleComponent, title.subtitle());
                    }
                    claim.getInternalClaimData().setEnterTitle(title);
                    // The confirmation shows the main title and the subtitle joined by a space.
                    RalroLixPlugin.sendMessage(sender, RalroLixPlugin.getInstance().messageData.getMessage("command-claimtitle-enter-set", ImmutableMap.of(
                            "title", title.title().append(Component.space()).append(title.subtitle()))));
                }
            } else if (messageType == INPUT_EXIT_TITLE) {
                final Component titleComponent = LegacyHexSerializer.deserialize(input);
                Title title = claim.getData().getExitTitle().orElse(null);
                // Same rules as the enter-title branch, applied to the exit title.
                if (titleComponent == Component.empty() || input.equalsIgnoreCase("clear") || input.equalsIgnoreCase("none")) {
                    if (title == null) {
                        claim.getInternalClaimData().setExitTitle(null);
                        RalroLixPlugin.sendMessage(sender, MessageCache.getInstance().COMMAND_CLAIMTITLE_EXIT_CLEARED);
                    } else {
                        title = Title.title(Component.empty(), title.subtitle());
                        claim.getInternalClaimData().setExitTitle(title);
                        RalroLixPlugin.sendMessage(sender, RalroLixPlugin.getInstance().messageData.getMessage("command-claimtitle-exit-set", ImmutableMap.of(
                                "title", title.title().append(Component.space()).append(title.subtitle()))));
                    }
                } else {
                    if (title == null) {
                        title = Title.title(titleComponent, Component.empty());
                    } else {
                        title = Title.title(titleComponent, title.subtitle());
                    }
                    // Stored without saving here; the shared cleanup below saves it.
                    claim.getInternalClaimData().setExitTitle(title);
                    RalroLixPlugin.sendMessage(sender, RalroLixPlugin.getInstance().messageData.getMessage("command-claimtitle-exit-set", ImmutableMap.of(
                            "title", title.title().append(Component.space()).append(title.subtitle()))));
                }
            } else if (messageType == INPUT_ENTER_SUBTITLE) {
                final Component titleComponent = LegacyHexSerializer.deserialize(input);
                Title title = claim.getData().getEnterTitle().orElse(null);
                // This mirrors the enter-title branch with the roles swapped: clearing the
                // subtitle keeps an existing main title.
                if (titleComponent == Component.empty() || input.equalsIgnoreCase("clear") || input.equalsIgnoreCase("none")) {
                    if (title == null) {
                        claim.getInternalClaimData().setEnterTitle(null);
                        RalroLixPlugin.sendMessage(sender, MessageCache.getInstance().COMMAND_CLAIMTITLE_ENTER_CLEARED);
                    } else {
                        // Example: a stored main A with subtitle B becomes main A with an empty
                        // subtitle when cleared.
                        title = Title.title(title.title(), Component.empty());
                        claim.getInternalClaimData().setEnterTitle(title);
                        RalroLixPlugin.sendMessage(sender, RalroLixPlugin.getInstance().messageData.getMessage("command-claimtitle-enter-set", ImmutableMap.of(
                                "title", title.title().append(Component.space()).append(title.subtitle()))));
                    }
                } else {
                    // Setting the subtitle keeps the current main title, or uses an empty main
                    // title when no title existed yet.
                    if (title == null) {
                        // Example: no stored title and the input Hello give an empty main title
                        // with subtitle Hello.
                        title = Title.title(Component.empty(), titleComponent);
                    } else {
                        title = Title.title(title.title(), titleComponent);
                    }
                    claim.getInternalClaimData().setEnterTitle(title);
                    RalroLixPlugin.sendMessage(sender, RalroLixPlugin.getInstance().messageData.getMessage("command-claimtitle-enter-set", ImmutableMap.of(
                            "title", title.title().append(Component.space()).append(title.subtitle()))));
                }
            } else if (messageType == INPUT_EXIT_SUBTITLE) {
                final Component titleComponent = LegacyHexSerializer.deserialize(input);
                Title title = claim.getData().getExitTitle().orElse(null);
                // Same rules as the enter-subtitle branch, applied to the exit title.
                if (titleComponent == Component.empty() || input.equalsIgnoreCase("clear") || input.equalsIgnoreCase("none")) {
                    if (title == null) {
                        claim.getInternalClaimData().setExitTitle(null);
                        RalroLixPlugin.sendMessage(sender, MessageCache.getInstance().COMMAND_CLAIMTITLE_EXIT_CLEARED);
                    } else {
                        title = Title.title(title.title(), Component.empty());
                        claim.getInternalClaimData().setExitTitle(title);
                        RalroLixPlugin.sendMessage(sender, RalroLixPlugin.getInstance().messageData.getMessage("command-claimtitle-exit-set", ImmutableMap.of(
                                "title", title.title().append(Component.space()).append(title.subtitle()))));
                    }
                } else {
                    if (title == null) {
                        title = Title.title(Component.empty(), titleComponent);
                    } else {
                        // The exit main title is kept, and only its subtitle is replaced.
                        title = Title.title(title.title(), titleComponent);
                    }
                    claim.getInternalClaimData().setExitTitle(title);
                    RalroLixPlugin.sendMessage(sender, RalroLixPlugin.getInstance().messageData.getMessage("command-claimtitle-exit-set", ImmutableMap.of(
                            "title", title.title().append(Component.space()).append(title.subtitle()))));
                }
            }

            // Every branch that gets this far is saved and ends the input session. The pending
            // consumer and timestamp are cleared, and the previous menu is reopened through this
            // player's scheduler. The early returns above skip all of this.
            claim.getInternalClaimData().setRequiresSave(true);
            claim.getInternalClaimData().save();
            playerData.commandInputTimestamp = null;
            playerData.commandConsumer = null;
            RalroLix.getScheduler().runTask(RalroLixPlugin.getInstance().getPlugin(), sender, () -> {
                // prevMenu receives null as the menu being left, because the menu was already
                // closed when the prompt was sent.
                playerData.getInventoryGui().prevMenu(sender, null);
            });
        };
    }

    /**
     * Flips the one claim setting chosen by toggleId, using the toggle constants above. Most cases
     * mark the data for saving and then reopen the previous menu. DENY_MESSAGES, RAID_OVERRIDE and
     * the top-level INHERIT_PARENT case return early and skip that.
     */
    private void toggleClaimSetting(Player src, Claim claim, GDPlayerData playerData, int toggleId) {
        // The cast requires a GDClaim, because the internal and economy data used below are only
        // reached through that type.
        final GDClaim gdClaim = (GDClaim) claim;
        switch (toggleId) {
            // Flips whether the claim may expire and marks it for saving. The reopen happens after
            // the switch.
            case CLAIM_EXPIRATION:
                gdClaim.getInternalClaimData().setAllowExpiration(!gdClaim.getInternalClaimData().allowExpiration());
                gdClaim.getInternalClaimData().setRequiresSave(true);
                break;
            case DENY_MESSAGES:
                // The stored deny-messages flag is set to the inverse of its current value.
                gdClaim.getInternalClaimData().setDenyMessages(!gdClaim.getInternalClaimData().allowDenyMessages());
                gdClaim.getInternalClaimData().setRequiresSave(true);
                // Instead of returning to the previous menu, this re-runs the claim info command
                // with this claim's UUID as the argument.
                CommandHelper.executeCommand(src, "gd claim info", gdClaim.getUniqueId().toString());
                // Returning skips the scheduled prevMenu at the end of the method.
                return;
            case INHERIT_PARENT:
                // Inheriting only applies to child claims. A top-level claim gets a message and
                // nothing changes.
                if (claim.getParent() == null) {
                    RalroLixPlugin.sendMessage(src, MessageCache.getInstance().COMMAND_INHERIT_ONLY_CHILD);
                    return;
                }
                // Child claims flip the inherit flag and then fall through to the shared prevMenu
                // scheduling.
                gdClaim.getInternalClaimData().setInheritParent(!gdClaim.getInternalClaimData().doesInheritParent());
                gdClaim.getInternalClaimData().setRequiresSave(true);
                break;
            case RAID_OVERRIDE:
                GDPermissionHolder holder = null;
                // Without player data, the raid option is read from and written to the default
                // holder.
                if (playerData == null) {
                    holder = RalroLixPlugin.DEFAULT_HOLDER;
                } else {
                    holder = playerData.getSubject();
                }
                // The current value is read for this holder in this claim. The opposite value is
                // then written as an option in this claim's context only.
                boolean raidEnabled = GDPermissionManager.getInstance().getInternalOptionValue(TypeToken.get(Boolean.class), holder, Options.RAID, gdClaim);
                final Set<Context> contexts = new HashSet<>();
                contexts.add(claim.getContext());
                if (raidEnabled) {
                    // The menu is rebuilt only after the permission write completes, so it shows
                    // the new value. This is why the raid click in loadMenu does not reload the
                    // menu itself.
                    PermissionUtil.getInstance().setOptionValue(holder, Options.RAID.getPermission(), "false", contexts).thenAccept(r -> {
                        // thenAccept runs once the write completes, either on the thread that
                        // completes it or right away on the caller if it has already completed.
                        loadMenu(src, gdClaim, playerData);
                    });
                } else {
                    PermissionUtil.getInstance().setOptionValue(holder, Options.RAID.getPermission(), "true", contexts).thenAccept(r -> {
                        loadMenu(src, gdClaim, playerData);
                    });
                }
                // Returning skips the shared prevMenu scheduling; the callbacks above reopen the
                // menu instead.
                return;
            case RESIZABLE:
                // Resizable, the claim-block requirement, size restrictions and the expired flag
                // all follow one pattern: read the value, store its inverse, mark for saving.
                final boolean resizable = gdClaim.getInternalClaimData().isResizable();
                gdClaim.getInternalClaimData().setResizable(!resizable);
                gdClaim.getInternalClaimData().setRequiresSave(true);
                break;
            case REQUIRES_CLAIM_BLOCKS:
                final boolean requiresClaimBlocks = gdClaim.getInternalClaimData().requiresClaimBlocks();
                gdClaim.getInternalClaimData().setRequiresClaimBlocks(!requiresClaimBlocks);
                gdClaim.getInternalClaimData().setRequiresSave(true);
                break;
            case SIZE_RESTRICTIONS:
                final boolean sizeRestrictions = gdClaim.getInternalClaimData().hasSizeRestrictions();
                gdClaim.getInternalClaimData().setSizeRestrictions(!sizeRestrictions);
                gdClaim.getInternalClaimData().setRequiresSave(true);
                break;
            // The sale flag lives in the economy data, but it is the internal claim data that is
            // marked for saving.
            case FOR_SALE:
                final boolean forSale = gdClaim.getEconomyData().isForSale();
                gdClaim.getEconomyData().setForSale(!forSale);
                gdClaim.getInternalClaimData().setRequiresSave(true);
                break;
            case IS_EXPIRED:
                final boolean isExpired = gdClaim.getInternalClaimData().isExpired();
                gdClaim.getInternalClaimData().setExpired(!isExpired);
                gdClaim.getInternalClaimData().setRequiresSave(true);
                break;
        }

        // Reached by the cases that break and by ids without a case. No save is called here; the
        // data is only marked as requiring one.
        RalroLix.getScheduler().runTask(RalroLixPlugin.getInstance().getPlugin(), src, () -> {
            playerData.getInventoryGui().prevMenu(src, null);
        });
    }

    /**
     * Ends the input session without changing the claim, then reopens the previous menu through
     * this player's scheduler.
     */
    private Consumer<CommandSender> createCancelConsumer(Player sender, GDClaim claim, GDPlayerData playerData) {
        return commandSender -> {
            playerData.commandInputTimestamp = null;
            // Clearing both fields drops the pending result consumer the prompt installed, and the
            // claim is left unchanged.
            playerData.commandConsumer = null;
            RalroLix.getScheduler().runTask(RalroLixPlugin.getInstance().getPlugin(), sender, () -> {
                // As in the result consumer, prevMenu receives null because the menu was closed
                // when the prompt was sent.
                playerData.getInventoryGui().prevMenu(sender, null);
            });
        };
    }

    /**
     * Wraps infoText with a hover that shows the click-to-toggle hint. No click event is attached
     * here.
     */
    private static Component getClickableInfoText(CommandSender src, Claim claim, int toggleId, Component infoText) {
        // The hint text is the same toggle message the menus add to their lore.
        final Component onClickText = MessageCache.getInstance().CLAIMINFO_UI_CLICK_TOGGLE;

        // infoText is appended as a child, so it keeps its own styling while the hover covers the
        // whole wrapper.
        final TextComponent.Builder textBuilder = Component.text()
                .append(infoText)
                .hoverEvent(HoverEvent.showText(onClickText));

        return textBuilder.build();
    }

}
