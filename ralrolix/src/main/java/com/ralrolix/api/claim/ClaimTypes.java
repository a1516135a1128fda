/*
 * Claim kinds; GDClaim's isAdminClaim, isPlot and similar test against these.
 */
package com.ralrolix.api.claim;

public enum ClaimTypes implements ClaimType {
    ADMIN,
    BASIC,
    PLOT,
    SUBDIVISION,
    TOWN,
    WILDERNESS
}
