package com.ralrolix.internal.visual;

import com.ralrolix.GDPlayerData;
import com.ralrolix.api.claim.ClaimVisualType;
import com.ralrolix.api.claim.ClaimVisualTypes;
import com.ralrolix.claim.GDClaim;
import com.ralrolix.lib.flowpowered.math.vector.Vector3i;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A claim's outline drawn with fake blocks that only the viewing player sees. A flat claim is drawn
 * at the height given when shown, a cuboid claim along all twelve edges of its box.
 */
public class GDClaimVisual {

    private final GDClaim claim;
    private final Material cornerMaterial;
    private final Material sideMaterial;
    // The outline last computed, and the height it was computed for (flat claims only).
    private final Map<Vector3i, Material> blocks = new LinkedHashMap<>();
    private int blocksHeight;

    /**
     * Colours by the claim's type.
     */
    public GDClaimVisual(GDClaim claim) {
        this(claim, claim.isPlot() ? ClaimVisualTypes.PLOT : null);
    }

    public GDClaimVisual(GDClaim claim, ClaimVisualType type) {
        this.claim = claim;
        if (type == ClaimVisualTypes.PLOT) {
            this.cornerMaterial = Material.LAPIS_BLOCK;
            this.sideMaterial = Material.WHITE_WOOL;
        } else if (claim.isAdminClaim()) {
            this.cornerMaterial = Material.GLOWSTONE;
            this.sideMaterial = Material.PUMPKIN;
        } else if (claim.isSubdivision()) {
            this.cornerMaterial = Material.IRON_BLOCK;
            this.sideMaterial = Material.WHITE_WOOL;
        } else if (claim.isTown()) {
            this.cornerMaterial = Material.GLOWSTONE;
            this.sideMaterial = Material.EMERALD_BLOCK;
        } else {
            this.cornerMaterial = Material.GLOWSTONE;
            this.sideMaterial = Material.GOLD_BLOCK;
        }
    }

    /**
     * Shows the outline to the player at the given height, replacing what the player saw of this
     * claim before, and remembers the fake blocks in the player's data so they can be reverted.
     */
    public void createAndApplyVisuals(Player player, int height, Location location, GDPlayerData playerData) {
        if (player == null) {
            return;
        }
        if (this.blocks.isEmpty() || this.claim.markVisualDirty || (!this.claim.isCuboid() && height != this.blocksHeight)) {
            this.createVisualBlocks(height);
            this.claim.markVisualDirty = false;
        }
        playerData.revertClaimVisual(this.claim);
        final World world = this.claim.getWorld();
        final List<Location> shown = new ArrayList<>();
        for (Map.Entry<Vector3i, Material> entry : this.blocks.entrySet()) {
            final Vector3i pos = entry.getKey();
            final Location blockLocation = new Location(world, pos.getX(), pos.getY(), pos.getZ());
            player.sendBlockChange(blockLocation, entry.getValue().createBlockData());
            shown.add(blockLocation);
        }
        playerData.visualBlocks.put(this.claim.getUniqueId(), shown);
    }

    /**
     * Forgets the computed outline, so the next showing follows the claim's current corners.
     */
    public void resetVisuals() {
        this.blocks.clear();
    }

    private void createVisualBlocks(int height) {
        this.blocks.clear();
        this.blocksHeight = height;
        final Vector3i lesser = this.claim.getLesserBoundaryCorner();
        final Vector3i greater = this.claim.getGreaterBoundaryCorner();
        if (!this.claim.isCuboid()) {
            this.addRectangle(lesser.getX(), lesser.getZ(), greater.getX(), greater.getZ(), height);
            return;
        }
        this.addRectangle(lesser.getX(), lesser.getZ(), greater.getX(), greater.getZ(), lesser.getY());
        this.addRectangle(lesser.getX(), lesser.getZ(), greater.getX(), greater.getZ(), greater.getY());
        for (int y = lesser.getY() + 1; y < greater.getY(); y++) {
            this.blocks.put(new Vector3i(lesser.getX(), y, lesser.getZ()), this.sideMaterial);
            this.blocks.put(new Vector3i(lesser.getX(), y, greater.getZ()), this.sideMaterial);
            this.blocks.put(new Vector3i(greater.getX(), y, lesser.getZ()), this.sideMaterial);
            this.blocks.put(new Vector3i(greater.getX(), y, greater.getZ()), this.sideMaterial);
        }
    }

    private void addRectangle(int x1, int z1, int x2, int z2, int y) {
        for (int x = x1; x <= x2; x++) {
            this.blocks.put(new Vector3i(x, y, z1), this.sideMaterial);
            this.blocks.put(new Vector3i(x, y, z2), this.sideMaterial);
        }
        for (int z = z1; z <= z2; z++) {
            this.blocks.put(new Vector3i(x1, y, z), this.sideMaterial);
            this.blocks.put(new Vector3i(x2, y, z), this.sideMaterial);
        }
        this.blocks.put(new Vector3i(x1, y, z1), this.cornerMaterial);
        this.blocks.put(new Vector3i(x1, y, z2), this.cornerMaterial);
        this.blocks.put(new Vector3i(x2, y, z1), this.cornerMaterial);
        this.blocks.put(new Vector3i(x2, y, z2), this.cornerMaterial);
    }
}
