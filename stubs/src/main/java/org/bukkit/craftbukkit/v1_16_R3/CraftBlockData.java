// Stand-in server: block data (facing of directional blocks, lit of lightable ones).
package org.bukkit.craftbukkit.v1_16_R3;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.block.data.Lightable;

/**
 * Imitates block data that carries at most a facing and a lit flag, picked by which of the fixed
 * material sets the material belongs to.
 */
public class CraftBlockData implements BlockData {
    private static final Set<Material> SIX_FACES = EnumSet.of(Material.BARREL, Material.DISPENSER, Material.DROPPER);
    /**
     * Materials outside these sets, such as other wooden buttons or observers, get plain data with
     * no facing here, while in Bukkit their block data is Directional.
     */
    private static final Set<Material> DIRECTIONAL = EnumSet.of(Material.ENDER_CHEST, Material.CHEST, Material.TRAPPED_CHEST,
            Material.FURNACE, Material.WALL_TORCH, Material.REDSTONE_WALL_TORCH, Material.LADDER, Material.LEVER,
            Material.STONE_BUTTON, Material.OAK_BUTTON, Material.TRIPWIRE_HOOK, Material.BARREL, Material.DISPENSER, Material.DROPPER);
    private static final Set<Material> LIGHTABLE = EnumSet.of(Material.REDSTONE_TORCH, Material.REDSTONE_WALL_TORCH,
            Material.REDSTONE_LAMP, Material.FURNACE, Material.REDSTONE_ORE);

    private final Material material;
    private BlockFace facing;
    private Boolean lit;

    CraftBlockData(Material material) {
        this.material = material;
    }

    public static CraftBlockData of(Material m) {
        boolean dir = DIRECTIONAL.contains(m), light = LIGHTABLE.contains(m);
        CraftBlockData d = dir && light ? new DirLight(m) : dir ? new Dir(m) : light ? new Light(m) : new CraftBlockData(m);
        if (dir) d.facing = BlockFace.NORTH;
        if (light) d.lit = m == Material.REDSTONE_TORCH || m == Material.REDSTONE_WALL_TORCH;
        return d;
    }

    @Override public Material getMaterial() { return material; }

    public BlockFace getFacing() { return facing; }

    public void setFacing(BlockFace face) {
        if (!getFaces().contains(face)) throw new IllegalArgumentException("Invalid face, only " + getFaces() + " are allowed for this property!");
        facing = face;
    }

    public Set<BlockFace> getFaces() {
        if (facing == null) return EnumSet.noneOf(BlockFace.class);
        if (SIX_FACES.contains(material)) return EnumSet.of(BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST, BlockFace.UP, BlockFace.DOWN);
        return EnumSet.of(BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST);
    }

    public boolean isLit() { return lit != null && lit; }

    public void setLit(boolean lit) { this.lit = lit; }

    public boolean hasFacing() { return facing != null; }
    public boolean hasLit() { return lit != null; }

    /**
     * Only facing and lit are written, whereas Bukkit's string lists every state of the block,
     * such as a chest's type and waterlogged values.
     */
    public String getAsString() {
        String s = "minecraft:" + material.name().toLowerCase(Locale.ROOT);
        if (facing != null && lit != null) return s + "[facing=" + facing.name().toLowerCase(Locale.ROOT) + ",lit=" + lit + "]";
        if (facing != null) return s + "[facing=" + facing.name().toLowerCase(Locale.ROOT) + "]";
        return lit != null ? s + "[lit=" + lit + "]" : s;
    }

    @Override
    public CraftBlockData clone() {
        try {
            return (CraftBlockData) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CraftBlockData && ((CraftBlockData) o).material == material && ((CraftBlockData) o).facing == facing
                && Objects.equals(((CraftBlockData) o).lit, lit);
    }

    @Override
    public int hashCode() { return Arrays.hashCode(new Object[]{material, facing, lit}); }

    @Override
    public String toString() { return "CraftBlockData{" + getAsString() + "}"; }

    static final class Dir extends CraftBlockData implements Directional {
        Dir(Material m) { super(m); }
    }

    static final class Light extends CraftBlockData implements Lightable {
        Light(Material m) { super(m); }
    }

    static final class DirLight extends CraftBlockData implements Directional, Lightable {
        DirLight(Material m) { super(m); }
    }
}
