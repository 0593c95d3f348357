// Stand-in for Vault: the plugin that registers the in-memory economy as a service.
package net.milkbowl.vault;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

public final class Vault extends JavaPlugin {

    @Override
    public void onEnable() {
        // Real Vault registers no economy itself.
        getServer().getServicesManager().register(Economy.class, new MemoryEconomy(), this, ServicePriority.Normal);
    }
}
