// Stand-in for the Bukkit API: org.bukkit.entity.LightningStrike.
package org.bukkit.entity;

public interface LightningStrike extends Entity {
}
