/*
 * Holds everything stored for one claim as an object mapped to configuration keys: corners and
 * world, owner and parent, texts shown on entry and exit, behaviour flags, trust lists, economy
 * data and dates. The unannotated fields hold runtime state: clan data, the pending-save flag, the
 * storage handle and the live snapshot map. Snapshots exist in two forms: loadSnapshots builds
 * live snapshots from the stored form, and save turns them back into the stored form just before
 * writing through storage. The nested Builder fills a fresh instance that has no storage, so save
 * on built data returns false.
 */
package com.ralrolix.claim;

import com.ralrolix.api.claim.ClaimSnapshot;
import com.ralrolix.api.claim.ClaimType;
import com.ralrolix.api.claim.ClaimTypes;
import com.ralrolix.api.data.ClaimData;
import com.ralrolix.api.data.ClanData;
import com.ralrolix.api.data.EconomyData;
import com.ralrolix.configuration.RalroLixConfig;
import com.ralrolix.lib.configurate.objectmapping.ConfigSerializable;
import com.ralrolix.lib.configurate.objectmapping.meta.Setting;
import com.ralrolix.lib.flowpowered.math.vector.Vector3i;
import com.ralrolix.lib.kyori.adventure.text.Component;
import com.ralrolix.lib.kyori.adventure.title.Title;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

/**
 * Everything stored about one claim: its place in the world and its settings. A stored claim's
 * data is its file, claims/&lt;claim uuid&gt;.conf; data built for a snapshot belongs to no file.
 */
@ConfigSerializable
public class GDClaimData implements ClaimData {

    @Setting("owner")
    UUID ownerUniqueId;
    @Setting("world")
    UUID worldUniqueId;
    @Setting("parent")
    UUID parentUniqueId;
    /**
     * Held as the concrete ClaimTypes type because setType casts its ClaimType argument to it; any
     * other ClaimType implementation passed in throws ClassCastException there.
     */
    @Setting("type")
    ClaimTypes type;
    @Setting("lesser-boundary-corner")
    Vector3i lesserBoundaryCorner;
    @Setting("greater-boundary-corner")
    Vector3i greaterBoundaryCorner;
    @Setting("cuboid")
    boolean cuboid;
    @Setting("identifier")
    String identifier;
    /**
     * Starts as an empty list, so a new instance never holds null here.
     */
    @Setting("attributes")
    List<String> attributes = new ArrayList<>();
    /**
     * Stored form of the snapshots. It is refreshed only by save, so between saves it may differ
     * from the live snapshots map. When there are no live snapshots it is set to null rather than
     * to an empty map.
     */
    @Setting("snapshots")
    private Map<String, GDClaimSnapshotData> snapshotData;

    /**
     * Each text field is null when unset; the getters wrap it with Optional.ofNullable, so callers
     * see an empty Optional instead of null.
     */
    @Setting("display-name")
    private Component displayName;
    @Setting("greeting")
    private Component greeting;
    @Setting("farewell")
    private Component farewell;
    @Setting("enter-action-bar")
    private Component enterActionBar;
    @Setting("exit-action-bar")
    private Component exitActionBar;
    @Setting("enter-title")
    private Title enterTitle;
    @Setting("exit-title")
    private Title exitTitle;
    /**
     * Unlike the text fields, this is returned as it is, so getSpawnPos gives null when no spawn
     * was set.
     */
    @Setting("spawn")
    private Vector3i spawnPos;
    /**
     * Default values for a new instance: expiration, deny messages, claim blocks, resizing and
     * size restrictions start as true; expired and inherit-parent start as false.
     */
    @Setting("expiration")
    private boolean allowExpiration = true;
    @Setting("expired")
    private boolean expired;
    @Setting("inherit-parent")
    private boolean inheritParent;
    @Setting("deny-messages")
    private boolean denyMessages = true;
    @Setting("requires-claim-blocks")
    private boolean requiresClaimBlocks = true;
    @Setting("resizable")
    private boolean resizable = true;
    @Setting("size-restrictions")
    private boolean sizeRestrictions = true;
    /**
     * Both dates are kept as text in the format Instant.toString writes, and the getters read it
     * back with Instant.parse. A value in any other format makes the getter throw
     * DateTimeParseException; a missing value gives null.
     */
    @Setting("date-created")
    private String dateCreated;
    @Setting("date-last-active")
    private String dateLastActive;
    /**
     * The getters below return these lists themselves, so a caller's add or remove changes this
     * data directly without setting requiresSave. The setters store a copy of the list they are
     * given.
     */
    @Setting("accessors")
    private List<UUID> accessors = new ArrayList<>();
    @Setting("builders")
    private List<UUID> builders = new ArrayList<>();
    @Setting("containers")
    private List<UUID> containers = new ArrayList<>();
    @Setting("managers")
    private List<UUID> managers = new ArrayList<>();
    @Setting("residents")
    private List<UUID> residents = new ArrayList<>();
    @Setting("accessor-groups")
    private List<String> accessorGroups = new ArrayList<>();
    @Setting("builder-groups")
    private List<String> builderGroups = new ArrayList<>();
    @Setting("container-groups")
    private List<String> containerGroups = new ArrayList<>();
    @Setting("manager-groups")
    private List<String> managerGroups = new ArrayList<>();
    @Setting("resident-groups")
    private List<String> residentGroups = new ArrayList<>();
    /**
     * Starts as an empty GDEconomyData, so getEconomyData gives a non-null value unless
     * setEconomyData is called with null.
     */
    @Setting("economy")
    private GDEconomyData economyData = new GDEconomyData();
    /**
     * Null means the claim belongs to no group.
     */
    @Setting("claim-group")
    String claimGroup;

