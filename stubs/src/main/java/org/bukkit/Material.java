// Stand-in for the Bukkit API: org.bukkit.Material.
package org.bukkit;

import java.util.Locale;

public enum Material {
    // kinds: S solid block, B block that is not solid, A air, L liquid, I item only
    AIR('A'), CAVE_AIR('A'), VOID_AIR('A'), WATER('L'), LAVA('L'),
    STONE('S'), GRANITE('S'), DIORITE('S'), ANDESITE('S'), GRASS_BLOCK('S'), DIRT('S'), COARSE_DIRT('S'), PODZOL('S'),
    COBBLESTONE('S'), MOSSY_COBBLESTONE('S'), BEDROCK('S'), SAND('S'), RED_SAND('S'), GRAVEL('S'), CLAY('S'),
    OAK_PLANKS('S'), SPRUCE_PLANKS('S'), BIRCH_PLANKS('S'), JUNGLE_PLANKS('S'), ACACIA_PLANKS('S'), DARK_OAK_PLANKS('S'),
    OAK_LOG('S'), SPRUCE_LOG('S'), BIRCH_LOG('S'), OAK_LEAVES('S'), GLASS('S'), SANDSTONE('S'), BRICKS('S'),
    COAL_ORE('S'), IRON_ORE('S'), GOLD_ORE('S'), DIAMOND_ORE('S'), EMERALD_ORE('S'), LAPIS_ORE('S'), REDSTONE_ORE('S'),
    NETHER_QUARTZ_ORE('S'), NETHER_GOLD_ORE('S'), ANCIENT_DEBRIS('S'),
    COAL_BLOCK('S'), IRON_BLOCK('S'), GOLD_BLOCK('S'), DIAMOND_BLOCK('S'), EMERALD_BLOCK('S'), LAPIS_BLOCK('S'),
    REDSTONE_BLOCK('S'), NETHERITE_BLOCK('S'), QUARTZ_BLOCK('S'), IRON_BARS('S'), IRON_DOOR('S'), IRON_TRAPDOOR('S'),
    WHITE_WOOL('S'), RED_WOOL('S'), BLACK_WOOL('S'), TNT('S'), BOOKSHELF('S'), OBSIDIAN('S'), CRYING_OBSIDIAN('S'),
    CHEST('S'), TRAPPED_CHEST('S'), ENDER_CHEST('S'), BARREL('S'), SHULKER_BOX('S'), CRAFTING_TABLE('S'), FURNACE('S'),
    ANVIL('S'), BEACON('S'), HOPPER('S'), DISPENSER('S'), DROPPER('S'), NOTE_BLOCK('S'), JUKEBOX('S'), SPAWNER('S'),
    ICE('S'), PACKED_ICE('S'), SNOW_BLOCK('S'), PUMPKIN('S'), MELON('S'), HAY_BLOCK('S'), TERRACOTTA('S'), SPONGE('S'),
    NETHERRACK('S'), SOUL_SAND('S'), GLOWSTONE('S'), NETHER_BRICKS('S'), MAGMA_BLOCK('S'), BASALT('S'), BLACKSTONE('S'),
    CRIMSON_NYLIUM('S'), WARPED_NYLIUM('S'), END_STONE('S'), END_STONE_BRICKS('S'), PURPUR_BLOCK('S'), PRISMARINE('S'),
    SEA_LANTERN('S'), SLIME_BLOCK('S'), HONEY_BLOCK('S'), REDSTONE_LAMP('S'),
    GLASS_PANE('S'), WHITE_STAINED_GLASS_PANE('S'), GRAY_STAINED_GLASS_PANE('S'), BLACK_STAINED_GLASS_PANE('S'),
    RED_STAINED_GLASS_PANE('S'), LIME_STAINED_GLASS_PANE('S'), GREEN_STAINED_GLASS_PANE('S'), BLUE_STAINED_GLASS_PANE('S'),
    YELLOW_STAINED_GLASS_PANE('S'), ORANGE_STAINED_GLASS_PANE('S'), PURPLE_STAINED_GLASS_PANE('S'),
    TORCH('B'), WALL_TORCH('B'), REDSTONE_TORCH('B'), REDSTONE_WALL_TORCH('B'), LEVER('B'), STONE_BUTTON('B'),
    OAK_BUTTON('B'), REDSTONE_WIRE('B'), RAIL('B'), LADDER('B'), VINE('B'), GRASS('B'), TALL_GRASS('B'), FERN('B'),
    DANDELION('B'), POPPY('B'), OAK_SAPLING('B'), SNOW('B'), FIRE('B'), OAK_SIGN('B'), TRIPWIRE_HOOK('B'),
    COBWEB('B'), PLAYER_HEAD('B'), SKELETON_SKULL('B'),
    DIAMOND('I'), EMERALD('I'), GOLD_INGOT('I'), IRON_INGOT('I'), NETHERITE_INGOT('I'), GOLD_NUGGET('I'), IRON_NUGGET('I'),
    COAL('I'), CHARCOAL('I'), REDSTONE('I'), LAPIS_LAZULI('I'), QUARTZ('I'), STICK('I'), STRING('I'), FEATHER('I'),
    GUNPOWDER('I'), LEATHER('I'), FLINT('I'), BONE('I'), BLAZE_ROD('I'), SLIME_BALL('I'), BOOK('I'), ENCHANTED_BOOK('I'),
    WRITABLE_BOOK('I'), PAPER('I'), NAME_TAG('I'), MAP('I'), COMPASS('I'), CLOCK('I'), SADDLE('I'),
    BUCKET('I'), WATER_BUCKET('I'), LAVA_BUCKET('I'), MILK_BUCKET('I'),
    APPLE('I'), GOLDEN_APPLE('I'), ENCHANTED_GOLDEN_APPLE('I'), BREAD('I'), CARROT('I'), GOLDEN_CARROT('I'),
    COOKED_BEEF('I'), COOKED_PORKCHOP('I'), COOKED_CHICKEN('I'), POTATO('I'), BAKED_POTATO('I'), CAKE('I'),
    ARROW('I'), BOW('I'), CROSSBOW('I'), TRIDENT('I'), SHIELD('I'), ELYTRA('I'), TOTEM_OF_UNDYING('I'), FISHING_ROD('I'),
    FLINT_AND_STEEL('I'), SHEARS('I'), ENDER_PEARL('I'), ENDER_EYE('I'), SNOWBALL('I'), EGG('I'), EXPERIENCE_BOTTLE('I'),
    POTION('I'), FIREWORK_ROCKET('I'), FIRE_CHARGE('I'), NETHER_STAR('I'),
    WOODEN_SWORD('I'), STONE_SWORD('I'), IRON_SWORD('I'), GOLDEN_SWORD('I'), DIAMOND_SWORD('I'), NETHERITE_SWORD('I'),
    WOODEN_PICKAXE('I'), STONE_PICKAXE('I'), IRON_PICKAXE('I'), GOLDEN_PICKAXE('I'), DIAMOND_PICKAXE('I'), NETHERITE_PICKAXE('I'),
    IRON_AXE('I'), DIAMOND_AXE('I'), NETHERITE_AXE('I'), IRON_SHOVEL('I'), DIAMOND_SHOVEL('I'), IRON_HOE('I'), DIAMOND_HOE('I'),
    LEATHER_HELMET('I'), LEATHER_CHESTPLATE('I'), LEATHER_LEGGINGS('I'), LEATHER_BOOTS('I'),
    IRON_HELMET('I'), IRON_CHESTPLATE('I'), IRON_LEGGINGS('I'), IRON_BOOTS('I'),
    GOLDEN_HELMET('I'), GOLDEN_CHESTPLATE('I'), GOLDEN_LEGGINGS('I'), GOLDEN_BOOTS('I'),
    DIAMOND_HELMET('I'), DIAMOND_CHESTPLATE('I'), DIAMOND_LEGGINGS('I'), DIAMOND_BOOTS('I'),
    NETHERITE_HELMET('I'), NETHERITE_CHESTPLATE('I'), NETHERITE_LEGGINGS('I'), NETHERITE_BOOTS('I');

