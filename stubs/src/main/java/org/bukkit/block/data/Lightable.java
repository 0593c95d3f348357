// Stand-in for the Bukkit API: org.bukkit.block.data.Lightable.
package org.bukkit.block.data;

public interface Lightable extends BlockData {
    boolean isLit();
    void setLit(boolean lit);
}
