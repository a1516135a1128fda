// Stand-in for Vault's economy API (net.milkbowl.vault.economy.EconomyResponse), a server plug-in that is not served here.
// The plug-in reads nothing from a response, so it carries nothing.
package net.milkbowl.vault.economy;

public class EconomyResponse {
}
