// Stand-in for WorldEdit 7: turns a Bukkit world into a WorldEdit world.
package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.world.World;

public final class BukkitAdapter {

    private BukkitAdapter() {
    }

    public static World adapt(org.bukkit.World world) {
        final String name = world.getName();
        return () -> name;
    }
}
