/*
 * Chooses, separately for options and permissions, how a snapshot applies to a claim.
 */
package com.ralrolix.api.claim;

public interface SnapshotApplySettings {

    ApplyType getOptionApplyType();

    ApplyType getPermissionApplyType();
}
