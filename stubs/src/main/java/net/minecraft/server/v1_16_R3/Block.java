// Stand-in server: an NMS block type (what a block action names).
package net.minecraft.server.v1_16_R3;

import org.bukkit.Material;

public class Block {
    private final Material material;

    public Block(Material material) {
        this.material = material;
    }

    public Material getMaterial() { return material; }

    @Override public boolean equals(Object o) { return o instanceof Block && ((Block) o).material == material; }
    @Override public int hashCode() { return material.hashCode(); }
    @Override public String toString() { return "Block{" + material + "}"; }
}
