/*
 * Describes a named copy of a claim that can be written back into a claim later. The builder comes
 * from the plug-in registry via builder(), its getters expose what has been set so far, and
 * build() produces the snapshot; GDClaim.createSnapshot chains from, name and creatorClaimUniqueId
 * before building. Permission and option maps nest the same way: holder identifier, then context
 * set, then key, with option values held as lists of strings.
 */
package com.ralrolix.api.claim;

import com.ralrolix.api.RalroLix;
import com.ralrolix.api.data.ClaimDataGetter;
import com.ralrolix.api.permission.Context;
import com.ralrolix.lib.kyori.adventure.text.Component;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * A claim's data, permissions and options captured under a name.
 */
public interface ClaimSnapshot {

    static Builder builder() {
        return RalroLix.getRegistry().createBuilder(Builder.class);
    }

    String getName();

    Instant getDateCreated();

    @Nullable Component getDescription();

    @Nullable UUID getCreatorUniqueId();

    Map<UUID, ClaimSnapshot> getChildrenSnapshots();

    /**
     * Holder identifier, then context set, then permission and value.
     */
    Map<String, Map<Set<Context>, Map<String, Boolean>>> getPermissions();

    Map<String, Map<Set<Context>, Map<String, List<String>>>> getOptions();

    ClaimDataGetter getClaimData();

    boolean applyToCreator();

    boolean apply(Claim claim);

    /**
     * Lets the caller choose separately how options and how permissions are applied.
     */
    boolean apply(Claim claim, SnapshotApplySettings settings);

    interface Builder {

        ClaimDataGetter getClaimData();

        String getName();

        @Nullable Component getDescription();

        @Nullable Instant getDateCreated();

        @Nullable UUID getCreatorClaimUniqueId();

        Map<String, Map<Set<Context>, Map<String, Boolean>>> getPermissions();

        Map<String, Map<Set<Context>, Map<String, List<String>>>> getOptions();

        /**
         * includeChildren decides whether child claims are captured too.
         */
        Builder from(Claim claim, boolean includeChildren);

        Builder name(String name);

        Builder description(Component description);

        Builder dateCreated(Instant dateCreated);

        Builder creatorClaimUniqueId(UUID claimUniqueId);

        Builder claimData(ClaimDataGetter claimData);

        Builder permissions(Map<String, Map<Set<Context>, Map<String, Boolean>>> permissions);

        Builder options(Map<String, Map<Set<Context>, Map<String, List<String>>>> options);

        ClaimSnapshot build();
    }
}
