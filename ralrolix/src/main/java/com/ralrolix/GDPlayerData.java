package com.ralrolix;

import com.ralrolix.api.claim.Claim;
import com.ralrolix.api.claim.ClaimBlockSystem;
import com.ralrolix.api.claim.ClaimGroup;
import com.ralrolix.api.claim.ClaimSnapshot;
import com.ralrolix.api.claim.ClaimType;
import com.ralrolix.api.claim.ClaimTypes;
import com.ralrolix.api.permission.Context;
import com.ralrolix.api.permission.option.Option;
import com.ralrolix.api.permission.option.Options;
import com.ralrolix.api.permission.option.type.CreateModeType;
import com.ralrolix.api.permission.option.type.CreateModeTypes;
import com.ralrolix.cache.PermissionHolderCache;
import com.ralrolix.claim.GDClaim;
import com.ralrolix.configuration.RalroLixConfig;
import com.ralrolix.gui.inventory.InventoryGui;
import com.ralrolix.lib.configurate.objectmapping.ConfigSerializable;
import com.ralrolix.lib.configurate.objectmapping.meta.Setting;
import com.ralrolix.lib.geantyref.TypeToken;
import com.ralrolix.permission.GDPermissionManager;
import com.ralrolix.permission.GDPermissionUser;
import com.ralrolix.storage.BaseStorage;

import java.time.Instant;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * What the plug-in keeps about one player in one world. The stored part is the player's file,
 * worlds/&lt;world&gt;/playerdata/&lt;player uuid&gt;.conf.
 */
public class GDPlayerData {

    public Instant commandInputTimestamp;
    public Consumer<CommandSender> commandConsumer;
    public String commandInput;
    public boolean ignoreClaims;
    public boolean canManageAdminClaims;
    public boolean isPlotMerging;
    public boolean isPlotUnmerging;
    public Location lastShovelLocation;
    // The fake blocks of the claim outlines this player sees, by claim.
    public final Map<UUID, List<Location>> visualBlocks = new HashMap<>();

    private final UUID worldUniqueId;
    private final UUID playerUniqueId;
    private final RalroLixConfig<Storage> storage;

    public GDPlayerData(UUID worldUniqueId, UUID playerUniqueId, RalroLixConfig<Storage> storage) {
        this.worldUniqueId = worldUniqueId;
        this.playerUniqueId = playerUniqueId;
        this.storage = storage;
        final Player player = Bukkit.getPlayer(playerUniqueId);
        this.canManageAdminClaims = player != null && player.hasPermission("ralrolix.admin.claim.command.delete.admin");
    }

    public GDPermissionUser getSubject() {
        return PermissionHolderCache.getInstance().getOrCreateUser(this.playerUniqueId);
    }

    /**
     * The claims the player owns in this world, children included.
     */
    public Set<Claim> getClaims() {
        return getOwnedClaims(RalroLixPlugin.getInstance().dataStore.getClaimWorldManager(this.worldUniqueId).getAllClaims());
    }

    private Set<Claim> getOwnedClaims(Iterable<? extends Claim> candidates) {
        final Set<Claim> claims = new HashSet<>();
        for (Claim claim : candidates) {
            if (claim.getOwnerUniqueId().equals(this.playerUniqueId)) {
                claims.add(claim);
            }
        }
        return claims;
    }

    public int getAccruedClaimBlocks() {
        return this.storage.getData().accruedClaimBlocks;
    }

    public int getBonusClaimBlocks() {
        return this.storage.getData().bonusClaimBlocks;
    }

    /**
     * Claim blocks the player may still use: initial, accrued and bonus blocks less what the
     * claims cost.
     */
    public int getRemainingClaimBlocks() {
        return getInitialClaimBlocks() + getAccruedClaimBlocks() + getBonusClaimBlocks() - getTotalClaimsCost();
    }

    /**
     * The claim blocks taken by the player's claims that require them. Admin claims and
     * subdivisions cost nothing.
     */
    public int getTotalClaimsCost() {
        int total = 0;
        for (Claim claim : getClaims()) {
            final GDClaim gdClaim = (GDClaim) claim;
            if (!gdClaim.isAdminClaim() && !gdClaim.isSubdivision() && gdClaim.getData().requiresClaimBlocks()) {
                total += gdClaim.getClaimBlocks();
            }
        }
        return total;
    }

    /**
     * Claims are made in 3D when the server counts claim blocks by volume.
     */
    public CreateModeType getClaimCreateMode() {
        return RalroLixPlugin.CLAIM_BLOCK_SYSTEM == ClaimBlockSystem.VOLUME ? CreateModeTypes.VOLUME : CreateModeTypes.AREA;
    }

    /**
     * Nothing derived from claims is kept here: the claim block figures above are computed on
     * each call, so there is nothing to drop.
     */
    public void invalidateAllCache() {
    }

    /**
     * Puts the real blocks back where the player was shown the claim's outline.
     */
    public void revertClaimVisual(GDClaim claim) {
        revertVisualBlocks(this.visualBlocks.remove(claim.getUniqueId()));
    }

    public void revertAllVisuals() {
        for (List<Location> blocks : this.visualBlocks.values()) {
            revertVisualBlocks(blocks);
        }
        this.visualBlocks.clear();
    }

