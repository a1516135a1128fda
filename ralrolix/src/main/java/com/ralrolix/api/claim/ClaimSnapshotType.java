package com.ralrolix.api.claim;

/**
 * Where a snapshot is kept; the values are the constants of ClaimSnapshotTypes.
 */
public interface ClaimSnapshotType {

    String getName();
}
