// Stand-in server: the console lines for the stand-in host plugins (money, bank, region).
package org.bukkit.craftbukkit.v1_16_R3;

import java.math.BigDecimal;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion;

import net.milkbowl.vault.MemoryEconomy;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.plugin.RegisteredServiceProvider;

public final class HookLines {

    private HookLines() {
    }

    /** Runs a hook line; false when words[0] is not one of them. */
    public static boolean run(String[] words) {
        if (words.length == 0) return false;
        switch (words[0]) {
            case "money":
                money(words);
                return true;
            case "bank":
                bank(words);
                return true;
            case "region":
                region(words);
                return true;
            default:
                return false;
        }
    }

    private static void say(String line) {
        Bukkit.getConsoleSender().sendMessage(line);
    }

    private static String num(double value) {
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    private static Double amount(String text) {
        try {
            double value = Double.parseDouble(text);
            return Double.isNaN(value) || Double.isInfinite(value) ? null : value;
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    @SuppressWarnings("deprecation")
    private static OfflinePlayer player(String name) {
        return Bukkit.getOfflinePlayer(name);
    }

    private static Economy economy() {
        if (!Bukkit.getPluginManager().isPluginEnabled("Vault")) {
            say("[Vault] Vault is not enabled");
            return null;
        }
        RegisteredServiceProvider<Economy> rsp = Bukkit.getServicesManager().getRegistration(Economy.class);
        if (rsp == null) say("[Vault] no economy registered");
        return rsp == null ? null : rsp.getProvider();
    }

    private static void money(String[] words) {
        Double amount = words.length == 3 ? amount(words[2]) : null;
        if (amount == null) {
            say("Usage: money NAME AMOUNT");
            return;
        }
        Economy eco = economy();
        if (eco == null) return;
        OfflinePlayer player = player(words[1]);
        EconomyResponse r = amount >= 0 ? eco.depositPlayer(player, amount) : eco.withdrawPlayer(player, -amount);
        if (r.transactionSuccess()) {
            say("[Vault] " + words[1] + " balance: " + num(r.balance) + " (" + (amount >= 0 ? "+" : "") + num(amount) + ")");
        } else {
            say("[Vault] " + words[1] + " balance: " + num(r.balance) + " (" + num(amount) + " refused: " + r.errorMessage + ")");
        }
    }

    private static void bank(String[] words) {
        boolean member = words.length == 4 && words[2].equalsIgnoreCase("member");
        Double amount = words.length == 4 && !member ? amount(words[3]) : null;
        if (!member && amount == null) {
            say("Usage: bank BANK OWNER AMOUNT | bank BANK member NAME");
            return;
        }
        Economy eco = economy();
        if (eco == null) return;
        String bank = words[1];
        OfflinePlayer player = player(member ? words[3] : words[2]);
        if (member) {
            if (!(eco instanceof MemoryEconomy)) {
                say("[Vault] the economy cannot add bank members");
                return;
            }
            EconomyResponse r = ((MemoryEconomy) eco).addBankMember(bank, player);
            say(r.transactionSuccess() ? "[Vault] " + words[3] + " is a member of bank " + bank : "[Vault] bank " + bank + ": " + r.errorMessage);
            return;
        }
        if (!eco.getBanks().contains(bank)) {
            eco.createBank(bank, player);
        } else if (!eco.isBankOwner(bank, player).transactionSuccess()) {
            say("[Vault] bank " + bank + " is not owned by " + words[2]);
            return;
        }
        EconomyResponse r = amount >= 0 ? eco.bankDeposit(bank, amount) : eco.bankWithdraw(bank, -amount);
        if (r.transactionSuccess()) {
            say("[Vault] bank " + bank + " (owner " + words[2] + ") balance: " + num(r.balance));
        } else {
            say("[Vault] bank " + bank + " balance: " + num(r.balance) + " (" + num(amount) + " refused: " + r.errorMessage + ")");
        }
    }

    private static void region(String[] words) {
        int[] c = new int[6];
        try {
            if (words.length != 9) throw new NumberFormatException();
            for (int i = 0; i < 6; i++) c[i] = Integer.parseInt(words[3 + i]);
        } catch (NumberFormatException ex) {
            say("Usage: region WORLD NAME X1 Y1 Z1 X2 Y2 Z2");
            return;
        }
        if (!Bukkit.getPluginManager().isPluginEnabled("WorldGuard")) {
            say("[WorldGuard] WorldGuard is not enabled");
            return;
        }
        World world = Bukkit.getWorld(words[1]);
        if (world == null) {
            say("[WorldGuard] no world " + words[1]);
            return;
        }
        RegionManager manager = WorldGuard.getInstance().getPlatform().getRegionContainer().get(BukkitAdapter.adapt(world));
        ProtectedCuboidRegion region = new ProtectedCuboidRegion(words[2], BlockVector3.at(c[0], c[1], c[2]), BlockVector3.at(c[3], c[4], c[5]));
        manager.addRegion(region);
        say("[WorldGuard] region " + region.getId() + " in " + world.getName() + ": " + region.getMinimumPoint() + " to " + region.getMaximumPoint());
    }
}
