package com.ralrolix.api.claim;

import com.ralrolix.api.RalroLix;

/**
 * Saved blocks of a claim. Needs WorldEdit; without it no builder is registered.
 */
public interface ClaimSchematic {

    static Builder builder() {
        return RalroLix.getRegistry().createBuilder(Builder.class);
    }

    /**
     * Writes the saved blocks back into the world.
     */
    boolean apply();

    interface Builder {

        Builder claim(Claim claim);

        Builder name(String name);

        /**
         * Saves the schematic and stores it on the claim.
         */
        ClaimSchematic build();
    }
}
