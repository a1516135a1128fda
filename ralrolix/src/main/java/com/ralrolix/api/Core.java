package com.ralrolix.api;

import com.ralrolix.api.claim.Claim;

import java.util.Collection;
import java.util.UUID;

public interface Core {

    /**
     * The stored claim with this id in any world, or null.
     */
    Claim getClaim(UUID claimUniqueId);

    /**
     * Every stored claim of every world, children included.
     */
    Collection<Claim> getAllClaims();

    /**
     * The WorldEdit provider, or null when WorldEdit is not loaded.
     */
    Object getWorldEditProvider();

    // Claim groups and snapshots

    void deleteAdminClaimGroup(String name);

    void deletePlayerClaimGroup(UUID owner, String name);

    void deleteAdminClaimSnapshot(String group, String name);

    void deletePublicClaimSnapshot(String group, String name);
}
