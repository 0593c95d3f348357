// Stand-in for WorldGuard 7: one region manager per world, by world name.
package com.sk89q.worldguard.protection.regions;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sk89q.worldedit.world.World;
import com.sk89q.worldguard.protection.managers.RegionManager;

public final class RegionContainer {

    private final Map<String, RegionManager> managers = new ConcurrentHashMap<>();

    public RegionManager get(World world) {
        return world == null ? null : managers.computeIfAbsent(world.getName(), name -> new RegionManager());
    }
}
