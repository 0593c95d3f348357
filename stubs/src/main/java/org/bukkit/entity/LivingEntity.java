// Stand-in for the Bukkit API: org.bukkit.entity.LivingEntity.
package org.bukkit.entity;

public interface LivingEntity extends Entity {
    boolean hasAI();
    void setAI(boolean ai);
    void setNoDamageTicks(int ticks);
}