    private final char kind;

    Material(char kind) { this.kind = kind; }

    public boolean isBlock() { return kind != 'I'; }
    public boolean isSolid() { return kind == 'S'; }
    public boolean isAir() { return kind == 'A'; }
    public boolean isItem() { return kind != 'A' && kind != 'L' && this != FIRE && this != REDSTONE_WIRE && !name().startsWith("WALL_") && !name().contains("_WALL_"); }

    public int getMaxStackSize() {
        String n = name();
        if (kind == 'A') return 0;
        if (n.matches(".*_(SWORD|PICKAXE|AXE|SHOVEL|HOE|HELMET|CHESTPLATE|LEGGINGS|BOOTS|BUCKET)") || kind == 'I' && n.matches(
                "BOW|CROSSBOW|TRIDENT|SHIELD|ELYTRA|TOTEM_OF_UNDYING|FISHING_ROD|FLINT_AND_STEEL|SHEARS|SADDLE|POTION|CAKE|ENCHANTED_BOOK|WRITABLE_BOOK"))
            return 1;
        if (n.matches("ENDER_PEARL|SNOWBALL|EGG|BUCKET|OAK_SIGN")) return 16;
        return 64;
    }

    /**
     * A null name throws NullPointerException from valueOf here, where Bukkit returns null.
     */
    public static Material getMaterial(String name) {
        try {
            return valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static Material matchMaterial(String name) {
        if (name == null) throw new IllegalArgumentException("Name cannot be null");
        String n = name.toUpperCase(Locale.ROOT).trim();
        if (n.startsWith("MINECRAFT:")) n = n.substring(10);
        // Hyphens become underscores and other symbols stay here; Bukkit deletes every non-word
        // character, so "oak-planks" finds OAK_PLANKS only here.
        return getMaterial(n.replaceAll("[ \\-]+", "_"));
    }
}