    private void revertVisualBlocks(List<Location> blocks) {
        final Player player = Bukkit.getPlayer(this.playerUniqueId);
        if (blocks == null || player == null) {
            return;
        }
        for (Location location : blocks) {
            player.sendBlockChange(location, location.getBlock().getBlockData());
        }
    }

    public boolean save() {
        return this.storage.save();
    }

    // The player's figures, from the options set for the player

    /**
     * The claims the player owns in every world.
     */
    public Set<Claim> getInternalClaims() {
        return getOwnedClaims(RalroLixPlugin.getInstance().dataStore.getAllClaims());
    }

    public int getInitialClaimBlocks() {
        return getOptionValue(Options.INITIAL_BLOCKS);
    }

    public int getBlocksAccruedPerHour() {
        return getOptionValue(Options.BLOCKS_ACCRUED_PER_HOUR);
    }

    public int getMaxAccruedClaimBlocks() {
        return getOptionValue(Options.MAX_ACCRUED_BLOCKS);
    }

    public int getMaxClaimableBlocks() {
        return getOptionValue(Options.MAX_CLAIMABLE_BLOCKS);
    }

    public int getMinClaimLevel() {
        return getOptionValue(Options.MIN_LEVEL);
    }

    public int getMaxClaimLevel() {
        return getOptionValue(Options.MAX_LEVEL);
    }

    public int getRentalLimit() {
        return getOptionValue(Options.RENT_LIMIT);
    }

    public double getInternalEconomyBlockCost() {
        return getOptionValue(Options.ECONOMY_BLOCK_COST);
    }

    public double getEconomyClaimBlockReturn() {
        return getOptionValue(Options.ECONOMY_BLOCK_SELL_RETURN);
    }

    public int getCreateClaimLimit(ClaimType type) {
        return getOptionValue(Options.CREATE_LIMIT, type);
    }

    public double getAbandonedReturnRatio(ClaimType type) {
        return getOptionValue(Options.ABANDON_RETURN_RATIO, type);
    }

    public double getTaxRate(ClaimType type) {
        return getOptionValue(Options.TAX_RATE, type);
    }

    /**
     * The tax on the player's claims in this world: each claim's rate times its blocks.
     */
    public double getTotalTax() {
        double total = 0;
        for (Claim claim : getClaims()) {
            total += GDPermissionManager.getInstance().getInternalOptionValue(TypeToken.get(Double.class), getSubject(), Options.TAX_RATE, claim)
                    * claim.getClaimBlocks();
        }
        return total;
    }

    private <T> T getOptionValue(Option<T> option) {
        return GDPermissionManager.getInstance().getInternalOptionValue(TypeToken.get(option.getAllowedType()), getSubject(), option);
    }

    /**
     * The value set for claims of the type (for the player, else for every user), else the
     * player's general value.
     */
    private <T> T getOptionValue(Option<T> option, ClaimType type) {
        final T value = GDPermissionManager.getInstance().findOptionValue(getSubject(), option,
                List.of(Set.of(new Context("gd_claim_default", ((ClaimTypes) type).name().toLowerCase()))));
        return value != null ? value : getOptionValue(option);
    }

    // Claim groups and snapshots

    /**
     * The player's claim groups by name, the map kept in BaseStorage.PLAYER_CLAIMGROUPS_BY_NAME.
     */
    public Map<String, ClaimGroup> getClaimGroupsByName() {
        return BaseStorage.PLAYER_CLAIMGROUPS_BY_NAME.computeIfAbsent(this.playerUniqueId, id -> new TreeMap<>());
    }

    /**
     * The player's own snapshots, group to name to snapshot; the same in every world.
     */
    public Map<String, Map<String, ClaimSnapshot>> getClaimSnapshots() {
        return RalroLixPlugin.getInstance().dataStore.getUserSnapshots(this.playerUniqueId);
    }

    public void deleteSnapshot(String group, String name) {
        RalroLixPlugin.getInstance().dataStore.deleteUserSnapshot(this.playerUniqueId, group, name);
    }

    /**
     * True in ignore-claims mode, where the claim's limits and checks do not apply to the player.
     */
    public boolean canIgnoreClaim(GDClaim claim) {
        return this.ignoreClaims;
    }

    @ConfigSerializable
    public static class Storage {

        @Setting("accrued-claim-blocks")
        private int accruedClaimBlocks;

        @Setting("bonus-claim-blocks")
        private int bonusClaimBlocks;
    }

    private InventoryGui inventoryGui;

    public InventoryGui getInventoryGui() {
        if (this.inventoryGui == null) {
            this.inventoryGui = new InventoryGui();
        }
        return this.inventoryGui;
    }

    /**
     * Whether the player may create claims; tells the player why not unless quiet.
     */
    public boolean canCreateClaim(Player player, boolean sendMessage) {
        final boolean canCreate = player.hasPermission("ralrolix.user.claim.create.base");
        if (!canCreate && sendMessage) {
            RalroLixPlugin.sendMessage(player, RalroLixPlugin.getInstance().messageData.getMessage("claim-create-permission"));
        }
        return canCreate;
    }
}
