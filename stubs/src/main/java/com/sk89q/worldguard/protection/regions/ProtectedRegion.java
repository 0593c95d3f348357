// Stand-in for WorldGuard 7: a region with a lower-case id.
package com.sk89q.worldguard.protection.regions;

import java.util.Locale;

public abstract class ProtectedRegion {

    private final String id;

    protected ProtectedRegion(String id) {
        // This stub checks no id, unlike WorldGuard, which throws on invalid ids.
        this.id = id.toLowerCase(Locale.ROOT);
    }

    public String getId() {
        return id;
    }

    public abstract boolean contains(int x, int y, int z);
}
