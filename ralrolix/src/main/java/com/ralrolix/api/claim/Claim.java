package com.ralrolix.api.claim;

import com.ralrolix.api.data.ClaimDataGetter;
import com.ralrolix.api.permission.Context;
import com.ralrolix.lib.flowpowered.math.vector.Vector3i;

import java.util.Set;
import java.util.UUID;

import org.bukkit.entity.Player;

public interface Claim {

    UUID getUniqueId();

    UUID getOwnerUniqueId();

    UUID getWorldUniqueId();

    boolean isWilderness();

    boolean isAdminClaim();

    boolean isPlot();

    /**
     * True when the claim has its own Y range; a 2D claim spans the world's full height.
     */
    boolean isCuboid();

    Claim getParent();

    Set<Claim> getChildren(boolean recursive);

    /**
     * The gd_claim context that scopes permissions and options to this claim.
     */
    Context getContext();

    boolean hasAttribute(ClaimAttribute attribute);

    Vector3i getLesserBoundaryCorner();

    Vector3i getGreaterBoundaryCorner();

    /**
     * X span in blocks.
     */
    int getLength();

    /**
     * Y span in blocks.
     */
    int getHeight();

    /**
     * Z span in blocks.
     */
    int getWidth();

    /**
     * Area or volume, following the server's claim block system.
     */
    int getClaimBlocks();

    String getFriendlyIdentifier();

    ClaimDataGetter getData();

    /**
     * The group the claim has joined, or null.
     */
    ClaimGroup getClaimGroup();

    /**
     * Obtained from RalroLix.getRegistry().createBuilder(Claim.Builder.class). build() creates and
     * stores the claim.
     */
    interface Builder {

        Builder source(Player source);

        Builder bounds(Vector3i point1, Vector3i point2);

        Builder resizable(boolean resizable);

        Builder identifier(String identifier);

        Builder type(ClaimType type);

        Builder world(UUID worldUniqueId);

        Builder parent(Claim parent);

        Builder spawnPos(int x, int y, int z);

        Builder owner(UUID ownerUniqueId);

        ClaimResult build();
    }
}
