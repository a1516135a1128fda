// Stand-in server: an in-memory economy behind Vault's Economy interface (accounts open on first use at 0).
package org.bukkit.craftbukkit.economy;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import org.bukkit.OfflinePlayer;

public final class StandInEconomy implements Economy {
    private final Map<UUID, Double> balances = new ConcurrentHashMap<>();

    private double balance(OfflinePlayer player) {
        return balances.computeIfAbsent(player.getUniqueId(), id -> 0.0);
    }

    public void setBalance(OfflinePlayer player, double amount) {
        balances.put(player.getUniqueId(), amount);
    }

    @Override
    public String format(double amount) {
        return String.format(Locale.ROOT, "%.2f", amount);
    }

    @Override
    public boolean hasAccount(OfflinePlayer player) {
        balance(player);
        return true;
    }

    @Override
    public double getBalance(OfflinePlayer player) {
        return balance(player);
    }

    @Override
    public synchronized EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
        double balance = balance(player);
        if (amount >= 0 && balance >= amount) {
            balances.put(player.getUniqueId(), balance - amount);
        }
        // The response is built empty, so it does not say whether the withdrawal happened; a Vault
        // economy reports success or failure in it.
        return new EconomyResponse();
    }
}
