package com.ralrolix.api.claim;

import com.ralrolix.lib.kyori.adventure.text.Component;

import java.util.Optional;

public interface ClaimResult {

    default boolean successful() {
        return getResultType() == ClaimResultType.SUCCESS;
    }

    ClaimResultType getResultType();

    /**
     * The claim created or acted on; on OVERLAPPING_CLAIM the claim in the way.
     */
    Claim getClaim();

    Optional<Component> getMessage();
}
