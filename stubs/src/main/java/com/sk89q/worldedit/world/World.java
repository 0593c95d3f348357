// Stand-in for WorldEdit 7: a world as WorldGuard sees it, known by its name.
package com.sk89q.worldedit.world;

public interface World {

    String getName();
}
