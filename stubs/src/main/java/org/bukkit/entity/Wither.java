// Stand-in for the Bukkit API: org.bukkit.entity.Wither.
package org.bukkit.entity;

public interface Wither extends Mob {
}
