package com.ralrolix.claim;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.ralrolix.GDPlayerData;
import com.ralrolix.RalroLixPlugin;
import com.ralrolix.api.claim.Claim;
import com.ralrolix.api.claim.ClaimAttribute;
import com.ralrolix.api.claim.ClaimBlockSystem;
import com.ralrolix.api.claim.ClaimGroup;
import com.ralrolix.api.claim.ClaimResult;
import com.ralrolix.api.claim.ClaimResultType;
import com.ralrolix.api.claim.ClaimSchematic;
import com.ralrolix.api.claim.ClaimSnapshot;
import com.ralrolix.api.claim.ClaimType;
import com.ralrolix.api.claim.ClaimTypes;
import com.ralrolix.api.claim.TrustType;
import com.ralrolix.api.claim.TrustTypes;
import com.ralrolix.api.data.ClaimData;
import com.ralrolix.api.permission.Context;
import com.ralrolix.api.permission.option.Options;
import com.ralrolix.configuration.RalroLixConfig;
import com.ralrolix.configuration.category.ClaimCreationSettingsCategory;
import com.ralrolix.configuration.type.ClaimNameConfig;
import com.ralrolix.configuration.type.ConfigBase;
import com.ralrolix.internal.visual.GDClaimVisual;
import com.ralrolix.lib.flowpowered.math.vector.Vector3i;
import com.ralrolix.lib.geantyref.TypeToken;
import com.ralrolix.lib.kyori.adventure.text.Component;
import com.ralrolix.permission.GDPermissionManager;
import com.ralrolix.permission.GDPermissionUser;
import com.ralrolix.api.permission.option.Option;
import com.ralrolix.permission.GDPermissionHolder;
import com.ralrolix.provider.PermissionProvider.PermissionDataType;
import com.ralrolix.cache.PermissionHolderCache;
import com.ralrolix.storage.BaseStorage;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * A claimed box of a world. 2D claims span the world's full height, cuboid claims their own Y
 * range. Children lie inside their parent.
 */
public class GDClaim implements Claim {

    /**
     * Half the width of a Minecraft world; the wilderness claim reaches this far.
     */
    private static final int WORLD_RADIUS = 30_000_000;
    /**
     * Trust levels from least to most; a level includes the ones before it.
     */
    private static final List<TrustType> TRUST_LEVELS = Arrays.asList(TrustTypes.NONE, TrustTypes.ACCESSOR, TrustTypes.CONTAINER,
            TrustTypes.BUILDER, TrustTypes.RESIDENT, TrustTypes.MANAGER);

    public Vector3i lesserBoundaryCorner;
    public Vector3i greaterBoundaryCorner;
    public GDClaim parent;
    public Set<Claim> children = new HashSet<>();
    public GDClaimVisual claimVisual;
    // Set when the corners changed, so the visual is computed anew.
    public boolean markVisualDirty;
    private final Map<String, ClaimSchematic> schematics = new HashMap<>();

    private final UUID uniqueId;
    private final GDClaimData claimData;
    private final Context context;

    /**
     * A stored claim; its data is the content of its file.
     */
    public GDClaim(UUID uniqueId, RalroLixConfig<GDClaimData> storage) {
        this(uniqueId, storage.getData());
        this.claimData.storage = storage;
        this.claimData.loadSnapshots();
    }

    private GDClaim(UUID uniqueId, GDClaimData claimData) {
        this.uniqueId = uniqueId;
        this.claimData = claimData;
        this.lesserBoundaryCorner = claimData.lesserBoundaryCorner;
        this.greaterBoundaryCorner = claimData.greaterBoundaryCorner;
        this.context = new Context("gd_claim", uniqueId.toString());
    }

    /**
     * The claim of all unclaimed land of a world. It has the world's id and is not stored.
     */
    static GDClaim createWilderness(World world) {
        final GDClaimData data = new GDClaimData();
        data.type = ClaimTypes.WILDERNESS;
        data.worldUniqueId = world.getUID();
        data.ownerUniqueId = RalroLixPlugin.WORLD_USER.getUniqueId();
        data.lesserBoundaryCorner = new Vector3i(-WORLD_RADIUS, world.getMinHeight(), -WORLD_RADIUS);
        data.greaterBoundaryCorner = new Vector3i(WORLD_RADIUS, world.getMaxHeight() - 1, WORLD_RADIUS);
        data.setDateCreated(Instant.now());
        return new GDClaim(world.getUID(), data);
    }

