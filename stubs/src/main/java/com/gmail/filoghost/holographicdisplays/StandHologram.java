// Stand-in for HolographicDisplays: a hologram as named, gravity-free marker armor stands, hidden from whom it is not shown to.
package com.gmail.filoghost.holographicdisplays;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import com.gmail.filoghost.holographicdisplays.api.Hologram;
import com.gmail.filoghost.holographicdisplays.api.VisibilityManager;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

public final class StandHologram implements Hologram, VisibilityManager {

    /** Space between two lines, in blocks. */
    private static final double LINE_SPACE = 0.25;
    /** Holograms not deleted yet, for players who join later. */
    static final Set<StandHologram> LIVE = new CopyOnWriteArraySet<>();

    private final Plugin owner;
    private final Location location;
    private final List<ArmorStand> lines = new ArrayList<>();
    private final Set<UUID> shownTo = ConcurrentHashMap.newKeySet();
    private volatile boolean visibleByDefault = true;
    private boolean placeholders;
    private boolean deleted;

    public StandHologram(Plugin owner, Location location) {
        this.owner = owner;
        this.location = location.clone();
        LIVE.add(this);
    }

    public boolean isVisibleTo(Player player) {
        return visibleByDefault || shownTo.contains(player.getUniqueId());
    }

    /** Hides or shows every line to the player, as this hologram's visibility says. */
    synchronized void refresh(Player player) {
        boolean visible = isVisibleTo(player);
        for (ArmorStand stand : lines) {
            if (visible) player.showEntity(owner, stand);
            else player.hideEntity(owner, stand);
        }
    }

    private void refreshAll() {
        for (Player player : Bukkit.getOnlinePlayers()) refresh(player);
    }

    private synchronized void append(String name) {
        if (deleted) throw new IllegalStateException("hologram already deleted");
        Location at = location.clone().subtract(0, LINE_SPACE * lines.size(), 0);
        ArmorStand stand = at.getWorld().spawn(at, ArmorStand.class);
        stand.setGravity(false);
        stand.setMarker(true);
        stand.setVisible(false);
        stand.setCustomName(name);
        stand.setCustomNameVisible(true);
        lines.add(stand);
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (!isVisibleTo(player)) player.hideEntity(owner, stand);
        }
    }

    @Override
    public void appendTextLine(String text) {
        append(text);
    }

    @Override
    public void appendItemLine(ItemStack item) {
        // Shows the item's display name, or else its material name, as a text line, where
        // HolographicDisplays shows the floating item itself.
        boolean named = item.hasItemMeta() && item.getItemMeta().hasDisplayName();
        append(named ? item.getItemMeta().getDisplayName() : item.getType().name());
    }

    @Override
    public synchronized void clearLines() {
        for (ArmorStand stand : lines) stand.remove();
        lines.clear();
    }

    @Override
    public void setAllowPlaceholders(boolean allow) {
        // Nothing reads this flag in this stub, so placeholders in lines stay as written, unlike
        // HolographicDisplays, which replaces them when allowed.
        placeholders = allow;
    }

    @Override
    public VisibilityManager getVisibilityManager() {
        return this;
    }

    @Override
    public void setVisibleByDefault(boolean visibleByDefault) {
        this.visibleByDefault = visibleByDefault;
        refreshAll();
    }

    @Override
    public void showTo(Player player) {
        shownTo.add(player.getUniqueId());
        refresh(player);
    }

    @Override
    public synchronized void delete() {
        clearLines();
        deleted = true;
        LIVE.remove(this);
    }
}
