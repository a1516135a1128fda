/*
 * Records a claim's data, trust lists, economy settings and permanent permissions and options so
 * they can later be written back onto that claim or onto another one. ClaimSnapshotBuilder
 * collects the pieces, usually through from(claim, includeChildren), and build() turns them into a
 * GDClaimSnapshot before adding one child snapshot per collected child id. apply writes the claim
 * data and saves it, then optionally clears options and permissions and sets them again through
 * the plugin's permission provider. applyToCreator finds the target claim from the stored creator
 * id and can first apply each child snapshot to its own claim.
 */
package com.ralrolix.claim;

import com.google.common.base.Preconditions;
import com.ralrolix.RalroLixPlugin;
import com.ralrolix.api.RalroLix;
import com.ralrolix.api.claim.ApplyTypes;
import com.ralrolix.api.claim.Claim;
import com.ralrolix.api.claim.ClaimSnapshot;
import com.ralrolix.api.claim.ClaimType;
import com.ralrolix.api.claim.SnapshotApplySettings;
import com.ralrolix.api.data.ClaimData;
import com.ralrolix.api.data.ClaimDataGetter;
import com.ralrolix.api.data.EconomyData;
import com.ralrolix.api.permission.Context;
import com.ralrolix.cache.PermissionHolderCache;
import com.ralrolix.lib.flowpowered.math.vector.Vector3i;
import com.ralrolix.lib.kyori.adventure.text.Component;
import com.ralrolix.lib.kyori.adventure.title.Title;
import com.ralrolix.permission.GDPermissionHolder;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * The constructor fills every field from a builder; childrenSnapshots is the only public field and
 * stays linked to the builder's map.
 */
public class GDClaimSnapshot implements ClaimSnapshot {

    private Instant dateCreated;
    private String name;
    private UUID claimUniqueId;
    private ClaimDataGetter claimData;
    private ClaimType claimType;
    private Component description;
    /**
     * Keyed by child claim id; the constructor replaces this initial empty map with the builder's
     * own map.
     */
    public Map<UUID, ClaimSnapshot> childrenSnapshots = new HashMap<>();

    /**
     * Keyed by holder identifier, then by context set, then by permission name to its value; apply
     * passes each holder's inner map to the permission provider.
     */
    private Map<String, Map<Set<Context>, Map<String, Boolean>>> permissionMap = new HashMap<>();
    /**
     * Same layout as permissionMap, except that each option maps to a list of values.
     */
    private Map<String, Map<Set<Context>, Map<String, List<String>>>> optionMap = new HashMap<>();

