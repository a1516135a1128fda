/*
 * Converts between a file's stored snapshot data and ClaimSnapshot maps, in both directions.
 * TreeMaps keep group names and snapshot names in sorted order on both sides.
 */
package com.ralrolix.claim;

import com.ralrolix.api.claim.ClaimSnapshot;
import com.ralrolix.lib.configurate.objectmapping.ConfigSerializable;
import com.ralrolix.lib.configurate.objectmapping.meta.Setting;

import java.util.Map;
import java.util.TreeMap;

/**
 * A file of snapshots sorted into named groups, group to snapshot name to snapshot: the admin
 * snapshots, the public ones, or one player's.
 */
@ConfigSerializable
public class GDSnapshotGroups {

    @Setting("groups")
    private Map<String, Map<String, GDClaimSnapshotData>> groups = new TreeMap<>();

    /**
     * Builds new maps on every call, so edits to the result reach the stored data only through
     * setSnapshots. Each snapshot is built with its map key as its name.
     */
    public Map<String, Map<String, ClaimSnapshot>> getSnapshots() {
        final Map<String, Map<String, ClaimSnapshot>> snapshots = new TreeMap<>();
        this.groups.forEach((group, stored) -> {
            final Map<String, ClaimSnapshot> named = snapshots.computeIfAbsent(group, key -> new TreeMap<>());
            stored.forEach((name, data) -> named.put(name, data.toSnapshot(name)));
        });
        return snapshots;
    }

    public void setSnapshots(Map<String, Map<String, ClaimSnapshot>> snapshots) {
        // The stored groups are replaced as a whole, so groups missing from the argument are
        // dropped.
        this.groups = new TreeMap<>();
        snapshots.forEach((group, named) -> {
            final Map<String, GDClaimSnapshotData> stored = this.groups.computeIfAbsent(group, key -> new TreeMap<>());
            named.forEach((name, snapshot) -> stored.put(name, new GDClaimSnapshotData(snapshot)));
        });
    }
}
