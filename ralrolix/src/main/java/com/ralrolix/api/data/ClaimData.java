/*
 * Extends the read-only ClaimDataGetter with a registry-supplied builder that sets each value it
 * reads back: trust by player UUID and by group name at five levels, behaviour switches, entry and
 * exit messages, and economy data.
 */
package com.ralrolix.api.data;

import com.ralrolix.api.RalroLix;
import com.ralrolix.api.claim.ClaimType;
import com.ralrolix.lib.kyori.adventure.text.Component;
import com.ralrolix.lib.kyori.adventure.title.Title;

import java.util.Set;
import java.util.UUID;

public interface ClaimData extends ClaimDataGetter {

    static Builder builder() {
        return RalroLix.getRegistry().createBuilder(Builder.class);
    }

    /**
     * Builds claim data that belongs to no claim, such as the data held by a snapshot.
     */
    interface Builder {

        Builder claimType(ClaimType type);

        /**
         * Setters take sets of UUIDs, while ClaimDataGetter returns them as lists, one per trust
         * level.
         */
        Builder accessors(Set<UUID> accessors);

        Builder builders(Set<UUID> builders);

        Builder containers(Set<UUID> containers);

        Builder managers(Set<UUID> managers);

        Builder residents(Set<UUID> residents);

        /**
         * Group names; GDClaim stores these lower-cased and treats "public" as everyone.
         */
        Builder accessorGroups(Set<String> groups);

        Builder builderGroups(Set<String> groups);

        Builder containerGroups(Set<String> groups);

        Builder managerGroups(Set<String> groups);

        Builder residentGroups(Set<String> groups);

        Builder claimBlocks(boolean requiresClaimBlocks);

        Builder denyMessages(boolean denyMessages);

        Builder allowExpiration(boolean allowExpiration);

        /**
         * A child that inherits also trusts whoever its parent trusts; see GDClaim.isUserTrusted.
         */
        Builder inherit(boolean inheritParent);

        Builder resizable(boolean resizable);

        Builder sizeRestrictions(boolean sizeRestrictions);

        Builder greeting(Component greeting);

        Builder farewell(Component farewell);

        Builder enterActionBar(Component actionBar);

        Builder exitActionBar(Component actionBar);

        Builder enterTitle(Title title);

        Builder exitTitle(Title title);

        /**
         * Sale and rent terms, made with EconomyData.builder().
         */
        Builder economyData(EconomyData economyData);

        ClaimData build();
    }
}
