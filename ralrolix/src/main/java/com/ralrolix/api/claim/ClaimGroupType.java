package com.ralrolix.api.claim;

/**
 * Who owns a claim group; the values are the constants of ClaimGroupTypes.
 */
public interface ClaimGroupType {
}