    private ClanData clanData;
    /**
     * Set through setRequiresSave and cleared by save.
     */
    private boolean requiresSave;
    /**
     * Null for data built by Builder; save checks it first and returns false without writing.
     */
    RalroLixConfig<GDClaimData> storage;
    /**
     * Live snapshots keyed by name. As a HashMap it keeps no order, so the order written by save
     * is this map's iteration order.
     */
    final Map<String, ClaimSnapshot> snapshots = new HashMap<>();

    /**
     * Turns the stored snapshots into live ones; called once the snapshot builder is registered.
     */
    void loadSnapshots() {
        // Null when the file had no snapshots section.
        if (this.snapshotData != null) {
            // put replaces any live snapshot already held under the same name, so a second call
            // rebuilds every stored snapshot as a new object.
            this.snapshotData.forEach((name, data) -> this.snapshots.put(name, data.toSnapshot(name)));
        }
    }

    /**
     * Writes the claim's file. Returns false for data that belongs to no file.
     */
    public boolean save() {
        if (this.storage == null) {
            return false;
        }
        // A LinkedHashMap keeps the entries in the order they are copied from the live map, so the
        // file lists them in that order.
        final Map<String, GDClaimSnapshotData> stored = new LinkedHashMap<>();
        this.snapshots.forEach((name, snapshot) -> stored.put(name, new GDClaimSnapshotData(snapshot)));
        // For example, with no live snapshots the map stays empty and the stored field becomes
        // null; with two snapshots it holds two converted entries.
        this.snapshotData = stored.isEmpty() ? null : stored;
        // The flag is cleared before the write runs, and the result of the write is returned as
        // the result of save.
        this.requiresSave = false;
        return this.storage.save();
    }

    /**
     * Marks changes that the next save, at the latest when the plug-in stops, writes out.
     */
    public void setRequiresSave(boolean requiresSave) {
        this.requiresSave = requiresSave;
    }

    public boolean requiresSave() {
        return this.requiresSave;
    }

    @Override
    public ClaimType getType() {
        return this.type;
    }

    public void setType(ClaimType type) {
        // A null argument passes the cast and leaves the type unset.
        this.type = (ClaimTypes) type;
    }

    @Override
    public Optional<Component> getDisplayNameComponent() {
        return Optional.ofNullable(this.displayName);
    }

    public void setDisplayName(Component displayName) {
        this.displayName = displayName;
    }

    @Override
    public Vector3i getSpawnPos() {
        return this.spawnPos;
    }

    public void setSpawnPos(Vector3i spawnPos) {
        this.spawnPos = spawnPos;
    }

    @Override
    public Optional<Component> getGreeting() {
        return Optional.ofNullable(this.greeting);
    }

    public void setGreeting(Component greeting) {
        this.greeting = greeting;
    }

    @Override
    public Optional<Component> getFarewell() {
        return Optional.ofNullable(this.farewell);
    }

    public void setFarewell(Component farewell) {
        this.farewell = farewell;
    }

    @Override
    public Optional<Component> getEnterActionBar() {
        return Optional.ofNullable(this.enterActionBar);
    }

    public void setEnterActionBar(Component actionBar) {
        this.enterActionBar = actionBar;
    }

    @Override
    public Optional<Component> getExitActionBar() {
        return Optional.ofNullable(this.exitActionBar);
    }

    public void setExitActionBar(Component actionBar) {
        this.exitActionBar = actionBar;
    }

    @Override
    public Optional<Title> getEnterTitle() {
        return Optional.ofNullable(this.enterTitle);
    }

    public void setEnterTitle(Title title) {
        this.enterTitle = title;
    }

