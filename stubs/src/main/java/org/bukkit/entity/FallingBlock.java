// Stand-in for the Bukkit API: org.bukkit.entity.FallingBlock.
package org.bukkit.entity;

import org.bukkit.Material;

public interface FallingBlock extends Entity {
    Material getMaterial();
    void setDropItem(boolean drop);
    void setHurtEntities(boolean hurt);
}
