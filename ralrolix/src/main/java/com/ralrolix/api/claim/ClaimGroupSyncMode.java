package com.ralrolix.api.claim;

/**
 * How the claims of a group are kept in step; the values are the constants of ClaimGroupSyncModes.
 */
public interface ClaimGroupSyncMode {
}
