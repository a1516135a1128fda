package com.ralrolix.api.claim;

/**
 * The kind of a claim; the values are the constants of ClaimTypes.
 */
public interface ClaimType {
}
