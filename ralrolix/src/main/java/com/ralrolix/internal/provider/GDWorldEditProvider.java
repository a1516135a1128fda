package com.ralrolix.internal.provider;

import com.ralrolix.GDPlayerData;
import com.ralrolix.api.claim.Claim;
import com.ralrolix.claim.GDClaim;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

import java.util.Collection;

/**
 * Talks to WorldEdit when it is loaded. WorldEdit is reached by reflection, as the plug-in is
 * built without it.
 */
public class GDWorldEditProvider {

    private final Plugin worldEdit;

    public GDWorldEditProvider(Plugin worldEdit) {
        this.worldEdit = worldEdit;
    }

    /**
     * Whether the player's client runs WorldEdit's CUI, which can draw claim borders itself.
     */
    public boolean hasCUISupport(Player player) {
        try {
            final Object session = this.worldEdit.getClass().getMethod("getSession", Player.class).invoke(this.worldEdit, player);
            return (Boolean) session.getClass().getMethod("hasCUISupport").invoke(session);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return false;
        }
    }

    /**
     * Shows the claims' outlines. The server API offers no channel to the CUI here, so they are
     * drawn with fake blocks at the player's eye height.
     */
    public void visualizeClaims(Collection<Claim> claims, Player player, GDPlayerData playerData, boolean hideBorders) {
        for (Claim claim : claims) {
            ((GDClaim) claim).getVisualizer().createAndApplyVisuals(player, player.getEyeLocation().getBlockY(), player.getLocation(), playerData);
        }
    }
}