    @Override
    public UUID getUniqueId() {
        return this.uniqueId;
    }

    @Override
    public UUID getOwnerUniqueId() {
        return this.claimData.ownerUniqueId;
    }

    @Override
    public UUID getWorldUniqueId() {
        return this.claimData.worldUniqueId;
    }

    public World getWorld() {
        return Bukkit.getWorld(getWorldUniqueId());
    }

    @Override
    public boolean isWilderness() {
        return this.claimData.type == ClaimTypes.WILDERNESS;
    }

    @Override
    public boolean isAdminClaim() {
        return this.claimData.type == ClaimTypes.ADMIN;
    }

    @Override
    public boolean isPlot() {
        return this.claimData.type == ClaimTypes.PLOT;
    }

    public boolean isBasicClaim() {
        return this.claimData.type == ClaimTypes.BASIC;
    }

    public boolean isSubdivision() {
        return this.claimData.type == ClaimTypes.SUBDIVISION;
    }

    public boolean isTown() {
        return this.claimData.type == ClaimTypes.TOWN;
    }

    public boolean isTemporaryClaim() {
        return hasAttribute(GDClaimAttributes.ATTRIBUTE_TEMP_CLAIM);
    }

    @Override
    public boolean isCuboid() {
        return this.claimData.cuboid;
    }

    @Override
    public Claim getParent() {
        return this.parent;
    }

    @Override
    public Set<Claim> getChildren(boolean recursive) {
        final Set<Claim> result = new HashSet<>(this.children);
        if (recursive) {
            for (Claim child : this.children) {
                result.addAll(child.getChildren(true));
            }
        }
        return result;
    }

    @Override
    public Context getContext() {
        return this.context;
    }

    /**
     * The context of the defaults for claims of this type, "gd_claim_default=<type>".
     */
    public Context getDefaultTypeContext() {
        return new Context("gd_claim_default", this.claimData.type.name().toLowerCase());
    }

    public boolean isUserTrusted(Player player, TrustType type) {
        return isUserTrusted(PermissionHolderCache.getInstance().getOrCreateUser(player), type);
    }

    /**
     * The owner is trusted for everything. Others are when they, "public" or a group they are in
     * (permission group.<name>) hold this trust or a higher one, here or, for a child that
     * inherits, in the parent.
     */
    public boolean isUserTrusted(GDPermissionUser user, TrustType type) {
        if (user.getUniqueId().equals(getOwnerUniqueId())) {
            return true;
        }
        final Player player = user.getOnlinePlayer();
        for (TrustType held : TRUST_LEVELS.subList(TRUST_LEVELS.indexOf(type), TRUST_LEVELS.size())) {
            if (getUserTrusts(held).contains(user.getUniqueId())) {
                return true;
            }
            for (String group : getGroupTrusts(held)) {
                if (group.equals("public") || (player != null && player.hasPermission("group." + group))) {
                    return true;
                }
            }
        }
        return this.parent != null && this.claimData.doesInheritParent() && this.parent.isUserTrusted(user, type);
    }

    public Set<UUID> getUserTrustList(TrustType type) {
        return new HashSet<>(getUserTrusts(type));
    }

    public Set<String> getGroupTrustList(TrustType type) {
        return new HashSet<>(getGroupTrusts(type));
    }

    /**
     * Trusts the user; false when the user already held this trust (or the type is NONE).
     */
    public boolean addUserTrust(UUID uniqueId, TrustType type) {
        final List<UUID> trusts = getUserTrusts(type);
        if (type == TrustTypes.NONE || trusts.contains(uniqueId)) {
            return false;
        }
        trusts.add(uniqueId);
        this.claimData.save();
        return true;
    }

    /**
     * Trusts the group ("public" for everyone); false when it already held this trust (or the
     * type is NONE).
     */
    public boolean addGroupTrust(String group, TrustType type) {
        final List<String> trusts = getGroupTrusts(type);
        if (type == TrustTypes.NONE || trusts.contains(group.toLowerCase())) {
            return false;
        }
        trusts.add(group.toLowerCase());
        this.claimData.save();
        return true;
    }