    /**
     * The builder must be a ClaimSnapshotBuilder, because its childrenSnapshots map is read
     * through a cast; any other Builder implementation fails with ClassCastException. The maps are
     * kept by reference, not copied.
     */
    public GDClaimSnapshot(ClaimSnapshot.Builder builder) {
        this.name = builder.getName();
        this.claimUniqueId = builder.getCreatorClaimUniqueId();
        this.claimData = builder.getClaimData();
        this.childrenSnapshots = ((ClaimSnapshotBuilder) builder).childrenSnapshots;
        this.permissionMap = builder.getPermissions();
        this.optionMap = builder.getOptions();
        // A builder with no creation time gets the moment of construction, and this is the only
        // assignment of the field, so getDateCreated never returns null.
        this.dateCreated = builder.getDateCreated() == null ? Instant.now() : builder.getDateCreated();
        this.description = builder.getDescription();
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public Instant getDateCreated() {
        return this.dateCreated;
    }

    @Override
    public @Nullable Component getDescription() {
        return this.description;
    }

    @Override
    public @Nullable UUID getCreatorUniqueId() {
        return this.claimUniqueId;
    }

    @Override
    public Map<UUID, ClaimSnapshot> getChildrenSnapshots() {
        // Returns the live map, so callers can change this snapshot's children.
        return this.childrenSnapshots;
    }

    @Override
    public Map<String, Map<Set<Context>, Map<String, Boolean>>> getPermissions() {
        // Only the outer map is wrapped; the nested context and permission maps stay modifiable
        // and are the same objects that apply rewrites.
        return Collections.unmodifiableMap(this.permissionMap);
    }

    @Override
    public Map<String, Map<Set<Context>, Map<String, List<String>>>> getOptions() {
        return Collections.unmodifiableMap(this.optionMap);
    }

    @Override
    public ClaimDataGetter getClaimData() {
        return this.claimData;
    }

    /**
     * Copies stored settings onto the claim's internal data and saves it. The type and the
     * remaining fields are each skipped when their source is null.
     */
    private void applyToClaimData(GDClaim claim) {
        if (this.claimType != null) {
            claim.getInternalClaimData().setType(this.claimType);
        }
        if (this.claimData != null) {
            claim.getInternalClaimData().setSpawnPos(this.claimData.getSpawnPos());
            // An absent optional text or title is passed on as null rather than skipped.
            claim.getInternalClaimData().setDisplayName((Component) this.claimData.getDisplayNameComponent().orElse(null));
            claim.getInternalClaimData().setGreeting((Component) this.claimData.getGreeting().orElse(null));
            claim.getInternalClaimData().setFarewell((Component) this.claimData.getFarewell().orElse(null));
            claim.getInternalClaimData().setEnterActionBar((Component) this.claimData.getEnterActionBar().orElse(null));
            claim.getInternalClaimData().setExitActionBar((Component) this.claimData.getExitActionBar().orElse(null));
            claim.getInternalClaimData().setEnterTitle((Title) this.claimData.getEnterTitle().orElse(null));
            claim.getInternalClaimData().setExitTitle((Title) this.claimData.getExitTitle().orElse(null));
            claim.getInternalClaimData().setInheritParent(this.claimData.doesInheritParent());
            claim.getInternalClaimData().setResizable(this.claimData.isResizable());
            claim.getInternalClaimData().setDenyMessages(this.claimData.allowDenyMessages());
            claim.getInternalClaimData().setAllowExpiration(this.claimData.allowExpiration());
            claim.getInternalClaimData().setRequiresClaimBlocks(this.claimData.requiresClaimBlocks());
            claim.getInternalClaimData().setSizeRestrictions(this.claimData.hasSizeRestrictions());
            // The trust lists handed over here are the copies ClaimSnapshotBuilder.claimData made
            // when the snapshot was built.
            claim.getInternalClaimData().setAccessors(this.claimData.getAccessors());
            claim.getInternalClaimData().setBuilders(this.claimData.getBuilders());
            claim.getInternalClaimData().setContainers(this.claimData.getContainers());
            claim.getInternalClaimData().setManagers(this.claimData.getManagers());
            claim.getInternalClaimData().setResidents(this.claimData.getResidents());
            claim.getInternalClaimData().setAccessorGroups(this.claimData.getAccessorGroups());
            claim.getInternalClaimData().setBuilderGroups(this.claimData.getBuilderGroups());
            claim.getInternalClaimData().setContainerGroups(this.claimData.getContainerGroups());
            claim.getInternalClaimData().setManagerGroups(this.claimData.getManagerGroups());
            claim.getInternalClaimData().setResidentGroups(this.claimData.getResidentGroups());
            claim.getInternalClaimData().setEconomyData(this.claimData.getEconomyData());
            claim.getInternalClaimData().setClanData(this.claimData.getClanData());
        }
        // Saving runs even when both sources are null, in which case the claim's data is written
        // back with no change.
        claim.getInternalClaimData().save();
    }

    @Override
    public boolean applyToCreator() {
        // Children are included by default.
        return applyToCreator(true);
    }

    public boolean applyToCreator(boolean includeChildren) {
        // Uses default apply settings from GDSnapshotApplySettings.
        return applyToCreator(new GDSnapshotApplySettings(), includeChildren);
    }

    /**
     * Looks up the claim by the stored creator id and returns false when the core returns no claim
     * for it. With children included, each child snapshot is applied to its own creator claim.
     */
    public boolean applyToCreator(SnapshotApplySettings applySettings, boolean includeChildren) {
        GDClaim claim = (GDClaim) RalroLix.getCore().getClaim(this.claimUniqueId);
        // A missing creator claim stops the whole apply, children included, because this check
        // comes before the child loop.
        if (claim == null) {
            return false;
        }
        if (includeChildren) {
            // The map already holds every descendant, so each child is applied without its own.
            for (ClaimSnapshot childSnapshot : this.childrenSnapshots.values()) {
                ((GDClaimSnapshot) childSnapshot).applyToCreator(applySettings, false);
            }
        }

        // Children are written before the parent and their results are ignored; only the parent's
        // apply decides the return value.
        return apply(claim, applySettings);
    }

    @Override
    public boolean apply(Claim claim) {
        // Uses default apply settings from GDSnapshotApplySettings.
        return apply(claim, new GDSnapshotApplySettings());
    }

    @Override
    public boolean apply(Claim claim, SnapshotApplySettings applySettings) {
        // Claim data is written and saved before any permission work, and the casts here require
        // the target to be a GDClaim.
        applyToClaimData((GDClaim) claim);

        // REPLACE clears the claim's existing options first so that only the snapshot's remain;
        // any other apply type leaves the existing entries in place before the snapshot's are set.
        if (applySettings.getOptionApplyType() == ApplyTypes.REPLACE) {
            RalroLixPlugin.getInstance().getPermissionProvider().clearOptions((GDClaim) claim);
        }

        // Same choice as for options, made separately, so options and permissions can use
        // different apply types.
        if (applySettings.getPermissionApplyType() == ApplyTypes.REPLACE) {
            RalroLixPlugin.getInstance().getPermissionProvider().clearPermissions((GDClaim) claim);
        }

        // Options are applied before permissions, one holder at a time.
        for (Map.Entry<String, Map<Set<Context>, Map<String, List<String>>>> optionEntry : this.optionMap.entrySet()) {
            GDPermissionHolder holder = PermissionHolderCache.getInstance().getOrCreateHolder(optionEntry.getKey());
            // A key the holder cache cannot resolve is skipped, and the rest of the holders are
            // still applied.
            if (holder == null) {
                continue;
            }
            final Map<Set<Context>, Map<String, List<String>>> contextMap = optionEntry.getValue();
            // Collects the context sets that lost their gd_claim entry; adding the replacement
            // waits until after the scan, because adding to a set while its iterator is open
            // throws ConcurrentModificationException.
            final List<Set<Context>> contextMapKeys = new ArrayList<>();
            for (Map.Entry<Set<Context>, Map<String, List<String>>> mapEntry : contextMap.entrySet()) {

                // The stored key set is changed in place, so the snapshot itself now points at
                // this claim. For example, a set {gd_claim=A, world=w} taken from claim A becomes
                // {world=w} here, then {world=w, gd_claim=B} when applied to claim B.
                final Iterator<Context> iterator = mapEntry.getKey().iterator();
                while (iterator.hasNext()) {
                    final Context context = iterator.next();
                    if (context.getKey().equals("gd_claim")) {
                        if (context.getValue() != claim.getUniqueId().toString()) {
                            iterator.remove();
                            contextMapKeys.add(mapEntry.getKey());
                        }
                    }
                }
            }
            // re-bind claim contexts to the target claim
            for (Set<Context> contextSet : contextMapKeys) {
                contextSet.add(new Context("gd_claim", claim.getUniqueId().toString()));
            }
            // Hands the whole rewritten context map for this holder to the provider in one call.
            RalroLixPlugin.getInstance().getPermissionProvider().setOptionMap(holder, optionEntry.getValue());
        }
        // Permissions go through the same rebinding of claim contexts as options, with boolean
        // values instead of value lists.
        for (Map.Entry<String, Map<Set<Context>, Map<String, Boolean>>> permEntry : this.permissionMap.entrySet()) {
            GDPermissionHolder holder = PermissionHolderCache.getInstance().getOrCreateHolder(permEntry.getKey());
            if (holder == null) {
                continue;
            }
            final Map<Set<Context>, Map<String, Boolean>> contextMap = permEntry.getValue();
            final List<Set<Context>> contextMapKeys = new ArrayList<>();
            for (Map.Entry<Set<Context>, Map<String, Boolean>> mapEntry : contextMap.entrySet()) {

                final Iterator<Context> iterator = mapEntry.getKey().iterator();
                while (iterator.hasNext()) {
                    final Context context = iterator.next();
                    if (context.getKey().equals("gd_claim")) {
                        if (context.getValue() != claim.getUniqueId().toString()) {
                            iterator.remove();
                            contextMapKeys.add(mapEntry.getKey());
                        }
                    }
                }
            }
            for (Set<Context> contextSet : contextMapKeys) {
                contextSet.add(new Context("gd_claim", claim.getUniqueId().toString()));
            }
            RalroLixPlugin.getInstance().getPermissionProvider().setPermissionMap(holder, permEntry.getValue());
        }
        // Returns true no matter how many holders were skipped.
        return true;
    }

    /**
     * Mutable collector of snapshot contents; it holds child ids rather than child snapshots until
     * build() turns them into snapshots.
     */
    public static class ClaimSnapshotBuilder implements ClaimSnapshot.Builder {
        private String name;
        private Component description;
        private Instant dateCreated;
        private UUID claimUniqueId;
        private ClaimDataGetter claimData;
        /**
         * Filled by from() when children are requested; build() turns each id into a child
         * snapshot.
         */
        private Set<UUID> childrenUniqueIds = new HashSet<>();
        /**
         * The map is shared with the snapshot that build() creates.
         */
        public Map<UUID, ClaimSnapshot> childrenSnapshots = new HashMap<>();

        private Map<String, Map<Set<Context>, Map<String, Boolean>>> permissionMap = new HashMap<>();
        private Map<String, Map<Set<Context>, Map<String, List<String>>>> optionMap = new HashMap<>();

        @Override
        public ClaimDataGetter getClaimData() {
            return this.claimData;
        }

        @Override
        public String getName() {
            return this.name;
        }

        @Override
        public @Nullable Component getDescription() {
            return this.description;
        }

        @Override
        public @Nullable Instant getDateCreated() {
            return this.dateCreated;
        }

        @Override
        public @Nullable UUID getCreatorClaimUniqueId() {
            return this.claimUniqueId;
        }

        /**
         * Returns the live set, so callers can add child ids directly.
         */
        public Set<UUID> getChildrenUniqueIds() {
            return this.childrenUniqueIds;
        }

        /**
         * True once any child id has been collected, for example after from(claim, true) on a
         * claim that has children.
         */
        public boolean includeChildren() {
            return !this.childrenUniqueIds.isEmpty();
        }

        @Override
        public Map<String, Map<Set<Context>, Map<String, Boolean>>> getPermissions() {
            return this.permissionMap;
        }

        @Override
        public Map<String, Map<Set<Context>, Map<String, List<String>>>> getOptions() {
            return this.optionMap;
        }

        @Override
        public ClaimSnapshot.Builder from(Claim claim, boolean includeChildren) {
            this.claimData(claim.getData());
            if (includeChildren) {
                for (Claim child : claim.getChildren(true)) {
                    this.childrenUniqueIds.add(child.getUniqueId());
                }
            }

            this.permissions(claim);
            this.options(claim);
            return this;
        }

        @Override
        public ClaimSnapshot.Builder name(String name) {
            // Lowercased, so "Base" and "base" give the same stored name; a null name throws
            // NullPointerException here, before the check in build().
            this.name = name.toLowerCase();
            return this;
        }

        @Override
        public ClaimSnapshot.Builder description(Component description) {
            this.description = description;
            return this;
        }

        @Override
        public ClaimSnapshot.Builder dateCreated(Instant dateCreated) {
            this.dateCreated = dateCreated;
            return this;
        }

        @Override
        public ClaimSnapshot.Builder creatorClaimUniqueId(UUID claimUniqueId) {
            this.claimUniqueId = claimUniqueId;
            return this;
        }

        @Override
        public ClaimSnapshot.Builder claimData(ClaimDataGetter data) {
            final ClaimData.Builder builder = ClaimData.builder();
            builder.accessorGroups(new HashSet<>(data.getAccessorGroups()));
            builder.accessors(new HashSet<>(data.getAccessors()));
            builder.residentGroups(new HashSet<>(data.getResidentGroups()));
            builder.residents(new HashSet<>(data.getResidents()));
            builder.builderGroups(new HashSet<>(data.getBuilderGroups()));
            builder.builders(new HashSet<>(data.getBuilders()));
            builder.containerGroups(new HashSet<>(data.getContainerGroups()));
            builder.containers(new HashSet<>(data.getContainers()));
            builder.managerGroups(new HashSet<>(data.getManagerGroups()));
            builder.managers(new HashSet<>(data.getManagers()));
            builder.claimBlocks(data.requiresClaimBlocks());
            builder.claimType(data.getType());
            builder.denyMessages(data.allowDenyMessages());
            builder.allowExpiration(data.allowExpiration());
            builder.farewell((Component) data.getFarewell().orElse(null));
            builder.greeting((Component) data.getGreeting().orElse(null));
            builder.enterActionBar((Component) data.getEnterActionBar().orElse(null));
            builder.exitActionBar((Component) data.getExitActionBar().orElse(null));
            builder.enterTitle((Title) data.getEnterTitle().orElse(null));
            builder.exitTitle((Title) data.getExitTitle().orElse(null));
            builder.inherit(data.doesInheritParent());
            builder.resizable(data.isResizable());
            builder.sizeRestrictions(data.hasSizeRestrictions());
            // Economy data is rebuilt only when present, and each sign position is copied only
            // when set, passed as separate coordinates.
            if (data.getEconomyData() != null) {
                final EconomyData.Builder economyBuilder = EconomyData.builder();
                economyBuilder.forRent(data.getEconomyData().isForRent());
                economyBuilder.forSale(data.getEconomyData().isForSale());
                economyBuilder.paymentType(data.getEconomyData().getPaymentType());
                economyBuilder.rentBreakAbility(data.getEconomyData().getRentBreakAbility());
                economyBuilder.rentEndDate(data.getEconomyData().getRentEndDate());
                economyBuilder.rentMaxTime(data.getEconomyData().getRentMaxTime());
                economyBuilder.rentMinTime(data.getEconomyData().getRentMinTime());
                economyBuilder.rentRate(data.getEconomyData().getRentRate());
                economyBuilder.saleEndDate(data.getEconomyData().getSaleEndDate());
                economyBuilder.salePrice(data.getEconomyData().getSalePrice());
                if (data.getEconomyData().getRentSignPosition() != null) {
                    final Vector3i pos = data.getEconomyData().getRentSignPosition();
                    economyBuilder.rentSignPosition(pos.getX(), pos.getY(), pos.getZ());
                }
                if (data.getEconomyData().getSaleSignPosition() != null) {
                    final Vector3i pos = data.getEconomyData().getSaleSignPosition();
                    economyBuilder.saleSignPosition(pos.getX(), pos.getY(), pos.getZ());
                }
                builder.economyData(economyBuilder.build());
            }

            // The display name and spawn position are set after building, through casts that
            // require ClaimData.builder() to produce a GDClaimData.
            this.claimData = builder.build();
            ((GDClaimData) this.claimData).setDisplayName((Component) data.getDisplayNameComponent().orElse(null));
            ((GDClaimData) this.claimData).setSpawnPos(data.getSpawnPos());
            return this;
        }

        public ClaimSnapshot.Builder permissions(Claim claim) {
            // Loads the claim's permanent permissions from the provider and stores the returned
            // map without copying it.
            this.permissions(RalroLixPlugin.getInstance().getPermissionProvider().getAllPermanentClaimPermissions((GDClaim) claim));
            return this;
        }

        @Override
        public ClaimSnapshot.Builder permissions(Map<String, Map<Set<Context>, Map<String, Boolean>>> permissions) {
            // Replaces any previous map by reference; apply later rewrites the context sets inside
            // it.
            this.permissionMap = permissions;
            return this;
        }

        public ClaimSnapshot.Builder options(Claim claim) {
            // Same as permissions(Claim), but for the claim's permanent options.
            this.options(RalroLixPlugin.getInstance().getPermissionProvider().getAllPermanentClaimOptions((GDClaim) claim));
            return this;
        }

        @Override
        public ClaimSnapshot.Builder options(Map<String, Map<Set<Context>, Map<String, List<String>>>> options) {
            this.optionMap = options;
            return this;
        }

        /**
         * Clears only the name and creator id; the data, child ids, child snapshots, permissions
         * and options stay, so a reused builder carries them into the next build and its snapshot.
         */
        public ClaimSnapshot.Builder reset() {
            this.name = null;
            this.claimUniqueId = null;
            return this;
        }

        @Override
        public ClaimSnapshot build() {
            // Every snapshot must have a name; without one this throws NullPointerException before
            // anything is built.
            Preconditions.checkNotNull(this.name);
            final GDClaimSnapshot snapshot = new GDClaimSnapshot(this);
            // the snapshot shares childrenSnapshots with this builder, so children added here are visible to it
            for (UUID childUniqueId : this.childrenUniqueIds) {
                final Claim claim = RalroLix.getCore().getClaim(childUniqueId);
                if (claim != null) {
                    // Each child snapshot reuses the parent's name, records the child as its
                    // creator and takes that child's own children recursively. Children the core
                    // no longer returns are skipped.
                    childrenSnapshots.put(childUniqueId, ClaimSnapshot.builder().name(this.name).from(claim, true).creatorClaimUniqueId(childUniqueId).build());
                }
            }

            return snapshot;
        }
    }
}
