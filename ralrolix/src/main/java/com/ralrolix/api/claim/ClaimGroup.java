package com.ralrolix.api.claim;

import com.ralrolix.api.RalroLix;

import java.time.Instant;
import java.util.UUID;

/**
 * A named set of claims. Admin groups are shared by the server, user groups belong to one player.
 */
public interface ClaimGroup {

    static Builder builder() {
        return RalroLix.getRegistry().createBuilder(Builder.class);
    }

    UUID getUniqueId();

    String getName();

    ClaimGroupType getType();

    Instant getDateCreated();

    /**
     * build() creates the group and stores it with the other groups of its type.
     */
    interface Builder {

        Builder name(String name);

        Builder type(ClaimGroupType type);

        Builder syncMode(ClaimGroupSyncMode syncMode);

        /**
         * The player who creates the group; a user group belongs to this player.
         */
        Builder user(UUID user);

        ClaimGroup build();
    }
}
