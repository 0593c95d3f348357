// Stand-in for WorldGuard 7: the plugin the server enables as "WorldGuard"; regions live in WorldGuard.getInstance().
package com.sk89q.worldguard.bukkit;

import org.bukkit.plugin.java.JavaPlugin;

public final class WorldGuardPlugin extends JavaPlugin {
}
