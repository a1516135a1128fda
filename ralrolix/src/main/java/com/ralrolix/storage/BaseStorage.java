/*
 * Owns the claim managers and player data of each world, the loaded presets, and the claim groups
 * and snapshot stores, reading them from files under the data folder and writing them back. load
 * must run before save and before any change to a claim group or snapshot, because load creates
 * the group, admin snapshot and public snapshot configs those methods write through. Claim
 * managers and player data are created on first request and keyed by world UUID, while user
 * snapshot files are read on first use. Deleting a claim also deletes its children, its file, its
 * name mapping and its stored permissions and options.
 */
package com.ralrolix.storage;

import com.ralrolix.GDPlayerData;
import com.ralrolix.RalroLixPlugin;
import com.ralrolix.api.claim.Claim;
import com.ralrolix.api.claim.ClaimGroup;
import com.ralrolix.api.claim.ClaimGroupTypes;
import com.ralrolix.api.claim.ClaimResult;
import com.ralrolix.api.claim.ClaimResultType;
import com.ralrolix.api.claim.ClaimSnapshot;
import com.ralrolix.claim.GDClaim;
import com.ralrolix.claim.GDClaimData;
import com.ralrolix.claim.GDClaimGroup;
import com.ralrolix.claim.GDClaimManager;
import com.ralrolix.claim.GDClaimResult;
import com.ralrolix.claim.GDSnapshotGroups;
import com.ralrolix.configuration.PresetConfig;
import com.ralrolix.configuration.PresetDescriptionConfig;
import com.ralrolix.configuration.RalroLixConfig;
import com.ralrolix.permission.option.GDOptions;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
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

    /**
     * The description files of the loaded presets, by preset name.
     */
    public static final Map<String, PresetDescriptionConfig> PRESET_LANG = new HashMap<>();

    /**
     * The data folder's worlds directory; claim groups and snapshots live beside it, found through
     * resolveSibling.
     */
    private final Path worldsFolder;
    private final Map<String, PresetConfig> presets = new HashMap<>();
    /**
     * Concurrent maps, so creation on first request through computeIfAbsent makes at most one
     * manager or player record per key.
     */
    private final Map<UUID, GDClaimManager> claimManagers = new ConcurrentHashMap<>();
    /**
     * World UUID, then player UUID, to that player's data in that world.
     */
    private final Map<UUID, Map<UUID, GDPlayerData>> playerData = new ConcurrentHashMap<>();

    public BaseStorage(Path dataFolder) {
        this.worldsFolder = dataFolder.resolve("worlds");
    }

    /**
     * Reads the claim files of every world.
     */
    public void load() {
        // Only the worlds loaded at this moment are read; each one gets a manager even when it has
        // no claims folder, and then receives an empty list.
        for (World world : Bukkit.getWorlds()) {
            final List<GDClaim> claims = new ArrayList<>();
            final Path claimsFolder = getWorldFolder(world.getUID()).resolve("claims");
            if (Files.isDirectory(claimsFolder)) {
                try (Stream<Path> files = Files.list(claimsFolder)) {
                    // Files.list returns a stream that must be closed, hence the
                    // try-with-resources; the cast lets the loop walk it with for-each.
                    for (Path file : (Iterable<Path>) files::iterator) {
                        final String name = file.getFileName().toString();
                        if (!name.endsWith(".conf")) {
                            continue;
                        }
                        try {
                            // Cuts the five characters of .conf to get the claim UUID from the
                            // file name. A name that is not a UUID throws
                            // IllegalArgumentException, which the catch below logs so that the
                            // other files still load.
                            final UUID claimUniqueId = UUID.fromString(name.substring(0, name.length() - 5));
                            claims.add(new GDClaim(claimUniqueId, new RalroLixConfig<>(GDClaimData.class, file)));
                        } catch (RuntimeException e) {
                            RalroLixPlugin.getInstance().getPlugin().getLogger().log(Level.SEVERE, "Could not load claim file " + file, e);
                        }
                    }
                } catch (IOException e) {
                    // Unlike a single bad file, an unreadable folder aborts the whole load.
                    throw new IllegalStateException("Could not read " + claimsFolder, e);
                }
            }
            getClaimWorldManager(world.getUID()).addLoadedClaims(claims);
        }
        loadClaimGroupsAndSnapshots();
    }

    /**
     * Reads the presets of the folder, copying the shipped ones there on first start.
     */
    public void loadPresets(Path folder) {
        // Both maps are emptied first, so a preset removed from the folder does not survive a
        // reload.
        this.presets.clear();
        PRESET_LANG.clear();
        PresetConfig.loadPresets(folder, this.presets, PRESET_LANG);
        // The enabled options are recomputed from the newly read presets, so this call must follow
        // the load.
        GDOptions.populate(this.presets.values());
    }

    /**
     * The enabled presets by name; every world offers the same ones.
     */
    public Map<String, PresetConfig> getActiveFlagPresetMap(World world) {
        // A fresh map is built on each call, so changes to it do not reach the stored presets.
        final Map<String, PresetConfig> active = new HashMap<>();
        this.presets.forEach((name, preset) -> {
            if (preset.getData().isEnabled()) {
                active.put(name, preset);
            }
        });
        return active;
    }

    /**
     * Writes the claims with unsaved changes and every player's data.
     */
    public void save() {
        for (GDClaimManager manager : this.claimManagers.values()) {
            for (GDClaim claim : manager.getAllClaims()) {
                // Only claims marked as changed are written; the player data below is written for
                // every cached player, changed or not.
                if (claim.getInternalClaimData().requiresSave()) {
                    claim.getInternalClaimData().save();
                }
            }
        }
        this.playerData.values().forEach(players -> players.values().forEach(GDPlayerData::save));
        saveClaimGroupsAndSnapshots();
    }

    public GDClaimManager getClaimWorldManager(UUID worldUniqueId) {
        // Created on first request and kept, so load and every later lookup share one manager per
        // world.
        return this.claimManagers.computeIfAbsent(worldUniqueId, id -> new GDClaimManager(Bukkit.getWorld(id)));
    }

    /**
     * The deepest claim at the location, or the world's wilderness claim.
     */
    public GDClaim getClaimAt(Location location) {
        return getClaimWorldManager(location.getWorld().getUID()).getClaimAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    public GDClaim getClaim(UUID claimUniqueId) {
        // Searches each world's manager in turn; the result is null when no world holds the UUID.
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
        // Binds a config to the same path that load reads and that deleteClaim removes.
        return new RalroLixConfig<>(GDClaimData.class, getClaimFile(worldUniqueId, claimUniqueId));
    }

    /**
     * Deletes the claim with its file, name and permissions; every caller deletes its children too.
     */
    public ClaimResult deleteClaim(Claim claim, boolean deleteChildren) {
        final GDClaim gdClaim = (GDClaim) claim;
        final GDClaimManager manager = getClaimWorldManager(claim.getWorldUniqueId());
        // Compared by identity: a claim already removed, or a different object with the same UUID,
        // yields CLAIM_NOT_FOUND and nothing is changed.
        if (manager.getClaimByUUID(claim.getUniqueId()) != gdClaim) {
            return new GDClaimResult(ClaimResultType.CLAIM_NOT_FOUND, claim);
        }
        // Loops over a copy so that changes to the children list during the recursive deletions
        // cannot disturb the loop; children go first, so a parent is removed after everything
        // under it.
        for (Claim child : new ArrayList<>(gdClaim.children)) {
            deleteClaim(child, true);
        }
        manager.removeClaim(gdClaim);
        try {
            // A failure to delete the file is logged and the deletion still completes, so the
            // claim is gone from memory but its file would be read again by load at the next
            // start.
            Files.deleteIfExists(getClaimFile(claim.getWorldUniqueId(), claim.getUniqueId()));
        } catch (IOException e) {
            RalroLixPlugin.getInstance().getPlugin().getLogger().log(Level.SEVERE, "Could not delete the file of claim " + claim.getUniqueId(), e);
        }
        RalroLixPlugin.getClaimNameConfig().getData().removeClaimMapping(claim.getOwnerUniqueId(), claim.getUniqueId());
        RalroLixPlugin.getClaimNameConfig().save();
        // Both calls remove every stored entry whose contexts name this claim and then save the
        // permissions file.
        RalroLixPlugin.getInstance().getPermissionProvider().clearPermissions(gdClaim);
        RalroLixPlugin.getInstance().getPermissionProvider().clearOptions(gdClaim);
        return new GDClaimResult(ClaimResultType.SUCCESS, claim);
    }

    public GDPlayerData getOrCreatePlayerData(UUID worldUniqueId, UUID playerUniqueId) {
        // Creates the world's map and then the player's record on first request; the player's file
        // is worlds/<world name>/playerdata/<player uuid>.conf.
        return this.playerData.computeIfAbsent(worldUniqueId, id -> new ConcurrentHashMap<>()).computeIfAbsent(playerUniqueId,
                id -> new GDPlayerData(worldUniqueId, id, new RalroLixConfig<>(GDPlayerData.Storage.class,
                        getWorldFolder(worldUniqueId).resolve("playerdata").resolve(id + ".conf"))));
    }

    /**
     * Saves and forgets the player's data, so that the next request reads it again.
     */
    public void clearCachedPlayerData(UUID worldUniqueId, UUID playerUniqueId) {
        final Map<UUID, GDPlayerData> players = this.playerData.get(worldUniqueId);
        // The record is removed before it is saved; a missing world map or a missing player leaves
        // nothing to save.
        final GDPlayerData data = players == null ? null : players.remove(playerUniqueId);
        if (data != null) {
            data.save();
        }
    }

    private Path getWorldFolder(UUID worldUniqueId) {
        // Folders are named after the world, not its UUID, so the world must be loaded; otherwise
        // Bukkit.getWorld returns null and getName throws.
        return this.worldsFolder.resolve(Bukkit.getWorld(worldUniqueId).getName());
    }

    private Path getClaimFile(UUID worldUniqueId, UUID claimUniqueId) {
        return getWorldFolder(worldUniqueId).resolve("claims").resolve(claimUniqueId + ".conf");
    }

    // Player data is kept per world, so a player's figures count one world's claims.
    public static final boolean USE_GLOBAL_PLAYER_STORAGE = false;
    // Claim groups and the admin, public and user snapshot stores, kept in the data folder:
    // claimgroups.conf, snapshots/admin.conf, snapshots/public.conf and
    // snapshots/users/<player uuid>.conf. Each is group name to snapshot name to snapshot.

    public static final Map<String, ClaimGroup> ADMIN_CLAIMGROUPS_BY_NAME = new TreeMap<>();
    /**
     * Player UUID to that player's groups, sorted by name; load fills it from the groups file.
     */
    public static final Map<UUID, Map<String, ClaimGroup>> PLAYER_CLAIMGROUPS_BY_NAME = new HashMap<>();
    public static final Map<String, Map<String, ClaimSnapshot>> ADMIN_SNAPSHOTS = new TreeMap<>();
    public static final Map<String, Map<String, ClaimSnapshot>> PUBLIC_SNAPSHOTS = new TreeMap<>();

    /**
     * load replaces these with new configs on every call, so the static maps and their stores stay
     * paired.
     */
    private RalroLixConfig<GDClaimGroup.Storage> claimGroupStorage;
    private RalroLixConfig<GDSnapshotGroups> adminSnapshotStorage;
    private RalroLixConfig<GDSnapshotGroups> publicSnapshotStorage;
    /**
     * Filled together with userSnapshots by getUserSnapshots, so every player with cached
     * snapshots has a store to save them to.
     */
    private final Map<UUID, RalroLixConfig<GDSnapshotGroups>> userSnapshotStorage = new HashMap<>();
    private final Map<UUID, Map<String, Map<String, ClaimSnapshot>>> userSnapshots = new HashMap<>();

    private void loadClaimGroupsAndSnapshots() {
        ADMIN_CLAIMGROUPS_BY_NAME.clear();
        PLAYER_CLAIMGROUPS_BY_NAME.clear();
        this.claimGroupStorage = new RalroLixConfig<>(GDClaimGroup.Storage.class, this.worldsFolder.resolveSibling("claimgroups.conf"));
        // Groups of type ADMIN go to the admin map and all other groups to their owner's map;
        // within one map, a later group with a name already in use replaces the earlier one.
        for (GDClaimGroup group : this.claimGroupStorage.getData().groups) {
            if (group.getType() == ClaimGroupTypes.ADMIN) {
                ADMIN_CLAIMGROUPS_BY_NAME.put(group.getName(), group);
            } else {
                PLAYER_CLAIMGROUPS_BY_NAME.computeIfAbsent(group.getOwnerUniqueId(), id -> new TreeMap<>()).put(group.getName(), group);
            }
        }
        this.adminSnapshotStorage = new RalroLixConfig<>(GDSnapshotGroups.class, getSnapshotsFolder().resolve("admin.conf"));
        ADMIN_SNAPSHOTS.clear();
        // Cleared before refilling, so snapshots from a previous load do not remain.
        ADMIN_SNAPSHOTS.putAll(this.adminSnapshotStorage.getData().getSnapshots());
        this.publicSnapshotStorage = new RalroLixConfig<>(GDSnapshotGroups.class, getSnapshotsFolder().resolve("public.conf"));
        PUBLIC_SNAPSHOTS.clear();
        PUBLIC_SNAPSHOTS.putAll(this.publicSnapshotStorage.getData().getSnapshots());
    }

    private void saveClaimGroupsAndSnapshots() {
        saveClaimGroups();
        saveSnapshots(this.adminSnapshotStorage, ADMIN_SNAPSHOTS);
        saveSnapshots(this.publicSnapshotStorage, PUBLIC_SNAPSHOTS);
        // Only players whose snapshots were read since load are written; other users' files are
        // left as they are.
        this.userSnapshots.forEach((player, snapshots) -> saveSnapshots(this.userSnapshotStorage.get(player), snapshots));
    }

    public void saveClaimGroups() {
        final List<GDClaimGroup> groups = new ArrayList<>();
        // The file's list is rebuilt from both maps, admin groups first; each stored group must be
        // a GDClaimGroup, or the cast throws.
        ADMIN_CLAIMGROUPS_BY_NAME.values().forEach(group -> groups.add((GDClaimGroup) group));
        PLAYER_CLAIMGROUPS_BY_NAME.values().forEach(named -> named.values().forEach(group -> groups.add((GDClaimGroup) group)));
        this.claimGroupStorage.getData().groups = groups;
        this.claimGroupStorage.save();
    }

    public void deleteAdminClaimGroup(String name) {
        deleteClaimGroup(ADMIN_CLAIMGROUPS_BY_NAME, name);
    }

    public void deletePlayerClaimGroup(UUID owner, String name) {
        final Map<String, ClaimGroup> groups = PLAYER_CLAIMGROUPS_BY_NAME.get(owner);
        if (groups != null) {
            deleteClaimGroup(groups, name);
        }
    }

    private void deleteClaimGroup(Map<String, ClaimGroup> groups, String name) {
        final ClaimGroup group = groups.get(name);
        // An unknown name changes nothing and writes nothing.
        if (group == null) {
            return;
        }
        // The claims leave the group while they can still find it by name.
        for (Claim claim : getAllClaims()) {
            // Matched by identity with the group object being deleted; each affected claim is
            // saved at once.
            if (claim.getClaimGroup() == group) {
                ((GDClaim) claim).getInternalClaimData().setClaimGroup(null);
                ((GDClaim) claim).getInternalClaimData().save();
            }
        }
        // The group is removed and the file written afterwards, so the saved group list no longer
        // names it.
        groups.remove(name);
        saveClaimGroups();
    }

    /**
     * The player's snapshots, read from their file on first use.
     */
    public Map<String, Map<String, ClaimSnapshot>> getUserSnapshots(UUID playerUniqueId) {
        return this.userSnapshots.computeIfAbsent(playerUniqueId, id -> {
            final RalroLixConfig<GDSnapshotGroups> storage = new RalroLixConfig<>(GDSnapshotGroups.class,
                    getSnapshotsFolder().resolve("users").resolve(id + ".conf"));
            // The store is registered in the same step as the snapshots, so deleteUserSnapshot and
            // save can find it.
            this.userSnapshotStorage.put(id, storage);
            return storage.getData().getSnapshots();
        });
    }

    public void deleteAdminClaimSnapshot(String group, String name) {
        if (removeSnapshot(ADMIN_SNAPSHOTS, group, name)) {
            saveSnapshots(this.adminSnapshotStorage, ADMIN_SNAPSHOTS);
        }
    }

    public void deletePublicClaimSnapshot(String group, String name) {
        if (removeSnapshot(PUBLIC_SNAPSHOTS, group, name)) {
            saveSnapshots(this.publicSnapshotStorage, PUBLIC_SNAPSHOTS);
        }
    }

    public void deleteUserSnapshot(UUID playerUniqueId, String group, String name) {
        // Going through getUserSnapshots reads the player's file if needed, so the store used for
        // saving below exists.
        if (removeSnapshot(getUserSnapshots(playerUniqueId), group, name)) {
            saveSnapshots(this.userSnapshotStorage.get(playerUniqueId), this.userSnapshots.get(playerUniqueId));
        }
    }

    /**
     * Removes the snapshot; its group stays, even empty. False when there was no such snapshot.
     */
    private static boolean removeSnapshot(Map<String, Map<String, ClaimSnapshot>> snapshots, String group, String name) {
        final Map<String, ClaimSnapshot> named = snapshots.get(group);
        return named != null && named.remove(name) != null;
    }

    private static void saveSnapshots(RalroLixConfig<GDSnapshotGroups> storage, Map<String, Map<String, ClaimSnapshot>> snapshots) {
        // The stored map is replaced by the given one before the file is written.
        storage.getData().setSnapshots(snapshots);
        storage.save();
    }

    private Path getSnapshotsFolder() {
        return this.worldsFolder.resolveSibling("snapshots");
    }
}
