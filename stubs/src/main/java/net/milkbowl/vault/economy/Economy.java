// Stand-in for Vault's economy API (net.milkbowl.vault.economy.Economy), a server plug-in that is not served here.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

public interface Economy {
    String format(double amount);

    boolean hasAccount(OfflinePlayer player);

    double getBalance(OfflinePlayer player);

    EconomyResponse withdrawPlayer(OfflinePlayer player, double amount);
}
