/*
 * Implements the API core by forwarding each claim lookup and each group or snapshot deletion to
 * the running plug-in's claim storage. Every call goes through
 * RalroLixPlugin.getInstance().dataStore, so it works only after onEnable has assigned the storage
 * and before onDisable clears the instance.
 */
package com.ralrolix;

import com.ralrolix.api.Core;
import com.ralrolix.api.claim.Claim;

import java.util.Collection;
import java.util.UUID;

/**
 * The API's core, backed by the plug-in's claim storage.
 */
public class GDCore implements Core {

    @Override
    public Claim getClaim(UUID claimUniqueId) {
        return RalroLixPlugin.getInstance().dataStore.getClaim(claimUniqueId);
    }

    @Override
    public Collection<Claim> getAllClaims() {
        return RalroLixPlugin.getInstance().dataStore.getAllClaims();
    }

    /**
     * WorldEdit is not supported on this server yet.
     */
    @Override
    public Object getWorldEditProvider() {
        return null;
    }

    // Claim groups and snapshots

    @Override
    public void deleteAdminClaimGroup(String name) {
        // Admin groups are addressed by name alone, while player groups also need the owner's id.
        RalroLixPlugin.getInstance().dataStore.deleteAdminClaimGroup(name);
    }

    @Override
    public void deletePlayerClaimGroup(UUID owner, String name) {
        RalroLixPlugin.getInstance().dataStore.deletePlayerClaimGroup(owner, name);
    }

    @Override
    public void deleteAdminClaimSnapshot(String group, String name) {
        RalroLixPlugin.getInstance().dataStore.deleteAdminClaimSnapshot(group, name);
    }

    @Override
    public void deletePublicClaimSnapshot(String group, String name) {
        RalroLixPlugin.getInstance().dataStore.deletePublicClaimSnapshot(group, name);
    }
}
