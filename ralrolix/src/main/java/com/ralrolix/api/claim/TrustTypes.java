/*
 * Trust levels; getName returns the constant in lower case, e.g. "builder".
 */
package com.ralrolix.api.claim;

public enum TrustTypes implements TrustType {
    ACCESSOR,
    BUILDER,
    CONTAINER,
    MANAGER,
    RESIDENT,
    NONE;

    @Override
    public String getName() {
        return name().toLowerCase();
    }
}