    @Override
    public Optional<Title> getExitTitle() {
        return Optional.ofNullable(this.exitTitle);
    }

    public void setExitTitle(Title title) {
        this.exitTitle = title;
    }

    @Override
    public boolean allowExpiration() {
        return this.allowExpiration;
    }

    public void setAllowExpiration(boolean allowExpiration) {
        this.allowExpiration = allowExpiration;
    }

    public boolean isExpired() {
        return this.expired;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    @Override
    public boolean doesInheritParent() {
        return this.inheritParent;
    }

    public void setInheritParent(boolean inheritParent) {
        this.inheritParent = inheritParent;
    }

    @Override
    public boolean allowDenyMessages() {
        return this.denyMessages;
    }

    public void setDenyMessages(boolean denyMessages) {
        this.denyMessages = denyMessages;
    }

    @Override
    public boolean requiresClaimBlocks() {
        return this.requiresClaimBlocks;
    }

    public void setRequiresClaimBlocks(boolean requiresClaimBlocks) {
        this.requiresClaimBlocks = requiresClaimBlocks;
    }

    @Override
    public boolean isResizable() {
        return this.resizable;
    }

    public void setResizable(boolean resizable) {
        this.resizable = resizable;
    }

    @Override
    public boolean hasSizeRestrictions() {
        return this.sizeRestrictions;
    }

    public void setSizeRestrictions(boolean sizeRestrictions) {
        this.sizeRestrictions = sizeRestrictions;
    }

    @Override
    public Instant getDateCreated() {
        // Each call parses the stored text again, so the result is a new Instant every time.
        return this.dateCreated == null ? null : Instant.parse(this.dateCreated);
    }

    @Override
    public Instant getDateLastActive() {
        return this.dateLastActive == null ? null : Instant.parse(this.dateLastActive);
    }

    /**
     * Sets both dates to the same text, so a new claim counts as last active at its creation. For
     * example, passing instant t makes both getters return instants equal to t. A null date throws
     * NullPointerException.
     */
    void setDateCreated(Instant date) {
        this.dateCreated = date.toString();
        this.dateLastActive = this.dateCreated;
    }

    @Override
    public List<UUID> getAccessors() {
        return this.accessors;
    }

    public void setAccessors(List<UUID> accessors) {
        // Copies the argument, so later changes to the caller's list do not reach this data. A
        // null argument throws NullPointerException. The other list setters below follow the same
        // rule.
        this.accessors = new ArrayList<>(accessors);
    }

    @Override
    public List<UUID> getBuilders() {
        return this.builders;
    }

    public void setBuilders(List<UUID> builders) {
        this.builders = new ArrayList<>(builders);
    }

    @Override
    public List<UUID> getContainers() {
        return this.containers;
    }

    public void setContainers(List<UUID> containers) {
        this.containers = new ArrayList<>(containers);
    }

    @Override
    public List<UUID> getManagers() {
        return this.managers;
    }

    public void setManagers(List<UUID> managers) {
        this.managers = new ArrayList<>(managers);
    }

    @Override
    public List<UUID> getResidents() {
        return this.residents;
    }

    public void setResidents(List<UUID> residents) {
        this.residents = new ArrayList<>(residents);
    }

    @Override
    public List<String> getAccessorGroups() {
        return this.accessorGroups;
    }

    public void setAccessorGroups(List<String> groups) {
        this.accessorGroups = new ArrayList<>(groups);
    }

    @Override
    public List<String> getBuilderGroups() {
        return this.builderGroups;
    }

    public void setBuilderGroups(List<String> groups) {
        this.builderGroups = new ArrayList<>(groups);
    }

    @Override
    public List<String> getContainerGroups() {
        return this.containerGroups;
    }

    public void setContainerGroups(List<String> groups) {
        this.containerGroups = new ArrayList<>(groups);
    }

    @Override
    public List<String> getManagerGroups() {
        return this.managerGroups;
    }

    public void setManagerGroups(List<String> groups) {
        this.managerGroups = new ArrayList<>(groups);
    }

    @Override
    public List<String> getResidentGroups() {
        return this.residentGroups;
    }

    public void setResidentGroups(List<String> groups) {
        this.residentGroups = new ArrayList<>(groups);
    }

    @Override
    public GDEconomyData getEconomyData() {
        return this.economyData;
    }

    public void setEconomyData(EconomyData economyData) {
        // The cast fails for any EconomyData that is not a GDEconomyData. Null passes the cast and
        // makes getEconomyData return null.
        this.economyData = (GDEconomyData) economyData;
    }

    @Override
    public ClanData getClanData() {
        return this.clanData;
    }

    public void setClanData(ClanData clanData) {
        this.clanData = clanData;
    }

    /**
     * Joins the claim to the group of this name (see GDClaim.getClaimGroup), or with null leaves
     * its group.
     */
    public void setClaimGroup(String name) {
        this.claimGroup = name;
    }

    /**
     * Fills one GDClaimData through chained calls; each method returns this builder so calls can
     * be chained. Values that are not set keep the field defaults of GDClaimData.
     */
    public static class Builder implements ClaimData.Builder {

        /**
         * A single instance per builder. build hands out this same object, so builder calls made
         * after build still change the data already returned.
         */
        private final GDClaimData data = new GDClaimData();

        @Override
        public Builder claimType(ClaimType type) {
            this.data.setType(type);
            return this;
        }

        @Override
        public Builder accessors(Set<UUID> accessors) {
            // The set becomes a list in the set's iteration order, and the setter then copies it
            // again. Because the source is a set, the list starts without duplicates. The other
            // trust-list methods below work the same way.
            this.data.setAccessors(new ArrayList<>(accessors));
            return this;
        }

        @Override
        public Builder builders(Set<UUID> builders) {
            this.data.setBuilders(new ArrayList<>(builders));
            return this;
        }

        @Override
        public Builder containers(Set<UUID> containers) {
            this.data.setContainers(new ArrayList<>(containers));
            return this;
        }

        @Override
        public Builder managers(Set<UUID> managers) {
            this.data.setManagers(new ArrayList<>(managers));
            return this;
        }

        @Override
        public Builder residents(Set<UUID> residents) {
            this.data.setResidents(new ArrayList<>(residents));
            return this;
        }

        @Override
        public Builder accessorGroups(Set<String> groups) {
            this.data.setAccessorGroups(new ArrayList<>(groups));
            return this;
        }

        @Override
        public Builder builderGroups(Set<String> groups) {
            this.data.setBuilderGroups(new ArrayList<>(groups));
            return this;
        }

        @Override
        public Builder containerGroups(Set<String> groups) {
            this.data.setContainerGroups(new ArrayList<>(groups));
            return this;
        }

        @Override
        public Builder managerGroups(Set<String> groups) {
            this.data.setManagerGroups(new ArrayList<>(groups));
            return this;
        }

        @Override
        public Builder residentGroups(Set<String> groups) {
            this.data.setResidentGroups(new ArrayList<>(groups));
            return this;
        }

        @Override
        public Builder claimBlocks(boolean requiresClaimBlocks) {
            // Writes the field directly instead of calling the setter; the outcome is the same,
            // because the setter only assigns the value.
            this.data.requiresClaimBlocks = requiresClaimBlocks;
            return this;
        }

        @Override
        public Builder denyMessages(boolean denyMessages) {
            this.data.denyMessages = denyMessages;
            return this;
        }

        @Override
        public Builder allowExpiration(boolean allowExpiration) {
            this.data.allowExpiration = allowExpiration;
            return this;
        }

        @Override
        public Builder inherit(boolean inheritParent) {
            this.data.inheritParent = inheritParent;
            return this;
        }

        @Override
        public Builder resizable(boolean resizable) {
            this.data.resizable = resizable;
            return this;
        }

        @Override
        public Builder sizeRestrictions(boolean sizeRestrictions) {
            this.data.sizeRestrictions = sizeRestrictions;
            return this;
        }

        /**
         * Null leaves the greeting unset, so getGreeting returns an empty Optional. The other text
         * and title methods below behave the same.
         */
        @Override
        public Builder greeting(Component greeting) {
            this.data.greeting = greeting;
            return this;
        }

        @Override
        public Builder farewell(Component farewell) {
            this.data.farewell = farewell;
            return this;
        }

        @Override
        public Builder enterActionBar(Component actionBar) {
            this.data.enterActionBar = actionBar;
            return this;
        }

        @Override
        public Builder exitActionBar(Component actionBar) {
            this.data.exitActionBar = actionBar;
            return this;
        }

        @Override
        public Builder enterTitle(Title title) {
            this.data.enterTitle = title;
            return this;
        }

        @Override
        public Builder exitTitle(Title title) {
            this.data.exitTitle = title;
            return this;
        }

        @Override
        public Builder economyData(EconomyData economyData) {
            // Goes through setEconomyData, so the same cast to GDEconomyData applies here.
            this.data.setEconomyData(economyData);
            return this;
        }

        @Override
        public GDClaimData build() {
            // The returned data has no storage, no dates and requiresSave set to false. save on it
            // returns false, and getDateCreated returns null until setDateCreated is called.
            return this.data;
        }
    }
}
