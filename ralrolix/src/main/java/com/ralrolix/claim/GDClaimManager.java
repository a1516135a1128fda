package com.ralrolix.claim;

import com.ralrolix.api.claim.Claim;
import com.ralrolix.lib.flowpowered.math.vector.Vector3i;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.World;

/**
 * The claims of one world: the top-level claims with their children, and the wilderness claim.
 */
public class GDClaimManager {

    private final GDClaim wildernessClaim;
    private final List<Claim> worldClaims = new ArrayList<>();
    private final Map<UUID, GDClaim> claimsById = new LinkedHashMap<>();

    public GDClaimManager(World world) {
        this.wildernessClaim = GDClaim.createWilderness(world);
    }

    /**
     * The top-level claims of the world.
     */
    public Collection<Claim> getWorldClaims() {
        return Collections.unmodifiableList(this.worldClaims);
    }

    /**
     * Every stored claim of the world, children included.
     */
    public Collection<GDClaim> getAllClaims() {
        return Collections.unmodifiableCollection(this.claimsById.values());
    }

    public GDClaim getClaimByUUID(UUID claimUniqueId) {
        return this.claimsById.get(claimUniqueId);
    }

    /**
     * The deepest claim holding the block, or the wilderness claim.
     */
    public GDClaim getClaimAt(int x, int y, int z) {
        GDClaim found = this.wildernessClaim;
        Collection<Claim> candidates = this.worldClaims;
        boolean descended = true;
        while (descended) {
            descended = false;
            for (Claim candidate : candidates) {
                if (((GDClaim) candidate).contains(x, y, z)) {
                    found = (GDClaim) candidate;
                    candidates = found.children;
                    descended = true;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * The claim that keeps a new claim with these corners from being created, or null. A top-level
     * claim must not touch another top-level claim; a child must lie inside its parent (else the
     * parent is returned) and must not touch its siblings.
     */
    public Claim getOverlappingClaim(GDClaim parent, Vector3i lesser, Vector3i greater) {
        if (parent != null && !parent.encloses(lesser, greater)) {
            return parent;
        }
        for (Claim other : parent == null ? this.worldClaims : parent.children) {
            if (((GDClaim) other).intersects(lesser, greater)) {
                return other;
            }
        }
        return null;
    }

    /**
     * Adds a claim whose parent field is already set.
     */
    public void addClaim(GDClaim claim) {
        this.claimsById.put(claim.getUniqueId(), claim);
        if (claim.parent == null) {
            this.worldClaims.add(claim);
        } else {
            claim.parent.children.add(claim);
        }
    }

    /**
     * Adds the claims read from the world's files, linking each child to its parent.
     */
    public void addLoadedClaims(Collection<GDClaim> claims) {
        final Map<UUID, GDClaim> loaded = new LinkedHashMap<>();
        claims.forEach(claim -> loaded.put(claim.getUniqueId(), claim));
        for (GDClaim claim : claims) {
            if (claim.getParentUniqueId() != null) {
                claim.parent = loaded.get(claim.getParentUniqueId());
            }
        }
        for (GDClaim claim : claims) {
            addClaim(claim);
        }
    }

    /**
     * Removes a claim, whose data then belongs to no file. Its children are not moved: callers
     * delete them first.
     */
    public void removeClaim(GDClaim claim) {
        this.claimsById.remove(claim.getUniqueId());
        claim.getInternalClaimData().storage = null;
        if (claim.parent == null) {
            this.worldClaims.remove(claim);
        } else {
            claim.parent.children.remove(claim);
        }
    }
}
