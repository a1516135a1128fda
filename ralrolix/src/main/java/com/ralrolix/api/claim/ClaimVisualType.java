package com.ralrolix.api.claim;

/**
 * How a claim's border is shown; the values are the constants of ClaimVisualTypes.
 */
public interface ClaimVisualType {
}
