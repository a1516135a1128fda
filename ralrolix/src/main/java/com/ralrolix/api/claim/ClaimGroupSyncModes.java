/*
 * Sync modes for claim groups; ALL is the only one defined.
 */
package com.ralrolix.api.claim;

public enum ClaimGroupSyncModes implements ClaimGroupSyncMode {
    ALL
}