    public boolean removeUserTrust(UUID uniqueId, TrustType type) {
        if (!getUserTrusts(type).remove(uniqueId)) {
            return false;
        }
        this.claimData.save();
        return true;
    }

    public boolean removeGroupTrust(String group, TrustType type) {
        if (!getGroupTrusts(type).remove(group.toLowerCase())) {
            return false;
        }
        this.claimData.save();
        return true;
    }

    private List<UUID> getUserTrusts(TrustType type) {
        if (type == TrustTypes.ACCESSOR) {
            return this.claimData.getAccessors();
        } else if (type == TrustTypes.CONTAINER) {
            return this.claimData.getContainers();
        } else if (type == TrustTypes.BUILDER) {
            return this.claimData.getBuilders();
        } else if (type == TrustTypes.RESIDENT) {
            return this.claimData.getResidents();
        } else if (type == TrustTypes.MANAGER) {
            return this.claimData.getManagers();
        }
        return new ArrayList<>();
    }

    private List<String> getGroupTrusts(TrustType type) {
        if (type == TrustTypes.ACCESSOR) {
            return this.claimData.getAccessorGroups();
        } else if (type == TrustTypes.CONTAINER) {
            return this.claimData.getContainerGroups();
        } else if (type == TrustTypes.BUILDER) {
            return this.claimData.getBuilderGroups();
        } else if (type == TrustTypes.RESIDENT) {
            return this.claimData.getResidentGroups();
        } else if (type == TrustTypes.MANAGER) {
            return this.claimData.getManagerGroups();
        }
        return new ArrayList<>();
    }

    @Override
    public boolean hasAttribute(ClaimAttribute attribute) {
        return this.claimData.attributes.contains(attribute.getId());
    }

    public void addAttribute(ClaimAttribute attribute) {
        if (!hasAttribute(attribute)) {
            this.claimData.attributes.add(attribute.getId());
            this.claimData.save();
        }
    }

    @Override
    public Vector3i getLesserBoundaryCorner() {
        return this.lesserBoundaryCorner;
    }

    @Override
    public Vector3i getGreaterBoundaryCorner() {
        return this.greaterBoundaryCorner;
    }

    @Override
    public int getLength() {
        return this.greaterBoundaryCorner.getX() - this.lesserBoundaryCorner.getX() + 1;
    }

    @Override
    public int getHeight() {
        return this.greaterBoundaryCorner.getY() - this.lesserBoundaryCorner.getY() + 1;
    }

    @Override
    public int getWidth() {
        return this.greaterBoundaryCorner.getZ() - this.lesserBoundaryCorner.getZ() + 1;
    }

    @Override
    public int getClaimBlocks() {
        long blocks = (long) getLength() * getWidth();
        if (RalroLixPlugin.CLAIM_BLOCK_SYSTEM == ClaimBlockSystem.VOLUME) {
            blocks *= getHeight();
        }
        return (int) Math.min(Integer.MAX_VALUE, blocks);
    }

    /**
     * True when the block lies in this claim; a 2D claim takes any height.
     */
    boolean contains(int x, int y, int z) {
        return x >= this.lesserBoundaryCorner.getX() && x <= this.greaterBoundaryCorner.getX()
                && z >= this.lesserBoundaryCorner.getZ() && z <= this.greaterBoundaryCorner.getZ()
                && (!isCuboid() || (y >= this.lesserBoundaryCorner.getY() && y <= this.greaterBoundaryCorner.getY()));
    }

    /**
     * True when the box from lesser to greater shares a block with this claim.
     */
    boolean intersects(Vector3i lesser, Vector3i greater) {
        return lesser.getX() <= this.greaterBoundaryCorner.getX() && greater.getX() >= this.lesserBoundaryCorner.getX()
                && lesser.getY() <= this.greaterBoundaryCorner.getY() && greater.getY() >= this.lesserBoundaryCorner.getY()
                && lesser.getZ() <= this.greaterBoundaryCorner.getZ() && greater.getZ() >= this.lesserBoundaryCorner.getZ();
    }

