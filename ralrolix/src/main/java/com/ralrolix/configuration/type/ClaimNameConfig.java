package com.ralrolix.configuration.type;

import com.ralrolix.lib.configurate.objectmapping.ConfigSerializable;
import com.ralrolix.lib.configurate.objectmapping.meta.Setting;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The claim names of each owner (lower case) and the claims they stand for (claimnames.conf).
 */
@ConfigSerializable
public class ClaimNameConfig {

    @Setting("owners")
    private Map<UUID, Map<String, UUID>> claimNames = new HashMap<>();

    /**
     * The owner's names, or null when the owner has named no claim.
     */
    public Map<String, UUID> getClaimNameUniqueIdMap(UUID owner) {
        return this.claimNames.get(owner);
    }

    public UUID getClaimUniqueId(UUID owner, String name) {
        final Map<String, UUID> names = this.claimNames.get(owner);
        return names == null ? null : names.get(name.toLowerCase());
    }

    public void addClaimMapping(UUID owner, String name, UUID claimUniqueId) {
        this.claimNames.computeIfAbsent(owner, k -> new HashMap<>()).put(name.toLowerCase(), claimUniqueId);
    }

    public void removeClaimMapping(UUID owner, UUID claimUniqueId) {
        final Map<String, UUID> names = this.claimNames.get(owner);
        if (names != null) {
            names.values().remove(claimUniqueId);
            if (names.isEmpty()) {
                this.claimNames.remove(owner);
            }
        }
    }
}
