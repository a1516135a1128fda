package com.ralrolix.api.claim;

/**
 * How a snapshot's values meet the claim's current ones; the values are the constants of
 * ApplyTypes.
 */
public interface ApplyType {
}
