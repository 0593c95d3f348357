// Stand-in for the shaded KarmaAPI library: the named sounds, mapped to org.bukkit.Sound by name.
package ml.karmaconfigs.supplies.shaded.karmapi.bukkit.soundutil;

public enum Sound {
    BLOCK_ANVIL_LAND, BLOCK_ANVIL_USE, BLOCK_ENDER_CHEST_CLOSE, BLOCK_ENDER_CHEST_OPEN, BLOCK_FIRE_EXTINGUISH,
    ENTITY_ENDERMAN_STARE, ENTITY_HORSE_ARMOR, ENTITY_VILLAGER_AMBIENT, ENTITY_VILLAGER_CELEBRATE, ENTITY_VILLAGER_NO,
    ENTITY_WITHER_DEATH, ENTITY_WITHER_SHOOT, ITEM_ARMOR_EQUIP_DIAMOND, ITEM_FIRECHARGE_USE;

    /** The Bukkit sound of the same name. */
    org.bukkit.Sound toBukkit() {
        return org.bukkit.Sound.valueOf(name());
    }
}
