package com.ralrolix.util;

import com.google.common.collect.ImmutableMap;
import com.ralrolix.GDPlayerData;
import com.ralrolix.RalroLixPlugin;
import com.ralrolix.api.claim.ClaimResultType;
import com.ralrolix.claim.GDClaim;
import com.ralrolix.claim.GDClaimResult;
import com.ralrolix.lib.kyori.adventure.text.Component;
import com.ralrolix.permission.GDPermissionUser;
import com.ralrolix.provider.VaultProvider;
import net.milkbowl.vault.economy.EconomyResponse;
import org.bukkit.entity.Player;

/**
 * Claim payments through the server's Vault economy.
 */
public class EconomyUtil {

    private static final EconomyUtil instance = new EconomyUtil();

    public static EconomyUtil getInstance() {
        return instance;
    }

    /**
     * Checks that the player can pay for the claim with money: the server has an economy and the
     * player an account in it. A failure carries the reason, which is also sent to the player when
     * sendMessage is set.
     */
    public GDClaimResult checkEconomyFunds(GDClaim claim, GDPlayerData playerData, boolean sendMessage) {
        final VaultProvider vaultProvider = RalroLixPlugin.getInstance().getVaultProvider();
        final GDPermissionUser user = playerData.getSubject();
        if (vaultProvider == null || !vaultProvider.hasAccount(user.getOfflinePlayer())) {
            final Component message = RalroLixPlugin.getInstance().messageData.getMessage("economy-player-not-found", ImmutableMap.of(
                    "player", String.valueOf(user.getName())));
            if (sendMessage) {
                RalroLixPlugin.sendMessage(user.getOnlinePlayer(), message);
            }
            return new GDClaimResult(ClaimResultType.ECONOMY_ACCOUNT_NOT_FOUND, claim, message);
        }
        return new GDClaimResult(ClaimResultType.SUCCESS, claim);
    }

    public EconomyResponse withdrawFunds(Player player, double amount) {
        return RalroLixPlugin.getInstance().getVaultProvider().getApi().withdrawPlayer(player, amount);
    }
}
