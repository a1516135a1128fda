/*
 * Border display styles for claims; PLOT is the only one defined.
 */
package com.ralrolix.api.claim;

public enum ClaimVisualTypes implements ClaimVisualType {
    PLOT
}