    /**
     * True when the box from lesser to greater lies wholly in this claim.
     */
    boolean encloses(Vector3i lesser, Vector3i greater) {
        return lesser.getX() >= this.lesserBoundaryCorner.getX() && greater.getX() <= this.greaterBoundaryCorner.getX()
                && lesser.getY() >= this.lesserBoundaryCorner.getY() && greater.getY() <= this.greaterBoundaryCorner.getY()
                && lesser.getZ() >= this.lesserBoundaryCorner.getZ() && greater.getZ() <= this.greaterBoundaryCorner.getZ();
    }

    @Override
    public String getFriendlyIdentifier() {
        return this.claimData.identifier;
    }

    /**
     * Names the claim (null clears the name) and keeps the owner's name-to-claim mapping in step;
     * a deleted claim, having no file, gets no mapping.
     */
    public void setFriendlyIdentifier(String identifier) {
        final ClaimNameConfig names = RalroLixPlugin.getClaimNameConfig().getData();
        names.removeClaimMapping(getOwnerUniqueId(), this.uniqueId);
        if (identifier != null && this.claimData.storage != null) {
            names.addClaimMapping(getOwnerUniqueId(), identifier, this.uniqueId);
        }
        RalroLixPlugin.getClaimNameConfig().save();
        this.claimData.identifier = identifier;
        this.claimData.save();
    }

    /**
     * The claim type as text: "Admin", or "ADMIN" when upper is set.
     */
    public Component getFriendlyNameType(boolean upper) {
        final String name = this.claimData.type.name();
        return Component.text(upper ? name : name.charAt(0) + name.substring(1).toLowerCase());
    }

    public Component getFriendlyNameType() {
        return getFriendlyNameType(false);
    }

    public String getOwnerName() {
        final String name = PermissionHolderCache.getInstance().getOrCreateUser(getOwnerUniqueId()).getName();
        return name == null ? "unknown" : name;
    }

    public Component getOwnerDisplayName() {
        return Component.text(getOwnerName());
    }

    /**
     * The owner's data in this claim's world (the plot user's for vacant plots), or null for admin
     * claims and the wilderness.
     */
    public GDPlayerData getOwnerPlayerData() {
        final UUID owner = getOwnerUniqueId();
        if (owner.equals(RalroLixPlugin.ADMIN_USER.getUniqueId()) || owner.equals(RalroLixPlugin.WORLD_USER.getUniqueId())) {
            return null;
        }
        return RalroLixPlugin.getInstance().dataStore.getOrCreatePlayerData(getWorldUniqueId(), owner);
    }

    public ClaimResult transferOwner(UUID newOwner) {
        final ClaimNameConfig names = RalroLixPlugin.getClaimNameConfig().getData();
        names.removeClaimMapping(getOwnerUniqueId(), this.uniqueId);
        this.claimData.ownerUniqueId = newOwner;
        if (getFriendlyIdentifier() != null) {
            names.addClaimMapping(newOwner, getFriendlyIdentifier(), this.uniqueId);
        }
        RalroLixPlugin.getClaimNameConfig().save();
        this.claimData.save();
        return new GDClaimResult(ClaimResultType.SUCCESS, this);
    }

    public Optional<Component> getDisplayNameComponent() {
        return this.claimData.getDisplayNameComponent();
    }

    @Override
    public ClaimData getData() {
        return this.claimData;
    }

    public GDClaimData getInternalClaimData() {
        return this.claimData;
    }

    public GDEconomyData getEconomyData() {
        return this.claimData.getEconomyData();
    }

    /**
     * Captures this claim (and its children, when asked) under the name and stores it with the
     * claim.
     */
    public ClaimSnapshot createSnapshot(String name, boolean includeChildren) {
        final ClaimSnapshot snapshot = ClaimSnapshot.builder()
                .from(this, includeChildren)
                .name(name)
                .creatorClaimUniqueId(this.uniqueId)
                .build();
        this.claimData.snapshots.put(snapshot.getName(), snapshot);
        this.claimData.save();
        return snapshot;
    }

    public Map<String, ClaimSnapshot> getSnapshots() {
        return this.claimData.snapshots;
    }

    public void deleteSnapshot(String name) {
        if (this.claimData.snapshots.remove(name) != null) {
            this.claimData.save();
        }
    }

    // Permission contexts, inheritance and option values

    /**
     * The context a value set for this claim alone is stored under.
     */
    public Context getPermissionContext() {
        return getContext();
    }

    public Context getWorldContext() {
        return new Context("world", getWorld().getName().toLowerCase());
    }

