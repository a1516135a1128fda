/*
 * Converts a ClaimSnapshot to a config-mapped form and back. Child snapshots are converted
 * recursively, so the nesting is kept at every depth. The creation date is stored as ISO-8601
 * text. toSnapshot rebuilds the snapshot through the snapshot builder from these fields.
 */
package com.ralrolix.claim;

import com.ralrolix.api.claim.ClaimSnapshot;
import com.ralrolix.api.permission.Context;
import com.ralrolix.lib.configurate.objectmapping.ConfigSerializable;
import com.ralrolix.lib.configurate.objectmapping.meta.Setting;
import com.ralrolix.lib.kyori.adventure.text.Component;

import java.time.Instant;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * How a snapshot is kept in its claim's file: what the snapshot builder needs to build it again.
 */
@ConfigSerializable
public class GDClaimSnapshotData {

    @Setting("date-created")
    private String dateCreated;
    @Setting("description")
    private Component description;
    @Setting("creator-claim")
    private UUID creatorClaimUniqueId;
    @Setting("claim-data")
    private GDClaimData claimData;
    @Setting("permissions")
    private Map<String, Map<Set<Context>, Map<String, Boolean>>> permissions = new HashMap<>();
    @Setting("options")
    private Map<String, Map<Set<Context>, Map<String, List<String>>>> options = new HashMap<>();
    @Setting("children")
    private Map<UUID, GDClaimSnapshotData> children = new HashMap<>();

    /**
     * The object mapper creates instances through this constructor when reading a claim's file.
     */
    GDClaimSnapshotData() {
    }

    GDClaimSnapshotData(ClaimSnapshot snapshot) {
        this.dateCreated = snapshot.getDateCreated().toString();
        this.description = snapshot.getDescription();
        this.creatorClaimUniqueId = snapshot.getCreatorUniqueId();
        // The cast requires the snapshot's claim data to be a GDClaimData and throws
        // ClassCastException otherwise.
        this.claimData = (GDClaimData) snapshot.getClaimData();
        this.permissions = snapshot.getPermissions();
        this.options = snapshot.getOptions();
        // Each child becomes its own data object through this same constructor, keyed by the
        // child's UUID.
        snapshot.getChildrenSnapshots().forEach((id, child) -> this.children.put(id, new GDClaimSnapshotData(child)));
    }

    ClaimSnapshot toSnapshot(String name) {
        // The cast gives access to the builder's childrenSnapshots map. It throws if
        // ClaimSnapshot.builder() returns another builder type.
        final GDClaimSnapshot.ClaimSnapshotBuilder builder = (GDClaimSnapshot.ClaimSnapshotBuilder) ClaimSnapshot.builder();
        builder.name(name)
                .description(this.description)
                .dateCreated(Instant.parse(this.dateCreated))
                .creatorClaimUniqueId(this.creatorClaimUniqueId)
                .claimData(this.claimData)
                .permissions(this.permissions)
                .options(this.options);
        // Stored children are keyed by UUID and have no name of their own, so each is rebuilt
        // under the parent's name.
        this.children.forEach((id, child) -> builder.childrenSnapshots.put(id, child.toSnapshot(name)));
        return builder.build();
    }
}
