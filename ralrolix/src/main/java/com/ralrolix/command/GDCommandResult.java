package com.ralrolix.command;

import com.ralrolix.claim.GDClaim;
import com.ralrolix.lib.kyori.adventure.text.Component;
import com.ralrolix.permission.GDPermissionUser;
import org.bukkit.entity.Player;

import java.util.Optional;

/**
 * What CommandHelper.canSenderUseClaimCommand found: the claim, the player and whether the player
 * may use the command on it.
 */
public class GDCommandResult {

    private final boolean successful;
    private final Component message;
    private final boolean isAdmin;
    private final GDClaim claim;
    private final GDPermissionUser user;
    private final Player player;

    GDCommandResult(boolean successful, Component message, boolean isAdmin, GDClaim claim, GDPermissionUser user, Player player) {
        this.successful = successful;
        this.message = message;
        this.isAdmin = isAdmin;
        this.claim = claim;
        this.user = user;
        this.player = player;
    }

    public boolean successful() {
        return this.successful;
    }

    public Optional<Component> getMessage() {
        return Optional.ofNullable(this.message);
    }

    /**
     * Whether the access comes from admin rights rather than ownership or trust.
     */
    public boolean isAdmin() {
        return this.isAdmin;
    }

    public GDClaim getClaim() {
        return this.claim;
    }

    public GDPermissionUser getUser() {
        return this.user;
    }

    public Player getPlayerSource() {
        return this.player;
    }
}
