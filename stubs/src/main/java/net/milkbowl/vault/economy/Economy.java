// Stand-in for Vault: the economy interface the plugin and the console call.
package net.milkbowl.vault.economy;

import java.util.List;

import org.bukkit.OfflinePlayer;

/**
 * Only a subset of Vault's Economy methods; getBalance is absent here.
 */
public interface Economy {

    boolean has(OfflinePlayer player, double amount);

    EconomyResponse withdrawPlayer(OfflinePlayer player, double amount);

    EconomyResponse depositPlayer(OfflinePlayer player, double amount);

    List<String> getBanks();

    EconomyResponse createBank(String name, OfflinePlayer owner);

    EconomyResponse isBankOwner(String name, OfflinePlayer player);

    EconomyResponse isBankMember(String name, OfflinePlayer player);

    EconomyResponse bankWithdraw(String name, double amount);

    EconomyResponse bankDeposit(String name, double amount);
}