    /**
     * The context of the overrides for claims of this type, "gd_claim_override=<type>".
     */
    public Context getOverrideTypeContext() {
        return new Context("gd_claim_override", this.claimData.type.name().toLowerCase());
    }

    /**
     * The parents whose values apply here, nearest first: each parent while the claim below it
     * inherits.
     */
    public List<Claim> getInheritedParents() {
        final List<Claim> parents = new ArrayList<>();
        GDClaim claim = this;
        while (claim.parent != null && claim.claimData.doesInheritParent()) {
            parents.add(claim.parent);
            claim = claim.parent;
        }
        return parents;
    }

    /**
     * Values are read from the permission provider on every lookup; nothing is cached per claim.
     */
    public void invalidateAllCache() {
    }

    /**
     * The claim rented out here, or null. There is no rent system yet, so no claim is rented.
     */
    public Claim getRentedClaim() {
        return null;
    }

    /**
     * The holder's value of the option in this claim: the one stored under the contexts (their
     * claim-default context replaced by this claim's), else the value that applies through the
     * defaults.
     */
    public String getOptionValue(Option<?> option, GDPermissionHolder holder, Set<Context> contexts) {
        final Set<Context> claimContexts = new HashSet<>(contexts);
        claimContexts.removeIf(context -> context.getKey().equals("gd_claim_default"));
        claimContexts.add(getPermissionContext());
        final String value = RalroLixPlugin.getInstance().getPermissionProvider().getOptionValue(holder, option.getPermission(), claimContexts, PermissionDataType.PERSISTENT);
        return value != null ? value : getEffectiveOptionValue(option, holder);
    }

    private <T> String getEffectiveOptionValue(Option<T> option, GDPermissionHolder holder) {
        final T value = GDPermissionManager.getInstance().getInternalOptionValue(TypeToken.get(option.getAllowedType()), holder, option, this);
        return value == null ? "undefined" : value.toString();
    }

    /**
     * The claim's saved blocks by name; a WorldEdit schematic builder fills it.
     */
    public Map<String, ClaimSchematic> getSchematics() {
        return this.schematics;
    }

    /**
     * What one claim block of this claim costs its owner in economy mode.
     */
    public double getOwnerEconomyBlockCost() {
        return GDPermissionManager.getInstance().getInternalOptionValue(TypeToken.get(Double.class),
                PermissionHolderCache.getInstance().getOrCreateUser(getOwnerUniqueId()), Options.ECONOMY_BLOCK_COST, this);
    }

    /**
     * The visual that shows this claim's outline, created on first use.
     */
    public GDClaimVisual getVisualizer() {
        if (this.claimVisual == null) {
            this.claimVisual = new GDClaimVisual(this);
        }
        return this.claimVisual;
    }

    public void resetVisuals() {
        if (this.claimVisual != null) {
            this.claimVisual.resetVisuals();
        }
    }

    /**
     * Moves the claim's corners to the box spanned by the two points (any two opposite corners). A
     * 2D claim keeps its height. The box must stay inside the parent, clear of the siblings, and
     * keep every child inside it.
     */
    public ClaimResult resize(GDPermissionUser user, Vector3i point1, Vector3i point2) {
        final int minY = isCuboid() ? Math.min(point1.getY(), point2.getY()) : this.lesserBoundaryCorner.getY();
        final int maxY = isCuboid() ? Math.max(point1.getY(), point2.getY()) : this.greaterBoundaryCorner.getY();
        final Vector3i lesser = new Vector3i(Math.min(point1.getX(), point2.getX()), minY, Math.min(point1.getZ(), point2.getZ()));
        final Vector3i greater = new Vector3i(Math.max(point1.getX(), point2.getX()), maxY, Math.max(point1.getZ(), point2.getZ()));
        if (this.parent != null && !this.parent.encloses(lesser, greater)) {
            return new GDClaimResult(ClaimResultType.OVERLAPPING_CLAIM, this.parent);
        }
        final Iterable<Claim> siblings = this.parent != null ? this.parent.children
                : RalroLixPlugin.getInstance().dataStore.getClaimWorldManager(getWorldUniqueId()).getWorldClaims();
        for (Claim sibling : siblings) {
            if (sibling != this && ((GDClaim) sibling).intersects(lesser, greater)) {
                return new GDClaimResult(ClaimResultType.OVERLAPPING_CLAIM, sibling);
            }
        }
        for (Claim child : this.children) {
            final Vector3i childLesser = child.getLesserBoundaryCorner();
            final Vector3i childGreater = child.getGreaterBoundaryCorner();
            if (childLesser.getX() < lesser.getX() || childLesser.getY() < lesser.getY() || childLesser.getZ() < lesser.getZ()
                    || childGreater.getX() > greater.getX() || childGreater.getY() > greater.getY() || childGreater.getZ() > greater.getZ()) {
                return new GDClaimResult(ClaimResultType.OVERLAPPING_CLAIM, child);
            }
        }
        this.lesserBoundaryCorner = lesser;
        this.greaterBoundaryCorner = greater;
        this.claimData.lesserBoundaryCorner = lesser;
        this.claimData.greaterBoundaryCorner = greater;
        this.claimData.save();
        this.markVisualDirty = true;
        return new GDClaimResult(ClaimResultType.SUCCESS, this);
    }

