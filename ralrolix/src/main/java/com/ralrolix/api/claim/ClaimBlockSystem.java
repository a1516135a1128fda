package com.ralrolix.api.claim;

/**
 * Whether claim blocks count a claim's area or its volume.
 */
public enum ClaimBlockSystem {
    AREA,
    VOLUME
}
