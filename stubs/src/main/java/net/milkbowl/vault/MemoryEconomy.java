// Stand-in for Vault: an in-memory economy (player balances from 0, banks with owner, members and balance).
package net.milkbowl.vault;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import net.milkbowl.vault.economy.EconomyResponse.ResponseType;

import org.bukkit.OfflinePlayer;

public final class MemoryEconomy implements Economy {

    private static final class Bank {
        final UUID owner;
        final Set<UUID> members = new HashSet<>();
        double balance;

        Bank(UUID owner) {
            this.owner = owner;
        }
    }

    private final Map<UUID, Double> balances = new HashMap<>();
    private final Map<String, Bank> banks = new HashMap<>();

    private static EconomyResponse ok(double amount, double balance) {
        return new EconomyResponse(amount, balance, ResponseType.SUCCESS, null);
    }

    private static EconomyResponse fail(double amount, double balance, String error) {
        return new EconomyResponse(amount, balance, ResponseType.FAILURE, error);
    }

    private static boolean bad(double amount) {
        return amount < 0 || Double.isNaN(amount) || Double.isInfinite(amount);
    }

    public synchronized double getBalance(OfflinePlayer player) {
        Double balance = balances.get(player.getUniqueId());
        return balance == null ? 0 : balance;
    }

    @Override
    public synchronized boolean has(OfflinePlayer player, double amount) {
        return getBalance(player) >= amount;
    }

    @Override
    public synchronized EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
        double balance = getBalance(player);
        if (bad(amount)) return fail(amount, balance, "Cannot withdraw a negative amount");
        if (balance < amount) return fail(amount, balance, "Insufficient funds");
        balances.put(player.getUniqueId(), balance - amount);
        return ok(amount, balance - amount);
    }

    @Override
    public synchronized EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        double balance = getBalance(player);
        if (bad(amount)) return fail(amount, balance, "Cannot deposit a negative amount");
        balances.put(player.getUniqueId(), balance + amount);
        return ok(amount, balance + amount);
    }

    @Override
    public synchronized List<String> getBanks() {
        return new ArrayList<>(banks.keySet());
    }

    @Override
    public synchronized EconomyResponse createBank(String name, OfflinePlayer owner) {
        if (banks.containsKey(name)) return fail(0, banks.get(name).balance, "Bank already exists");
        banks.put(name, new Bank(owner.getUniqueId()));
        return ok(0, 0);
    }

    /** Not in Vault's interface: the console's {@code bank BANK member NAME}. */
    public synchronized EconomyResponse addBankMember(String name, OfflinePlayer player) {
        Bank bank = banks.get(name);
        if (bank == null) return fail(0, 0, "Bank does not exist");
        bank.members.add(player.getUniqueId());
        return ok(0, bank.balance);
    }

    @Override
    public synchronized EconomyResponse isBankOwner(String name, OfflinePlayer player) {
        Bank bank = banks.get(name);
        if (bank == null) return fail(0, 0, "Bank does not exist");
        return bank.owner.equals(player.getUniqueId()) ? ok(0, bank.balance) : fail(0, bank.balance, "Not the bank owner");
    }

    @Override
    public synchronized EconomyResponse isBankMember(String name, OfflinePlayer player) {
        Bank bank = banks.get(name);
        if (bank == null) return fail(0, 0, "Bank does not exist");
        return bank.members.contains(player.getUniqueId()) ? ok(0, bank.balance) : fail(0, bank.balance, "Not a bank member");
    }

    @Override
    public synchronized EconomyResponse bankWithdraw(String name, double amount) {
        Bank bank = banks.get(name);
        if (bank == null) return fail(amount, 0, "Bank does not exist");
        if (bad(amount)) return fail(amount, bank.balance, "Cannot withdraw a negative amount");
        if (bank.balance < amount) return fail(amount, bank.balance, "Insufficient funds");
        bank.balance -= amount;
        return ok(amount, bank.balance);
    }

    @Override
    public synchronized EconomyResponse bankDeposit(String name, double amount) {
        Bank bank = banks.get(name);
        if (bank == null) return fail(amount, 0, "Bank does not exist");
        if (bad(amount)) return fail(amount, bank.balance, "Cannot deposit a negative amount");
        bank.balance += amount;
        return ok(amount, bank.balance);
    }
}
