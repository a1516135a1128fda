/*
 * Claim operation outcomes; ClaimResult.successful() is true only for SUCCESS.
 */
package com.ralrolix.api.claim;

public enum ClaimResultType {
    SUCCESS,
    OVERLAPPING_CLAIM,
    CLAIM_EVENT_CANCELLED,
    CLAIM_NOT_FOUND,
    ECONOMY_ACCOUNT_NOT_FOUND
}
