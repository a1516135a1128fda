package com.ralrolix.api.claim;

public enum ClaimSnapshotTypes implements ClaimSnapshotType {
    /**
     * Named groups of snapshots kept by the server.
     */
    ADMIN,
    /**
     * The snapshots stored with the claim itself.
     */
    CLAIM,
    /**
     * Named groups of snapshots every player may use.
     */
    PUBLIC,
    /**
     * A player's own named groups of snapshots.
     */
    USER;

    @Override
    public String getName() {
        return name().toLowerCase();
    }
}
