/*
 * Holds the Economy service and passes account and balance queries for a player straight to it;
 * getApi exposes the service for calls this wrapper does not cover.
 */
package com.ralrolix.provider;

import net.milkbowl.vault.economy.Economy;
import org.bukkit.OfflinePlayer;

/**
 * Wraps the economy that Vault registered with the server.
 */
public class VaultProvider {

    private final Economy economy;

    public VaultProvider(Economy economy) {
        this.economy = economy;
    }

    public Economy getApi() {
        return this.economy;
    }

    public boolean hasAccount(OfflinePlayer player) {
        return this.economy.hasAccount(player);
    }

    public double getBalance(OfflinePlayer player) {
        return this.economy.getBalance(player);
    }
}
