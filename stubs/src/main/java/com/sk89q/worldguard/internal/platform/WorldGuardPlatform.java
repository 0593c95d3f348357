// Stand-in for WorldGuard 7: the platform that holds the region container.
package com.sk89q.worldguard.internal.platform;

import com.sk89q.worldguard.protection.regions.RegionContainer;

public interface WorldGuardPlatform {

    RegionContainer getRegionContainer();
}