    UUID getParentUniqueId() {
        return this.claimData.parentUniqueId;
    }

    // Edit rights, clan trust and the owner's lowest claim level

    /**
     * Null when the player may change the claim's settings (its owner, a manager, a player
     * ignoring claims, or an op on admin claims and the wilderness), else why not.
     */
    public Component allowEdit(Player player) {
        final GDPlayerData playerData = RalroLixPlugin.getInstance().dataStore.getOrCreatePlayerData(getWorldUniqueId(), player.getUniqueId());
        if (playerData.ignoreClaims || ((isAdminClaim() || isWilderness()) && player.isOp())
                || player.getUniqueId().equals(getOwnerUniqueId()) || isUserTrusted(player, TrustTypes.MANAGER)) {
            return null;
        }
        return RalroLixPlugin.getInstance().messageData.getMessage("claim-trust-required", ImmutableMap.of(
                "type", TrustTypes.MANAGER.getName(),
                "owner", getOwnerDisplayName()));
    }

    /**
     * No clan plug-in is supported, so claims hold no clan trust.
     */
    public Set<String> getInternalClanTags(TrustType type) {
        return Collections.emptySet();
    }

    public boolean removeClanTrust(String clan, TrustType type) {
        return false;
    }

    /**
     * The owner's lowest claim level; the world's floor for claims no player owns.
     */
    public int getOwnerMinClaimLevel() {
        final GDPlayerData ownerData = getOwnerPlayerData();
        return ownerData == null ? getWorld().getMinHeight() : ownerData.getMinClaimLevel();
    }

    /**
     * The group named in the claim's data: the owner's group of that name, else the admin group.
     */
    @Override
    public ClaimGroup getClaimGroup() {
        final String name = this.claimData.claimGroup;
        if (name == null) {
            return null;
        }
        final Map<String, ClaimGroup> ownerGroups = BaseStorage.PLAYER_CLAIMGROUPS_BY_NAME.get(getOwnerUniqueId());
        final ClaimGroup group = ownerGroups == null ? null : ownerGroups.get(name);
        return group != null ? group : BaseStorage.ADMIN_CLAIMGROUPS_BY_NAME.get(name);
    }

    /**
     * Checks the bounds against the world's claims and, when nothing is in the way, creates and
     * stores the claim.
     */
    public static class ClaimBuilder implements Claim.Builder {

        private Player source;
        private Vector3i point1;
        private Vector3i point2;
        private Boolean resizable;
        private String identifier;
        private ClaimType type;
        private UUID worldUniqueId;
        private GDClaim parent;
        private Vector3i spawnPos;
        private UUID ownerUniqueId;

        @Override
        public ClaimBuilder source(Player source) {
            this.source = source;
            return this;
        }

        @Override
        public ClaimBuilder bounds(Vector3i point1, Vector3i point2) {
            this.point1 = point1;
            this.point2 = point2;
            return this;
        }

        @Override
        public ClaimBuilder resizable(boolean resizable) {
            this.resizable = resizable;
            return this;
        }

        @Override
        public ClaimBuilder identifier(String identifier) {
            this.identifier = identifier;
            return this;
        }

        @Override
        public ClaimBuilder type(ClaimType type) {
            this.type = type;
            return this;
        }

