// Stand-in for WorldGuard 7: the regions of one world, ids case-insensitive.
package com.sk89q.worldguard.protection.managers;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sk89q.worldguard.protection.regions.ProtectedRegion;

public final class RegionManager {

    private final Map<String, ProtectedRegion> regions = new ConcurrentHashMap<>();

    public ProtectedRegion getRegion(String id) {
        return id == null ? null : regions.get(id.toLowerCase(Locale.ROOT));
    }

    public void addRegion(ProtectedRegion region) {
        regions.put(region.getId(), region);
    }
}
