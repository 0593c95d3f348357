// Stand-in for the Bukkit API: org.bukkit.entity.EntityType.
package org.bukkit.entity;

public enum EntityType { PLAYER, ARMOR_STAND, WITHER, IRON_GOLEM, FALLING_BLOCK, LIGHTNING, DROPPED_ITEM }
