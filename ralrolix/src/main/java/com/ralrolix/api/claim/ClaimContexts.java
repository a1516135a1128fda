package com.ralrolix.api.claim;

import com.ralrolix.api.permission.Context;

/**
 * Contexts that scope values beyond one claim: defaults ("gd_claim_default") apply where a claim
 * has no value of its own, overrides ("gd_claim_override") win over the claim's value.
 */
public final class ClaimContexts {

    public static final Context GLOBAL_DEFAULT_CONTEXT = new Context("gd_claim_default", "global");
    public static final Context USER_DEFAULT_CONTEXT = new Context("gd_claim_default", "user");
    public static final Context BASIC_DEFAULT_CONTEXT = new Context("gd_claim_default", "basic");
    public static final Context TOWN_DEFAULT_CONTEXT = new Context("gd_claim_default", "town");
    public static final Context GLOBAL_OVERRIDE_CONTEXT = new Context("gd_claim_override", "global");
    public static final Context USER_OVERRIDE_CONTEXT = new Context("gd_claim_override", "user");

    private ClaimContexts() {
    }
}