        @Override
        public ClaimBuilder world(UUID worldUniqueId) {
            this.worldUniqueId = worldUniqueId;
            return this;
        }

        @Override
        public ClaimBuilder parent(Claim parent) {
            this.parent = (GDClaim) parent;
            return this;
        }

        @Override
        public ClaimBuilder spawnPos(int x, int y, int z) {
            this.spawnPos = new Vector3i(x, y, z);
            return this;
        }

        @Override
        public ClaimBuilder owner(UUID ownerUniqueId) {
            this.ownerUniqueId = ownerUniqueId;
            return this;
        }

        @Override
        public ClaimResult build() {
            Preconditions.checkNotNull(this.type, "type");
            Preconditions.checkNotNull(this.point1, "bounds");
            if (this.worldUniqueId == null && this.parent != null) {
                this.worldUniqueId = this.parent.getWorldUniqueId();
            }
            final World world = Bukkit.getWorld(Preconditions.checkNotNull(this.worldUniqueId, "world"));
            Preconditions.checkArgument(world != null, "Unknown world %s", this.worldUniqueId);
            UUID owner = this.ownerUniqueId;
            if (owner == null) {
                owner = this.type == ClaimTypes.ADMIN ? RalroLixPlugin.ADMIN_USER.getUniqueId() : this.type == ClaimTypes.PLOT ? RalroLixPlugin.PLOT_USER_UUID
                        : Preconditions.checkNotNull(this.source, "owner or source").getUniqueId();
            }

            final ClaimCreationSettingsCategory settings = RalroLixPlugin.getActiveConfig(this.worldUniqueId).getData().claim.creationSettings;
            final int minY = settings.overrideWorldHeight ? settings.minWorldHeightOverride : world.getMinHeight();
            final int maxY = settings.overrideWorldHeight ? settings.maxWorldHeightOverride : world.getMaxHeight() - 1;
            final Vector3i lesser = new Vector3i(Math.min(this.point1.getX(), this.point2.getX()), minY, Math.min(this.point1.getZ(), this.point2.getZ()));
            final Vector3i greater = new Vector3i(Math.max(this.point1.getX(), this.point2.getX()), maxY, Math.max(this.point1.getZ(), this.point2.getZ()));

            final BaseStorage dataStore = RalroLixPlugin.getInstance().dataStore;
            final Claim overlap = dataStore.getClaimWorldManager(this.worldUniqueId).getOverlappingClaim(this.parent, lesser, greater);
            if (overlap != null) {
                return new GDClaimResult(ClaimResultType.OVERLAPPING_CLAIM, overlap);
            }

            final UUID claimUniqueId = UUID.randomUUID();
            final RalroLixConfig<GDClaimData> storage = dataStore.createClaimStorage(this.worldUniqueId, claimUniqueId);
            final GDClaimData data = storage.getData();
            data.type = (ClaimTypes) this.type;
            data.ownerUniqueId = owner;
            data.worldUniqueId = this.worldUniqueId;
            data.parentUniqueId = this.parent == null ? null : this.parent.getUniqueId();
            data.lesserBoundaryCorner = lesser;
            data.greaterBoundaryCorner = greater;
            data.identifier = this.identifier;
            data.setSpawnPos(this.spawnPos);
            data.setDateCreated(Instant.now());
            data.setResizable(this.resizable != null ? this.resizable : settings.claimResizable);
            data.setAllowExpiration(settings.claimExpirable);
            data.setRequiresClaimBlocks(settings.claimRequiresClaimBlocks);
            data.setDenyMessages(settings.claimShowDenyMessages);
            data.setInheritParent(this.parent != null && (this.type == ClaimTypes.PLOT ? settings.inheritParentPlot : settings.claimInheritParent));

            final GDClaim claim = new GDClaim(claimUniqueId, storage);
            claim.parent = this.parent;
            dataStore.getClaimWorldManager(this.worldUniqueId).addClaim(claim);
            data.save();
            if (this.identifier != null) {
                RalroLixPlugin.getClaimNameConfig().getData().addClaimMapping(owner, this.identifier, claimUniqueId);
                RalroLixPlugin.getClaimNameConfig().save();
            }
            return new GDClaimResult(ClaimResultType.SUCCESS, claim);
        }
    }
}
