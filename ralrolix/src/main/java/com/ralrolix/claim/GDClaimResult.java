/*
 * Carries the outcome of a claim operation: its result type, the claim involved, and an optional
 * message.
 */
package com.ralrolix.claim;

import com.ralrolix.api.claim.Claim;
import com.ralrolix.api.claim.ClaimResult;
import com.ralrolix.api.claim.ClaimResultType;
import com.ralrolix.lib.kyori.adventure.text.Component;

import java.util.Optional;

public class GDClaimResult implements ClaimResult {

    private final ClaimResultType resultType;
    private final Claim claim;
    private final Component message;

    public GDClaimResult(ClaimResultType resultType, Claim claim) {
        // A result built without a message reports an empty Optional from getMessage.
        this(resultType, claim, null);
    }

    public GDClaimResult(ClaimResultType resultType, Claim claim, Component message) {
        this.resultType = resultType;
        this.claim = claim;
        this.message = message;
    }

    @Override
    public ClaimResultType getResultType() {
        return this.resultType;
    }

    @Override
    public Claim getClaim() {
        return this.claim;
    }

    @Override
    public Optional<Component> getMessage() {
        return Optional.ofNullable(this.message);
    }
}
