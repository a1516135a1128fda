/*
 * The two group kinds; ClaimGroup.Builder.type takes one of them.
 */
package com.ralrolix.api.claim;

public enum ClaimGroupTypes implements ClaimGroupType {
    ADMIN,
    USER
}
