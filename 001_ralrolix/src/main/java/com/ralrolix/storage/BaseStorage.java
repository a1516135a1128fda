package com.ralrolix.storage;

import com.ralrolix.GDPlayerData;
import com.ralrolix.RalroLixPlugin;
import com.ralrolix.api.claim.Claim;
import com.ralrolix.api.claim.ClaimResult;
import com.ralrolix.api.claim.ClaimResultType;
import com.ralrolix.claim.GDClaim;
import com.ralrolix.claim.GDClaimData;
import com.ralrolix.claim.GDClaimManager;
import com.ralrolix.claim.GDClaimResult;
import com.ralrolix.configuration.RalroLixConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

/**
 * The claims and player data of every world. Each claim is one file,
 * worlds/&lt;world name&gt;/claims/&lt;claim uuid&gt;.conf under the data folder, written when the claim
 * changes and read at start.
 */
public class BaseStorage {

    private final Path worldsFolder;
    private final Map<UUID, GDClaimManager> claimManagers = new ConcurrentHashMap<>();
    private final Map<UUID, Map<UUID, GDPlayerData>> playerData = new ConcurrentHashMap<>();

    public BaseStorage(Path dataFolder) {
        this.worldsFolder = dataFolder.resolve("worlds");
    }

    /**
     * Reads the claim files of every world.
     */
    public void load() {
        for (World world : Bukkit.getWorlds()) {
            final List<GDClaim> claims = new ArrayList<>();
            final Path claimsFolder = getWorldFolder(world.getUID()).resolve("claims");
            if (Files.isDirectory(claimsFolder)) {
                try (Stream<Path> files = Files.list(claimsFolder)) {
                    for (Path file : (Iterable<Path>) files::iterator) {
                        final String name = file.getFileName().toString();
                        if (!name.endsWith(".conf")) {
                            continue;
                        }
                        try {
                            final UUID claimUniqueId = UUID.fromString(name.substring(0, name.length() - 5));
                            claims.add(new GDClaim(claimUniqueId, new RalroLixConfig<>(GDClaimData.class, file)));
                        } catch (RuntimeException e) {
                            RalroLixPlugin.getInstance().getPlugin().getLogger().log(Level.SEVERE, "Could not load claim file " + file, e);
                        }
                    }
                } catch (IOException e) {
                    throw new IllegalStateException("Could not read " + claimsFolder, e);
                }
            }
            getClaimWorldManager(world.getUID()).addLoadedClaims(claims);
        }
    }

    /**
     * Writes the claims with unsaved changes and every player's data.
     */
    public void save() {
        for (GDClaimManager manager : this.claimManagers.values()) {
            for (GDClaim claim : manager.getAllClaims()) {
                if (claim.getInternalClaimData().requiresSave()) {
                    claim.getInternalClaimData().save();
                }
            }
        }
        this.playerData.values().forEach(players -> players.values().forEach(GDPlayerData::save));
    }

    public GDClaimManager getClaimWorldManager(UUID worldUniqueId) {
        return this.claimManagers.computeIfAbsent(worldUniqueId, id -> new GDClaimManager(Bukkit.getWorld(id)));
    }

    /**
     * The deepest claim at the location, or the world's wilderness claim.
     */
    public GDClaim getClaimAt(Location location) {
        return getClaimWorldManager(location.getWorld().getUID()).getClaimAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    public GDClaim getClaim(UUID claimUniqueId) {
        for (GDClaimManager manager : this.claimManagers.values()) {
            final GDClaim claim = manager.getClaimByUUID(claimUniqueId);
            if (claim != null) {
                return claim;
            }
        }
        return null;
    }

    public List<Claim> getAllClaims() {
        final List<Claim> claims = new ArrayList<>();
        this.claimManagers.values().forEach(manager -> claims.addAll(manager.getAllClaims()));
        return claims;
    }

    /**
     * A new claim file; the claim builder fills and saves it.
     */
    public RalroLixConfig<GDClaimData> createClaimStorage(UUID worldUniqueId, UUID claimUniqueId) {
        return new RalroLixConfig<>(GDClaimData.class, getClaimFile(worldUniqueId, claimUniqueId));
    }

    /**
     * Deletes the claim with its file, name and permissions. Its children are deleted too, or with
     * deleteChildren false move up to the claim's parent.
     */
    public ClaimResult deleteClaim(Claim claim, boolean deleteChildren) {
        final GDClaim gdClaim = (GDClaim) claim;
        final GDClaimManager manager = getClaimWorldManager(claim.getWorldUniqueId());
        if (manager.getClaimByUUID(claim.getUniqueId()) != gdClaim) {
            return new GDClaimResult(ClaimResultType.CLAIM_NOT_FOUND, claim);
        }
        if (deleteChildren) {
            for (Claim child : new ArrayList<>(gdClaim.children)) {
                deleteClaim(child, true);
            }
        }
        manager.removeClaim(gdClaim);
        try {
            Files.deleteIfExists(getClaimFile(claim.getWorldUniqueId(), claim.getUniqueId()));
        } catch (IOException e) {
            RalroLixPlugin.getInstance().getPlugin().getLogger().log(Level.SEVERE, "Could not delete the file of claim " + claim.getUniqueId(), e);
        }
        RalroLixPlugin.getClaimNameConfig().getData().removeClaimMapping(claim.getOwnerUniqueId(), claim.getUniqueId());
        RalroLixPlugin.getClaimNameConfig().save();
        RalroLixPlugin.getInstance().getPermissionProvider().clearPermissions(gdClaim);
        RalroLixPlugin.getInstance().getPermissionProvider().clearOptions(gdClaim);
        return new GDClaimResult(ClaimResultType.SUCCESS, claim);
    }

    public GDPlayerData getOrCreatePlayerData(UUID worldUniqueId, UUID playerUniqueId) {
        return this.playerData.computeIfAbsent(worldUniqueId, id -> new ConcurrentHashMap<>()).computeIfAbsent(playerUniqueId,
                id -> new GDPlayerData(worldUniqueId, id, new RalroLixConfig<>(GDPlayerData.Storage.class,
                        getWorldFolder(worldUniqueId).resolve("playerdata").resolve(id + ".conf"))));
    }

    /**
     * Saves and forgets the player's data, so that the next request reads it again.
     */
    public void clearCachedPlayerData(UUID worldUniqueId, UUID playerUniqueId) {
        final Map<UUID, GDPlayerData> players = this.playerData.get(worldUniqueId);
        final GDPlayerData data = players == null ? null : players.remove(playerUniqueId);
        if (data != null) {
            data.save();
        }
    }

    private Path getWorldFolder(UUID worldUniqueId) {
        return this.worldsFolder.resolve(Bukkit.getWorld(worldUniqueId).getName());
    }

    private Path getClaimFile(UUID worldUniqueId, UUID claimUniqueId) {
        return getWorldFolder(worldUniqueId).resolve("claims").resolve(claimUniqueId + ".conf");
    }
}
