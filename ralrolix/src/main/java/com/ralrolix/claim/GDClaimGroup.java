/*
 * Holds one claim group's id, name, type, sync mode, owner and creation time as config-mapped
 * fields that the getters read back. Builder fills one instance, and build() checks the name and
 * type and assigns a random id and the current time. It then files the group by name in
 * BaseStorage's admin map or in its owner's per-player map, and asks the data store to save the
 * groups. Storage wraps the list of groups that the config mapper reads and writes.
 */
package com.ralrolix.claim;

import com.google.common.base.Preconditions;
import com.ralrolix.RalroLixPlugin;
import com.ralrolix.api.claim.ClaimGroup;
import com.ralrolix.api.claim.ClaimGroupSyncMode;
import com.ralrolix.api.claim.ClaimGroupSyncModes;
import com.ralrolix.api.claim.ClaimGroupType;
import com.ralrolix.api.claim.ClaimGroupTypes;
import com.ralrolix.lib.configurate.objectmapping.ConfigSerializable;
import com.ralrolix.lib.configurate.objectmapping.meta.Setting;
import com.ralrolix.storage.BaseStorage;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.UUID;

/**
 * A claim group as kept in the data folder's claimgroups.conf. Claims name the group they joined
 * in their own data.
 */
@ConfigSerializable
public class GDClaimGroup implements ClaimGroup {

    @Setting("id")
    private UUID uniqueId;
    @Setting("name")
    private String name;
    @Setting("type")
    private ClaimGroupTypes type;
    @Setting("sync-mode")
    private ClaimGroupSyncModes syncMode;
    @Setting("owner")
    private UUID ownerUniqueId;
    @Setting("date-created")
    private String dateCreated;

    /**
     * The object mapper builds instances through this no-argument constructor when it reads the
     * file. Code outside the package gets a group only through Builder.
     */
    GDClaimGroup() {
    }

    @Override
    public UUID getUniqueId() {
        return this.uniqueId;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public ClaimGroupType getType() {
        return this.type;
    }

    @Override
    public Instant getDateCreated() {
        // The text comes from Instant.toString in build(), so it parses back to the same instant.
        // A missing or malformed value makes Instant.parse throw.
        return Instant.parse(this.dateCreated);
    }

    /**
     * The player who created the group; for a user group its owner.
     */
    public UUID getOwnerUniqueId() {
        return this.ownerUniqueId;
    }

    /**
     * The content of claimgroups.conf.
     */
    @ConfigSerializable
    public static class Storage {

        @Setting("groups")
        public List<GDClaimGroup> groups = new ArrayList<>();
    }

    public static class Builder implements ClaimGroup.Builder {

        /**
         * Every setter writes into this one instance, and build() returns that same object. Setter
         * calls made after build() therefore change the group already registered.
         */
        private final GDClaimGroup group = new GDClaimGroup();

        @Override
        public Builder name(String name) {
            this.group.name = name;
            return this;
        }

        @Override
        public Builder type(ClaimGroupType type) {
            // The cast throws ClassCastException for any ClaimGroupType other than
            // ClaimGroupTypes, the type the field is stored as.
            this.group.type = (ClaimGroupTypes) type;
            return this;
        }

        @Override
        public Builder syncMode(ClaimGroupSyncMode syncMode) {
            this.group.syncMode = (ClaimGroupSyncModes) syncMode;
            return this;
        }

        @Override
        public Builder user(UUID user) {
            this.group.ownerUniqueId = user;
            return this;
        }

        /**
         * Registers the group under its name, replacing a group of the same name, and saves the
         * groups.
         */
        @Override
        public ClaimGroup build() {
            Preconditions.checkNotNull(this.group.name, "name");
            Preconditions.checkNotNull(this.group.type, "type");
            // The id and date are set here rather than by setters, so each build() call gets a
            // fresh random id.
            this.group.uniqueId = UUID.randomUUID();
            this.group.dateCreated = Instant.now().toString();
            // Admin groups are keyed by name alone, so they need no owner. Every other type must
            // have one, checked below.
            if (this.group.type == ClaimGroupTypes.ADMIN) {
                BaseStorage.ADMIN_CLAIMGROUPS_BY_NAME.put(this.group.name, this.group);
            } else {
                Preconditions.checkNotNull(this.group.ownerUniqueId, "user");
                // The first group of an owner creates that owner's TreeMap, which keeps names
                // sorted. A group with an existing name replaces the old one.
                BaseStorage.PLAYER_CLAIMGROUPS_BY_NAME.computeIfAbsent(this.group.ownerUniqueId, id -> new TreeMap<>())
                        .put(this.group.name, this.group);
            }
            // Saving after the map update means the written file includes the new group.
            RalroLixPlugin.getInstance().dataStore.saveClaimGroups();
            return this.group;
        }
    }
}
